/*
 * Turns horizontal flings into page changes on the what's-new activity's flipper. A leftward fling
 * shows the next page with the left slide animations, and a rightward fling shows the previous
 * page with the right slides. The animations are set just before each flip, so each direction uses
 * its own pair.
 */
package fi.elratix.upcode;

import android.view.GestureDetector;
import android.view.MotionEvent;

class WhatsNewSwipeListener extends GestureDetector.SimpleOnGestureListener
{
	final whatsnewActivity activity;
	WhatsNewSwipeListener(whatsnewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
    	// Any exception during the checks or the flip is caught and dropped, so a bad gesture only
    	// means no page change.
    	try
        {
            // ignore flings with too much vertical movement
            if(Math.abs(e1.getY() - e2.getY()) > 250)
                return false;

            // A fling counts only when the finger moves more than 80 pixels across and the
            // horizontal speed is over 200 pixels per second. For example, moving from x 300 to x
            // 150 is 150 pixels leftward, so the next page shows.
            if(e1.getX() - e2.getX() > 80 && Math.abs(velocityX) > 200)
            {
                activity.flipper.setInAnimation(activity.slideLeftIn);
                activity.flipper.setOutAnimation(activity.slideLeftOut);
                activity.flipper.showNext();

            }
            else if (e2.getX() - e1.getX() > 80 && Math.abs(velocityX) > 200) {
                activity.flipper.setInAnimation(activity.slideRightIn);
                activity.flipper.setOutAnimation(activity.slideRightOut);
                activity.flipper.showPrevious();
            }
        } catch (Exception e)
        {
        }
        // Returns false in every case, so the fling is never reported as consumed.
        return false;
	}

}
