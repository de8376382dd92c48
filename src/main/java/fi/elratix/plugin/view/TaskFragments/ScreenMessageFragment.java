/*
 * Shows a task's message text with an optional OK button. The task travels in the fragment
 * arguments from newInstance to onCreateView, which reads from it the message, an optional size
 * and colour, the button label and a KeepScreenOn flag. The hosting activity must implement
 * PluginViewCallback: onAttach stores it, onActivityCreated reports the fragment as shown, and the
 * first OK press sends it an empty title change.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginTask;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.upcode.R;

import java.util.ArrayList;

public class ScreenMessageFragment extends Fragment implements View.OnClickListener
{

    fi.elratix.plugin.view.PluginViewCallback listener;

    private static final String TAG = "ScreenMessageFragment";
    private static final boolean DEBUG = false;

    PluginTask task;
    TextView messageView;
    /**
     * Shown when the task is null; otherwise replaced by the decoded input value.
     */
    String message = "default text for screen message";
    Button okButton;
    /**
     * Guards against repeated presses so the callback fires only once per fragment instance.
     */
    boolean closeButtonPressed = false;
    LinearLayout layout;
    PluginUserInterface theme;
    Context context;
    boolean flag;

    /**
     * The task goes into the arguments Bundle as a Serializable, so it is still there when the
     * framework recreates the fragment.
     */
    public static ScreenMessageFragment newInstance(PluginTask t) {
        Logger.log(DEBUG, TAG, "FormFragment newInstance");
        ScreenMessageFragment f = new ScreenMessageFragment();
        Bundle args = new Bundle();
        args.putSerializable("task", t);
        f.setArguments(args);
        return f;

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // -1 here means the theme text colour is used unless the task supplies one.
        int textColor = -1;
        context = super.getActivity().getBaseContext();
        View rootView = null;
        task = (PluginTask) getArguments().getSerializable("task");
        theme = PluginController.getInstance().getActivePluginUserInterface("ScreenMessageF onCreateView");

        rootView = inflater.inflate(R.layout.plugin_ui_taskfragments_screenmessage_fragment, container, false);

        rootView.setBackgroundColor(0);
        String okbuttonText = "";
        textColor = theme.getTextColor();
        int textSize = -1;
        if (task != null)
        {
            ArrayList inputs = task.getInputsList(context);
            ArrayList menuParams = task.getMenuParams(context);
            okbuttonText = task.getOutputParams();
            // Size and colour both come from the task's first parameter; -1 from either one leaves
            // the default.
            textSize = task.getParamSize(0);
            int color = task.getParamColor(0);
            if (color != -1)
            {
                textColor = color;
            }
            flag = task.getPanel();
            // The message comes from the input named input and is URL-decoded.
            message = PluginHelper.urlDecode(PluginHelper.findValue(inputs, "input"));

            layout = (LinearLayout) rootView.findViewById(R.id.PluginMessageFragmentLayout);

            String str_keepScreenOn = PluginHelper.findValueOrDefault(menuParams, "KeepScreenOn", "false");
            // Only the exact lowercase string true keeps the screen on; a missing value defaults
            // to false.
            if (str_keepScreenOn.equals("true"))
            {
                Logger.log(DEBUG, TAG, "setKeepScreenOn");
                layout.setKeepScreenOn(true);
            }
        }

        okButton = (Button) rootView.findViewById(R.id.PluginEventTaskMessage_OKButton);
        // An empty label, which is also the null-task case, hides the button, so there is nothing
        // to press.
        if (okbuttonText.length() > 0)
        {
            okButton.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.MULTIPLY);
            okButton.setText(PluginHelper.urlDecode(okbuttonText));
            okButton.setOnClickListener(this);
        }
        else
        {
            okButton.setVisibility(View.GONE);
        }

        messageView = (TextView) rootView.findViewById(R.id.PluginEventTaskMessage_MessageTextView);
        if (textSize != -1)
        {
            messageView.setTextSize(textSize);
        }
        messageView.setTextColor(textColor);

        // Turns literal backslash-n pairs in the task text into real line breaks; for example,
        // Line1\nLine2 shows on two lines.
        message = message.replace("\\n", System.getProperty("line.separator"));
        messageView.setText(message);

        return rootView;
    }

    @Override public void onClick(View arg0)
    {
        if (closeButtonPressed == true)
        {
            Logger.log(DEBUG, TAG, "Close button already pressed, do nothing");
        }
        else
        {
            closeButtonPressed = true;
            listener.onTitleChanged("");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // listener is set in onAttach, which runs before this.
        listener.onShown();
        super.onActivityCreated(savedInstanceState);
    }

    // attaching this fragment
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            listener = (fi.elratix.plugin.view.PluginViewCallback) activity;
        }
        catch (ClassCastException e)
        {
            // Rethrown with the activity's name so that a wrong host is easy to spot.
            throw new ClassCastException(activity.toString() + " must implement FragmentViewListener");
        }
    }

}
