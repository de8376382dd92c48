/*
 * Logs the error code a MediaPlayer reports and returns false, so the player treats the error as
 * unhandled and then calls its completion listener.
 */
package fi.elratix.plugin.view;

import android.media.MediaPlayer;

import fi.elratix.plugin.Logger;

class ErrorLogListener
implements MediaPlayer.OnErrorListener {
    final MyVideoPlayerActivity activity;

    ErrorLogListener(MyVideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.log(false, "MyVideoPlayerActivity", "onError " + what);
        return false;
    }
}
