/*
 * Turns horizontal flings on the guide screen into page changes of the activity's flipper, then
 * refreshes the ImageButton01 indicator to match the page now shown. A fling counts only when
 * vertical travel is at most 250, horizontal travel exceeds 80 and horizontal speed is above 200;
 * right-to-left shows the next page, left-to-right the previous one. It returns false in every
 * case, so the event is never reported as consumed.
 */
package fi.elratix.upcode;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageButton;

class GuideGestureListener extends GestureDetector.SimpleOnGestureListener {
    final guideActivity activity;

    GuideGestureListener(final guideActivity act) {
        activity = act;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                           final float velocityY) {
        try {
            // A fling with more than 250 of vertical travel returns here, so the indicator is left
            // as it was.
            if (Math.abs(e1.getY() - e2.getY()) > 250)
                return false;
            // right to left swipe
            if(e1.getX() - e2.getX() > 80 && Math.abs(velocityX) > 200)
            {
                activity.flipper.setInAnimation(activity.slideLeftIn);
                activity.flipper.setOutAnimation(activity.slideLeftOut);
                activity.flipper.showNext();
            }
            else if (e2.getX() - e1.getX() > 80 && Math.abs(velocityX) > 200)
            {
                //left to right swipe
                activity.flipper.setInAnimation(activity.slideRightIn);
                activity.flipper.setOutAnimation(activity.slideRightOut);
                activity.flipper.showPrevious();
            }
        } catch (final Exception e) {
        }
        // Any exception in the swipe checks is ignored and the indicator is still refreshed.
        // Because page is set to 0 here, each page < 0x80 test below is true and the light
        // drawable is chosen.
        activity.page = 0;
        ImageButton button;
        Resources res;
        // The current view's id picks the dot drawable: view2, view3 and view4 map to dots 2 to 4,
        // and any other view maps to dot 1; the same drawable is set as both image and background.
        if(activity.flipper.getCurrentView().getId() == R.id.view2)
        {

            button = (ImageButton) activity.findViewById(R.id.ImageButton01);
            res = activity.getResources();
            button.setImageDrawable(res.getDrawable(activity.page < 0x80 ? R.drawable.guidedot2_light : R.drawable.guidedot2_dark));
            fi.elratix.plugin.PluginHelper.setViewBackground(button,activity.getResources().getDrawable(activity.page < 0x80 ? R.drawable.guidedot2_light : R.drawable.guidedot2_dark));
        }
        else if(activity.flipper.getCurrentView().getId() == R.id.view3)
        {
            button = (ImageButton) activity.findViewById(R.id.ImageButton01);
            res = activity.getResources();
            button.setImageDrawable( res.getDrawable(activity.page < 0x80 ? R.drawable.guidedot3_light : R.drawable.guidedot3_dark));
            fi.elratix.plugin.PluginHelper.setViewBackground(button,activity.getResources().getDrawable(activity.page < 0x80 ? R.drawable.guidedot3_light : R.drawable.guidedot3_dark));
        }
        else if(activity.flipper.getCurrentView().getId() == R.id.view4)
        {
            button = (ImageButton) activity.findViewById(R.id.ImageButton01);
            res = activity.getResources();
            button.setImageDrawable(res.getDrawable(activity.page < 0x80 ? R.drawable.guidedot4_light : R.drawable.guidedot4_dark));
            fi.elratix.plugin.PluginHelper.setViewBackground(button,activity.getResources().getDrawable(activity.page < 0x80 ? R.drawable.guidedot4_light : R.drawable.guidedot4_dark));

        }
        else
        {
            button = (ImageButton) activity.findViewById(R.id.ImageButton01);
            res = activity.getResources();
            button.setImageDrawable(res.getDrawable(activity.page < 0x80 ? R.drawable.guidedot1_light : R.drawable.guidedot1_dark));
            fi.elratix.plugin.PluginHelper.setViewBackground(button,activity.getResources().getDrawable(activity.page < 0x80 ? R.drawable.guidedot1_light : R.drawable.guidedot1_dark));

        }

        return false;
    }
}
