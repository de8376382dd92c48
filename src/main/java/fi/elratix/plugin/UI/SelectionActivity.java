/*
 * Shows a two-tab plugin screen: an "installed" grid with a panel for the active plugin, and a
 * "download" shop grid. From these the user can activate, deactivate, delete, reinstall or install
 * plugins. onCreate builds the tabs and the installed list, registers the activity as a plugin
 * event listener, and can start an activation right away from a "code" intent extra. Every
 * activation goes through startPluginActivation, which posts a progress-dialog config to uiHandler
 * and then calls AppState.activatePlugin. Results come back through onPluginStateChanged and
 * onPluginError; on ACTIVE, handleActivateReady decides whether to open MainViewActivity and
 * finish. Opening the download tab starts a worker thread (run) that fetches the shop list into
 * pluginShopItems before the grid is refreshed on the UI thread. The online flag comes from
 * OutboxObserverRegistry, which the activity joins in onResume and leaves in onPause.
 */
package fi.elratix.plugin.UI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import fi.elratix.plugin.ActivationSource;
import fi.elratix.plugin.ActivePlugin;
import fi.elratix.plugin.DebugLog;
import fi.elratix.plugin.LaunchSource;
import fi.elratix.plugin.OutboxObserverRegistry;
import fi.elratix.plugin.OutboxStateListener;
import fi.elratix.plugin.PluginAction;
import fi.elratix.plugin.PluginEventListener;
import fi.elratix.plugin.PluginEventType;
import fi.elratix.plugin.PluginInfo;
import fi.elratix.plugin.PluginState;
import fi.elratix.plugin.PluginUtils;
import fi.elratix.plugin.ProgressDialogConfig;
import fi.elratix.plugin.ShortcutActivity;
import fi.elratix.plugin.UiHandler;
import fi.elratix.upcode.AppState;
import fi.elratix.upcode.R;
import fi.elratix.upcode.historyActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance serves as its own gesture listener, tab-change listener, outbox state listener and
 * plugin event listener. It is also the Runnable whose run() loads the shop list on a worker
 * thread.
 */
public class SelectionActivity extends TabActivity implements GestureDetector.OnGestureListener, TabHost.OnTabChangeListener, OutboxStateListener, PluginEventListener, Runnable {
	// constants------------

	private ArrayList pluginShopItems;
	/**
	 * Created in onCreate. It stays null until then, which is why dispatchTouchEvent checks it
	 * before use.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Horizontal travel in pixels that onFling needs before it switches tabs.
	 */
	private static final int MIN_FLING_DISTANCE = 120;
	/**
	 * Horizontal fling speed, in the pixels-per-second units GestureDetector reports, that must
	 * also be exceeded.
	 */
	private static final int MIN_FLING_VELOCITY = 200;
	/**
	 * Vertical travel larger than this makes onFling ignore the gesture, so vertical scrolling in
	 * the grids never changes the tab.
	 */
	private static final int MAX_VERTICAL_DRIFT = 250;
	// ***************************************************
	// members----------------
	SelectionActivity self = null;
	private static final String LOG_TAG = "SelectionActivity";
	/**
	 * Passed as the first argument to the DebugLog calls in this class.
	 */
	private static final boolean DEBUG_LOGGING = false;
	private int pendingTab = 0;
	TabHost tabHost;
	GridView installedGrid;
	GridView downloadGrid;
	TextView activePluginName;
	TextView activePluginDescription;
	LinearLayout activePluginLayout;
	Button deactivateButton;
	ImageView activePluginIcon;
	ImageButton gearButton;
	/**
	 * Created by loadInstalledPlugins. Callers such as refreshList check it for null before the
	 * installed list has been loaded.
	 */
	public SelectionGridAdapter installedAdapter;
	ShopGridAdapter shopAdapter;
	/**
	 * Turned on by the delete menu item. It is turned off by a back press, or by deletePlugin once
	 * only one plugin remains installed.
	 */
	private boolean deleteMode = false;
	/**
	 * Created by onTabChanged when the download tab opens, and dismissed at the end of run() on
	 * the worker thread.
	 */
	ProgressDialog dialog;
	Thread loaderThread;
	Toast toast = null;
	/**
	 * Comes from the "code" intent extra and is null when that extra is missing. The ScanMenu
	 * branch of handleActivateReady forwards it as "TEXT" to MainViewActivity.
	 */
	String code = "";
	/**
	 * Set to true by onPluginSelected just before an activation. When ACTIVE arrives,
	 * onPluginStateChanged passes it to handleActivateReady, then clears it after NONE or ACTIVE.
	 * Activations started from a scanned code leave it false, so the plugin's own action decides
	 * what opens.
	 */
	boolean activateOnReady = false;
	/**
	 * Set by onResume and onOnlineStateChanged. installFromShop refuses to install while it is
	 * false.
	 */
	boolean online = false;
	// --------------------------------------
	protected UiHandler uiHandler;

	// -----------------------------------

	private static View createTabView(final Context context, final String text) {
		// The view is inflated with no parent and not attached, because TabHost attaches it when
		// it is used as a tab indicator.
		View tabView = LayoutInflater.from(context).inflate(R.layout.plugin_ui_pluginshop_tab, null, false);
		TextView tv = (TextView) tabView.findViewById(R.id.pluginshop_tab_text);
		tv.setText(text);
		ImageView iv = (ImageView) tabView.findViewById(R.id.pluginshop_tab_image);
		// MULTIPLY tints the icon with the yellow colour while keeping its dark pixels dark.
		iv.setColorFilter(context.getResources().getColor(R.color.plugin_yellow), PorterDuff.Mode.MULTIPLY);
		return tabView;
	}

	/**
	 * onPluginError passes -1 here, while plugin state changes pass the affected plugin id.
	 */
	private void updateInstalledItem(int id) {
		installedAdapter.setLastInstalledPlugin(id);
	}

	/**
	 * Looks up the grid again and gives it a new adapter filled from AppState, so any earlier
	 * adapter state is dropped. onCreate calls it after the grid has been styled.
	 */
	private void loadInstalledPlugins() {
		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "loadInstalledPluginsToList start");
		installedGrid = (GridView) findViewById(R.id.PluginSelection_View_installedList);
		installedAdapter = new SelectionGridAdapter(this);
		installedGrid.setAdapter(installedAdapter);
		installedAdapter.updateItems(AppState.getInstalledPlugins("loadInstalledPluginsToList"));
		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "loadInstalledPluginsToList End");

	}

	/**
	 * The first call, recognised by activePluginName still being null, looks up the panel views
	 * and wires their click listeners once. Every call then refreshes the texts, icon and button
	 * visibility from AppState.getActivePlugin().
	 */
	private void updateActivePluginPanel() {

		if (activePluginName == null) {
			activePluginName = (TextView) findViewById(R.id.PluginSelection_activated_plugin_text_pluginname);
			activePluginDescription = (TextView) findViewById(R.id.PluginSelection_activated_plugin_plugindescription);
			activePluginIcon = (ImageView) findViewById(R.id.PluginSelection_activated_plugin_icon);
			deactivateButton = (Button) findViewById(R.id.PluginSelection_activated_plugin_deactivate);
			gearButton = (ImageButton) findViewById(R.id.plugin_shopgrid_gear_button);

			activePluginName.setTextSize(20.0f);
			activePluginName.setTypeface(Typeface.DEFAULT_BOLD);
			activePluginLayout = (LinearLayout) findViewById(R.id.PluginSelection_activated_plugin_layout);
			activePluginLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the panel runs the active plugin through the normal selection path
					// again. With no active plugin, the screen simply closes with RESULT_OK.
					ActivePlugin ap = AppState.getActivePlugin();

					if (ap != null) {
						onPluginSelected(ap.toPluginInfo());
					}

					else {
						setResult(RESULT_OK);
						finish();
					}
				}
			});

			gearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivePlugin ap = AppState.getActivePlugin();
					if (ap != null) {
						// Opens the installed-grid options for the active plugin. installedAdapter
						// is set by the time a click can arrive, because loadInstalledPlugins runs
						// later in the same onCreate.
						installedAdapter.showOptions(ap.toPluginInfo());
					}

				}
			});

			deactivateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A PluginInfo with id -1 is the value onPluginSelected treats as
					// "deactivate", so this button never starts an activation.
					onPluginSelected(new PluginInfo("plg:upcode", -1, "STANDARD READER", "", BitmapFactory.decodeResource(SelectionActivity.this.getResources(),
							R.drawable.full_dm)));
				}
			});
		}
		ActivePlugin ap = AppState.getActivePlugin();

		if (ap != null) {
			activePluginIcon.setImageBitmap(ap.getIcon());
			activePluginName.setText(PluginUtils.toDisplayText((ap.getName())));
			activePluginDescription.setText("");
			activePluginIcon.setImageBitmap(ap.getIcon());
			deactivateButton.setVisibility(View.VISIBLE);
			gearButton.setVisibility(View.VISIBLE);
		} else {
			// With no active plugin, the deactivate and gear buttons are hidden because both act
			// on the active plugin.
			activePluginName.setText("STANDARD READER");
			activePluginDescription.setText("All plugins are deactivated");
			activePluginIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo));
			deactivateButton.setVisibility(View.GONE);
			gearButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The shop adapter is created only when the grid has none yet; later calls just hand over the
	 * latest pluginShopItems. downloadGrid must already have been set up by onCreate.
	 */
	protected void refreshShopList() {
		if (downloadGrid.getAdapter() == null) {
			shopAdapter = new ShopGridAdapter(this);
			downloadGrid.setAdapter(shopAdapter);
			downloadGrid.setTextFilterEnabled(true);
		}

		shopAdapter.setItems(pluginShopItems);

	}

	/**
	 * Deletes the plugin and, if requested, its shortcut. The installed list and the active plugin panel are refreshed afterwards.
	 * 
	 * @param pluginId
	 */

	protected void deletePlugin(int pluginId, String name, boolean scut) {
		// The plugin is removed first. The shortcut is then removed through ShortcutActivity,
		// using the same pluginId and the display name along with the "delete" flag.
		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "deletePlugin " + pluginId);
		AppState.deletePlugin(pluginId, this);
		if (scut) {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "delete shortcut");
			Intent intent = new Intent(self, ShortcutActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("pluginId", pluginId);
			extras.putString("name", PluginUtils.toDisplayText(name));
			extras.putBoolean("delete", true);
			intent.putExtras(extras);
			self.startActivity(intent);
		}
		// end delete shortcuts
		if (AppState.getInstalledPlugins("deletePlugin get size ").size() == 1) {
			installedAdapter.setActive(false);
			deleteMode = false;
		}

		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "deletePlugin next updateItems" + pluginId);

		// Reloads the list and the active panel after the delete. The active plugin may have been
		// deactivated just before, in showPluginOptions.
		installedAdapter.updateItems(AppState.getInstalledPlugins("PluginSelection deletePlugin "));
		updateActivePluginPanel();
	}

	/**
	 * Plugin state callbacks go through this method. NONE and scanned-code installs refresh the
	 * item and reset the flag. ACTIVE may continue into handleActivateReady. Deactivation updates
	 * the progress text, and the other states are only logged.
	 */
	@Override
	public void onPluginStateChanged(ActivationSource source, PluginState state, int id) {
		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "PluginState changed: " + state);

		if (state == PluginState.NONE || source == ActivationSource.ScannedCodeInstall) {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "NONE");
			updateInstalledItem(id);
			uiHandler.sendEmptyMessage(10);
			activateOnReady = false;
		} else if (state == PluginState.ACTIVE)

		{

			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "ACTIVE");
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "PluginItem " + id + " set to ACTIVE", true);

			updateInstalledItem(id);
			// in case that we wanted to open a started plugin
			if (AppState.getActivePlugin() != null && id == AppState.getActivePlugin().pluginId && tabHost != null && tabHost.getCurrentTab() == 0) {
				DebugLog.log(DEBUG_LOGGING, LOG_TAG, "ACTIVE start ActivateReady");
				handleActivateReady(activateOnReady);
			} else {
				DebugLog.log(DEBUG_LOGGING, LOG_TAG, "ACTIVE close");
				uiHandler.sendEmptyMessage(11);
			}
			// Cleared so a later ACTIVE event that this screen did not start does not reuse an
			// earlier user selection.
			activateOnReady = false;

		} else if (state == PluginState.CheckingUpdates) {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "Checking updates");
		} else if (state == PluginState.Installing) {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "Installing");
		} else if (state == PluginState.Activating) {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "Activating");
		} else if (state == PluginState.LoadingImages) {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "Loading images");
		} else if (state == PluginState.LoadingExtData) {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "Loading data");
		} else if (state == PluginState.deActivating) {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "Loading data");
			// Message 2 carries text, the same kind of message onUiMessage sends for progress
			// updates.
			uiHandler.sendMessage(uiHandler.obtainMessage(2, "Closing plugin"));

		} else {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "unhandled state " + state);
		}
	}

	/**
	 * Intentionally empty; only state changes are handled.
	 */
	@Override
	public void onPluginStateUpdated(ActivationSource source, PluginState state, int id, boolean timeout) {

		// no need
	}

	/*
	 * Called before every plugin activation call: shows the progress dialog and then hands the activation over to AppState.
	 */
	void startPluginActivation(ActivationSource source, String pluginCode, PluginInfo item, boolean autoopen, String info) {

		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "startPluginActivation should show progress dialog");

		// show progressdialog
		ProgressDialogConfig config = new ProgressDialogConfig();
		// The dialog wording depends on the current tab. Tab 1, the shop, says "Installing..", and
		// any other tab says "Launching..".
		config.theme = android.R.style.Theme_Panel;
		config.title = getString(R.string.please_wait);
		if (tabHost != null && tabHost.getCurrentTab() == 1) {
			config.message = "Installing..";
		} else {
			config.message = "Launching..";
		}
		config.cancelable = false;

		// Scanned-code activations pass a null item, so in that case the dialog has no icon.
		if (item != null && item.icon != null) {
			config.icon = new BitmapDrawable(getResources(), item.icon);
		}
		// Message 1 carries the ProgressDialogConfig. It is posted before the activation starts,
		// so the dialog is requested before any state callback can come back.
		uiHandler.sendMessage(uiHandler.obtainMessage(1, config));
		// ---------------
		if (item != null) {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "we have item: " + item.id + " name: " + item.name + " extdownloaded: " + item.extDataDownloaded + " version: " + item.version + " coderange:" + item.codeRange);
		}
		// The outcome arrives later through onPluginStateChanged or onPluginError, not through a
		// return value.
		AppState.activatePlugin(source, pluginCode, item, self, autoopen, info);

	}

	// ----------------When shop item is clicked--------//
	// installplugin then starts app ------ *********** //
	// ------------------------------------------------//

	protected void installPluginFromShop(final PluginInfo item) {
		if (item.icon != null) {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "installPluginFromShop " + item.id + " we have icon");
		}
		// shopAdapter must exist here, which holds once the shop list has been shown through
		// refreshShopList. The activation then opens the plugin automatically when it is ready.
		shopAdapter.addItem(item);

		startPluginActivation(ActivationSource.PluginShop, null, item, true, "Selection installPluginFromShop");
	}

	@Override
	public void onPluginError(String e) {
		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "PluginState error: " + e, DebugLog.ERROR);
		// -1 is passed as the id so the adapter's last installed plugin no longer points at the
		// plugin that failed.
		updateInstalledItem(-1);
		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "handler.sendEmptyMessage(0) täällä oli handler.sendEmptyMessage(0);");
		// Message 0 is the one sent wherever the logs in this class report the progress dialog as
		// done.
		uiHandler.sendEmptyMessage(0);

	}

	@Override
	public void onUiMessage(String msg, PluginEventType type, int id) {
		// show a toast if requested, else update the progress dialog
		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "onUIMessage, msg :" + msg);
		if (type == PluginEventType.Toast) {
			// runOnUiThread posts the toast to the main thread, where toasts must be shown.
			self.runOnUiThread(new ToastRunnable(this, msg));
		} else {

			uiHandler.sendMessage(uiHandler.obtainMessage(2, msg));

		}

	}

	@Override
	public void onOnlineStateChanged(boolean isOnline) {

		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "onStateChange" + isOnline);
		// Reloads only on a change from offline to online, and only while the shop tab shows an
		// empty or missing list. Repeated "online" events leave online already true, so they do
		// not reload again.
		if (isOnline && !online) {

			if (tabHost != null && tabHost.getCurrentTab() == 1) {
				if (pluginShopItems == null || pluginShopItems.size() == 0) {
					DebugLog.log(DEBUG_LOGGING, LOG_TAG, "From offline to online -> refresh shop list");
					onTabChanged("download");
				}
			}
		}

		online = isOnline;

	}

	////////////////////////////////////////////////////////////////////////////////
	// PUBLIC STUFF FOR OTHER LISTENERS---------------------------
	////////////////////////////////////////////////////////////////////////////////////

	private void logOnlineState() {
		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "ONLINE " + online);
	}

	public void refreshList() {

		// Does nothing before loadInstalledPlugins has created the adapter.
		if (installedAdapter != null) {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "refreshList next updateItems");
			installedAdapter.updateItems(AppState.getInstalledPlugins("refreshList "));
			updateActivePluginPanel();
		}
	}

	public void installFromShop(PluginInfo plginter1) {

		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "TAB DOWNLOAD ONLINE : " + online);

		// Offline taps show a notice on the UI thread instead of starting an install.
		if (online) {
			self.installPluginFromShop(plginter1);

		} else {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "Install only available in online mode");
			self.runOnUiThread(new OfflineNoticeRunnable(this));
		}

	}

	// END PUBLIC-----------------------------------------------------------------------

	public void handleActivateReady(boolean plgstart) {

		ActivePlugin active_plugin = AppState.getActivePlugin();
		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "active_plugin.PlgAction() " + active_plugin.getAction());
		if (active_plugin != null) {
			if (plgstart) {

				// we should definitely have a mainmenu entry.
				if (AppState.getActivePlugin().hasLaunchSource(LaunchSource.Mainmenu)) {
					// Both menu checks are needed. A plugin with zero menu items but content
					// entries still opens the main view, and when both are empty the screen stays
					// open.
					if (AppState.getActivePlugin().launch(LaunchSource.Mainmenu, "PluginSelectionActivity active plugin and userclicked true ->open mainmenu") && AppState.getActivePlugin().getMenuItems() != null
							&& AppState.getActivePlugin().getMenuContent() != null
							&& (AppState.getActivePlugin().getMenuItems().size() > 0 || AppState.getActivePlugin().getMenuContent().hasEntries())) {

						Intent i = new Intent(self, MainViewActivity.class);
						DebugLog.log(DEBUG_LOGGING, LOG_TAG, "start PluginMainView");
						i.putExtra("debug", "PluginSelection because ActivateReady Mainmenu");
						self.startActivity(i);
						DebugLog.log(DEBUG_LOGGING, LOG_TAG, "1 ActivateReady select plugin progress dialog done");
						uiHandler.sendEmptyMessage(0);
						setResult(RESULT_OK);
						finish();
					} else {
						// no actions
						DebugLog.log(DEBUG_LOGGING, LOG_TAG, "2 ActivateReady select plugin progress dialog done");
						uiHandler.sendEmptyMessage(0);
					}
				} else {
					DebugLog.log(DEBUG_LOGGING, LOG_TAG, "plugin has no mainmenu");
					uiHandler.sendEmptyMessage(0);
				}
			} else {
				if (active_plugin.getAction() == PluginAction.Default) {
					DebugLog.log(DEBUG_LOGGING, LOG_TAG, "3 ActivateReady PlgAction.Default what is default");
					uiHandler.sendEmptyMessage(0);
				} else if (active_plugin.getAction() == PluginAction.CodeScan) {
					DebugLog.log(DEBUG_LOGGING, LOG_TAG, "4 ActivateReady PlgAction.Default what is default");
					uiHandler.sendEmptyMessage(0);
					setResult(RESULT_OK);
					finish();
				} else if (active_plugin.getAction() == PluginAction.MainMenu) {
					if (AppState.getActivePlugin().launch(LaunchSource.Mainmenu, "PluginSelectionActivity plg action mainmenu") && AppState.getActivePlugin().getMenuItems() != null && AppState.getActivePlugin().getMenuContent() != null
							&& (AppState.getActivePlugin().getMenuItems().size() > 0 || AppState.getActivePlugin().getMenuContent().hasEntries())) {
						Intent i = new Intent(self, MainViewActivity.class);
						i.putExtra("debug", "PluginSelection because ActivateReady Mainmenu 2");
						DebugLog.log(DEBUG_LOGGING, LOG_TAG, "start PluginMainView");
						self.startActivity(i);
						DebugLog.log(DEBUG_LOGGING, LOG_TAG, "5 select plugin progress dialog done");
						uiHandler.sendEmptyMessage(0);
						setResult(RESULT_OK);
						finish();
					}
				} else if (active_plugin.getAction() == PluginAction.ScanMenu) {
					// set the plugin to the scan menu, finish the progress and close the selection activity
					AppState.getActivePlugin().launch(LaunchSource.Scanmenu, "PluginSelectionActivity plg action scanmenu");
					if (AppState.getActivePlugin().getMenuItems() != null && AppState.getActivePlugin().getMenuContent() != null && (AppState.getActivePlugin().getMenuItems().size() > 0 || AppState.getActivePlugin().getMenuContent().hasEntries())) {

						DebugLog.log(DEBUG_LOGGING, LOG_TAG, "6 scanmenu");
						uiHandler.sendEmptyMessage(0);
						Intent i = new Intent(self, MainViewActivity.class);
						Bundle b = new Bundle();
						// Forwards the scanned code that started this screen to the main view.
						b.putString("TEXT", code);
						b.putString("debug", "PluginSelection because ActivateReady Scanmenu");
						i.putExtras(b);
						self.startActivity(i);
					}
					// close selection activty.
					setResult(RESULT_OK);
					finish();
				} else {

					DebugLog.log(DEBUG_LOGGING, LOG_TAG, "7 ActivateReady PlgAction.Default what is default");
					uiHandler.sendEmptyMessage(0);

				}

			}
		}
	}

	// END FOR PLUGIN STUFFS

	public void postUiUpdate() {
		// Posts the refresh to the main thread, so a caller on another thread can use it.
		self.runOnUiThread(new UiRefreshRunnable(this));
	}

	public void onPluginSelected(PluginInfo item) {
		// Id -1 comes only from the deactivate button and means return to the standard reader. The
		// config here mirrors startPluginActivation, but with a closing message and the active
		// plugin's icon.
		if (item.id == -1) {

			ProgressDialogConfig config = new ProgressDialogConfig();
			config.theme = android.R.style.Theme_Panel;
			config.title = getString(R.string.please_wait);
			config.message = "Canceling or closing";
			if (AppState.getActivePlugin() != null && AppState.getActivePlugin().getIcon() != null) {
				config.icon = new BitmapDrawable(getResources(), AppState.getActivePlugin().getIcon());
			}
			config.cancelable = false;
			uiHandler.sendMessage(uiHandler.obtainMessage(1, config));

			AppState.deactivatePlugin(ActivationSource.PluginListActivation, "handleMenuCommand basic reader selected");
		} else {

			// Setting this flag makes the later ACTIVE callback call handleActivateReady(true),
			// which opens the plugin's main menu.
			activateOnReady = true;
			startPluginActivation(ActivationSource.PluginListActivation, null, item, activateOnReady, "handleMenuCommand");
		}
	}

	public void showPluginOptions(final PluginInfo item) {

		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "ShowOptionsPluginListItem for pluginlist item  " + item.name);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Delete deactivates first when the plugin being deleted is active. Reinstall runs
				// the normal activation path with source Reinstall and opens the plugin
				// automatically. Cancel does nothing.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// deactivate first if the plugin to delete is the active one
					if (AppState.getActivePlugin() != null && AppState.getActivePlugin().pluginId == item.id) {
						AppState.deactivatePlugin(ActivationSource.PluginListActivation, "in deletePlugin Button positive, active plugin is same as deleteplugin");
					}
					self.deletePlugin(item.id, item.name, item.hasShortcut);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// proceed to cancel

					break;
				case DialogInterface.BUTTON_NEUTRAL:

					startPluginActivation(ActivationSource.Reinstall, null, item, true, "onItemLongClick restart");

					break;
				}

			}
		};
		long upCodeDate = item.expirationDate;
		// The long value is boxed. SimpleDateFormat formats a Number as milliseconds since the
		// epoch in the device's default time zone.
		String date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(upCodeDate).toString();

		String title = item.name + " options";
		String msg = "Plugin information";
		msg += "\nExpiration date: " + date;
		msg += "\nType: " + item.type;
		msg += "\nExternalData: " + item.extDataDownloaded;

		msg += "\nVersion: " + item.version;
		msg += "\nCoderange: " + item.codeRange;

		msg = PluginUtils.toDisplayText(msg);

		title = PluginUtils.toDisplayText(title);
		AlertDialog.Builder b = new AlertDialog.Builder(this).setPositiveButton("Delete", listener).setNeutralButton("Reinstall", listener).setNegativeButton("Cancel", listener).setTitle(title).setMessage(msg);

		// The dialog uses the item's icon as its own icon.
		b.setIcon(new BitmapDrawable(getResources(), item.icon)).show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Every touch goes to the gesture detector first, so a fling can switch tabs even over
		// grids that would otherwise consume the events.
		if (gestureDetector != null) {

			if (gestureDetector.onTouchEvent(ev)) {
				// the gesture detector consumed the event (e.g. a fling), so the views should ignore it
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {

		// Back presses are handled in this order: leave delete mode, hide shop details, hide
		// plugin options, and only then close. Each of the first three consumes the press.
		if (deleteMode) {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "onKeyDown  1");
			deleteMode = false;
			installedAdapter.setActive(false);
			installedAdapter.notifyDataSetChanged();
			return;
		} else {
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "onKeyDown  2");

			if (shopAdapter != null && shopAdapter.detailsShown) {
				shopAdapter.hideDetails();
				return;
			}
			if (installedAdapter != null && installedAdapter.optionsShown) {
				installedAdapter.hideOptions();
				return;
			}
			// Closing is allowed only when no activation is in progress, meaning the state is
			// ACTIVE or NONE. Otherwise the press asks AppState to deactivate and the screen stays
			// open.
			if (AppState.getPluginState() == PluginState.ACTIVE || AppState.getPluginState() == PluginState.NONE) {

				DebugLog.log(DEBUG_LOGGING, LOG_TAG, "Close ok call finish");

				// Unregisters both listeners before finishing, so no callbacks reach this activity
				// after it closes.
				AppState.removePluginEventListener((PluginEventListener) self);
				// remove selfs listeners from observing outbox
				OutboxObserverRegistry.getInstance().removeObserver(-2, self);
				setResult(RESULT_CANCELED);
				finish();

			} else {

				AppState.deactivatePlugin(ActivationSource.PluginListActivation, "PluginSelectionActivity KEYCODE_BACK when not active or none ");
				return;
			}
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "*** CLOSE ***");

		}

		// Only the close branch reaches this call; every other branch returns early above.
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. self must be set before the tab views are created, and uiHandler must
		// exist before the code-extra branch calls startPluginActivation, which posts to it.
		super.onCreate(savedInstanceState);

		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "onCreate STARTS");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_ui_selectionview_activity);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		tabHost = getTabHost();

		tabHost.setOnTabChangedListener(this);

		self = this;

		tabHost.addTab(tabHost.newTabSpec("installed").setIndicator(createTabView(self, getString(R.string.installed_tab))).setContent(R.id.PluginSelection_InstalledTab_layout));

		tabHost.addTab(tabHost.newTabSpec("download").setIndicator(createTabView(self, getString(R.string.download_tab))).setContent(R.id.PluginSelection_DownloadTab_layout));

		tabHost.setCurrentTab(0);

		gestureDetector = new GestureDetector(self, this);

		installedGrid = (GridView) findViewById(R.id.PluginSelection_View_installedList);
		installedGrid.setBackgroundColor(AppState.getBackgroundColor());
		installedGrid.setHorizontalSpacing(5);
		installedGrid.setVerticalSpacing(5);

		updateActivePluginPanel();

		downloadGrid = (GridView) findViewById(R.id.PluginSelection_View_downloadList);
		downloadGrid.setHorizontalSpacing(5);
		downloadGrid.setVerticalSpacing(5);
		// use three columns on wide screens
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		display.getHeight();
		// Screens wider than 480 pixels get three shop columns; narrower ones keep the layout's
		// default.
		if (width > 480) {
			downloadGrid.setNumColumns(3);
		}
		((TextView) findViewById(R.id.PluginSelection_View_downloadList_offline_notify)).setVisibility(View.GONE);

		loadInstalledPlugins();

		uiHandler = new UiHandler(self);
		AppState.addPluginEventListener((PluginEventListener) self);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			final boolean install = extras.getBoolean("install", false);

			code = extras.getString("code");

			// Both branches start the same activation. The install flag only changes the log text,
			// and an empty or missing code starts nothing.
			if (install && code != null && code.length() > 0) {
				DebugLog.log(DEBUG_LOGGING, LOG_TAG, "plg:code so fresh install, nevermind update check");

				startPluginActivation(ActivationSource.ScannedCode, code, null, false, "Selection onCreate plg:code so fresh install, nevermind update check");
			} else if (code != null && code.length() > 0) {
				DebugLog.log(DEBUG_LOGGING, LOG_TAG, "we have this plugin, so just activate");
				startPluginActivation(ActivationSource.ScannedCode, code, null, false, "Selection onCreate we have this plugin, so just activate");

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.plugin_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Releases the shop adapter and unregisters from AppState. Leaving through onBackPressed
		// has already unregistered once.
		super.onDestroy();
		if (shopAdapter != null) {
			shopAdapter.release();
		}
		AppState.removePluginEventListener((PluginEventListener) self);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "onFling STARTS");
		// For example, a gesture from (400,100) to (250,130) with velocityX -300 drifts 30
		// vertically, travels 150 to the left and is fast enough, so the shop tab opens. The same
		// path drifting to y 400 would be ignored.
		if (Math.abs(e1.getY() - e2.getY()) > MAX_VERTICAL_DRIFT) { // Has Y drifted enough to ignore the event?
			return false;
		}
		boolean returnStatus = false;
		if (e1.getX() - e2.getX() > MIN_FLING_DISTANCE && Math.abs(velocityX) > MIN_FLING_VELOCITY) { // From right to left.
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "onFling From right to left");
			// A right-to-left fling always selects the shop tab, and a left-to-right fling selects
			// the installed tab.
			tabHost.setCurrentTab(1);
			returnStatus = true;
		} else if (e2.getX() - e1.getX() > MIN_FLING_DISTANCE && Math.abs(velocityX) > MIN_FLING_VELOCITY) { // From left to right.
			DebugLog.log(DEBUG_LOGGING, LOG_TAG, "onFling From left to right.");
			tabHost.setCurrentTab(0);
			returnStatus = true;
		}
		return returnStatus;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "onKeyDown  keyCode " + keyCode);

		return super.onKeyDown(keyCode, event);
	}

	// Event handlers-------
	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menuitem_plugin_delete:
			// Puts the installed grid into delete mode and redraws it. A back press or
			// deletePlugin leaves this mode.
			deleteMode = true;
			installedAdapter.setActive(true);
			installedAdapter.notifyDataSetChanged();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume, which adds the same -2 observer id, so the activity observes online
		// state only while it is in the foreground.
		OutboxObserverRegistry.getInstance().removeObserver(-2, this);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean returnStatus = true;

		// Returning false hides the menu. This happens with one or no installed plugins, or while
		// the shop tab is showing.
		MenuItem item = menu.findItem(R.id.menuitem_plugin_delete);
		item.setIntent(new Intent(this, historyActivity.class));
		if (AppState.getInstalledPlugins("onPrepareOptionsMenu").size() <= 1 || tabHost.getCurrentTabTag().compareTo("download") == 0)
			returnStatus = false;
		else
			item.setEnabled(true);
		return returnStatus;
	}

	@Override
	protected void onResume() {

		super.onResume();

		// addObserver's return value is taken as the current online state at the moment the
		// activity resumes.
		online = OutboxObserverRegistry.getInstance().addObserver(-2, this);
		logOnlineState();

		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "onResume, online state: " + online);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onTabChanged(String tabId) {
		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "onTabChanged " + tabId);
		// Open detail or option overlays are closed whenever the tab changes.
		if (shopAdapter != null && shopAdapter.detailsShown) {
			shopAdapter.hideDetails();
		}
		if (installedAdapter != null && installedAdapter.optionsShown) {
			installedAdapter.hideOptions();
		}
		if (tabId.compareToIgnoreCase("download") == 0) {
			// The shop loads only when no activation is in progress. In any other state the tab
			// still changes, but no list is fetched.
			if (AppState.getPluginState() == PluginState.ACTIVE || AppState.getPluginState() == PluginState.NONE) {
				// A new thread is needed to retrieve shops
				dialog = ProgressDialog.show(self, self.getString(R.string.please_wait), self.getString(R.string.retrieving_plugins), true);
				dialog.setCancelable(false);
				// The thread runs this activity's run() method, which dismisses the dialog when it
				// finishes.
				new Thread(self).start();
			} else {
				DebugLog.log(DEBUG_LOGGING, LOG_TAG, "is this ok?, NOT active or none, still change tab");
			}
		} else {
			// Returning to the installed tab refreshes the active plugin panel, since activations
			// may have changed it.
			updateActivePluginPanel();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Used for touches that no child view handled; dispatchTouchEvent already offers every
		// event to the detector first.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void run() {
		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "run");
		ArrayList ret = null;

		// load the plugin shop list from the server
		if (OutboxObserverRegistry.isOnline("PluginSelectionActivity, run, before loadAvailablePluginsFromServer")) {
			ret = AppState.loadAvailablePluginsFromServer(this, AppState.getInstalledPlugins("call loadAvailablePluginsFromServer parameter"));

		}
		// A new list is filled here and then published, so a list an adapter already holds is
		// never changed off the UI thread.
		ArrayList items = new ArrayList();
		if (ret != null) {
			for (Iterator i = ret.iterator(); i.hasNext();) {
				PluginInfo ci1 = (PluginInfo) i.next();

				items.add(ci1);
			}
		}
		// Only a complete list is assigned, so the UI thread never sees a partly filled one.
		pluginShopItems = items;

		DebugLog.log(DEBUG_LOGGING, LOG_TAG, "pluginShopItems " + "count " + pluginShopItems.size());
		// Runs on the worker thread before the refresh is posted to the UI thread.
		dialog.dismiss();
		self.runOnUiThread(new ShopRefreshRunnable(this));
	}
}
