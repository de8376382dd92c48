/*
 * Shows a label, a text field and a submit button, and passes the result to the hosting activity
 * at most once. As with the image fragment, the task travels in the arguments bundle. When the
 * fragment is attached, the activity becomes the PluginViewCallback listener, and onCreate reports
 * onShown. onCreateView reads these from the task: the line count from the "lines" menu parameter,
 * the hint from the task name, the label from the "input" value, and the button text from the
 * output parameters. The button starts disabled, and each edit goes to an InputTextWatcher built
 * around this fragment.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginTask;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.view.PluginViewCallback;
import fi.elratix.upcode.R;

import java.util.ArrayList;

public class InputTextFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "InputTextFragment";
    private static final boolean DEBUG = false;

    public PluginTask task;

    public static InputTextFragment createWithTask(PluginTask task) {
        Logger.log(DEBUG, TAG, "FormFragment newInstance");
        InputTextFragment fragment = new InputTextFragment();
        Bundle args = new Bundle();
        args.putSerializable("task", task);
        fragment.setArguments(args);
        return fragment;
    }

    public String resultValue = "";

    PluginViewCallback listener;
    String label;

    boolean submitted = false; //user can click submit button only once

    PluginUserInterface theme;
    LinearLayout layout;
    TextView textView;
    EditText editText;
    Button button;
    Context context;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater,
                             ViewGroup paramViewGroup, Bundle paramBundle) {
        Logger.log(DEBUG, TAG, "onCreateView start");
        // get arguments

        context = super.getActivity().getBaseContext();

        this.task = (PluginTask) getArguments().getSerializable("task");

        theme = PluginController.getInstance().getActivePluginUserInterface("InputTextFragment onCreateView");
        View view = paramLayoutInflater.inflate(
                R.layout.plugin_ui_taskfragments_inputtext_fragment, paramViewGroup, false);

        view.setBackgroundColor(0);// transparent
        int textColor = theme.getTextColor();
        // These defaults are used when there is no task: one line, an "  OK  " button, an empty
        // hint and no font size. In that case layout also stays null.
        String lines="1";
        ArrayList inputsList = null;
        String button = "  OK  ";
        String hint = "";
        int fontSize = -1;

        textView = (TextView) view
                .findViewById(R.id.plugininputtextfragmenttextView);

        if (this.task != null) {
            inputsList = this.task.getInputsList(context);
            ArrayList menuParams = this.task.getMenuParams(context);
            // The lines value is parsed as an int later, so a non-numeric value throws
            // NumberFormatException.
            lines = PluginHelper.findValueOrDefault(menuParams, "lines", "1");
            // This local String hides the button field, which is why the view is always reached
            // through this.button.
            button = task.getOutputParams();
            hint = PluginHelper.urlDecode(task.getName());
            fontSize = task.getParamSize(0);
            int fontColor = task.getParamColor(0);
            // A colour of -1 means "not set" and keeps the theme text colour for both the label
            // and the field.
            if(fontColor!=-1){
                textColor=fontColor;
            }
            layout = (LinearLayout) view
                    .findViewById(R.id.plugininputtextfragmentlayout);
            String keepScreenOn = PluginHelper.findValueOrDefault(menuParams, "KeepScreenOn", "false");
            if (keepScreenOn.equals("true")) {
                Logger.log(DEBUG, TAG, "setKeepScreenOn");
                layout.setKeepScreenOn(true);
            }

        }
        //texts
        if (inputsList != null) {
            // The label is only set when a task supplied inputs; otherwise the layout's own text
            // stays.
            String text = PluginHelper.findValue(inputsList, "input");
            textView.setText(PluginHelper.urlDecode(text));
        }
        textView.setTextColor(textColor);
        if (fontSize != -1)
            textView.setTextSize(fontSize);

        // button
        this.button = ((Button) view
                .findViewById(R.id.plugininputtextfragmentbutton));

        // An empty button text hides the button, so it is never enabled and onClick cannot fire.
        if (button.length() > 0) {

            this.button.setText(PluginHelper
                    .urlDecode(button));
            this.button.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.MULTIPLY);
            this.button.setOnClickListener(this);
            this.button.setEnabled(false);//default state is disabled, changed when text is filled
        }else{
            this.button.setVisibility(View.GONE);
        }

        //editText
        editText = (EditText) view
                .findViewById(R.id.plugininputtextfragmenteditText);
        editText.setTextColor(textColor);
        int lineCount = Integer.parseInt(lines);
        // With more than one line, the field gets that minimum height and starts its text at the
        // top; one line or fewer keeps the layout's defaults.
        if(lineCount>1){
            editText.setMinLines(lineCount);
            editText.setGravity(Gravity.TOP);
        }
        editText.setHint(PluginHelper.urlDecode(hint));
        editText.setHintTextColor(theme.getTextColorFaded());

        editText.setBackgroundColor(theme.getBackgroundColorTransparent());

        // The watcher is given this fragment, so it can reach its public and package fields.
        editText.addTextChangedListener(new InputTextWatcher(this));

        return view;
    }
    /**
     * Moves alpha into the top byte by adding six hex zeros and adds that to the colour; for alpha
     * 0x40 the template is 0x40000000.
     */
    public int withAlpha(int originalColor, int alpha) {
        String alp = Integer.toHexString(alpha);
        String source = alp + "000000";
        int templateColor = Integer.parseInt(source, 16);
        return originalColor + templateColor;
    }

    /*
     * Button pressed, notify ui listener
     */
    @Override
    public void onClick(View v) {
        Logger.log(DEBUG, TAG, "onClick");
        // submitted is never reset, so only the first press reaches the listener.
        if (submitted) { // if already pressed then ignore new one

            Logger.log(DEBUG, TAG, "Close button already pressed, do nothing");
        } else {
            submitted = true;
            listener.onTitleChanged(resultValue);
        }
    }

    /*
     * This method is deprecated, use onAttach(Context context) instead
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.log(DEBUG, TAG, "onAttach");

        try {
            // The activity must implement PluginViewCallback, or attaching fails with a
            // ClassCastException that names the activity.
            this.listener = (PluginViewCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentViewListener");
        }

        Logger.log(DEBUG, TAG, "onAttach done");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This relies on onAttach having set the listener, which the fragment lifecycle does
        // before onCreate.
        listener.onShown();// notify listener before the fragment is created
        super.onCreate(savedInstanceState);

    }
}
