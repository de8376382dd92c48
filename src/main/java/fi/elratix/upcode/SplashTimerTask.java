/*
 * Timer job that continues processing the scanned code using the code URL and decode information
 * stored in AppUtils. Code type 2 goes to processProductCode with the decoded country, product and
 * manufacturer; any other type goes to processCodeUrl. Every path calls stopTimer on the inner
 * activity.
 */
package fi.elratix.upcode;

import android.util.Log;

import java.util.TimerTask;

class SplashTimerTask extends TimerTask
{
    final splashScreenViewActivity activity;
    final CodeType callback;

    SplashTimerTask(splashScreenViewActivity activity, CodeType callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    public void run()
    {
        if(AppUtils.decodeInformation.codeType != 2)
        {
            Log.i("splashScreenViewActivity", "next processCodeUrl with timer");
            if(!AppUtils.processCodeUrl(this.activity.activity, AppUtils.codeUrl, false, this.callback, AppUtils.scanMode, 0))
            {
                this.activity.activity.stopTimer();
            }
            else
            {
                this.activity.activity.stopTimer();
                Log.i("splashScreenViewActivity", "finish");
            }
        }
        else
        {
            UpCodeDecodeInformation information = AppUtils.decodeInformation;
            AppUtils.processProductCode(this.activity.activity, AppUtils.codeUrl, information.country, information.product, information.manufacturer, this.callback, true);
            this.activity.activity.stopTimer();
        }
        // Runs after either branch, so the splash screen closes even when processCodeUrl returns
        // false.
        this.activity.finish();
    }
}
