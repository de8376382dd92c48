/*
 * Drives a menu WebView. It shows load progress, remembers the last finished URL, and sends
 * special URL schemes to the owning MenuActivity instead of loading them. Normal targets use the
 * progress bar. The "dialog" target instead asks the MenuActivity's progressDialogHandler to show
 * a progress dialog, which onPageFinished later dismisses. Launch-event links disable the WebView
 * until continueWebView enables it again. The WebView reference is captured only in
 * shouldOverrideUrlLoading, so reloadUrl and continueWebView do nothing before the first
 * intercepted link.
 */
package fi.elratix.plugin.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import fi.elratix.plugin.ItemInfo;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.ProgressMessage;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.R;

public class MenuWebViewClient extends WebViewClient implements View.OnKeyListener {
    Activity activity;
    ProgressBar progressBar;
    MenuActivity menuActivity;

    /**
     * URL of the last finished page; it stays null until onPageFinished first runs.
     */
    String url;
    WebView webView;
    int mode;
    /**
     * Only "dialog" in any letter case changes behaviour; every other value uses the progress bar.
     */
    String target = "top";

    private static final String TAG = "myWebViewClient";
    private static final boolean DEBUG = false;

    public MenuWebViewClient(ProgressBar progressBar, Activity activity, int mode, MenuActivity parent)
    {
        this.progressBar = progressBar;
        this.activity = activity;

        menuActivity = parent;
        this.mode = mode;
    }

    public void continueWebView()
    {
        Logger.log(DEBUG, TAG, "continueWebView");
        if (webView != null && !webView.isEnabled()) {

            activity.runOnUiThread(new WebViewEnableToast(this));

            webView.setEnabled(true);
        }
    }

    public String getUrl()
    {
        // Before any page has finished, callers get about:blank rather than null.
        if (url == null)
        {
            Logger.log(DEBUG,TAG,"getUrl about:blank");
            return "about:blank";
        }
        Logger.log(DEBUG,TAG,"getUrl " + url);
        return url;
    }

    public void reloadUrl()
    {

        Logger.log(DEBUG, TAG, "reloadUrl+++");
        if (webView != null && url != null) {

            webView.loadUrl(url);
            Logger.log(DEBUG,TAG,"url " + url.toString());

        }
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Logger.log(DEBUG, TAG, "onKey");
        // Returning false leaves the key event unconsumed, so the view handles it normally.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.url = url;
        Logger.log(DEBUG, TAG, "onPageFinished url " + url);

        if (menuActivity != null) {
            if (menuActivity.progressDialogHandler != null) {
                menuActivity.progressDialogHandler.sendEmptyMessage(ProgressMessage.DismissDialog.getCode());
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }


    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.log(DEBUG, TAG, "MyWebViewClient onPageStarted " + url);
        super.onPageStarted(webView, url, favicon);

        if (target.equalsIgnoreCase("dialog")) {
            ItemInfo itemInfo = new ItemInfo();
            // ProgressDialogHandler maps these fields onto the dialog: index goes to its
            // constructor, visible=false makes it determinate, and enabled=false makes it
            // non-cancellable.
            itemInfo.index = android.R.style.Theme_Panel;
            itemInfo.subtitle = activity.getResources().getString(R.string.loading_text) + "..";
            itemInfo.visible = false;
            itemInfo.enabled = false; // Not cancellable
            Message progressMessage = new Message();
            progressMessage.what = ProgressMessage.showDialog.getCode();
            progressMessage.obj = itemInfo;

            menuActivity.progressDialogHandler.sendMessage(progressMessage);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (progressBar != null) {
                // Progress restarts from 0 for each new page.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; when it occurs, the page is replaced by a small
        // Offline notice.
        if(errorCode == -2) {
            view.loadData("<html><body>Offline</body></html>", "text/html", null);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        Logger.log(DEBUG, TAG, "onUnhandledKeyEvent");
        super.onUnhandledKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        Logger.log(DEBUG, TAG, "shouldOverrideKeyEven !!!");
        return super.shouldOverrideKeyEvent(webView, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
        Logger.log(DEBUG, TAG, "shouldOverrideUrlLoading url " + strUrl);
        webView = view;

        // Prefixes are matched on a lowercased copy, so the schemes are case-insensitive, but the
        // original string is passed on unchanged.
        String lower = strUrl.toLowerCase(AppUtils.locale);
        if (lower.startsWith("upcodeaction:(")) {
            if (menuActivity != null) {
                menuActivity.handleUpcodeAction(strUrl);
            } else {
                Logger.log(DEBUG, TAG, "parent is null");
            }
        }
        else if (lower.startsWith("upcodeactionlaunchevent:(")) {
            if (menuActivity != null) {
                menuActivity.runInBackground(strUrl, "upcodeactionlaunchevent:(");
            } else {
                Logger.log(DEBUG, TAG, "parent is null");
            }
            // The WebView stays disabled until continueWebView is called after the event
            // completes.
            webView.setEnabled(false); // disable web view until event is completed
        }
        else if (lower.startsWith("externalviewer:")) {
            // extract info after :
            String extUrl = strUrl.substring(strUrl.indexOf(":") + 1);
            // Everything after the first colon becomes the target URI, so "externalviewer:tel:123"
            // opens "tel:123" with ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extUrl));
            activity.startActivity(intent);
        } else {
            webView.loadUrl(strUrl);

        }
        // Always true, so the WebView never loads a URL by itself; ordinary links are loaded
        // explicitly in the else branch above.
        return true;
    }
}
