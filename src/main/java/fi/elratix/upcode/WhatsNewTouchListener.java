/*
 * Passes each touch to whatsnewActivity's gesture detector and reports it handled only when the
 * detector consumed it, leaving other events to the view's default handling.
 */
package fi.elratix.upcode;

import android.view.MotionEvent;
import android.view.View;

class WhatsNewTouchListener implements View.OnTouchListener
{
    final whatsnewActivity activity;

    WhatsNewTouchListener(whatsnewActivity activity)
    {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        if(this.activity.gestureDetector.onTouchEvent(event))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
