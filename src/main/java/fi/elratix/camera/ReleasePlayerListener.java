/*
 * Frees each MediaPlayer's resources as soon as its playback completes, so one-shot sounds need no
 * further cleanup.
 */
package fi.elratix.camera;

import android.media.MediaPlayer;

class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {
    final CameraActivityNew activity;

    ReleasePlayerListener(CameraActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
