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
        if(UpCodeController.decodeInformation.codeType != 2)
        {
            Log.i("splashScreenViewActivity", "next processCodeUrl with timer");
            if(!UpCodeController.processCodeUrl(this.activity.instance, UpCodeController.codeUrl, false, this.callback, UpCodeController.activePlugin, 0))
            {
                this.activity.instance.stopTimer();
            }
            else
            {
                this.activity.instance.stopTimer();
                Log.i("splashScreenViewActivity", "finish");
            }
        }
        else
        {
            UpCodeDecodeInformation information = UpCodeController.decodeInformation;
            UpCodeController.processProductCode(this.activity.instance, UpCodeController.codeUrl, information.country, information.product, information.manufacturer, this.callback, true);
            this.activity.instance.stopTimer();
        }
        this.activity.finish();
    }
}
