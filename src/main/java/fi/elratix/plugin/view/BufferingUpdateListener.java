package fi.elratix.plugin.view;

import android.media.MediaPlayer;

import fi.elratix.plugin.Logger;

class BufferingUpdateListener
implements MediaPlayer.OnBufferingUpdateListener {
    final MyVideoPlayerActivity activity;

    BufferingUpdateListener(MyVideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        Logger.log(false, "MyVideoPlayerActivity", "onBufferingUpdate " + percent);
        // Progress is shown only while buffering is below 100 percent and playback has not
        // started. Otherwise the activity's dialog is dismissed if it is open.
        if (percent < 100 && !activity.videoHolder.isPlaying()) {
            Logger.log(false, "MyVideoPlayerActivity", "onBufferingUpdate ShowProgress");
            activity.showProgress("Buffering video " + percent + " %");
        } else if (activity.progressDialog.isShowing()) {
            Logger.log(false, "MyVideoPlayerActivity", "!!!progressDialog.dismiss()!!!!");
            activity.progressDialog.dismiss();
        } else {
            Logger.log(false, "MyVideoPlayerActivity", "onBufferingUpdate else ");
        }
    }
}
