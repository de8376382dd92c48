/*
 * Lets the user pick, activate, deactivate, delete and download plugins, using a tab host with an
 * installed-plugins grid and a shop grid under a header for the active plugin. Activation requests
 * go through startPluginActivation, which posts a show-progress message to the
 * SelectionProgressDialogHandler and then hands the work to AppUtils. Progress and state come back
 * through the listener callbacks onAction, onInfo and onResult, which post dismiss and refresh
 * messages to that same handler and may finish the activity. The shop list is loaded on a worker
 * thread by run() whenever the download tab is selected, and is then handed back to the UI thread.
 * Network state is followed through a listener registered in onResume and removed in onPause, and
 * horizontal flings switch between the two tabs.
 */
package fi.elratix.plugin.view;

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
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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

import fi.elratix.plugin.ActivationState;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MessageType;
import fi.elratix.plugin.MenuType;
import fi.elratix.plugin.FeedbackType;
import fi.elratix.plugin.ItemInfo;
import fi.elratix.plugin.OnlineStateListener;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.PluginItem;
import fi.elratix.plugin.PluginLauncher;
import fi.elratix.plugin.PluginListItem;
import fi.elratix.plugin.PluginListener;
import fi.elratix.plugin.PluginMode;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.PluginUserInterface;
import fi.elratix.plugin.ProgressDialogAction;
import fi.elratix.plugin.SelectionProgressDialogHandler;
import fi.elratix.plugin.ShortcutActivity;
import fi.elratix.plugin.state.PluginInstallInfo;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.R;
import fi.elratix.upcode.historyActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public class SelectionActivity extends TabActivity implements Runnable, TabHost.OnTabChangeListener, PluginListener,
		OnlineStateListener, GestureDetector.OnGestureListener {

	private static final String TAG = "SelectionActivity";
	private static final boolean DEBUG = false;

	ProgressDialog progressDialog;

	GridView installedGrid;
	GridView downloadGrid;

	public SelectionGridAdapter installedAdapter;
	ShopGridAdapter shopAdapter;

	TabHost tabHost;

	TextView activatedNameText;
	LinearLayout activatedLayout;
	TextView activatedDescriptionText;
	ImageView activatedIcon;
	Button activatedDeactivateButton;
	ImageButton activatedGearButton;

	/**
	 * Replaced as a whole by run() on the worker thread; it stays null until the first shop load
	 * and is read by updateShopList and onStateChanged.
	 */
	private ArrayList shopItems;

	/**
	 * Created in onCreate before any activation starts; every show, dismiss or text update of the
	 * progress dialog is sent to it as a ProgressDialogAction code.
	 */
	protected SelectionProgressDialogHandler handler;

	/**
	 * A fling switches tabs only if the vertical drift is at most 250, the horizontal travel is
	 * more than 120 and the horizontal velocity is more than 200 in absolute value.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;

	/*
	 * Reference to this activity, used by the handler and callbacks
	 */
	SelectionActivity activity = null;

	Toast toast = null;
	/**
	 * Scanned code taken from the launching intent; onActivateReady passes it on as "TEXT" when it
	 * opens the scan menu.
	 */
	String code = "";
	/**
	 * Records whether the current activation came from the user; startPluginActivation sets it
	 * from updateCheck, onAction passes it to onActivateReady, and it is cleared only after a
	 * DEACTIVE or ACTIVE state.
	 */
	boolean pendingInstall = false;
	/**
	 * Last network state seen from the listener; while it is false, installing from the shop is
	 * refused.
	 */
	boolean online = false;

	/**
	 * Inflates one tab indicator, with its image tinted by the plugin yellow colour in MULTIPLY
	 * mode.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.plugin_ui_pluginshop_tab, null, false);

		TextView textView = (TextView) view.findViewById(R.id.pluginshop_tab_text);
		textView.setText(text);
		ImageView imageView = (ImageView) view.findViewById(R.id.pluginshop_tab_image);
		imageView.setColorFilter(context.getResources().getColor(R.color.plugin_yellow), PorterDuff.Mode.MULTIPLY);
		return view;
	}

	/**
	 * On the first call, the views are looked up and the listeners attached, with
	 * activatedNameText still null serving as the marker; later calls only refresh the contents.
	 * The else branch uses the activity field, so it must be set before this runs, as onCreate
	 * does.
	 */
	private void updateActivatedPluginView() {

		if (activatedNameText == null) {
			activatedNameText = (TextView) findViewById(R.id.PluginSelection_activated_plugin_text_pluginname);
			activatedDescriptionText = (TextView) findViewById(R.id.PluginSelection_activated_plugin_plugindescription);
			activatedIcon = (ImageView) findViewById(R.id.PluginSelection_activated_plugin_icon);
			activatedDeactivateButton = (Button) findViewById(R.id.PluginSelection_activated_plugin_deactivate);
			activatedGearButton = (ImageButton) findViewById(R.id.plugin_shopgrid_gear_button);

			activatedNameText.setTextSize(20.0f);
			activatedNameText.setTypeface(Typeface.DEFAULT_BOLD);

			activatedLayout = (LinearLayout) findViewById(R.id.PluginSelection_activated_plugin_layout);
			activatedLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PluginController.getInstance().hasActivePlugin()) {
						try {
							PluginItem item = PluginController.getInstance().getActivePlugin();
							PluginListItem sc = item.getShortcutInfo();
							activatePluginListItem(sc);
						} catch (Exception e) {
							Logger.log(DEBUG, TAG, "activatedPluginPluginIconGearButton onClick " + e.getMessage());
						}

					} else {
						SelectionActivity.this.setResult(RESULT_OK);
						SelectionActivity.this.finish();
					}
				}
			});

			activatedGearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PluginController.getInstance().hasActivePlugin()) {
						try {
							PluginItem item = PluginController.getInstance().getActivePlugin();
							installedAdapter.showOptions(item.getShortcutInfo());
						} catch (Exception e) {
							Logger.log(DEBUG, TAG, "activatedPluginPluginIconGearButton onClick " + e.getMessage());
						}
					}
				}
			});

			activatedDeactivateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id -1 marks this pseudo item, and activatePluginListItem turns that id
					// into a deactivation request instead of an activation.
					PluginListItem item = new PluginListItem("plg:upcode", -1, "STANDARD UPCODE", "",
							BitmapFactory.decodeResource(getResources(), R.drawable.full_dm));
					activatePluginListItem(item);
				}
			});

		}
		// If getActivePlugin throws, the header keeps whatever it showed before, because the
		// exception is only logged.
		if (PluginController.getInstance().hasActivePlugin()) {
			try {
				PluginItem item = PluginController.getInstance().getActivePlugin();
				activatedIcon.setImageBitmap(item.getTopTitleBitmap());
				activatedNameText.setText(PluginHelper.urlDecode(item.getPluginName()));
				activatedDescriptionText.setText("");
				activatedIcon.setImageBitmap(item.getTopTitleBitmap());
				activatedDeactivateButton.setVisibility(View.VISIBLE);
				activatedGearButton.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Logger.log(DEBUG, TAG, "drawTopActivePluginHighLigth catch " + e.getMessage());
			}
		} else {
			activatedNameText.setText("STANDARD UPCODE");
			activatedDescriptionText.setText(activity.getString(R.string.all_plugins_are_deactivated_text));
			activatedIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo));
			activatedDeactivateButton.setVisibility(View.GONE);
			activatedGearButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call builds a new adapter and replaces the previous one on the grid.
	 */
	private void loadInstalledPlugins() {
		Logger.log(DEBUG, TAG, "loadInstalledPluginsToList start");
		// Get the reference to GridView object
		installedGrid = (GridView) findViewById(R.id.PluginSelection_View_installedList);
		installedAdapter = new SelectionGridAdapter(this);
		installedGrid.setAdapter(installedAdapter);
		installedAdapter.updateItems(PluginController.getInstance().getInstalledPlugins("loadInstalledPluginsToList"));
		Logger.log(DEBUG, TAG, "loadInstalledPluginsToList End");
	}

	/**
	 * Tells the adapter which plugin id was handled last; onInfo passes -1.
	 */
	private void refreshInstalledItem(final int lastInstalledPlugin) {
		installedAdapter.setLastInstalledPlugin(lastInstalledPlugin);
	}

	private void logOnlineState() {
		Logger.log(DEBUG, TAG, "online " + this.online);
	}

	@Override
	public void onInfo(String msg) {
		Logger.logWithLevel(
				DEBUG,
				TAG,
				"SimplePluginState error: " + msg,
				android.util.Log.ERROR);
		refreshInstalledItem(-1);
		handler.sendEmptyMessage(ProgressDialogAction.DismissProgressDialogAndRefresh.getCode());
	}

	/**
	 * With id -1, it shows a "Canceling or closing" dialog, using the active plugin's icon when it
	 * can get one, and asks AppUtils to deactivate. Any other id starts a user-initiated
	 * activation with an update check, so onActivateReady will later open the main menu.
	 */
	public void activatePluginListItem(PluginListItem item) {
		if (item.itemId == -1) {
			ItemInfo info = new ItemInfo();
			info.index = android.R.style.Theme_Panel;
			info.title = getString(R.string.please_wait);
			info.subtitle = "Canceling or closing";

			if (PluginController.getInstance().hasActivePlugin()) {
				try {
					PluginUserInterface pui = PluginController.getInstance()
							.getActivePluginUserInterface("SelectionA activatePluginListItem");
					info.icon = new BitmapDrawable(getResources(), pui.getIcon());
				} catch (Exception e) {
					Logger.log(DEBUG, TAG, "activatePluginListItem activeplugin icon catch " + e.getMessage());
				}
			}

			info.visible = false;
			Message m = new Message();
			m.obj = info;
			m.what = ProgressDialogAction.ShowProgressDialog.getCode();
			handler.sendMessage(m);
			AppUtils.deactivatePlugin(
					MessageType.PluginListActivation,
					"handleMenuCommand basic updcode selected");

		} else {
			pendingInstall = true;
			startPluginActivation(MessageType.PluginListActivation, null,
					item, true, "handleMenuCommand");
		}
	}

	/**
	 * Without a user click and in a mode other than MainMenu or Default: CodeScan dismisses and
	 * finishes, ScanMenu dismisses, opens the scan menu with the scanned code and finishes, and
	 * any other mode dismisses and returns without finishing. A user click, or MainMenu or
	 * Default, opens the main menu and finishes. For example, userClicked true with CodeScan still
	 * leads to the main menu.
	 */
	public void onActivateReady(boolean userClicked, PluginItem result) {
		Logger.log(DEBUG, TAG, "active_plugin.PlgAction() " + result.getScanMode());

		if (!userClicked && result.getScanMode() != PluginMode.MainMenu
				&& result.getScanMode() != PluginMode.Default) {

			if (result.getScanMode() == PluginMode.CodeScan) {
				Logger.log(DEBUG, TAG, "4 ActivateReady PlgAction.CodeScan");
				handler.sendEmptyMessage(ProgressDialogAction.DismissProgressDialogAndRefresh.getCode());
			} else if (result.getScanMode() == PluginMode.ScanMenu) {
				Logger.log(DEBUG, TAG, "6 scanmenu");
				handler.sendEmptyMessage(ProgressDialogAction.DismissProgressDialogAndRefresh.getCode());

				Bundle b = new Bundle();
				b.putString("TEXT", code);
				b.putString("debug", "PluginSelection because ActivateReady Scanmenu");
				PluginLauncher.start(this.activity, MenuType.Scanmenu, b);
			} else {
				Logger.log(DEBUG, TAG, "7 ActivateReady PlgAction.Default what is default");
				handler.sendEmptyMessage(ProgressDialogAction.DismissProgressDialogAndRefresh.getCode());
				return; // other unhandled scan mode, ignore
			}
		} else { // user clicked, or PlgAction.MainMenu / Default
			Logger.log(DEBUG, TAG, "userClicked");
			Logger.log(DEBUG, TAG, "userClicked close dialog");
			handler.sendEmptyMessage(ProgressDialogAction.DismissProgressDialogAndRefresh.getCode());

			PluginLauncher.start(this.activity, MenuType.Mainmenu, null);

			Logger.log(DEBUG, TAG, "Mainmenu launched, finish");
		}

		// finish side effects
		setResult(RESULT_OK);
		finish();
	}

	/*
	 * This method will refresh next cycle of GUI modification
	 * 
	 */
	public void refreshDownloadList() {
		activity.runOnUiThread(new SelectionTabResetRunnable(this));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			if (gestureDetector.onTouchEvent(ev)) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onStateChanged(boolean isOnline) {
		Logger.log(DEBUG, TAG, "onStateChange" + isOnline);
		if (isOnline && !this.online) {
			// from offline to online, refresh shop contents
			if (tabHost != null && tabHost.getCurrentTab() == 1 && (shopItems == null || shopItems.size() == 0)) {
				Logger.log(DEBUG, TAG, "From offline to online -> refresh shop list");
				this.onTabChanged("download");
			}
		}

		this.online = isOnline;

	}

	/**
	 * Deletes the plugin's files, asks ShortcutActivity to remove the home-screen shortcut if the
	 * plugin was enabled, then reloads the installed grid and the header. showPluginOptions
	 * deactivates the plugin before this if it is the active one.
	 */
	protected void deletePlugin(final int pluginId, final String name, boolean enabled) {

		Logger.log(DEBUG, TAG, "deletePlugin " + pluginId);
		PluginController.getInstance().deletePluginFiles(pluginId);

		if (enabled) {
			Logger.log(DEBUG, TAG, "delete shortcut");
			Intent intent = new Intent(activity, ShortcutActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pluginId", pluginId);
			bundle.putString("name", PluginHelper.urlDecode(name));
			bundle.putBoolean("delete", true);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}

		Logger.log(DEBUG, TAG, "deletePlugin next updateItems" + pluginId);
		installedAdapter.updateItems(PluginController.getInstance()
				.getInstalledPlugins("PluginSelection deletePlugin "));
		updateActivatedPluginView();
	}

	/**
	 * The item is taken off the shop grid before activation starts; this method does not put it
	 * back.
	 */
	protected void installPluginFromShop(PluginListItem item) {

		if (item.icon != null) {
			Logger.log(DEBUG, TAG, "installPluginFromShop " + item.itemId + " we have icon");
		}

		shopAdapter.removeItem(item);
		startPluginActivation(
				MessageType.PluginShop,
				null,
				item,
				true,
				"Selection installPluginFromShop");
	}

	/**
	 * The install is allowed or refused by the cached online flag, not by a fresh network check;
	 * when offline, a toast is posted to the UI thread.
	 */
	public void installFromDownloadTab(PluginListItem item) {
		Logger.log(DEBUG, TAG, "TAB DOWNLOAD online : " + this.online);
		if (online) {
			activity.installPluginFromShop(item);
		} else {
			Logger.log(DEBUG, TAG, "Install only available in online mode");
			activity.runOnUiThread(new InstallOnlineToast(this));
		}
	}

	@Override
	public void onAction(MessageType action, ActivationState state,
			int pluginId) {
		Logger.log(DEBUG, TAG, "SimplePluginState changed: " + state);

		if (state == ActivationState.DEACTIVE) {
			Logger.log(DEBUG, TAG, "NONE");
			refreshInstalledItem(pluginId);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			handler.sendEmptyMessage(ProgressDialogAction.DismissProgressDialogAndRefresh.getCode());
		} else if (state == ActivationState.ACTIVE) {
			Logger.logWithFlag(
					DEBUG,
					TAG,
					"ACTIVE, PluginItem " + pluginId + " set to ACTIVE",
					true);
			refreshInstalledItem(pluginId);

			if (PluginController.getInstance().hasActivePlugin()) {
				try {
					PluginItem active = PluginController.getInstance().getActivePlugin();

					if (pluginId == active.getPluginId() && tabHost != null && tabHost.getCurrentTab() == 0) {
						Logger.log(DEBUG, TAG, "ACTIVE start ActivateReady");
						onActivateReady(pendingInstall, active);
					} else {
						Logger.log(DEBUG, TAG, "ACTIVE close");
						handler.sendEmptyMessage(ProgressDialogAction.DismissProgressDialogChangeToInstalledAndRefreshList.getCode());
					}
				} catch (Exception e) {
					Logger.log(DEBUG, TAG, "onStateChanged state Active catch " + e.getMessage());
					handler.sendEmptyMessage(ProgressDialogAction.DismissProgressDialogChangeToInstalledAndRefreshList.getCode());
				}

			} else {
				Logger.logWithLevel(DEBUG, TAG, "Error, plugin is not active ",
						android.util.Log.ERROR);
				handler.sendEmptyMessage(ProgressDialogAction.DismissProgressDialogChangeToInstalledAndRefreshList.getCode());
			}

		} else {
			// An unknown state returns early, so pendingInstall keeps its value for the next
			// callback.
			Logger.log(DEBUG, TAG, "unhandled state " + state);
			return;
		}

		pendingInstall = false;
	}

	/**
	 * Does nothing until loadInstalledPlugins has created the adapter.
	 */
	public void refreshList() {
		if (installedAdapter != null) {
			Logger.log(DEBUG, TAG, "refreshList next updateItems");
			installedAdapter.updateItems(PluginController.getInstance().getInstalledPlugins("refreshList "));
			updateActivatedPluginView();
		}
	}

	/**
	 * Delete deactivates the plugin first if it is the active one, then deletes it. Reinstall
	 * starts a Reinstall activation with an update check, and Cancel only closes the dialog. The
	 * lines of the dialog text are filled from item fields as they stand: lastUpdate, detailUrl,
	 * iconUrl and title.
	 */
	public void showPluginOptions(final PluginListItem item) {
		Logger.log(DEBUG, TAG,
				"ShowOptionsPluginListItem for pluginlist item  " + item.name);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

					case DialogInterface.BUTTON_POSITIVE:
					{
						if (PluginController.getInstance().hasActivePlugin()) {
							if (PluginController.getInstance().getActivePluginId() == item.itemId) {
								AppUtils.deactivatePlugin(
										MessageType.PluginListActivation,
										"in deletePlugin Button positive, active plugin is same as deleteplugin");
							}
						}

						activity.deletePlugin(item.itemId, item.name, item.enabled);
					}
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						SelectionActivity.this.startPluginActivation(MessageType.Reinstall, null, item, true, "onItemLongClick restart");
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};

		// DateFormat.format accepts a Number as milliseconds since the epoch, so lastUpdate is
		// shown in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(Long.valueOf(item.lastUpdate)).toString();

		String deleteText = activity.getString(R.string.delete_text);
		String reinstallText = activity.getString(R.string.reinstall_text);
		String cancelText = activity.getString(R.string.cancel_text);

		String title = item.name + " options";

		String message = "Plugin information" +
				"\n" + activity.getString(R.string.expiration_date_text) + ": " + dateString
				+ "\n" + activity.getString(R.string.type_text) + ": " + item.detailUrl
				+ "\n" + activity.getString(R.string.version_text) + ": " + item.iconUrl
				+ "\n" + activity.getString(R.string.code_range_text) + ": " + item.title;

		new AlertDialog.Builder(this)
				.setPositiveButton(deleteText, listener)
				.setNeutralButton(reinstallText, listener)
				.setNegativeButton(cancelText, listener)
				.setTitle(PluginHelper.urlDecode(title))
				.setMessage(PluginHelper.urlDecode(message))
				.setIcon(new BitmapDrawable(getResources(), item.icon)).show();
	}

	@Override
	public void onBackPressed() {
		Logger.log(DEBUG, TAG, "onKeyDown  2");

		if (shopAdapter != null && shopAdapter.infoShown) {
			shopAdapter.hideInfoOverlay();
			return;
		}

		if (installedAdapter != null && installedAdapter.optionsShown) {
			installedAdapter.hideOptions();
			return;
		}

		if (PluginController.getInstance().isPluginInstallStateReady()) {
			Logger.log(DEBUG, TAG, "Close ok call finish");
			AppUtils.detachActivity(this.activity);
			PluginController.getNetworkState().unregisterListener(-2, this.activity);
			this.setResult(RESULT_CANCELED);
			this.finish();
		} else {
			AppUtils
					.deactivatePlugin(
							MessageType.PluginListActivation,
							"PluginSelectionActivity KEYCODE_BACK when not active or none ");
		}

		Logger.log(DEBUG, TAG, "*** CLOSE ***");
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(DEBUG, TAG, "onCreate STARTS");

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.plugin_ui_selectionview_activity);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);

		activity = this; // set activity before tabs creation because tabs are using activity reference

		tabHost.addTab(tabHost.newTabSpec("installed").setIndicator(createTabView(activity, getString(R.string.installed_tab)))
				.setContent(R.id.PluginSelection_InstalledTab_layout));
		tabHost.addTab(tabHost.newTabSpec("download").setIndicator(createTabView(activity, getString(R.string.download_tab)))
				.setContent(R.id.PluginSelection_DownloadTab_layout));

		tabHost.setCurrentTab(0);

		// Setup swipe detector
		gestureDetector = new GestureDetector(activity, this);

		installedGrid = (GridView) findViewById(R.id.PluginSelection_View_installedList);
		installedGrid.setBackgroundColor(AppUtils.getBackgroundColor());
		installedGrid.setHorizontalSpacing(5);
		installedGrid.setVerticalSpacing(5);

		// The content view is already set here, so the lazy view lookup in
		// updateActivatedPluginView succeeds.
		updateActivatedPluginView();

		downloadGrid = (GridView) findViewById(R.id.PluginSelection_View_downloadList);
		downloadGrid.setHorizontalSpacing(5);
		downloadGrid.setVerticalSpacing(5);

		// This holds the display width in pixels despite its name: a width of 800 gives three shop
		// columns, while 480 keeps the layout's own count.
		int orientation = getWindowManager().getDefaultDisplay().getWidth();
		if (orientation > 480) {
			downloadGrid.setNumColumns(3);
		}

		TextView downloadOffline = (TextView) findViewById(R.id.PluginSelection_View_downloadList_offline_notify);
		downloadOffline.setVisibility(View.GONE);

		loadInstalledPlugins();

		// Create a new Handler to get message from the service thread
		handler = new SelectionProgressDialogHandler(this.activity);
		AppUtils.attachActivity(this.activity);

		Bundle extras = getIntent().getExtras();
		boolean install = false;

		// Install or activate items given in the intent extras
		if (extras != null) {
			install = extras.getBoolean("install", false);
			code = extras.getString("code");

			// The extras are checked in order: install plus a non-empty code gives
			// ScannedCodeInstall, a code alone gives ScannedCode, and failing both a positive
			// startLastActivePlugin id activates that installed plugin. For example, extras with
			// only code set take the ScannedCode path.
			int startLastActivePluginInt = extras.getInt("startLastActivePlugin", -1);
			// Both code branches start the same activation with updateCheck false; a fresh
			// install (plg: code) may also create the plugin's shortcut.
			if (install && code != null && code.length() > 0) {
				Logger.log(DEBUG, TAG,
						"plg:code so fresh install, nevermind update check");

				startPluginActivation(MessageType.ScannedCodeInstall, code, null, false,
						"Selection onCreate plg:code so fresh install, nevermind update check");

			} else if (code != null && code.length() > 0) {
				Logger.log(DEBUG, TAG, "we have this plugin, so just activate");

				startPluginActivation(MessageType.ScannedCode, code, null, false,
						"Selection onCreate we have this plugin, so just activate");

			} else if (startLastActivePluginInt > 0) {
				Logger.log(DEBUG, TAG, "active last active plugin " + startLastActivePluginInt);
				PluginListItem pli = installedAdapter.findPluginById(startLastActivePluginInt);
				activatePluginListItem(pli);
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.plugin_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.detachActivity(this.activity);
		if (shopAdapter != null) {
			shopAdapter.removeSearchWatcher();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Logger.log(DEBUG, TAG, "onFling STARTS");
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
			return false;
		}
		// right to left swipe
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			Logger.log(DEBUG, TAG, "onFling From right to left");
			tabHost.setCurrentTab(1);
			return true;
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			// left to right swipe
			Logger.log(DEBUG, TAG, "onFling From left to right.");
			tabHost.setCurrentTab(0);
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Logger.log(DEBUG, TAG, "onKeyDown  keyCode " + keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.menuitem_plugin_delete) {
			installedAdapter.notifyDataSetChanged();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginController.getNetworkState().unregisterListener(-2, this);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem item = menu.findItem(R.id.menuitem_plugin_delete);
		item.setIntent(new Intent(this, historyActivity.class));

		LinkedHashSet<PluginListItem> list = PluginController.getInstance().getInstalledPlugins("onPrepareOptionsMenu");
		if (list.size() > 1 && tabHost.getCurrentTabTag().compareTo("download") != 0) {
			item.setEnabled(true);
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering also returns the current network state, which sets the online flag for this
		// session.
		this.online = PluginController.getNetworkState().registerListener(-2, this);
		this.logOnlineState();
		Logger.log(DEBUG, TAG, "onResume, online state: " + this.online);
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
		Logger.log(DEBUG, TAG, "onTabChanged " + tabId);

		if (shopAdapter != null && shopAdapter.infoShown) {
			shopAdapter.hideInfoOverlay();
		}

		if (installedAdapter != null && installedAdapter.optionsShown) {
			installedAdapter.hideOptions();
		}

		if (0 == tabId.compareToIgnoreCase("download")) {
			if (PluginController.getInstance().isPluginInstallStateReady()) {
				progressDialog = ProgressDialog.show(this.activity, this.activity.getString(R.string.please_wait),
						this.activity.getString(R.string.retrieving_plugins),
						true);
				progressDialog.setCancelable(false);
				new Thread(this.activity).start();
			} else {
				Logger.log(DEBUG, TAG, "is this ok?, NOT active or none, still change tab");
			}
		} else {
			updateActivatedPluginView();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onResult(final String msg, final FeedbackType type, final PluginInstallInfo info) {
		Logger.log(DEBUG, TAG, "onUIMessage, msg :" + msg);

		if (type == FeedbackType.Toast) {
			activity.runOnUiThread(new SelectionToastRunnable(this, msg));
		} else {
			Message m = new Message();
			m.obj = msg;
			m.what = ProgressDialogAction.UpdateProgressMessageText.getCode();
			handler.sendMessage(m);
		}
	}

	/**
	 * Callers pass either a scanned code with a null item (from onCreate) or an item with a null
	 * code. The dialog subtitle reads "installing" on the download tab and "launching" otherwise,
	 * and the item's icon is used when it has one. The show-progress message is queued before
	 * pendingInstall is set and AppUtils starts the work.
	 */
	void startPluginActivation(final MessageType action, final String scannedCode, final PluginListItem item,
			final boolean updateCheck, final String origin) {

		Logger.log(DEBUG, TAG, "startPluginActivation should show progress dialog");
		ItemInfo info = new ItemInfo();
		info.index = android.R.style.Theme_Panel;
		info.title = getString(R.string.please_wait);
		if (tabHost != null && tabHost.getCurrentTab() == 1) {
			info.subtitle = activity.getString(R.string.installing_text);
		} else {
			info.subtitle = activity.getString(R.string.launching_text);
		}
		info.visible = false;
		if (item != null && item.icon != null) {
			info.icon = new BitmapDrawable(getResources(), item.icon);
		}

		Message m = new Message();
		m.what = ProgressDialogAction.ShowProgressDialog.getCode();
		m.obj = info;
		handler.sendMessage(m);

		if (item != null) {
			Logger.log(DEBUG, TAG, "we have item: " + item.itemId + " name: " + item.name + " version: " + item.iconUrl
					+ " coderange:" + item.title);
		}

		pendingInstall = updateCheck;
		AppUtils.startPluginActivation(action, scannedCode, item,
				this.activity, "startPluginActivation_" + origin, handler);
	}

	@Override
	public void run() {
		Logger.log(DEBUG, TAG, "run");

		ArrayList<PluginListItem> map = new ArrayList<PluginListItem>();
		if (PluginController.checkOnline("PluginSelectionActivity, run, before loadAvailablePluginsFromServer")) {
			LinkedHashSet installed = PluginController.getInstance().getInstalledPlugins("call loadAvailablePluginsFromServer parameter");
			map = AppUtils.loadAvailablePluginsFromServer(this, installed, handler);
		}

		// A new list is published, so a list the shop adapter already holds is never changed
		// off the UI thread.
		shopItems = new ArrayList<PluginListItem>(map);
		Logger.log(DEBUG, TAG, "pluginShopItems count " + shopItems.size());

		// The dialog opened by onTabChanged is closed before the grid update is posted to the UI
		// thread.
		progressDialog.dismiss();
		activity.runOnUiThread(new SelectionLoadRunnable(this));
	}

	/**
	 * The adapter is created and text filtering turned on only the first time, when the grid has
	 * none; each call after that just sets the latest list. shopAdapter stays null until this
	 * first runs, which is why other methods check it.
	 */
	protected void updateShopList() {

		if (downloadGrid.getAdapter() == null) {
			this.shopAdapter = new ShopGridAdapter(this);
			downloadGrid.setAdapter(shopAdapter);
			downloadGrid.setTextFilterEnabled(true);
		}
		shopAdapter.setItems(this.shopItems);
	}

}
