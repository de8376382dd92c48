/*
 * Each test drives the app through AppDriver as a user would: it opens the camera, hands it a
 * decoded code with its format, then checks where the app went next and what changed on the way.
 * The next step is either an activity of a given class or an outgoing intent. State carries
 * between steps through the static AppUtils.decodeMode, the PluginController singleton and the
 * default shared preferences. In the tests that scan twice, the camera is left and brought back
 * between the scans.
 */
package fi.elratix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.view.DialogForFragmentActivity;
import fi.elratix.plugin.view.MenuActivity;
import fi.elratix.plugin.view.SelectionActivity;
import fi.elratix.upcode.AppDriver;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.DecodeMode;
import fi.elratix.upcode.R;
import fi.elratix.upcode.TextViewActivity;
import fi.elratix.upcode.imageViewActivity;
import fi.elratix.upcode.splashScreenViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The camera screen (JOBS.md A3, A10, A11, A13) on a device with a back camera (AppDriver.launch):
// preview frames go through CameraPreview, the RenderScript stand-in, CameraExtras and the
// native-lib stand-in to ScanResultReceiver and AppUtils.
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

	/**
	 * A plain text in a QR code opens TextViewActivity showing it, and the scan buzzes the
	 * vibrator for 500 ms.
	 */
	@Test
	public void aCodeInThePreviewIsDecodedAndShown() {
		CameraActivityNew camera = AppDriver.startToCamera();
		AppDriver.scan(camera, "Meet at gate 4", BarcodeFormat.QR_CODE);
		TextViewActivity text = AppDriver.next(TextViewActivity.class);
		assertTrue(AppDriver.texts(text).contains("Meet at gate 4"));
		assertEquals(500, shadowOf((Vibrator) camera.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	/**
	 * A plg: code opens SelectionActivity with the code and an install flag of true, while an http
	 * link becomes an ACTION_VIEW intent carrying the same URL; each nextIntent waits up to 15000
	 * ms.
	 */
	@Test
	public void aPluginCodeGoesToThePluginListToInstallAndALinkToTheBrowser() {
		CameraActivityNew camera = AppDriver.startToCamera();
		AppDriver.scan(camera, "plg:demo101", BarcodeFormat.QR_CODE);
		Intent install = AppDriver.nextIntent(15000);
		assertEquals(SelectionActivity.class.getName(), install.getComponent().getClassName());
		assertEquals("plg:demo101", install.getStringExtra("code"));
		assertTrue(install.getBooleanExtra("install", false));
		// back on the camera
		AppDriver.leave(camera);
		AppDriver.comeBack(camera);
		AppDriver.scan(camera, "http://www.example.com/item?id=42", BarcodeFormat.DATA_MATRIX);
		Intent link = AppDriver.nextIntent(15000);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.com/item?id=42", link.getDataString());
	}

	@Test
	public void barButtonsAndATapActOnTheCamera() {
		CameraActivityNew camera = AppDriver.startToCamera();
		// The parameters are read once, before the clicks, and every assertion below reads this
		// same object.
		Camera.Parameters parameters = camera.cameraPreview.camera.getParameters();
		AppDriver.click(camera, R.id.camera_mode_flash);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
		AppDriver.click(camera, R.id.camera_mode_zoom);
		// Integer division makes the expected zoom 7 after one zoom press.
		assertEquals(30 / 4, parameters.getZoom());
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (100, 100) is enough to switch focus to auto and request an
		// autofocus run.
		camera.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
		assertTrue(shadowOf(camera.cameraPreview.camera).hasRequestedAutoFocus());
		AppDriver.click(camera, R.id.decode_mode_1d);
		assertEquals(DecodeMode.Decode1D, AppUtils.decodeMode);
		// a 2D code read in 1D mode turns the switch to 2D
		AppDriver.scan(camera, "Shelf 3", BarcodeFormat.QR_CODE);
		AppDriver.next(TextViewActivity.class);
		assertTrue(camera.findViewById(R.id.decode_mode_2d).isSelected());
	}

	@Test
	public void openedFromASettingsLinkTheAppStartsTheCameraIn1dModeWithTheEanServerFromIt() {
		// The EAN server is read before any launch, so the none.txt link can be shown to leave it
		// and 2D mode unchanged.
		String server = PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getString("PREF_EAN_SERVER", null);
		AppDriver.launch(Uri.parse("http://www.scanner.example/settings/none.txt"));
		CameraActivityNew camera = AppDriver.next(CameraActivityNew.class);
		assertEquals(DecodeMode.Decode2D, AppUtils.decodeMode);
		assertEquals(server, PreferenceManager.getDefaultSharedPreferences(camera).getString("PREF_EAN_SERVER", null));
		AppDriver.launch(Uri.parse("http://www.scanner.example/settings/scan1d.txt"));
		CameraActivityNew linked = AppDriver.next(CameraActivityNew.class);
		// The scan1d.txt settings are checked only once waitFor sees both the 1D button selected
		// and a toast, polling up to 5000 ms.
		assertTrue(AppDriver.waitFor(() -> linked.findViewById(R.id.decode_mode_1d).isSelected() && ShadowToast.getTextOfLatestToast() != null, 5000));
		assertEquals(DecodeMode.Decode1D, AppUtils.decodeMode);
		assertEquals("Acme", PreferenceManager.getDefaultSharedPreferences(linked).getString("PREF_EAN_SERVER", null));
		assertEquals(linked.getString(R.string.ean_default_set) + "Acme", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withACodeScanPluginActiveACodeOpensTheCodeParserScreenWhichRoutesIt() {
		CameraActivityNew camera = AppDriver.startToCamera();
		// A parser plugin is installed from its code, and waitFor holds up to 15000 ms until
		// PluginController reports it active before the camera comes back.
		AppDriver.scan(camera, "plg:parser106", BarcodeFormat.QR_CODE);
		AppDriver.next(SelectionActivity.class);
		AppDriver.leave(camera);
		assertTrue(AppDriver.waitFor(() -> PluginController.getInstance().hasActivePlugin(), 15000));
		AppDriver.comeBack(camera);
		AppDriver.scan(camera, "96385074", BarcodeFormat.EAN_8);
		AppDriver.next(imageViewActivity.class);
		Intent product = AppDriver.nextIntent(15000);
		assertEquals(Intent.ACTION_VIEW, product.getAction());
		// With that plugin active, an EAN-8 code passes through imageViewActivity and ends as a
		// product link whose query holds the scanned code; the URL is the failure message.
		assertTrue(product.getDataString(), product.getDataString().contains("/1d/product.asp?provider=") && product.getDataString().contains("&code=96385074&"));
	}

	/**
	 * Sends a full Back press, down then up, and idles 200 ms.
	 */
	private static void back(CameraActivityNew camera) {
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppDriver.idle(200);
	}

	/**
	 * Back works in two stages: the first closes the active plugin, hiding the top title, and
	 * keeps the camera open; only the second finishes the activity.
	 */
	@Test
	public void backOnTheCameraClosesTheActivePluginThenTheApp() {
		AppDriver.openPluginMenu("plg:range102", null, null);
		CameraActivityNew camera = relaunch();
		assertTrue(PluginController.getInstance().hasActivePlugin());
		back(camera);
		assertTrue(AppDriver.waitFor(() -> camera.findViewById(R.id.toptitle).getVisibility() == View.INVISIBLE, 10000));
		assertFalse(PluginController.getInstance().hasActivePlugin());
		assertFalse(camera.isFinishing());
		back(camera);
		assertTrue(camera.isFinishing());
	}

	@Test
	public void backWhileTheOutboxHoldsItemsAsksBeforeClosingThePlugin() {
		MenuActivity menu = AppDriver.openPluginMenu("plg:demo101", "ann", "secret");
		AppDriver.clickText(menu, "Forms");
		AppDriver.clickText(menu, "Fill and send");
		AppDriver.idle(500);
		AppDriver.find(menu.getWindow().getDecorView(), EditText.class).setText("Ann");
		AppDriver.clickText(menu, "OK");
		Activity reply = AppDriver.next(DialogForFragmentActivity.class);
		// the phone goes offline before the answer is queued
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The connectivity broadcast lets the app's receivers see the offline state just set,
		// before the reply's OK is clicked.
		menu.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.clickText(reply, "OK");
		AppDriver.returnResult(reply, menu);
		CameraActivityNew camera = relaunch();
		back(camera);
		// With items still queued, Back asks first, naming the plugin Demo in the question, and
		// the plugin stays active until Yes is chosen; the camera stays open afterwards.
		assertEquals("Offline\n\n" + camera.getString(R.string.ItemsInOutboxQuery, "Demo"),
				((TextView) AppDriver.dialog().findViewById(android.R.id.message)).getText().toString());
		assertTrue(PluginController.getInstance().hasActivePlugin());
		AppDriver.clickDialogText(camera.getString(R.string.yes));
		assertTrue(AppDriver.waitFor(() -> !PluginController.getInstance().hasActivePlugin(), 10000));
		assertFalse(camera.isFinishing());
	}

	// a later launch of the app, with the plugin started before still active: it opens the camera
	private static CameraActivityNew relaunch() {
		AppDriver.launch();
		Intent intent;
		// Discards each launched intent until one names CameraActivityNew, waiting up to 15000 ms
		// for each, then hands that intent to AppDriver.show and returns its activity.
		while (!CameraActivityNew.class.getName().equals((intent = AppDriver.nextIntent(15000)).getComponent().getClassName())) {
		}
		return AppDriver.show(intent);
	}

	@Test
	public void withAPluginActiveACodeShowsThePluginSplashFirst() {
		// With the Demo plugin active on relaunch, a scan shows the plugin's splash screen before
		// TextViewActivity, and the splash finishes once the text screen is up.
		AppDriver.openPluginMenu("plg:demo101", "ann", "secret");
		CameraActivityNew camera = relaunch();
		AppDriver.scan(camera, "Aisle 5", BarcodeFormat.QR_CODE);
		splashScreenViewActivity splash = AppDriver.next(splashScreenViewActivity.class);
		assertTrue(AppDriver.texts(splash).contains("Welcome to Demo"));
		assertTrue(AppDriver.texts(AppDriver.next(TextViewActivity.class)).contains("Aisle 5"));
		assertTrue(splash.isFinishing());
	}
}
