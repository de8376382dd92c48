/*
 * Serves as the screen that a PluginStarterController drives through the PluginView callbacks.
 * onCreate sets up the layout with its main area hidden, then passes the intent extras and a menu
 * type to the controller. Result, resume and destroy events are forwarded to the controller as
 * well. Callbacks either reveal and update the status text, append progress panels built in code
 * to the scroll root, or leave for other screens: MenuActivity directly, and LoginActivity and the
 * splash screen for a result that returns through onActivityResult.
 */
package fi.elratix.plugin.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import fi.elratix.plugin.ExternalDataFile;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MenuType;
import fi.elratix.plugin.PluginException;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginStarterController;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.PluginView;
import fi.elratix.plugin.ResponseItem;
import fi.elratix.plugin.SplashScreenSettings;
import fi.elratix.plugin.StatusCodes;
import fi.elratix.plugin.TopTitleStyle;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.R;

public class PluginStarterActivity extends Activity implements PluginView {
	private static final String TAG = "PluginStarterActivity";
	private static final boolean DEBUG = false;
	
	LinearLayout topTitleLayout;
	ImageView topTitleImage;
	TextView topTitleText;
	LinearLayout mainLayout;
	LinearLayout scrollRoot;
	TextView statusText;
	TextView hintText;
	ProgressBar progressBar;
	ImageView ballImage;
	/**
	 * Set to this in onCreate and used as the Intent context in the callbacks, so it is null until
	 * onCreate has run.
	 */
	PluginStarterActivity activity = null;
	/**
	 * Created together with the activity object, before onCreate; it gets its view and extras only
	 * through initialize at the end of onCreate.
	 */
	PluginStarterController controller = new PluginStarterController();
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        		
		Logger.log(DEBUG, TAG, "onActivityResult, requestCode " + requestCode);
		Logger.log(DEBUG, TAG, (Looper.getMainLooper().equals(Looper.myLooper()))?"onActivityResult UI thread":"onActivityResult NON UI");
		
		Logger.log(DEBUG, TAG, "onActivityResult " + requestCode);
		// Results from LoginActivity (StatusCodes.code100) and the splash screen
		// (StatusCodes.code105) arrive here and are handled by the controller.
		controller.onActivityResult(requestCode, resultCode, data);	
	}	
	
	
	@Override 
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Window features have to be requested before setContentView; Android throws if the
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_pluginstarter);
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        activity = this;
        
        // Try to get data from saved instance state
        String uiText = null;
        // A TEXT value in the saved state takes priority and the extras are read only when it is
        // absent. In that restored case menuType stays 0.
        if (state != null) {
        	uiText = (String)state.getString("TEXT");
        }
        int menuType = 0;

        
        if (null == uiText) {
        	Bundle extras = getIntent().getExtras();
	        if(extras != null) {
	        	uiText = extras.getString("TEXT");
	        }
	        // Without extras the type is MenuType.None's ordinal; with extras but no
	        // PluginMenuType key, getInt returns 0.
	        menuType = (extras != null) ? extras.getInt("PluginMenuType") : MenuType.None.ordinal();
	        if(extras != null) {
	        	String caller = extras.getString("debug");
	        	Logger.log(DEBUG, TAG, ((caller == null) ? "UNKNOWN CALLER: ": "CALLER: " + caller));
	        }
	    }
		
       
        
		scrollRoot = (LinearLayout)findViewById(R.id.plugin_scrollview_root);
        statusText = (TextView)findViewById(R.id.plugin_pluginstartertextView);
        mainLayout = (LinearLayout)findViewById(R.id.plugin_pluginstartermain_layout);
        
        // Stays hidden until clearText, appendText or appendTitle makes it visible.
        mainLayout.setVisibility(View.GONE);
        
        // Read again here so the controller receives the extras in the restored-state path too.
        Bundle extras = getIntent().getExtras();

		// Views are looked up before this call so any callback made from initialize finds
		// statusText, mainLayout and scrollRoot set.
		controller.initialize(this, extras, menuType);
    }
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        controller.detach();
	}
	
	
	@Override
	protected void onResume() {
        super.onResume();
	    controller.onResume();
	}
	
	@Override
	public void addOnlineValues(TopTitleStyle style) {
        topTitleLayout = (LinearLayout)findViewById(R.id.toptitle);
        // The long-click handler is attached only when AppUtils enables title long clicks.
        if(AppUtils.isTitleLongClickEnabled()) {topTitleLayout.setOnLongClickListener(new PluginStarterLongClickListener(this));}
        // TopTitleStyle supplies the background, text and icon, and the arrows view is hidden in
        // every case.
        style.applyBackground(topTitleLayout);
        ImageView topTitleArrows = (ImageView)findViewById(R.id.toptitle_arrows);
        topTitleArrows.setVisibility(View.GONE);
        topTitleText = (TextView)findViewById(R.id.toptitle_text);
        style.applyTitle(topTitleText);
        topTitleImage = (ImageView)findViewById(R.id.toptitle_image);
        style.applyIcon(topTitleImage);
		
	}

	@Override
	public void hideResults() {
		// Opens MenuActivity with an empty bundle, the same hand-off that showReady and
		// hideProgressBar make.
		Intent intent = new Intent(activity, MenuActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
	}



	@Override
	public void setExternalDataProgress(ExternalDataFile mFile, int progress) {
		// Only logs the file id and percent; the file rows built by createFileProgressRow are not
		// updated.
		Logger.log(DEBUG, TAG, "percent " + progress + " fileid: "+ mFile.getId());
	}

	@Override
	public void setOnlineOptions(PluginUserInterface userInterface) {
		
		statusText.setTextColor(userInterface.getTextColor());
		mainLayout.setBackgroundColor(userInterface.getBackgroundColor());
		
	} 

    /**
     * A vertical panel holding a caption and one progress row, with a 20 px bottom margin.
     */
    private View createOnlineValuesView() {
		TableRow.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		params.bottomMargin = 20;
		LinearLayout progressLayout = new LinearLayout(this);
		progressLayout.setLayoutParams(params);
		progressLayout.setOrientation(LinearLayout.VERTICAL);

		TextView valuesText = new TextView(this);
		valuesText.setTextColor(Color.BLACK);
		valuesText.setText("OnlineValues");
		progressLayout.addView(valuesText);
		progressLayout.addView(createOnlineProgressRow());

		return progressLayout;
	}
	
	/**
	 * Builds a row of label, a horizontal progress bar at 20 and a yellow ball, and stores the bar
	 * and ball in fields for setProgress2. A second call replaces those fields, so only the newest
	 * row is updated afterwards.
	 */
	private View createOnlineProgressRow() {
		TableRow.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		params.bottomMargin = 20;
		LinearLayout row = new LinearLayout(this);
		row.setLayoutParams(params);
		row.setBackgroundColor(Color.MAGENTA);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(5, 5, 5, 5);
		
		Drawable d = createBorderDrawable(Color.BLUE);
		PluginHelper.setViewBackground(row, d);

		TextView loginText = new TextView(this);
		loginText.setTextColor(Color.BLUE);

		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgress(20);
		progressBar.setLayoutParams(params);
		ballImage = new ImageView(this);
		ballImage.setImageResource(R.drawable.yellow_ball);

		row.addView(loginText);
		row.addView(progressBar);
		row.addView(ballImage);

		return row;
	}
	
	@Override
	public void hasOnlineValues() {
		// Each call appends another panel, and nothing removes earlier ones.
		scrollRoot.addView(createOnlineValuesView());
	}
	
    /**
     * Four identical file rows are added, and none is kept in a field, so their bars stay at 20.
     */
    private View createExternalDataView() {
		TableRow.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		params.bottomMargin = 20;
		LinearLayout progressLayout = new LinearLayout(this);
		progressLayout.setLayoutParams(params);
		progressLayout.setOrientation(LinearLayout.VERTICAL);

		TextView titleText = new TextView(this);
		titleText.setTextColor(Color.BLACK);
		titleText.setText("External Data title");
		progressLayout.addView(titleText);
		progressLayout.addView(createFileProgressRow());
		progressLayout.addView(createFileProgressRow());
		progressLayout.addView(createFileProgressRow());
		progressLayout.addView(createFileProgressRow());
		
		
		return progressLayout;
	}
	
	private View createFileProgressRow() {
		TableRow.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		params.bottomMargin = 20;
		LinearLayout row = new LinearLayout(this);
		row.setLayoutParams(params);
		row.setBackgroundColor(Color.MAGENTA);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(5, 5, 5, 5);
		Drawable d = createBorderDrawable(Color.BLUE);
		PluginHelper.setViewBackground(row, d);

		TextView loginText = new TextView(this);
		loginText.setTextColor(Color.CYAN);
		loginText.setText("File 1 koko ja type");

		ProgressBar fileProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		fileProgressBar.setProgress(20);
		fileProgressBar.setLayoutParams(params);
		ImageView loginBallImage = new ImageView(this);
		loginBallImage.setImageResource(R.drawable.yellow_ball);

		row.addView(loginText);
		row.addView(fileProgressBar);
		row.addView(loginBallImage);

		return row;
	}
	
	/**
	 * Draws only a 5 px outline of a rectangle in the given color, because the STROKE style leaves
	 * the inside unfilled.
	 */
	private Drawable createBorderDrawable(int color) {
		
		RectShape rectShape = new RectShape();
		ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
		Paint paint = shapeDrawable.getPaint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		return shapeDrawable;
	}
	
	/**
	 * A caption plus a single file row, reusing createFileProgressRow.
	 */
	private View createOfflineLoginView() {
		TableRow.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		params.bottomMargin = 20;
		LinearLayout progressLayout = new LinearLayout(this);
		progressLayout.setLayoutParams(params);
		progressLayout.setOrientation(LinearLayout.VERTICAL);

		TextView promptText = new TextView(this);
		promptText.setTextColor(Color.BLACK);
		promptText.setText("Offline Login title");
		progressLayout.addView(promptText);
		progressLayout.addView(createFileProgressRow());

		return progressLayout;
	}
	
	@Override
	public void hasOfflineValues() {
		scrollRoot.addView(createOfflineLoginView());
	}

	@Override
	public void clearText() {
		mainLayout.setVisibility(View.VISIBLE);
		statusText.setText("");
	}

	@Override
	public void setStatusText(String text) {
		
	}

	@Override
	public void showError(ResponseItem loginResponse) {
		// Every error is routed to the login screen, and the response is passed along for its code
		// and result.
		showLoginScreen(loginResponse);
	}

	@Override
	public void appendText(String text) {
		mainLayout.setVisibility(View.VISIBLE);
		// The text argument is ignored and each call appends a single dot, so three calls show
		// "...".
		statusText.append(".");
	}

	@Override
	public void showProgressBar() {
		Logger.log(DEBUG, TAG, "Plugin has no Top title");
		// Looks the top title up again into a local variable and hides it; the topTitleLayout
		// field is left as it was.
		LinearLayout topTitleLayout = (LinearLayout)findViewById(R.id.toptitle);
		topTitleLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void showStartScreen() {
		// Finishing this activity returns to the screen below it in the back stack.
		finish();
	}

	private void showLoginScreen(ResponseItem loginResponse) {
		Logger.log(DEBUG, TAG, "user is not logged in - show login view");
		Intent intent = new Intent(activity, LoginActivity.class);
		String text = null;
		// The error code extra is added only for a non-null response. errortxt is always set, with
		// a fixed text when the response is missing.
		if(loginResponse != null) {
			Logger.log(DEBUG, TAG, "add errorcode for login to show");
			intent.putExtra("error", loginResponse.responseCode);
			text = "loginResponse.result " + loginResponse.result;
		}
		else {
			Logger.log(DEBUG, TAG, "loginResponse is null");
			text = "loginresponse is null";
		}
			
		intent.putExtra("errortxt", text);
		startActivityForResult(intent, StatusCodes.code100);
		Logger.log(DEBUG, TAG, "Login screen started");
	}

	@Override
	public void setProgress2(int percent) {
		// progressBar is null until an online values panel has been built. At 100 the bar is
		// hidden and the ball turns green; at 99, for example, only the bar moves.
		if (null != progressBar) {
			progressBar.setProgress(percent);
			if (percent == 100) {
				progressBar.setVisibility(View.INVISIBLE);
				ballImage.setImageResource(R.drawable.green_ball);
			}
		}		
	}

	@Override
	public void showReady() {
		
		Intent showSplash = new Intent(activity, MenuActivity.class);
        Bundle plugSettingsBundle = new Bundle();
        
        showSplash.putExtras(plugSettingsBundle);
        startActivity(showSplash);
	}

	@Override
	public void hideProgressBar() {		
        Intent intent = new Intent(activity, MenuActivity.class);
        Bundle plugSettingsBundle = new Bundle();
        
        intent.putExtras(plugSettingsBundle);
        startActivity(intent);
        
	}

	@Override
	public void addDataItem(PluginException exception) {
		
	}

	@Override
	public void hasExternalData() {
		scrollRoot.addView(createExternalDataView());		
	}

	@Override
	public void showMenu(SplashScreenSettings themeData) {
		Logger.log(DEBUG, TAG, "Start plugin splash!!!!!");
        Intent intent = new Intent(activity, PluginSplashScreenViewActivity.class);
        // Started for a result so that StatusCodes.code105 comes back through onActivityResult.
        startActivityForResult(intent, StatusCodes.code105);
	}

	@Override
	public void appendTitle(String text) {
		Logger.log(DEBUG, TAG, "onDrawTopTitleMsg, set layout visibile and draw toptitle");

		// Unlike appendText, this appends the given text itself after the main area is shown.
		mainLayout.setVisibility(View.VISIBLE);
		statusText.append(text);
	}

	@Override
	public void showMessage(String msg) {
		
	}
}
