/*
 * Passes each touch on a view to the gesture detector of the guideActivity it was built with, and
 * marks the event consumed only when that detector handled it.
 */
package fi.elratix.upcode;

import android.view.MotionEvent;
import android.view.View;

class GuideTouchListener implements View.OnTouchListener {

  final guideActivity activity;

  GuideTouchListener(guideActivity myvideoActivity) {
    activity = myvideoActivity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    
	if ( activity.gestureDetector.onTouchEvent( motionEvent )) {
		return true;
	}
	return false;
  }
  
}
