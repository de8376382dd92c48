/*
 * Shows a swipeable guide built on a ViewFlipper, with slide animations loaded for both directions
 * and gestures routed through GuideGestureListener and GuideTouchListener. Whether this is a first
 * start is read from saved state, then from the launching intent's "FIRSTSTART" extra; without it,
 * the start-camera button is hidden. Button handlers lead to the camera screen or to
 * whatsnewActivity.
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

public class guideActivity extends Activity
{
	ViewFlipper flipper;
	Animation slideLeftIn;
	Animation slideLeftOut;
	Animation slideRightIn;
	Animation slideRightOut;
	
	GestureDetector gestureDetector;
	View.OnTouchListener touchListener;
	int page;
	Button startCameraButton;
	
	private String firstStart = null;

	// Perceived brightness of an RGB colour
	private static int perceivedBrightness(int red, int green, int blue)
	{
		// Weighted brightness on the 0 to 255 scale. White (255,255,255) gives 255 because the
		// weights add up to 1, and pure red 255 gives sqrt(65025*0.241), about 125.
		return (int) Math.sqrt(red * red * 0.241 + green * green * 0.691 + blue * blue * 0.068);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

	    //Animations
        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upcode_guide);
		
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		
		// Saved state is checked first, and the intent extra only when that gives null. Any
		// non-null string counts as a first start.
		if(savedInstanceState != null)
		{
			firstStart = savedInstanceState.getString("FIRSTSTART");
		}
		if(firstStart == null)
		{
			Bundle extras = getIntent().getExtras();
			firstStart = extras != null ? extras.getString("FIRSTSTART") : null;
		}
		
		if(firstStart == null)
		{
			startCameraButton = (Button) findViewById(R.id.startCameraButton);		
			startCameraButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			getWindow().addFlags(1073741824);		
		}
		
		gestureDetector = new GestureDetector(new GuideGestureListener(guideActivity.this));
		touchListener = new GuideTouchListener(guideActivity.this);
	
		page = 0;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Nothing is inflated, so the menu has no items.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent touchevent)
	{
		// Touches that reach the activity itself go to the same detector; returning false lets
		// default handling run.
		if(gestureDetector.onTouchEvent(touchevent))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
		
	public void startUpCode(View view)
	{
		Log.e("guideActivity", "XXXXXXXX startUpCode starts cameraActivity");
		Intent intent = new Intent(this, CameraActivityNew.class);
		// If a camera activity is already in the task, CLEAR_TOP closes the activities above it
		// instead of stacking a new copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void toWhatsNew(View view)
	{
		Intent intent = new Intent(this, whatsnewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);		
	}

    private static final int SWIPE_LIMIT = 200;
    private static final int SWIPE_VELOCITY = 250;
	private static final int MIN_SWIPE_DISTANCE = 80;
}
