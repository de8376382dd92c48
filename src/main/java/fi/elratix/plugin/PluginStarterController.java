/*
 * Drives plugin start-up for a view. initialize fetches the active plugin, restores saved state,
 * registers for network state changes, creates the UiMessageHandler and starts a worker thread.
 * doStart either asks the view to show a splash menu or goes straight on to doStartAfterSplash.
 * doStartAfterSplash draws the screen when no login is needed or a user response is present;
 * otherwise it shows an error. Progress is reported as messages to the handler. onActivityResult
 * starts new worker threads when the splash or login activity returns, and detach drops the view
 * and unregisters the listener.
 */
package fi.elratix.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PluginStarterController implements OnlineStateListener {

	private static final String TAG = "PluginStarterController";
	private static final boolean DEBUG = false;
	/**
	 * Holds the menuStart value from initialize; showMenu compares it with MenuType ordinals.
	 */
	int menuId;
	/**
	 * Updated by onStateChanged with each network state change reported for this plugin.
	 */
	public boolean stateActive = false;	
	PluginItem plugin;
	
	/**
	 * Static, so the value is shared by every controller. drawBody sets it to true once a plugin
	 * reports loaded user data, and nothing in this class sets it back.
	 */
	static boolean onlineValuesLoaded = false;
    /**
     * Created in initialize only when an active plugin is found; every progress message goes
     * through it, so the drawing methods need such an initialize first.
     */
    UiMessageHandler handler;
	PluginView view;
	
	public PluginStarterController() {
		super();
	}

	/**
	 * The order is UI state, title, body and then menu, with a progress message after the title
	 * and again after the body. An exception from setOnlineOptions stops the rest.
	 */
	private void drawScreen() throws PluginException {
		// get UiState
		view.setOnlineOptions(plugin.getUiState());
		
		drawTitle();
        handler.sendMessage(handler.obtainMessage(ProgressMessage.TopTitleMSg.getCode(), "title is done"));

        drawBody();
        handler.sendMessage(handler.obtainMessage(ProgressMessage.TopTitleMSg.getCode(), "body is done"));

        showMenu();
	}
	
	/**
	 * Sends only progress messages. Each flag the plugin reports (offline login, external data,
	 * loaded user data) adds its own message code.
	 */
	private void drawTitle() {
		handler.sendMessage(handler.obtainMessage(ProgressMessage.TopTitleMSg.getCode(), "now drawTitle"));
		if(plugin.getLoginType() == ConnectionState.Offline) {
            handler.sendMessage(handler.obtainMessage(ProgressMessage.hasOfflineValues.getCode(), "Offline login enabled"));
		}
		if(plugin.hasExternalDataFlag()) {
            handler.sendMessage(handler.obtainMessage(ProgressMessage.HasExternalData.getCode(), "External Data enabled"));
		}
		if(plugin.isUserDataLoaded()) {
            handler.sendMessage(handler.obtainMessage(ProgressMessage.HasOnlineValues.getCode(), "Online values enabled"));
		}
	}
	
	private void drawBody() {
        handler.sendMessage(handler.obtainMessage(ProgressMessage.TopTitleMSg.getCode(), "now drawBody"));
        // Logs at error level when called on the main looper's thread and at debug level
        // otherwise.
        if(Looper.getMainLooper().equals(Looper.myLooper()))	Logger.logWithLevel(DEBUG, TAG, "drawBody UI thread",Log.ERROR);
        else											Logger.log(DEBUG,TAG, "NON UI thread");

        // Online values load first and external data afterwards; both report through the same
        // handler.
        if(plugin.isUserDataLoaded()) {  // Are there online values
            onlineValuesLoaded = true;
            plugin.loadOnlineValuesData(handler);
        }
		
		if(plugin.hasExternalDataFlag()) {
			Logger.log(DEBUG,TAG,"--------------------------------  Plugin has external data - start getExternalData");
			try {
				// On any exception the account's external-data downloaded mark is cleared and
				// start-up carries on.
				plugin.loadExternalData(System.currentTimeMillis(), handler);
			} catch (Exception e) {
				plugin.getUserAccountOrCreate().unmarkExternalDataDownloaded();
                Logger.log(DEBUG,TAG,"failed " + e.getMessage());
			}
			Logger.log(DEBUG,TAG,"--------------------------------  Plugin has external data - done");
		} else {
			Logger.log(DEBUG,TAG,"Plugin has no external data");																			
		}
	}
	
	/**
	 * Called from onResume. It adds the plugin's top title UI when the plugin has one; otherwise
	 * it shows the progress bar.
	 */
	private void drawTopTitle() throws PluginException {
		Logger.log(DEBUG,TAG,"in drawTopTitle");
		if(plugin.hasTopTitle ) {
			Logger.log(DEBUG,TAG, "Plugin has Top title");
			view.addOnlineValues(plugin.getTopTitleUi());
		} else {
			view.showProgressBar();
		}
		Logger.log(DEBUG,TAG,"out drawTopTitle");		
	}	

	
	/**
	 * Example: with menuId equal to the Scanmenu ordinal and a last scanned code of "123",
	 * ExtDataScanmenu is chosen and the results are hidden if setting it succeeds. showStartScreen
	 * runs afterwards even when trySetCurrentMenu returns false; only an unknown menuId returns
	 * before it.
	 */
	private void showMenu() {
		if(menuId ==  MenuType.Mainmenu.ordinal()) {
    	    handler.sendMessage(handler.obtainMessage(ProgressMessage.TopTitleMSg.getCode(), "Mainmenu"));
	    	if(plugin.trySetCurrentMenu(MenuType.Mainmenu, "PluginStarter")) {
	    		view.showReady();
	    	}
		} else if(menuId ==  MenuType.Scanmenu.ordinal()) {
			if(plugin.getLastScannedCode().length() > 0) {
                handler.sendMessage(handler.obtainMessage(ProgressMessage.TopTitleMSg.getCode(), "ExtDataScanmenu"));
				if(plugin.trySetCurrentMenu(MenuType.ExtDataScanmenu, "PluginStarter")) {
		    		view.hideResults();
		    	}
			} else {
                handler.sendMessage(handler.obtainMessage(ProgressMessage.TopTitleMSg.getCode(), "Scanmenu"));
		    	if(plugin.trySetCurrentMenu(MenuType.Scanmenu, "PluginStarter")) {
		    		view.hideProgressBar();
		    	}		    	
			}
		} else {
            handler.sendMessage(handler.obtainMessage(ProgressMessage.TopTitleMSg.getCode(), "Unknown menu"));
            Logger.log(DEBUG, TAG, "Unknown menu");
			return;
		}
		
		view.showStartScreen();
	}	
	
	
	private void runStartThread() {
		Logger.log(DEBUG,TAG,"runStartThread");
		// create worker thread		
		PluginStartTask startRunnable = new PluginStartTask(this);
		
		Thread thread = new Thread(startRunnable);
		thread.start();
		Logger.log(DEBUG,TAG,"runStartThread done");
	}
	
	
	/**
	 * After this call view is null, so the methods that use it need a fresh initialize. The
	 * listener is only unregistered when both a network state and a plugin exist.
	 */
	public void detach() {
		view = null;
		if(PluginController.getNetworkState() != null) {
			if(plugin != null) {
				PluginController.getNetworkState().unregisterListener(plugin.getPluginId(),this);
			}
		}
	}
	

	
	// Every time we start Activity with startActivityForResult we end up here when it closes
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// code105 marks the splash screen activity; only RESULT_OK continues start-up, and other
		// results just fall through to the final log.
		if(requestCode == StatusCodes.code105) {
			Logger.log(DEBUG,TAG,"onActivityResult PluginSplashScreenViewActivity finished, resultCode " + resultCode);
			if(resultCode == Activity.RESULT_OK) {
				Logger.log(DEBUG,TAG,"runStartThread");
		        handler.sendEmptyMessage(ProgressMessage.Clear.getCode());
				// create worker thread		
				StarterRunnable starterRunnable = new StarterRunnable(this);				
				Thread thread = new Thread(starterRunnable);
				thread.start();
				Logger.log(DEBUG,TAG,"runStartThread done");
			}
		} else if(requestCode == StatusCodes.code100) {	
			// Any result other than RESULT_CANCELED counts as a finished login, so progress is
			// cleared and AfterLoginStartRunnable runs on a new thread.
			if(resultCode != Activity.RESULT_CANCELED) {	
				Logger.log(DEBUG,TAG,"onActivityResult Starting menu after login");
		        handler.sendEmptyMessage(ProgressMessage.Clear.getCode());
				// create worker thread		
				AfterLoginStartRunnable startRunnable = new AfterLoginStartRunnable(this);							
				Thread	 thread = new Thread(startRunnable);
				thread.start();
				Logger.log(DEBUG,TAG,"runStartThread done");
			} else {
				Logger.log(DEBUG,TAG,"<<<<<<<<< FINISH RESULT_CANCELED");
				view.showStartScreen();				
			}	
		} else {
			// An unknown request code just returns to the start screen.
			Logger.logWithLevel(DEBUG, TAG, "onActivityResult wrong requestcode", Log.ERROR);
			view.showStartScreen();
		}
				
		Logger.log(DEBUG,TAG,"onActivityResult done");
	}

	/**
	 * Any exception, including one caused by a null view or plugin after detach or a failed
	 * initialize, is caught and logged.
	 */
	public void onResume() {
		try {
			// update UiState
			view.setOnlineOptions(plugin.getUiState());
			drawTopTitle();			
		} catch (Exception e) {
			Logger.log(DEBUG,TAG, "onResume catch " + e.getMessage());					
		}						
	}
	
	/**
	 * If getActivePlugin throws, the error is shown in the view and plugin keeps its earlier
	 * value, which is null on a first call, so the start screen is shown instead of starting.
	 */
	public void initialize(PluginView view_, Bundle savedInstanceState, int menuStart) {
		view = view_;
		this.menuId = menuStart;
		try {
			plugin = PluginController.getInstance().getActivePlugin();
		} catch (PluginException e) {
			Logger.log(DEBUG,TAG, "PluginException :" + e.getMessage());
			view.addDataItem(e);
		}

		if(plugin == null) {
			view.showStartScreen();
		} else {
			if (savedInstanceState != null) {
				plugin.restoreFromBundle(savedInstanceState);
			}	
			
			if(PluginController.getNetworkState() != null) {
				if(plugin != null) {
					PluginController.getNetworkState().registerListener(plugin.getPluginId(),this);
				}
			}
			// create handler
			handler = new UiMessageHandler(this);		
			// start worker thread			
			runStartThread();	
		}	
	}
	
	
	/**
	 * Non-null splash settings from the plugin are handed to view.showMenu; without them start-up
	 * continues at once in doStartAfterSplash.
	 */
	public void doStart() throws PluginException {
		if(Looper.getMainLooper().equals(Looper.myLooper()))	Logger.logWithLevel(DEBUG, TAG, "DoStart UI thread",Log.ERROR);
		else											Logger.log(DEBUG,TAG, "DoStart NON UI thread");
		
		// Get config for splashscreen
		SplashScreenSettings settings = plugin.getUiColorsOrNull();		
		if(settings != null) {
			Logger.log(DEBUG,TAG,"DoStart - onLaunchSplashScreen");
			view.showMenu(settings);			
		} else {
			Logger.log(DEBUG,TAG,"DoStart - just doStartAfterSplash");
			doStartAfterSplash();
		}
		Logger.log(DEBUG,TAG,"DoStart end");
	}
		
	public void doStartAfterSplash() throws PluginException {
		if(Looper.getMainLooper().equals(Looper.myLooper()))	Logger.logWithLevel(DEBUG, TAG, "DoStartAfterSplash UI thread",Log.ERROR);
		else											Logger.log(DEBUG,TAG, "NON UI thread");
		
		Logger.log(DEBUG,TAG,"DoStart");
		// Do we need user 
		if(plugin.isRibbonActive()) {

			ResponseItem response = plugin.getImageStore();
			// A user counts as logged in only when the response has a non-empty result other than
			// "none".
			if(response!= null &&  response.result != null && response.result.length() > 0 && !response.result.equals("none")) {
				Logger.log(DEBUG,TAG,"We have logged in user");
				drawScreen();
			} else {
				Logger.log(DEBUG,TAG,"We don't have logged in user");
				// For the offline login type, offline login data is loaded before the error is
				// shown.
				if(plugin.getLoginType() == ConnectionState.Offline) {
					plugin.loadOfflineLoginData(true, handler);
				}				
				view.showError(response);
				Logger.log(DEBUG,TAG,"openLoginScreen end");
			}
		} else {                // No need for login
			drawScreen();
		}

		Logger.log(DEBUG,TAG,"DoStart end");
	}

	/**
	 * Called as the registered network state listener; it only records the new state.
	 */
	@Override
	public void onStateChanged(boolean state) {
		Logger.log(DEBUG,TAG,"onStateChange" + state);
		stateActive = state;
	}
}
