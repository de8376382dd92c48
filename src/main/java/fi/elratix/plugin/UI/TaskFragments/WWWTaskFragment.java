package fi.elratix.plugin.UI.TaskFragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.PluginUtils;
import fi.elratix.plugin.Task;
import fi.elratix.plugin.UI.FragmentViewListener;
import fi.elratix.upcode.R;
import fi.elratix.upcode.UpCodeController;

import java.util.ArrayList;

public class WWWTaskFragment extends Fragment implements View.OnClickListener {
	// Log name for this class
	private static final String TAG = "WWWTaskFragment";
	// Debug printouts are disabled
	private static final boolean DEBUG = false;
	
	// is the data being loaded
	boolean loading;
	// url to load the data from
	String url;
	// progress for the load
	int progress;
	// Text to show while loading
	String message;
	// name of the fragment
	String name;
	// Task this fragment is associated too
	Task task;
	// Layout for the fragment
	LinearLayout layout;
	// Textviw fot the fragment
	TextView textView;
	// Button fot the fragment
	Button button;
	// Web View for the client
	WebView webView;
	// Context
	Context context;
	// Listener for interaction
	FragmentViewListener listener;
	
	public static WWWTaskFragment newInstance(Task task) {
        // Debug log printout
        DebugLog.log(DEBUG, TAG, "newInstance");
        
        WWWTaskFragment fragment = new WWWTaskFragment();
        // Bundle for the task
        Bundle args = new Bundle();
        // Add the task to the bundle
        args.putSerializable("task", task);
        // Set the arguments for the fragment
        fragment.f(args);
        // Return the fragment
	    return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		// Context to get resources
		context = super.r().getBaseContext();
    	// Task this fragment is associated with
	    task = (Task) o().getSerializable("task");
	    
    	// Debug log printout
        DebugLog.log(DEBUG, TAG, "onCreateView start");
        // Inflate the view for the fragment
    	View view = inflator.inflate(R.layout.plugin_ui_taskfragments_wwwtask_fragment, container, false);
    	// Set the view transparent
    	view.setBackgroundColor(Color.TRANSPARENT);
    	
    	// url to load the data from
    	String pageUrl = PluginUtils.decodeText(UpCodeController.resolve(task.getData(), context));
        
        // Result string array of the control
        ArrayList<String> result = task.getResults(context);
        
        // Create WebView
    	webView = new WebView(context);
    	LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(PluginUtils.matchParent(), PluginUtils.matchParent());
        webView.setLayoutParams(webViewLayoutParams);
    	// Find the layout for content
        layout = (LinearLayout) view.findViewById(R.id.wwwtaskfragmentLayout_full);
        // Set the layout transparent
        layout.setBackgroundColor(Color.TRANSPARENT);
        // Keep screen on if the task asks for it
        if (PluginUtils.getParameter(result, "KeepScreenOn", "false").equals("true")) {
	        DebugLog.log(DEBUG, TAG, "setKeepScreenOn");
	        layout.setKeepScreenOn(true);
        }
        // Add the WebView to layout
    	layout.addView(webView);
    	
        // Webview client to handle the url loading in code
    	webView.setWebViewClient(new FragmentWebViewClient(this));
    	// Enable the javascript functions
	    webView.getSettings().setJavaScriptEnabled(true);
	    // Enable opening the windows
	    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    // enable the plugins
	    webView.getSettings().setPluginsEnabled(true);
	    // disable the fileeaccess
	    webView.getSettings().setAllowFileAccess(false);
	    // disable multiple windows
	    webView.getSettings().setSupportMultipleWindows(false);
	    // enable zooming
	    webView.getSettings().setSupportZoom(true);
	    // enable builtin zoom controls
	    webView.getSettings().setBuiltInZoomControls(true);
	    // Enable the vertical scrollbar
	    webView.setVerticalScrollBarEnabled(true);
	    // Enable the horizontal scrollbar
	    webView.setHorizontalScrollBarEnabled(true);

	    // Only expose the bridge where just annotated methods are reachable (API 17+)
	    if (Build.VERSION.SDK_INT >= 17) {
	    	webView.addJavascriptInterface(this, "myWebView");
	    }
	    webView.requestFocus(View.FOCUS_DOWN);
	    webView.setOnTouchListener(new FragmentTouchListener(this));
	    
	    webView.loadUrl(pageUrl);
        
	    // return the view
	   	return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        DebugLog.log(DEBUG, TAG, "onAttach");

        try {
    		// Set the listener from the given activity
            listener = (FragmentViewListener) activity;
        } 
        catch (ClassCastException e) {
        	// Throw error about casting 
            throw new ClassCastException(activity.toString() + " must implement FragmentViewListener");
        }
        
        DebugLog.log(DEBUG, TAG, "onAttach done");
	}

	@Override
	public void d(Bundle savedInstanceState) {
    	// Notify the listener
		listener.onFragmentReady();
		// Call the superclass implementation
		super.d(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Report the click to the listener
		listener.onResult("");
	}
}
