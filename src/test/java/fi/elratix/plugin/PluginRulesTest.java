package fi.elratix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import fi.elratix.plugin.view.LoginActivity;
import fi.elratix.plugin.view.MenuActivity;
import fi.elratix.plugin.view.PluginSplashScreenViewActivity;
import fi.elratix.plugin.view.PluginStarterActivity;
import fi.elratix.plugin.view.SelectionActivity;
import fi.elratix.upcode.AppDriver;
import fi.elratix.upcode.R;
import fi.elratix.upcode.TextViewActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The login, validity and code-range rules the plugin jobs rest on (JOBS.md P2, P8, P11).
@RunWith(RobolectricTestRunner.class)
public class PluginRulesTest {

	PluginStarterActivity starter;

	/** The camera decodes the plugin's code; the screens up to its login screen. */
	LoginActivity loginScreen(String code) {
		AppDriver.scan(AppDriver.startToCamera(), code, BarcodeFormat.QR_CODE);
		while (true) {
			Activity screen = AppDriver.show(AppDriver.nextIntent(15000));
			if (screen instanceof PluginStarterActivity) {
				starter = (PluginStarterActivity) screen;
			} else if (screen instanceof PluginSplashScreenViewActivity) {
				AppDriver.returnResult(screen, starter);
			} else if (screen instanceof LoginActivity) {
				return (LoginActivity) screen;
			}
		}
	}

	static void logIn(LoginActivity login, String user, String password) {
		((TextView) login.findViewById(R.id.PluginLoginUsernameTxt)).setText(user);
		((TextView) login.findViewById(R.id.PluginLoginPasswordTxt)).setText(password);
		AppDriver.click(login, R.id.PluginLoginBtn);
	}

	static boolean toast(String text) {
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	// Demo's online login: the server's refusal text, an unknown user, and no online login while offline
	@Test
	public void theOnlineLoginRefusesWrongPasswordsUnknownUsersAndOfflineDevices() throws Exception {
		LoginActivity login = loginScreen("plg:demo101");
		logIn(login, "ann", "wrong");
		assertTrue(toast("Wrong password for ann"));
		logIn(login, "zed", "secret");
		assertTrue(toast("Invalid username or password"));
		PluginJobsTest.network(login, false);
		logIn(login, "ann", "secret");
		assertTrue(toast("Can't login in offline mode!"));
		assertFalse(login.isFinishing());
		assertEquals("", PluginController.getInstance().getActivePlugin().getImageStore().result);
	}

	// Expired (Validity in 2000, offline login): the user list logs in, then the expired offline login is refused;
	// activating it from the plugin list deletes it
	@Test
	public void anExpiredPluginRefusesItsOfflineLoginAndIsDeletedOnActivation() throws Exception {
		LoginActivity login = loginScreen("plg:expired103");
		assertTrue(new File(login.getFilesDir(), "plugins/103/offlineusers.xml").exists());
		logIn(login, "ann", "wrong");
		assertTrue(toast("Invalid username or password"));
		logIn(login, "ann", "secret");
		AppDriver.returnResult(login, starter);
		AppDriver.next(LoginActivity.class);
		assertTrue(toast("Offline login expired, online login needed!"));

		SelectionActivity list = PluginJobsTest.pluginList(PluginJobsTest.relaunch());
		PluginJobsTest.cell(list, "Expired").findViewById(R.id.plugin_shopgrid_button).performClick();
		assertTrue(AppDriver.waitFor(() -> PluginJobsTest.activatedTime(103) == -1, 10000));
		assertFalse(new File(list.getFilesDir(), "plugins/103").exists());
		assertFalse(PluginController.getInstance().hasActivePlugin());
	}

	// Range's code range 2000000-2999999: a code outside it is only text; one inside it brings Range from the server and starts it
	@Test
	public void aCodeInAnInstalledPluginsRangeStartsThatPlugin() throws Exception {
		AppDriver.openPluginMenu("plg:range102", null, null);
		AppDriver.scan(PluginJobsTest.relaunch(), "3500000", BarcodeFormat.QR_CODE);
		AppDriver.next(fi.elratix.upcode.splashScreenViewActivity.class);
		assertTrue(AppDriver.texts(AppDriver.next(TextViewActivity.class)).contains("3500000"));
		AppDriver.scan(PluginJobsTest.relaunch(), "2500000", BarcodeFormat.QR_CODE);
		AppDriver.next(SelectionActivity.class);
		AppDriver.next(PluginStarterActivity.class);
		assertTrue(AppDriver.texts(AppDriver.next(MenuActivity.class)).contains("Deliveries"));
	}
}
