/*
 * Shows the active plugin's splash image and text on its themed background and closes through a
 * SplashFinishTask. The task runs when the Timer fires after the configured timeout, or earlier
 * when the user taps the layout or presses back. A configured timeout of zero or less becomes 3000
 * ms. With no splash settings the task is scheduled with a delay of 0 and no tap handling is set
 * up.
 */
package fi.elratix.plugin.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.SplashScreenSettings;
import fi.elratix.upcode.R;

import java.util.Timer;
import java.util.TimerTask;

public class PluginSplashScreenViewActivity extends Activity {

	ImageView splashImage;
	TextView splashText;
	PluginSplashScreenViewActivity self;
	PluginUserInterface theme;
	LinearLayout splashLayout;

	protected Timer timer = null;
	TimerTask timerTask;
	private static final String TAG = "PluginSplashScreenViewActivity";
	
	 private final static boolean DEBUG = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(DEBUG, TAG, "onCreate");
		// Hide title bar
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_view);
		self = this;
		theme = PluginController.getInstance().getActivePluginUserInterface("PluginSplashScreenA onCreate");
		
		splashText = (TextView) findViewById(R.id.splashScreen);
		splashImage = (ImageView) findViewById(R.id.splashScreen_image);
		//Setup Layout
		splashLayout = (LinearLayout) findViewById(R.id.splashScreen_layout);
		splashLayout.setBackgroundColor(theme.getBackgroundColor());
		splashImage.setBackgroundColor(0x00000000);
		
		int splashTimeout = 0;
		SplashScreenSettings settings = theme.getSplashScreen();
		if(settings != null){

			Bitmap splashIcon = settings.getSplashLogo();
			// With no logo, the image view is removed from the layout rather than left empty.
			if(splashIcon == null) splashImage.setVisibility(ImageView.GONE);
			else splashImage.setImageBitmap(splashIcon);
			
			String splashStringText = settings.getSplashText();
			if(splashStringText == null || splashStringText.length() <= 0){
				splashText.setVisibility(TextView.GONE);
			}else{
				splashText.setText(settings.getSplashText());
				splashText.setTextColor(theme.getTextColor());
			}
			
			splashLayout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Runs the finish task directly on a tap, without waiting for the timer; the
					// field is assigned later in onCreate but is read only when the tap happens.
					timerTask.run();	
				}
			});
			splashTimeout = settings.getSplashTimeout();
			// For example, a configured timeout of -5 or 0 becomes 3000, while 1500 is kept.
			if(splashTimeout <= 0) splashTimeout = 3000;
		}
		
		timer = new Timer();
		timerTask = new SplashFinishTask(this);
		timer.schedule(timerTask, splashTimeout);	

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back button pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key runs the finish task at once and is consumed.
			timerTask.run();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
