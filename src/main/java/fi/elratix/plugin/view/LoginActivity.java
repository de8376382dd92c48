/*
 * Shows a themed login screen for the active plugin held by PluginController, or cancels and
 * finishes at once when no plugin is active. onCreate reads the theme and the plugin and colours
 * the layout. It shows an expiry toast when the launching intent carries the validity-failure
 * error code. It fills in the logo, message, hints and button text only when the plugin has a
 * session object. The login button passes clicks to a LoginActivityScope built on this activity,
 * and both the back key and the no-plugin case report RESULT_CANCELED to the caller.
 */
package fi.elratix.plugin.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.elratix.plugin.ConnectionState;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.LoginResult;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginException;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginItem;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.upcode.R;

public class LoginActivity extends Activity {
	
	EditText usernameEditText;
	EditText passwordEditText;
	private TextView messageText;
	private ImageView topImage;
	private CheckBox showPasswordCheckBox;
	
	
	PluginItem plugin;
	String message;
	PluginUserInterface theme;
	Handler handler;

	Button loginButton;
	
	TintProgressDialog progressDialog;
	/**
	 * Alias of this, used to post the expiry toast from onCreate.
	 */
	LoginActivity self = this;
	private static final String TAG = "LoginActivity";
	
	 private final static boolean DEBUG = false;
	/**
	 * Initialize custom handler
	 */
	private void initHandler(){
		// Created only on the session-object path of onCreate, so the field stays null on every
		// other path.
		handler = new LoginHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Logger.log(DEBUG, TAG, "onCreate");
		// Hide Title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_ui_login_activity);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		// Are we still in an active menu - should be
		if (PluginController.getInstance().hasActivePlugin()) {
			// Get plugin
			theme = PluginController.getInstance().getActivePluginUserInterface("Loginactivity onCreate");
			try {
				plugin = PluginController.getInstance().getActivePlugin();
			} catch (PluginException e) {
			}
			
			// Set layout background
			LinearLayout layout = (LinearLayout) findViewById(R.id.PluginLoginLayout);
			layout.setBackgroundColor(theme.getBackgroundColor());

			//Check if login
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// An absent "error" extra reads as -1, and the toast appears only when the value
				// equals the validity-failure code.
				int errorCode = extras.getInt("error", -1);

				Logger.log(DEBUG, TAG, "our login error is "+ errorCode);

				if(errorCode == LoginResult.ValidityFailed.getCode() ){					
					self.runOnUiThread(new LoginExpiredToast(this));
				}				
			}

			// The views below are looked up and filled only when a session object exists;
			// otherwise the screen shows just the themed background.
			if (plugin.hasSessionObject()) {

				initHandler();

				// Setup views
				topImage = (ImageView) findViewById(R.id.PluginLoginTopimage);
				// A failure while loading the logo is swallowed so the rest of the form is still
				// set up.
				try{
					topImage.setImageBitmap(PluginController.getInstance().getActivePlugin().getPluginLogo(this));
				}catch(Exception e){
				}
				
				
				// Set the password show button 
				if (plugin.getOutboxFlag()) {
					// The checkbox is made visible only when the outbox flag is set; otherwise its
					// visibility is whatever the layout gives it.
					showPasswordCheckBox= (CheckBox) findViewById(R.id.PluginLoginShowPasswordButton);
					showPasswordCheckBox.setTextColor(theme.getTextColor());
					showPasswordCheckBox.setVisibility(View.VISIBLE);
				}
				messageText = (TextView) findViewById(R.id.PluginLoginMessageTxt);
				message = PluginHelper.urlDecode(plugin.getRibbonText());

				// Each literal backslash-n pair in the decoded text becomes a real line break, so
				// "A\nB" is shown on two lines.
				message = message.replace("\\n", System
						.getProperty("line.separator"));
				messageText.setText("" + message);
				messageText.setTextColor(theme.getTextColor());

				usernameEditText = (EditText) findViewById(R.id.PluginLoginUsernameTxt);
				usernameEditText.setTextColor(theme.getTextColor());
				usernameEditText.setBackgroundColor(theme.getTextBoxColor());
				usernameEditText.setHint(PluginHelper.urlDecode(plugin.getSessionState()));
				passwordEditText = (EditText) findViewById(R.id.PluginLoginPasswordTxt);
				passwordEditText.setTextColor(theme.getTextColor());
				passwordEditText.setBackgroundColor(theme.getTextBoxColor());
				passwordEditText.setHint(PluginHelper.urlDecode(plugin.getUiTextColor()));
				loginButton = (Button) findViewById(R.id.PluginLoginBtn);
				loginButton.setText(PluginHelper.urlDecode(plugin.getCodeRangeValue()));
				// Set button background
				loginButton.getBackground()
				.setColorFilter(theme.getButtonColor(), PorterDuff.Mode.MULTIPLY);

				loginButton.setOnClickListener(new LoginActivityScope(this));

			}
		} else {
			Logger.log(DEBUG, TAG, "No active plugin");
			// Should teoretically not happen - just to be safe
			setResult(Activity.RESULT_CANCELED);
			// Finishing here returns the cancel result to whoever started this activity for a
			// result.
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back button pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			// Returning true consumes the back key so the default handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}




	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onShowPasswordClick(View v){
		int inputType = passwordEditText.getInputType();
		Logger.log(DEBUG, TAG, "password Inputtype: "+inputType);
		// Switches between the two input type values 129 and 1 on each call; any other current
		// value is replaced by 129.
		if(inputType == 129){
			passwordEditText.setInputType(1);
		}else{
			passwordEditText.setInputType(129);
		}
		// Moves the cursor to the end of the entered text after the input type has been changed.
		passwordEditText.setSelection(passwordEditText.getText().length());
	}
}
