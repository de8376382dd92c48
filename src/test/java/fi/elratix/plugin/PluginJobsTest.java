package fi.elratix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import com.google.zxing.BarcodeFormat;
import fi.elratix.camera.CameraActivityNew;
import fi.elratix.plugin.view.DebugActivity;
import fi.elratix.plugin.view.LoginActivity;
import fi.elratix.plugin.view.MenuActivity;
import fi.elratix.plugin.view.PluginSplashScreenViewActivity;
import fi.elratix.plugin.view.PluginStarterActivity;
import fi.elratix.plugin.view.SelectionActivity;
import fi.elratix.upcode.AppDriver;
import fi.elratix.upcode.MenuScreenActivity;
import fi.elratix.upcode.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The plugin jobs (JOBS.md P), from the launcher against the stand-in server (stubs/server).
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

	/** A later launch of the app: straight to the camera. */
	static CameraActivityNew relaunch() {
		AppDriver.launch();
		return AppDriver.next(CameraActivityNew.class);
	}

	/** The camera's Plugins button. */
	static SelectionActivity pluginList(CameraActivityNew camera) {
		AppDriver.clickText(camera, camera.getString(R.string.plugins));
		return AppDriver.next(SelectionActivity.class);
	}

	/** The installed grid's cell of the plugin. */
	static View cell(SelectionActivity list, String name) {
		GridView grid = list.findViewById(R.id.PluginSelection_View_installedList);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (name.contentEquals(((android.widget.TextView) cell.findViewById(R.id.plugin_shopgrid_text)).getText())) {
				return cell;
			}
		}
		throw new AssertionError("no " + name + " in the list: " + AppDriver.texts(list));
	}

	static SQLiteDatabase pluginDb() {
		return SQLiteDatabase.openDatabase(AppDriver.app().getDatabasePath("PC_Database").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	static String version(int pluginId) {
		try (SQLiteDatabase db = pluginDb(); android.database.Cursor c = db.rawQuery("SELECT version FROM installedPlugins WHERE pluginItemId = ?",
				new String[] {String.valueOf(pluginId)})) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	static ShortcutManager shortcuts() {
		return AppDriver.app().getSystemService(ShortcutManager.class);
	}

	// P9, P11: the scanned code installs Demo, which starts, asks for a login, loads its online values and external data, and opens its menu
	@Test
	public void startsAPluginThroughItsLoginToItsMenu() throws Exception {
		MenuActivity menu = AppDriver.openPluginMenu("plg:demo101", "ann", "secret");
		String texts = AppDriver.texts(menu);
		assertTrue(texts, texts.contains("Forms") && texts.contains("Online values") && texts.contains("Folders"));
		PluginItem demo = PluginController.getInstance().getActivePlugin();
		assertEquals("7", demo.getImageStore().result);
		assertEquals("Welcome to the demo", PluginHelper.urlDecode(demo.getSessionValue("motd")));
		assertTrue(new File(menu.getFilesDir(), "plugins/101/externaldata.xml").exists());
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(AppDriver.app().getDatabasePath("PluginDatabase_101").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				android.database.Cursor c = db.rawQuery("SELECT password FROM useraccount", null)) {
			assertTrue(c.moveToFirst());
			assertFalse(c.getString(0).contains("secret"));
		}
	}

	// P8: a scanned installation code installs the plugin: info.xml, database row, and it starts
	@Test
	public void aScannedCodeInstallsItsPlugin() throws Exception {
		MenuActivity menu = AppDriver.openPluginMenu("plg:range102", null, null);
		assertTrue(AppDriver.texts(menu).contains("Deliveries"));
		assertTrue(new File(menu.getFilesDir(), "plugins/102/info.xml").exists());
		assertEquals("3", version(102));
	}

	// P1: the installed list shows the rows of the database, the active plugin in the header, the icon from the server
	@Test
	public void theInstalledListShowsThePluginsWithTheirIcons() throws Exception {
		AppDriver.openPluginMenu("plg:range102", null, null);
		SelectionActivity list = pluginList(relaunch());
		assertEquals("Range", ((android.widget.TextView) list.findViewById(R.id.PluginSelection_activated_plugin_text_pluginname)).getText().toString());
		ImageView icon = cell(list, "Range").findViewById(R.id.plugin_shopgrid_icon);
		AppDriver.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable, 5000);
		Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		Bitmap served = BitmapFactory.decodeStream(new java.io.FileInputStream("stubs/server/data/images/102/icon.png"));
		assertEquals(served.getPixel(served.getWidth() / 2, served.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		assertTrue(PluginController.getInstance().getPluginBitmap(102) != null);
	}

	// P2: Activate in the list checks the version with the server, updates the older copy, and starts the plugin
	@Test
	public void activatingFromTheListUpdatesAnOlderCopyAndStartsIt() throws Exception {
		AppDriver.openPluginMenu("plg:range102", null, null);
		SelectionActivity list = pluginList(relaunch());
		try (SQLiteDatabase db = pluginDb()) {
			db.execSQL("UPDATE installedPlugins SET version = '2' WHERE pluginItemId = 102");
		}
		list.installedAdapter.updateItems(PluginController.getInstance().getInstalledPlugins("test"));
		AppDriver.idle(200);
		cell(list, "Range").findViewById(R.id.plugin_shopgrid_button).performClick();
		AppDriver.next(PluginStarterActivity.class);
		MenuActivity menu = AppDriver.next(MenuActivity.class);
		assertTrue(AppDriver.texts(menu).contains("Deliveries"));
		assertEquals("3", version(102));
	}

	static long activatedTime(int pluginId) {
		try (SQLiteDatabase db = pluginDb(); android.database.Cursor c = db.rawQuery("SELECT activatedTime FROM installedPlugins WHERE pluginItemId = ?",
				new String[] {String.valueOf(pluginId)})) {
			return c.moveToFirst() ? c.getLong(0) : -1;
		}
	}

	static String header(SelectionActivity list) {
		return ((android.widget.TextView) list.findViewById(R.id.PluginSelection_activated_plugin_text_pluginname)).getText().toString();
	}

	// P3: Demo (GenerateStartupIcon) gets a launcher shortcut; the shortcut starts the app, which activates Demo on the camera
	@Test
	public void theShortcutStartsTheAppWithItsPlugin() throws Exception {
		AppDriver.openPluginMenu("plg:demo101", "ann", "secret");
		ShortcutInfo shortcut = shortcuts().getPinnedShortcuts().get(0);
		assertEquals("Demo", shortcut.getShortLabel().toString());
		long before = activatedTime(101);
		AppDriver.show(new Intent(shortcut.getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		CameraActivityNew camera = AppDriver.next(CameraActivityNew.class);
		assertTrue(AppDriver.waitFor(() -> activatedTime(101) > before, 10000));
		AppDriver.idle(300);
		assertEquals("Demo", ((android.widget.TextView) camera.findViewById(R.id.toptitle_text)).getText().toString());
	}

	// P4: Deactivate in the plugin list closes the active plugin
	@Test
	public void deactivateClosesTheActivePlugin() throws Exception {
		AppDriver.openPluginMenu("plg:range102", null, null);
		SelectionActivity list = pluginList(relaunch());
		assertEquals("Range", header(list));
		AppDriver.click(list, R.id.PluginSelection_activated_plugin_deactivate);
		assertTrue(AppDriver.waitFor(() -> header(list).equals("STANDARD UPCODE"), 10000));
		assertFalse(PluginController.getInstance().hasActivePlugin());
	}

	// P5: Delete in the options removes the plugin's files, database row and shortcut
	@Test
	public void deleteRemovesThePluginItsFilesAndShortcut() throws Exception {
		AppDriver.openPluginMenu("plg:demo101", "ann", "secret");
		SelectionActivity list = pluginList(relaunch());
		cell(list, "Demo").findViewById(R.id.plugin_shopgrid_gear_button).performClick();
		AppDriver.clickText(list, list.getString(R.string.delete_text));
		AppDriver.next(ShortcutActivity.class);
		assertTrue(AppDriver.waitFor(() -> activatedTime(101) == -1 && !AppDriver.texts(list).contains("Demo"), 5000));
		assertFalse(new File(list.getFilesDir(), "plugins/101").exists());
		assertFalse(list.getDatabasePath(fi.elratix.upcode.AppUtils.getPluginDatabaseName(101)).exists());
		assertTrue(((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowShortcutManager.class,
				"disabledPinnedShortcuts")).containsKey("plugin101"));
	}

	// P6: Reinstall in the options downloads the plugin again and starts it
	@Test
	public void reinstallDownloadsThePluginAgain() throws Exception {
		AppDriver.openPluginMenu("plg:range102", null, null);
		SelectionActivity list = pluginList(relaunch());
		File info = new File(list.getFilesDir(), "plugins/102/info.xml");
		Files.write(info.toPath(), "<Plugin/>".getBytes());
		cell(list, "Range").findViewById(R.id.plugin_shopgrid_gear_button).performClick();
		AppDriver.clickText(list, list.getString(R.string.reinstall_text));
		AppDriver.next(PluginStarterActivity.class);
		assertTrue(AppDriver.texts(AppDriver.next(MenuActivity.class)).contains("Deliveries"));
		assertTrue(new String(Files.readAllBytes(info.toPath())).contains("<PluginId>102</PluginId>"));
	}

	// P7: the shop lists the server's public plugins, filters them by the search text, shows one's info and installs it
	@Test
	public void theShopListsFiltersAndInstallsPublicPlugins() throws Exception {
		SelectionActivity list = shop(AppDriver.startToCamera());
		GridView shop = list.findViewById(R.id.PluginSelection_View_downloadList);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(list).contains("Demo"), 10000));
		assertFalse(AppDriver.texts(list), AppDriver.texts(list).contains("Range"));
		EditText search = list.findViewById(R.id.PluginSelection_View_downloadList_Search_EditText);
		search.setText("zzz");
		assertTrue(AppDriver.waitFor(() -> shop.getAdapter().getCount() == 0, 5000));
		search.setText("DEM");
		assertTrue(AppDriver.waitFor(() -> shop.getAdapter().getCount() == 1 && AppDriver.texts(list).contains("Demo"), 5000));
		AppDriver.clickText(list, "Demo");
		assertTrue(((android.widget.TextView) list.findViewById(R.id.plugin_info_header_textView)).getText().toString().equals("Demo"));
		AppDriver.clickText(list, list.getString(R.string.install));
		AppDriver.next(ShortcutActivity.class);
		assertTrue(AppDriver.waitFor(() -> list.getTabHost().getCurrentTab() == 0 && cellShown(list, "* Demo"), 10000));
		assertNotEquals(-1, activatedTime(101));
	}

	/** The app menu's Plugins item, then the plugin list's Download tab. */
	static SelectionActivity shop(CameraActivityNew camera) {
		AppDriver.clickText(camera, camera.getString(R.string.menu));
		MenuScreenActivity appMenu = AppDriver.next(MenuScreenActivity.class);
		AppDriver.clickText(appMenu, appMenu.getString(R.string.plugins));
		SelectionActivity list = AppDriver.next(SelectionActivity.class);
		AppDriver.clickText(list, list.getString(R.string.download_tab));
		return list;
	}

	/** The device's network goes down or up: the system's connectivity state and its broadcast. */
	static void network(Activity activity, boolean connected) {
		android.net.ConnectivityManager cm = activity.getSystemService(android.net.ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(connected ? android.net.NetworkInfo.DetailedState.CONNECTED
				: android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, connected));
		activity.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.idle(100);
	}

	static boolean cellShown(SelectionActivity list, String name) {
		try {
			return cell(list, name) != null;
		} catch (AssertionError e) {
			return false;
		}
	}

	/** The camera decodes Demo's installation code; the screens up to the plugin's starter. */
	static PluginStarterActivity startDemo() {
		AppDriver.scan(AppDriver.startToCamera(), "plg:demo101", BarcodeFormat.QR_CODE);
		AppDriver.next(SelectionActivity.class);
		// the shortcut request and the starter come in either order
		Activity screen;
		while (!((screen = AppDriver.show(AppDriver.nextIntent(15000))) instanceof PluginStarterActivity)) {
		}
		return (PluginStarterActivity) screen;
	}

	// P10: the plugin's splash shows its logo and text, then the start goes on to the login
	@Test
	public void thePluginSplashPlaysBeforeTheLogin() throws Exception {
		PluginStarterActivity starter = startDemo();
		PluginSplashScreenViewActivity splash = AppDriver.next(PluginSplashScreenViewActivity.class);
		assertTrue(AppDriver.texts(splash).contains("Welcome to Demo"));
		assertTrue(((ImageView) splash.findViewById(R.id.splashScreen_image)).getDrawable() instanceof BitmapDrawable);
		AppDriver.returnResult(splash, starter);
		assertTrue(AppDriver.texts(AppDriver.next(LoginActivity.class)).contains("Log in to Demo"));
	}

	// P11 logout, P12: Log out in the menu ends the session; the next start's title opens the debug screen on a long press
	@Test
	public void loggingOutEndsTheSessionAndTheStartersTitleOpensTheDebugScreen() throws Exception {
		MenuActivity menu = AppDriver.openPluginMenu("plg:demo101", "ann", "secret");
		AppDriver.clickText(menu, "Log out");
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(200);
		assertTrue(menu.isFinishing());
		assertEquals("", PluginController.getInstance().getActivePlugin().getImageStore().result);
		AppDriver.click(relaunch(), R.id.toptitle);
		PluginStarterActivity starter = AppDriver.next(PluginStarterActivity.class);
		starter.findViewById(R.id.toptitle).performLongClick();
		Activity screen;
		while (!((screen = AppDriver.show(AppDriver.nextIntent(15000))) instanceof DebugActivity)) {
		}
		Activity debug = screen;
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(debug).contains("Forms"), 5000));
		String dump = AppDriver.texts(debug);
		assertTrue(dump, dump.contains("Sessions:") && dump.contains("motd") && dump.contains("Task: 1000"));
	}

	// P13: the device goes offline and back online (the system's connectivity broadcast); the shop follows
	@Test
	public void theShopFollowsTheNetworkState() throws Exception {
		CameraActivityNew camera = AppDriver.startToCamera();
		network(camera, false);
		SelectionActivity list = shop(camera);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(list).contains("we are offline"), 5000));
		network(camera, true);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(list).contains("Demo"), 10000));
		assertFalse(AppDriver.texts(list).contains("we are offline"));
	}
}
