/*
 * Builds the plugin login screen from AppState: the background, top image, message, field colors
 * and hints and button text all come from the stored login screen info and theme colors. A login
 * error passed in the intent can trigger a validity-failed notice on start.
 * LoginButtonClickListener works on this activity through its package-visible fields, and a
 * LoginResultHandler is created at the end of onCreate. Back returns RESULT_CANCELED.
 */
package fi.elratix.plugin.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.LoginError;
import fi.elratix.plugin.LoginScreenInfo;
import fi.elratix.plugin.PluginUtils;
import fi.elratix.upcode.AppState;
import fi.elratix.upcode.R;

public class LoginActivity extends Activity {

	private static final String TAG = "LoginActivity";
	private static final boolean DEBUG = false;	
	
	/**
	 * Package-visible so LoginButtonClickListener can create and show the progress dialog and
	 * disable the login button.
	 */
	ProgressDialog progressDialog;
	String message;
	Button loginButton;
	TextView messageView;
	EditText usernameField;
	EditText passwordField;
	private ImageView topImage;	
	Handler handler;
	
	/**
	 * Activity reference used by helpers, for example as the context of the progress dialog.
	 */
	LoginActivity self = this;
 
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log(DEBUG, TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.plugin_ui_login_activity);                
        getWindow().setFormat(PixelFormat.RGBA_8888);           	
        
        LinearLayout loginLayout = (LinearLayout)findViewById(R.id.PluginLoginLayout);
        
        loginLayout.setBackgroundColor(AppState.getBackgroundColor()); 	              
       
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) { 
        	// The value is -1 when the error extra is absent, which matches no LoginError ordinal
        	// because enum ordinals start at zero.
        	int loginerror= bundle.getInt("error", -1);        	
        	DebugLog.log(DEBUG, TAG, "our login error is " + loginerror);
        	
        	// Only ValidityFailed produces a notice, posted through runOnUiThread; any other code
        	// is only logged.
        	if ( loginerror == LoginError.ValidityFailed.ordinal()) {
        		
	        	self.runOnUiThread(new ValidityFailedNotifier(this));
        	}       	
        }
        
        LoginScreenInfo loginInfo = AppState.getLoginScreenInfo();
        
        // Without login screen info, none of the widgets are set up and the button gets no
        // listener, leaving only the colored layout.
        if ( loginInfo != null ) {            
            topImage = (ImageView) findViewById(R.id.PluginLoginTopimage);        
            // Any failure loading the top image is swallowed, so the screen still opens without
            // it.
            try {
            	topImage.setImageBitmap(AppState.getActivePlugin().getTopImage(this));            	
            } catch (Exception e) {
            }

	 
            messageView = (TextView) findViewById(R.id.PluginLoginMessageTxt);
            
            message = PluginUtils.toText(AppState.getLoginScreenInfo().getMessage());
            // turn escaped line breaks into real ones
            message = message.replace("\\n", System.getProperty("line.separator"));
            
            messageView.setText(message + "");            
            messageView.setTextColor(AppState.getTextColor());
            
            
            usernameField = (EditText) findViewById(R.id.PluginLoginUsernameTxt);	 
            usernameField.setTextColor(AppState.getTextColor()); 
            usernameField.setBackgroundColor(AppState.getFieldBackgroundColor()); 
            
            usernameField.setHint( PluginUtils.toText(AppState.getLoginScreenInfo().getUsernameHint()) ); 
       
            passwordField = (EditText) findViewById(R.id.PluginLoginPasswordTxt);
            passwordField .setTextColor(AppState.getTextColor()); 
            passwordField.setBackgroundColor(AppState.getFieldBackgroundColor()); 
            passwordField .setHint( PluginUtils.toText(loginInfo.getPasswordHint()) ); 
            
            
            loginButton = (Button) findViewById(R.id.PluginLoginBtn);	 
            loginButton.setText( PluginUtils.toText(loginInfo.getButtonText()) ); 
            
            // MULTIPLY tints the button's existing background drawable with the button color
            // instead of replacing the drawable.
            loginButton.getBackground().setColorFilter(AppState.getButtonColor(), PorterDuff.Mode.MULTIPLY);        
        
            loginButton.setOnClickListener(new LoginButtonClickListener(this));
        
        }
        
        // Created even when login info is missing, since it sits outside the null check.
        handler = new LoginResultHandler(this);
    
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports RESULT_CANCELED to the caller and returns true so the key is handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	setResult(Activity.RESULT_CANCELED); 
        	
        	finish();
        	
        	return true; 
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
