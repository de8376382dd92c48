/*
 * Touch listener that logs each touch on the media controller and returns true, so the event is
 * consumed and nothing else handles it.
 */
package fi.elratix.plugin.view;

import android.view.MotionEvent;
import android.view.View;

import fi.elratix.plugin.Logger;

class VideoTouchListener
implements View.OnTouchListener {
    final VideoSizeChangedListener listener;

    VideoTouchListener(VideoSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Logger.log(false, "MyVideoPlayerActivity", "mediaController touch: " + view.getClass() + " MotionEvent:" + motionEvent.getAction());
        return true;
    }
}
