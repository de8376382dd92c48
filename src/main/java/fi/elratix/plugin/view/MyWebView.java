/*
 * Provides a transparent WebView for plugin content that is set up in two steps: a constructor,
 * then initialize. initialize applies default settings and installs a MenuWebViewClient and a
 * FullscreenChromeClient that share one progress bar and the owning activities. setProgressBarType
 * and onDestroyClient reach into those clients, so both depend on initialize having run first.
 * setSettings then overrides individual defaults from a list of named plugin variables, and
 * loadHtml and loadPage feed content in.
 */
package fi.elratix.plugin.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginVariable;

import java.util.ArrayList;

/**
 * Plugin web view element.
 * 
 */
public class MyWebView extends WebView implements WebChromeClient.CustomViewCallback {

	MenuWebViewClient webViewClient;
	/**
	 * Both clients are null until initialize creates them.
	 */
	FullscreenChromeClient chromeClient;

	Context context;
	Activity activity;
	MenuActivity menuActivity;
	/**
	 * Holds the platform default agent string so setSettings can restore it without the suffix
	 * added in configureSettings.
	 */
	String userAgent = "";
	private static final String TAG = "MyWebView";
	private final static boolean DEBUG = false;
	/**
	 * Constructor
	 * 
	 * @param context
	 *            New Application context
	 * @param attrs
	 *            New Attribute set
	 */
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(0x00000000);
		// Only this constructor captures the default agent; with the one-argument constructor
		// userAgent stays empty, and configureSettings then sets the suffix alone.
		userAgent = getSettings().getUserAgentString();
	}
	
	public MyWebView(Context context) {
		super(context);
		// Only this constructor stores the context field.
		this.context = context;
		this.setBackgroundColor(0x00000000);
		Log.d(TAG, "MyWebView");
	}
	
	private void configureSettings() {
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setSupportMultipleWindows(false);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		// With this cache mode, pages are fetched from the network rather than the cache.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
		// Appends a fixed token to the captured agent string.
		getSettings().setUserAgentString(userAgent +" ACMEPLUGINWEBVIEW");

		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(true);
		requestFocus(View.FOCUS_DOWN);
	}
	
	public void onDestroyClient(){
		webViewClient.continueWebView();
	}

	public void onPageClosed() {
	}

	/**
	 * Initialize view
	 * 
	 * @param activity
	 *            Associated Activity.
	 */
	public void initialize(ProgressBar progressBar, Activity activity, MenuActivity menuActivity) {

		// Set preferences
		Logger.log(DEBUG, TAG, "initialize setSettings");
		// Defaults are applied before the clients are set, and a later setSettings call can
		// override them.
		configureSettings();
		
		this.menuActivity = menuActivity;

		// Set client
		Logger.log(DEBUG, TAG, "initialize setWebViewClient");
		// The client receives this view's id along with the progress bar and both activities.
		webViewClient = new MenuWebViewClient(progressBar, activity,
				this.getId(), this.menuActivity);
		setWebViewClient(webViewClient);

		// Set Chrome client
		Logger.log(DEBUG, TAG, "initialize setWebChromeClient");
		this.activity = activity;
		chromeClient = new FullscreenChromeClient(progressBar, activity,this.menuActivity);
		setWebChromeClient(chromeClient);

	}

	/**
	 * Load html content string
	 * 
	 * @param html
	 *            Html content in String format
	 */
	public void loadHtml(String html) {
		// The charset is given in the MIME type as well as in the encoding argument; '%' and '#'
		// are escaped so that they are not read as URL escapes or a fragment.
		loadData(html.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", "UTF-8");
	}

	/**
	 * Load url string
	 */
	public void loadPage(String url) {
		loadUrl(url);
	}

	/**
	 * Called when a custom view is hidden from being shown
	 * 
	 */
	@Override
	public void onCustomViewHidden() {
		Logger.log(DEBUG, TAG,
		"onCustomViewHidden************************************");
	}

	/**
	 * Set progressbar type
	 */
	public void setProgressBarType(String target) {
		// Both clients receive the same target.
		webViewClient.setTarget(target);
		chromeClient.setTarget(target);
	}
	
	/**
	 * Add plugin settings to webview
	 * 
	 * @param settings, List includes name and value pairs
	 */
	public void setSettings(ArrayList settings) {

		WebSettings webview = getSettings();
		// Entries are matched by exact, case-sensitive name, and unknown names are ignored. A
		// later entry for the same name overwrites an earlier one.
		for (PluginVariable temp_variable : (ArrayList<PluginVariable>)settings) {
			// Only the value "true" restores the plain default agent; any other value leaves the
			// current agent in place.
			if(temp_variable.name.equals("useDefaultUserAgent")){
				if(temp_variable.value.equals("true")){
					getSettings().setUserAgentString(userAgent);
				}
			}else if (temp_variable.name.equals("JavaScriptEnabled")) {
				// For this flag and the ones after it, up to SavePassword, only the exact value
				// "true" enables; "TRUE" or "yes", for example, disables.
				if (temp_variable.value.equals("true"))
					webview.setJavaScriptEnabled(true);
				else
					webview.setJavaScriptEnabled(false);
			} else if (temp_variable.name.equals("BuiltInZoomControls")) {
				if (temp_variable.value.equals("true"))
					webview.setBuiltInZoomControls(true);
				else
					webview.setBuiltInZoomControls(false);
			} else if (temp_variable.name.equals("SupportZoom")) {
				if (temp_variable.value.equals("true"))
					webview.setSupportZoom(true);
				else
					webview.setSupportZoom(false);
			} else if (temp_variable.name.equals("VerticalScrollBarEnabled")) {
				if (temp_variable.value.equals("true"))
					setVerticalScrollBarEnabled(true);
				else
					setVerticalScrollBarEnabled(false);
			} else if (temp_variable.name.equals("HorizontalScrollBarEnabled")) {
				if (temp_variable.value.equals("true"))
					setHorizontalScrollBarEnabled(true);
				else
					setHorizontalScrollBarEnabled(false);
			} else if (temp_variable.name
					.equals("JavaScriptCanOpenWindowsAutomatically")) {
					if (temp_variable.value.equals("true"))
						getSettings()
								.setJavaScriptCanOpenWindowsAutomatically(true);
					else
						getSettings()
								.setJavaScriptCanOpenWindowsAutomatically(false);
			} else if (temp_variable.name.equals("SavePassword")) {
					// Here the test is inverted: only "false" disables, and any other value
					// enables; SaveFormData below works the same way.
					if (temp_variable.value.equals("false"))
						getSettings().setSavePassword(false);
				else
					getSettings().setSavePassword(true);
			} else if (temp_variable.name.equals("SaveFormData")) {
					if (temp_variable.value.equals("false"))
						getSettings().setSaveFormData(false);
				else
					getSettings().setSaveFormData(true);
			}
		}
	}
	
}
