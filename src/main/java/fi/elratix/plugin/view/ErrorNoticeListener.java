/*
 * MediaPlayer error callback that logs the "what" code under the player activity's tag and returns
 * false, so the error stays unhandled and the completion listener still runs.
 */
package fi.elratix.plugin.view;

import android.media.MediaPlayer;

import fi.elratix.plugin.Logger;

class ErrorNoticeListener
implements MediaPlayer.OnErrorListener {
    final MyVideoPlayerActivity activity;

    ErrorNoticeListener(MyVideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.log(false, "MyVideoPlayerActivity", "WE notice error: " + what);
        return false;
    }
}
