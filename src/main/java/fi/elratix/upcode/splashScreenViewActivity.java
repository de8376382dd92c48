/*
 * Shows the active plugin's splash screen after a scan, or hands the scan straight on when no
 * plugin is active. Without a plugin it calls AppUtils.processCodeUrl, or processProductCode when
 * the code type is 2, and then finish. With a plugin it fills the background, logo and text from
 * the plugin's SplashScreenSettings and schedules a SplashTimerTask after the splash timeout. A
 * tap on the layout or the back key runs that task at once.
 */
package fi.elratix.upcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.SplashScreenSettings;

import java.util.Timer;
import java.util.TimerTask;

public class splashScreenViewActivity extends BaseActivity
{
    private static final String TAG = "splashScreenViewActivity";
    private static final boolean DEBUG = false;

    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    PluginUserInterface pluginUi;
    ImageView splashImage;
    TextView splashTextView;

    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    LinearLayout splashLayout;
    splashScreenViewActivity activity;

    TimerTask timerTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_view);
        activity = this;

        // With no decode information yet, a fresh one with code type 0 is created, so the reads
        // below have a value.
        if (AppUtils.decodeInformation == null)
        {
            AppUtils.decodeInformation = new UpCodeDecodeInformation();
            AppUtils.decodeInformation.codeType = 0;
        }

        CodeType type = AppUtils.getCodeType(AppUtils.decodeInformation.codeType);

        // In milliseconds; the plugin path replaces this value below.
        int timeout = 3000;
        if (!PluginController.getInstance().hasActivePlugin())
        {
            // Code type 2 goes to product processing with the stored country, product and
            // manufacturer; every other type goes through processCodeUrl.
            if (AppUtils.decodeInformation.codeType != 2)
            {
                Log.i(TAG, "next processCodeUrl");
                AppUtils.processCodeUrl(activity, AppUtils.codeUrl, false, type, AppUtils.scanMode, 0);
                Log.i(TAG, "finish");
            }
            else
            {
                AppUtils.processProductCode(activity, AppUtils.codeUrl, AppUtils.decodeInformation.country, AppUtils.decodeInformation.product, AppUtils.decodeInformation.manufacturer, type, false);
            }
            finish(); // finished
        }
        else // there's plugin, show splash
        {
            pluginUi = PluginController.getInstance().getActivePluginUserInterface("Splashscreena onCreate");

            splashTextView = (TextView) findViewById(R.id.splashScreen);
            splashImage = (ImageView) findViewById(R.id.splashScreen_image);
            splashLayout = (LinearLayout) findViewById(R.id.splashScreen_layout);

            // The background color comes from the plugin, and the image background is cleared so
            // the logo sits directly on it.
            splashLayout.setBackgroundColor(pluginUi.getBackgroundColor());
            splashImage.setBackgroundColor(Color.TRANSPARENT);

            SplashScreenSettings settings = pluginUi.getSplashScreen();

            // without splash settings the timer fires at once
            timeout = 0;

            if (settings != null)
            {
                Bitmap b = settings.getSplashLogo();
                // A missing logo hides the image view and removes it from the layout.
                if (b == null)
                    splashImage.setVisibility(View.GONE);
                else
                    splashImage.setImageBitmap(b);

                String text = settings.getSplashText();

                // Null or empty text hides the view; otherwise the text is URL-decoded and drawn
                // in the plugin's text color.
                if (text == null || text.length() <= 0)
                    splashTextView.setVisibility(View.GONE);
                else
                {
                    splashTextView.setText(PluginHelper.urlDecode(text));
                    splashTextView.setTextColor(pluginUi.getTextColor());
                }

                // A tap on the layout runs the task straight away on the UI thread, without
                // waiting for the timer.
                splashLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        timerTask.run();
                    }
                });

                // A timeout of zero or less falls back to 3000 ms: 1500 stays 1500, while -1
                // becomes 3000.
                timeout = settings.getSplashTimeout();
                if (timeout <= 0)
                    timeout = 3000;
            }
            timer = new Timer();
        }
        // The task is built on both paths, but scheduling uses the timer field, which this method
        // assigns only on the plugin path. Any exception from either step is swallowed.
        try
        {
            timerTask = new SplashTimerTask(this, type);
            timer.schedule(timerTask, timeout);
        } catch (Exception e)
        {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean eaten = false;
        switch (keyCode)
        {
            // Back runs the task at once and then finishes; returning false leaves the key
            // unmarked as handled.
            case KeyEvent.KEYCODE_BACK:
                timerTask.run();
                finish();
                eaten = false;
                break;
            default:
                // Every other key goes to BaseActivity's handling.
                eaten = super.onKeyDown(keyCode, event);
                break;
        }

        return eaten;
    }

}
