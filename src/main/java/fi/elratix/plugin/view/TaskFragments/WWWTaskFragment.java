/*
 * Shows a task's web content in a MyWebView added at run time to the fragment's layout.
 * onCreateView takes the task from the fragment arguments, passes its input text through
 * replaceGetResources and URL-decodes it. It then either loads that text as an address or renders
 * it as HTML, depending on the task's type parameter. The hosting activity must implement
 * PluginViewCallback, which is stored in onAttach and told in onActivityCreated that the fragment
 * is shown. The other lifecycle overrides only log before calling the superclass.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import fi.elratix.plugin.view.MyWebView;
import fi.elratix.upcode.R;

import java.util.ArrayList;

public class WWWTaskFragment extends Fragment implements View.OnClickListener
{

    fi.elratix.plugin.view.PluginViewCallback listener;

    private static final String TAG = "WWWTaskFragment";

    static private final boolean DEBUG = false;

    PluginTask task;
    boolean closeButtonPressed = false;
    Button button;
    TextView textView;
    private MyWebView webView;
    Context context;
    Activity activity;
    /**
     * Default before anything is loaded; onCreateView replaces it.
     */
    String url = "about:blank";
    String extraText;
    String htmlData;
    String title;
    int timeout;
    LinearLayout layout;

    boolean keepScreenOn;
    public static WWWTaskFragment newInstance(PluginTask t) {
        Logger.log(DEBUG, TAG, "newInstance");
        WWWTaskFragment f = new WWWTaskFragment();
        Bundle args = new Bundle();
        args.putSerializable("task", t);
        f.setArguments(args);
        return f;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = super.getActivity().getBaseContext();
        activity = super.getActivity();
        // The task is used below without a null check, so newInstance must have been given one.
        task = (PluginTask) getArguments().getSerializable("task");
        View rootView = null;

        Logger.log(DEBUG, TAG, "onCreateView start");

        rootView = inflater.inflate(R.layout.plugin_ui_taskfragments_wwwtask_fragment, container, false);
        rootView.setBackgroundColor(0x00000000);
        url = PluginController.getInstance().replaceGetResources(task.getInputsText());
        url = PluginHelper.urlDecode(url);
        ArrayList params = task.getMenuParams(context);

        layout = (LinearLayout) rootView.findViewById(R.id.wwwtaskfragmentLayout_full);
        layout.setBackgroundColor(0x00000000);

        // add webview
        webView = new MyWebView(context);
        Logger.log(DEBUG, TAG, "webview.initialize");
        // Initialised with the activity before it is added to the layout or asked to load
        // anything.
        webView.initialize(null, activity, null);

        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(PluginHelper.invalidId(), PluginHelper.invalidId());
        webView.setLayoutParams(vp);

        String str_keepScreenOn = PluginHelper.findValueOrDefault(params, "KeepScreenOn", "false");

        // Only the exact string true keeps the screen on while the web view is shown.
        if (str_keepScreenOn.equals("true"))
        {
            Logger.log(DEBUG, TAG, "setKeepScreenOn");
            layout.setKeepScreenOn(true);
        }

        layout.addView(webView);

        Logger.log(DEBUG, TAG, " webview.loadUrl " + url);
        // The same decoded text is either an address or HTML; any type other than url or htmlData
        // loads nothing, and the web view stays blank.
        String type = PluginHelper.findValueOrDefault(params, "type", "url"); // without type, use url
        if (type.equalsIgnoreCase("url"))
        {
            Logger.log(DEBUG, TAG, "url");
            webView.loadUrl(url);
        }
        else if (type.equalsIgnoreCase("htmlData"))
        {
            Logger.log(DEBUG, TAG, "htmlData");

            // loadData treats the data as URL-encoded, so a bare % would start an escape and a #
            // would cut the page off. % is escaped first so that the %23 added next is not escaped
            // twice; for example, 50% #1 becomes 50%25 %231.
            webView.loadData(url.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", "UTF-8");
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        Logger.log(DEBUG, TAG, "onDestroyView");

        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        Logger.log(DEBUG, TAG, "onDetach (XXXXXXXXX)");

        super.onDetach();
    }

    @Override
    public void onPause()
    {
        Logger.log(DEBUG, TAG, "onPause when screensaver");

        super.onPause();
    }

    @Override
    public void onResume()
    {
        Logger.log(DEBUG, TAG, "onResume");

        super.onResume();

    }

    @Override
    public void onStart()
    {
        Logger.log(DEBUG, TAG, "onStart");

        super.onStart();
    }

    @Override
    public void onStop()
    {
        Logger.log(DEBUG, TAG, "onStop");

        super.onStop();
    }

    @Override public void onClick(View arg0)
    {
        // The CloseButtonToast is posted on every click, before the repeat-press guard.
        activity.runOnUiThread(new CloseButtonToast(this));
        // Only the first press reports an empty title to the listener.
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
        // listener was set in onAttach, which the lifecycle runs first.
        listener.onShown();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.log(DEBUG, TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    // attaching this fragment
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.log(DEBUG, TAG, "onAttach");
        try
        {
            listener = (fi.elratix.plugin.view.PluginViewCallback) activity;
        }
        catch (ClassCastException e)
        {
            // Rethrown with the activity's name to show which host lacks the interface.
            throw new ClassCastException(activity.toString() + " must implement FragmentViewListener)");
        }
        Logger.log(DEBUG, TAG, "onAttach done");

    }
}
