/*
 * Runs whenever the player reports a new video size. It anchors the activity's media controller to
 * the video view, attaches it, makes it transparent and touch-consuming, and shows it. Any
 * exception is logged, and the callback returns normally.
 */
package fi.elratix.plugin.view;

import android.media.MediaPlayer;
import android.view.View;

import fi.elratix.plugin.Logger;

class VideoSizeChangedListener
implements MediaPlayer.OnVideoSizeChangedListener {
    final MyVideoPlayerActivity activity;

    VideoSizeChangedListener(MyVideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        Logger.log(false, "MyVideoPlayerActivity", "onVideoSizeChanged");
        Logger.log(false, "MyVideoPlayerActivity", "onVideoSizeChanged, width: " + width + " height: " + height + " mediaController.show()");
        try {
            // Anchoring before setMediaController and show places the controller over the video
            // view.
            activity.mediaController.setAnchorView(activity.videoHolder);
            activity.mediaController.setEnabled(true);
            activity.videoHolder.setMediaController(activity.mediaController);
            activity.mediaController.setPadding(0, 0, 0, 0);
            // The click listener only logs.
            activity.mediaController.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    Logger.log(false, "MyVideoPlayerActivity", "mediaController onclick " + view.getClass());
                }
            });
            // A new touch listener is set on each size change, replacing the previous one.
            activity.mediaController.setOnTouchListener(new VideoTouchListener(this));
            // 0 is fully transparent, so the video stays visible behind the controls.
            activity.mediaController.setBackgroundColor(0);
            activity.mediaController.show();
        }
        catch (Exception exception) {
            Logger.log(false, "MyVideoPlayerActivity", "exception " + exception.getMessage());
        }
        Logger.log(false, "MyVideoPlayerActivity", "mediaController.show() ");
    }
}
