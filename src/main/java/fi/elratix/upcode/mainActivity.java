/*
 * Runs the launch splash screen and routes onward from it. onCreate initializes AppUtils, keeps
 * any incoming link and PLUGINTOSTART extra, fills DeviceInfo and starts PluginInitTask on a new
 * thread. Once the window has focus, the loading image spins and scheduleStart posts the shared
 * start task after SPLASH_DELAY seconds; delayCamera can post the same task again after 500 ms.
 * shiftToCameraView and handlePendingData each start the next screen and finish this one.
 */
package fi.elratix.upcode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import fi.elratix.camera.CameraActivityNew;
import fi.elratix.plugin.Logger;

import java.util.Date;

public class mainActivity extends Activity
{
	private static final String TAG = "mainActivity";
	private static final boolean DEBUG = false;

	/**
	 * Only plugin numbers above this are forwarded, so both the default of -1 and 0 mean no
	 * plugin.
	 */
	private static final int NO_PLUGIN = 0;

	public static final String FIRST_START_PREF_V2 = "PREF_FIRST_START_V2";
	public static final String FIRST_START_PREF = "PREF_FIRST_START";
	public static final String EXPIRED_ADD_ONS_PREF = "PREF_EXPIRED_ADD_ONS";

	/**
	 * In seconds; scheduleStart multiplies by 1000, so 1.5 gives a 1500 ms delay.
	 */
	public static double SPLASH_DELAY = 1.5;

	boolean started = false;
	/**
	 * Stays -1 unless the launch intent carries extras. Bundle.getInt returns 0 when the key is
	 * absent, which also means no plugin.
	 */
	int pluginToStart = -1;
	AppUtils appUtils = null;

	boolean cameraDelayed = false;
	boolean loaded = false;
	boolean delayStarted = false;
	boolean pluginsInitialized = false;
	boolean hasPendingData = false;
	Uri pendingData = null;

	/**
	 * One Runnable object serves both scheduleStart and delayCamera, so every posting runs the
	 * same MainActivityStartTask instance.
	 */
	private Runnable cameraRunnable = new MainActivityStartTask(this);

	/**
	 * Marks the camera as delayed, switches the splash text to the initializing-camera message and
	 * posts the start task again after 500 ms. Each call adds another posting.
	 */
	final void delayCamera()
	{
		Logger.log(DEBUG, TAG, "delayCamera");

		cameraDelayed = true;
		TextView tw = (TextView) findViewById(R.id.textView_splash_loading);

		tw.setText(getResources().getString(R.string.initializing_camera_text));

		Handler handler = new Handler();
		handler.postDelayed(cameraRunnable, 500);

	}


///////////////////////////////////////////////////////////////////////////////////
	private boolean readFirstStartFlag() {
		// Returns true only on the first call for this preferences file. The default is true, and
		// false is written right away with commit, which writes synchronously before the result is
		// returned.
		SharedPreferences settings = getSharedPreferences(FIRST_START_PREF, 0);
		boolean firstStart = settings.getBoolean("isFirstLaunch", true);

		// change to false so it runs only once
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isFirstLaunch", false);
        editor.commit();
		return firstStart;

	}
//////////////////////////////////////////////////////////////////////////////////
	private boolean readFirstStartFlagV2() {
		// Same one-shot pattern as readFirstStartFlag but with its own preferences file, so the
		// two flags are consumed independently.
		SharedPreferences settings = getSharedPreferences(FIRST_START_PREF_V2, 0);
		boolean firstStart = settings.getBoolean("isFirstLaunch", true);

		// change to false so it runs only once
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isFirstLaunch", false);
        editor.commit();
		return firstStart;

	}

////////////////////////////////////////////////////////////////////////////////
	final void scheduleStart(double delay)
	{
		// The window can gain focus many times, for example after a dialog closes; this flag makes
		// only the first call post the task.
		if (delayStarted) return;
		Handler handler = new Handler();
		handler.postDelayed(cameraRunnable, (long) (delay * 1000));
		delayStarted = true;
	}
///////////////////////////////////////////////////////////////////////////////////
	public void shiftToCameraView(int pluginToStart)
	{
		Logger.log(false, "mainActivity", "shiftToCameraView");
		Intent intent;

		// The first launch opens the guide with FIRSTSTART set to YES instead of the camera. The
		// V2 flag is read here only to clear it, and its result is discarded.
		if (readFirstStartFlag())
		{
			readFirstStartFlagV2();

			intent = new Intent(mainActivity.this, guideActivity.class);
            Bundle extras = new Bundle();
            extras.putString("FIRSTSTART", "YES");
            intent.putExtras(extras);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			Logger.log(false, "mainActivity", "guide - now finish this");
		}
		else
		{
			Logger.log(false, "mainActivity", "start cameraActivity");

			intent = new Intent(mainActivity.this, CameraActivityNew.class);
			if (pluginToStart > NO_PLUGIN)
			{
				intent.putExtra("PLUGINTOSTART", pluginToStart);
			}

			// CLEAR_TOP means that if the target activity already runs in this task, the
			// activities above it are closed instead of a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			Logger.log(false, "mainActivity", "camera - now finish this");
		}

		// Both branches end here, so the splash screen leaves the back stack and the back key does
		// not return to it.
		finish();


	}
///////////////////////////////////////////////////////////////////////////////////
	/**
	 * Opens the camera with the link the app was opened with; the camera loads its settings.
	 */
	final void handlePendingData(Uri data)
	{
		// Unlike shiftToCameraView, this skips the first-start guide and does not forward
		// pluginToStart.
		Intent intent = new Intent(mainActivity.this, CameraActivityNew.class);
		intent.setData(data);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
///////////////////////////////////////////////////////////////////////////////////
	@Override public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.upcode_main);

		appUtils = AppUtils.getInstance();

		// Any exception during setup is swallowed. The splash still shows, and the focus handler
		// still schedules the start.
		try
		{
			appUtils.init(this);
			pendingData = getIntent().getData();
			hasPendingData = pendingData != null;
			Bundle extras = getIntent().getExtras();

			if (extras != null)
			{
				pluginToStart = extras.getInt("PLUGINTOSTART");
				Logger.log(false, "mainActivity", "extras not null, starting plugin: " + pluginToStart);
			}

			AppUtils.decodeMode = DecodeMode.Decode2D;

			Date date = new Date();

			// Month is zero-based and year counts from 1900, hence the +1 and +1900. Fields are
			// not zero-padded, so a time of 9:05:07 is written as 9:5.7.
			DeviceInfo.startDateTime = date.getDate() + "." + (date.getMonth() + 1) + "." + (date.getYear() + 1900) + " " + date.getHours() + ":" + date.getMinutes() + "." + date.getSeconds();
			DeviceInfo.deviceModel = Build.PRODUCT + "/" + Build.MODEL;
			DeviceInfo.manufacturer = Build.MANUFACTURER;
			DeviceInfo.androidVersion = Build.VERSION.RELEASE;
			DeviceInfo.brand = Build.BRAND;

			// The activity is passed as both arguments; the task runs off the UI thread while the
			// splash animates.
			new Thread(new PluginInitTask(this, this)).start();
	    }
		catch (Exception e)
		{
	    }	    
	}
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override protected void onStop()
	{

		Logger.log(DEBUG, TAG, "onStop");
		super.onStop();
	}
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus)
		{
			ImageView iv = (ImageView) findViewById(R.id.imageButton_splash_loading);
			iv.setBackgroundColor(Color.TRANSPARENT);

			// The bitmap is decoded only to get its size. The pivot is its center in pixels, so a
			// 120 by 120 image rotates around 60, 60.
			Bitmap myBitmap = BitmapFactory.decodeResource(mainActivity.this.getResources(), R.drawable.splash_loading);
			float pivotX = (float) myBitmap.getWidth() / (float) 2;
			float pivotY = (float) myBitmap.getHeight() / (float) 2;

			// One full turn per second, restarting forever until the activity goes away.
			Animation rotation = new RotateAnimation(0, 360, pivotX, pivotY);
			rotation.setDuration(1000);
			rotation.setRepeatCount(Animation.INFINITE);
			rotation.setRepeatMode(Animation.RESTART);
			rotation.setFillAfter(false);
			iv.startAnimation(rotation);

			scheduleStart(SPLASH_DELAY);
		}
	}

}
