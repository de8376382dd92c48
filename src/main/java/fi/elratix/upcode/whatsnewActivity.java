/*
 * Sets up a screen with no title bar, loads four slide animations, inflates the what's-new layout
 * and keeps its flipper, then builds a gesture detector and a touch listener from helper classes
 * that are given this activity. onCreate must run first, since onTouchEvent hands each touch
 * reaching the activity to the detector it creates; startUpCode leaves the screen by starting the
 * camera activity.
 */
package fi.elratix.upcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import fi.elratix.camera.CameraActivityNew;

/** Shows the "what's new" pages in a view flipper that is driven by swipe gestures.
 */
public class whatsnewActivity extends Activity {
	GestureDetector gestureDetector;
	View.OnTouchListener touchListener;
	
	private static final int MIN_SWIPE_DISTANCE = 80;
    private static final int MIN_FLING_VELOCITY = 200;
    private static final int MIN_SWIPE_VELOCITY = 250;
    
    Animation slideLeftIn;
    Animation slideLeftOut;
    Animation slideRightIn;
    Animation slideRightOut;
	Button skipButton; 
    ViewFlipper flipper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        setContentView(R.layout.upcode_whatsnew);
        
        flipper = (ViewFlipper) this.findViewById(R.id.WhatsNewflipper); 
        
        getWindow().addFlags(1073741824);
        
        gestureDetector = new GestureDetector(new WhatsNewSwipeListener(this));
        touchListener = new WhatsNewTouchListener(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns the detector's answer unchanged, so touches it does not handle are reported as
        // not consumed.
        if (gestureDetector.onTouchEvent(event))
            return true;
        else
            return false;
    }
    
	/**
	 * Takes a single View, the signature a layout onClick attribute needs; FLAG_ACTIVITY_CLEAR_TOP
	 * finishes any activities above an existing camera activity in the task.
	 */
	public void startUpCode(View view) {
		Log.e("whatsnewActivity", "XXXXXXXX startUpCode starts cameraActivity");		
		Intent startActivity = new Intent(this, CameraActivityNew.class);
		startActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(startActivity);
    }	 
}
