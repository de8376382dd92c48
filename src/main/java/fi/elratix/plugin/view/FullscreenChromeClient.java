/*
 * WebChromeClient that copies page load progress into a supplied ProgressBar. When its target is
 * "dialog", it also sends the progress as messages to the menu activity's progress handler.
 * JavaScript alerts are cancelled without being shown. When the WebView asks to show a full-screen
 * custom view, it uses reflection on the framework's HTML5 video view to read the video Uri, opens
 * MyVideoPlayerActivity with that Uri, and then still runs the default handling.
 */
package fi.elratix.plugin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.ProgressMessage;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class FullscreenChromeClient extends WebChromeClient
{
    private static final String LOG_TAG = "MyWebChromeClient";
    private static final boolean DEBUG = false;

    /**
     * Holds the Uri last read from a full-screen video view and stays null until onShowCustomView
     * gets one.
     */
    Uri videoUri = null;
    /**
     * Compared case-insensitively in onProgressChanged, where only "dialog" turns on handler
     * messages; it must never be null.
     */
    String target = "top";

    Dialog dialog;
    MenuActivity menuActivity;
    ProgressBar progressBar;
    Activity activity;

    public FullscreenChromeClient(ProgressBar progressBar, Activity activity, MenuActivity menuActivity)
    {
        Logger.log(DEBUG, LOG_TAG, "MyWebChromeClient");
        this.progressBar = progressBar;
        this.activity = activity;
        this.menuActivity = menuActivity;
    }

    /**
     * Accepts any string, but a null makes the next onProgressChanged throw a NullPointerException
     * on equalsIgnoreCase.
     */
    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // A new horizontal bar is built on each call, with the activity as its context.
        ProgressBar progressbar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        return progressbar;
    }

    @Override
    public void onCloseWindow(WebView window)
    {
        Logger.log(DEBUG, LOG_TAG, "**-*-*-*-*-*    -*-         MyWebChromeClient onCloseWindow");
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg)
    {
        Logger.log(DEBUG, LOG_TAG, "MyWebChromeClient onCreateWindow");
        boolean createWindow = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        return createWindow;
    }

    @Override
    public void onHideCustomView() {
    }
   
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        Logger.log(DEBUG, LOG_TAG, "onJsAlert " + message);
        // Cancelling the result and returning true tells the WebView the alert was handled, so no
        // dialog appears and the page's alert call returns at once.
        result.cancel();

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        super.onProgressChanged(view, newProgress);
        if( progressBar != null)
        {
            // A null bar is allowed and is simply skipped.
            progressBar.setProgress(newProgress);
        }

        if (target.equalsIgnoreCase("dialog")) {
            Message msg = new Message();
            // The handler gets the enum's code in what and the text in obj; for example, 40
            // percent gives obj "Loading 40".
            msg.what = ProgressMessage.sendingProgressWithPercentSign.getCode();
            msg.obj = "Loading " + newProgress;
            menuActivity.progressDialogHandler.sendMessage(msg);
        }
        Logger.log(DEBUG, LOG_TAG, "onProgressChanged " + newProgress);
    }

    @SuppressLint("NewApi")
    @Override
    public void onShowCustomView(View view, final android.webkit.WebChromeClient.CustomViewCallback callback)
    {
        try {
            // The video view class is found by name. Its field this$0 holds the enclosing instance
            // of that inner class, and mUri is read from the superclass of that instance's type.
            // The cast assumes the custom view is a FrameLayout whose focused child is the video
            // surface.
            Class<?> videoViewClass = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
            Field f = videoViewClass.getDeclaredField("this$0");
            f.setAccessible(true);
            @SuppressWarnings("rawtypes")
            Object HTML5VideoView = f.get(((FrameLayout) view).getFocusedChild());
            Field field = f.getType().getSuperclass().getDeclaredField("mUri");
            field.setAccessible(true);
            videoUri = (Uri) field.get(HTML5VideoView);
            // Passes the Uri string under the extra key "myUrl"; if any lookup fails, the catch
            // blocks only log and no activity starts.
            activity.startActivity( new Intent(activity, MyVideoPlayerActivity.class).putExtra("myUrl", videoUri.toString()));
        } catch (ClassNotFoundException e) {
            Logger.log(DEBUG, LOG_TAG, "ClassNotFoundException : " + e.getMessage());
        } catch (Exception e) {
            Logger.log(DEBUG, LOG_TAG, "catch : " + e.getMessage());
        }                    

        // Runs whether or not the reflection worked, so the default custom-view handling always
        // follows.
        super.onShowCustomView(view, callback);
    }

}
