/*
 * Drives the app's screens as a user would, through AppDriver: it launches the splash, follows
 * each Intent the app starts, clicks views and dialog texts, and checks the next activity, the
 * texts shown, stored preferences and outgoing intents. Most tests reach the camera with
 * startToCamera and open its menu with menu; fromMenu chains both and then clicks a menu row.
 * Waits are bounded by timeouts in milliseconds. The splash timing test instead steps the main
 * looper's clock directly. The personal-info tests read the statics AppUtils.sendUserInfo and
 * AppUtils.forename after the app sets them.
 */
package fi.elratix.upcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import fi.elratix.camera.CameraActivityNew;
import fi.elratix.camera.CameraPreview;
import fi.elratix.plugin.view.SelectionActivity;
import java.time.Duration;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

// The app shell's jobs (JOBS.md A1, A2, A4-A9, A12), from the launcher.
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	// The camera's Menu button
	private static MenuScreenActivity menu(CameraActivityNew camera) {
		// Tapping the bar's background layout opens the menu; next then returns the
		// MenuScreenActivity that results.
		AppDriver.click(camera, R.id.bar_menu_background_layout);
		return AppDriver.next(MenuScreenActivity.class);
	}

	// From the launcher to the camera, its menu and the row with the title
	private static Intent fromMenu(int title) {
		MenuScreenActivity menu = menu(AppDriver.startToCamera());
		AppDriver.clickText(menu, menu.getString(title));
		// The caller gets the intent the tapped row starts, after waiting at most 15000 ms for it.
		return AppDriver.nextIntent(15000);
	}

	@Test
	public void startShowsTheSplashThenTheGuideOnceAndTheCameraLater() {
		mainActivity splash = AppDriver.launch();
		// The texts are read only once loaded is true, so the version lines are already on screen.
		assertTrue(AppDriver.waitFor(() -> splash.loaded, 15000));
		String texts = AppDriver.texts(splash);
		assertTrue(texts, texts.contains("UpCode 2.1.7\nPlugin engine version 1.0\n"));
		assertFalse(texts, texts.contains("Plugins disabled"));
		Intent guide = AppDriver.nextIntent(15000);
		assertEquals(guideActivity.class.getName(), guide.getComponent().getClassName());
		// The FIRSTSTART extra "YES" marks the first launch. The second launch below must reach
		// the camera instead, so the guide appears only on the first of the two launches.
		assertEquals("YES", guide.getStringExtra("FIRSTSTART"));
		AppDriver.launch();
		AppDriver.next(CameraActivityNew.class);
	}

	@Test
	public void splashHandsOverAfterItsDelayOf1point5Seconds() throws Exception {
		// The start time is taken before launch, so the 1400 ms and 1700 ms marks below are
		// measured from it.
		long start = SystemClock.uptimeMillis();
		mainActivity splash = AppDriver.launch();
		// Real sleeps let background loading run, while idle runs work posted to the main thread;
		// the loop ends once the splash reports loaded.
		while (!splash.loaded) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Idling up to start + 1400 ms leaves the splash 100 ms short of its 1.5 s delay, so no
		// activity may have started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1400 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		// 300 more ms brings the clock to 1700 ms, past 1500, so the guide must now have been
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(guideActivity.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A three-event drag along y = 300: down at fromX, a move halfway at +50 ms, and up at toX at
	 * +100 ms. For example, swipe(guide, 400, 50) drags 350 px to the left.
	 */
	private static void swipe(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void guideSwipesPagesWithTheirDotAndLeadsToWhatsNewAndTheCamera() {
		AppDriver.launch();
		guideActivity guide = AppDriver.next(guideActivity.class);
		// A right-to-left drag must flip to the next page, view2, and switch the first dot button
		// to guidedot2_light.
		swipe(guide, 400, 50);
		assertEquals(R.id.view2, guide.flipper.getCurrentView().getId());
		ImageButton dot = (ImageButton) guide.findViewById(R.id.ImageButton01);
		assertEquals(R.drawable.guidedot2_light, shadowOf(dot.getDrawable()).getCreatedFromResId());
		// The opposite drag must return to view1.
		swipe(guide, 50, 400);
		assertEquals(R.id.view1, guide.flipper.getCurrentView().getId());
		AppDriver.clickText(guide, guide.getString(R.string.see_whats_new));
		whatsnewActivity news = AppDriver.next(whatsnewActivity.class);
		AppDriver.clickText(news, news.getString(R.string.start));
		AppDriver.next(CameraActivityNew.class);
	}

	@Test
	public void appMenuRowsOpenTheirScreens() {
		MenuScreenActivity menu = menu(AppDriver.startToCamera());
		// Each row pairs a menu string with the activity its tap must start. Tip a friend has
		// null, because its tap must give a chooser rather than a component.
		Object[][] rows = { { R.string.about, aboutActivity.class }, { R.string.guide, guideActivity.class },
				{ R.string.history, historyActivity.class }, { R.string.settings, settingsActivity.class },
				{ R.string.fillinuserinfo, userInfoActivity.class }, { R.string.plugins, SelectionActivity.class },
				{ R.string.details, TextViewActivity.class }, { R.string.tipafriend, null } };
		for (Object[] row : rows) {
			// The menu activity stays in place between rows; each row's intent is consumed by
			// nextIntent before the next row is tapped.
			AppDriver.clickText(menu, menu.getString((Integer) row[0]));
			Intent next = AppDriver.nextIntent(5000);
			if (row[1] == null) {
				assertEquals(Intent.ACTION_CHOOSER, next.getAction());
			} else {
				assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			}
		}
	}

	@Test
	public void aboutShowsTheVersionsOpensTheWebSiteAndOnADoubleTapTheScannerInfo() {
		aboutActivity about = AppDriver.show(fromMenu(R.string.about));
		assertTrue(AppDriver.texts(about).contains("UpCode code reader v. 2.1.7\nPlugin engine version 1.0\n\nsupport@scanner.example"));
		AppDriver.click(about, R.id.about_screen_world);
		Intent web = AppDriver.nextIntent(5000);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.scanner.example", web.getDataString());
		// Two down events on aboutImage count as the double tap that opens the scanner info
		// dialog.
		for (int i = 0; i < 2; i++) {
			about.aboutImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		}
		String info = AppDriver.dialogTexts();
		LocalDate today = LocalDate.now();
		// The date is built from today's day, month and year, joined by dots without zero padding
		// and followed by a space.
		assertTrue(info, info.contains("ST:" + today.getDayOfMonth() + "." + today.getMonthValue() + "." + today.getYear() + " "));
		// Product is Build.PRODUCT and Build.MODEL joined by a slash, with Manufacturer on the
		// next line.
		assertTrue(info, info.contains("Scanner Info") && info.contains("Product:" + Build.PRODUCT + "/" + Build.MODEL + "\nManufacturer:" + Build.MANUFACTURER));
	}

	@Test
	public void historyListsEarlierScansWithTheirTypeIconAndATapRunsTheCodeAgain() {
		CameraActivityNew camera = AppDriver.startToCamera();
		// Scanning the QR code opens TextViewActivity and records the scan, which the history
		// screen then lists.
		AppDriver.scan(camera, "Table 7", BarcodeFormat.QR_CODE);
		AppDriver.next(TextViewActivity.class);
		MenuScreenActivity menu = menu(camera);
		AppDriver.clickText(menu, menu.getString(R.string.history));
		historyActivity history = AppDriver.next(historyActivity.class);
		// getChildAt(0) is the first row shown, here the scan just made.
		View row = ((ListView) history.findViewById(R.id.history)).getChildAt(0);
		assertEquals("Table 7", ((TextView) row.findViewById(R.id.history_name)).getText().toString());
		// The row's icon must come from the qr drawable, matching the scanned format.
		assertEquals(R.drawable.qr, shadowOf(((ImageView) row.findViewById(R.id.history_icon)).getDrawable()).getCreatedFromResId());
		// Tapping the row must run the stored code again and show its text in TextViewActivity.
		AppDriver.clickText(history, "Table 7");
		assertTrue(AppDriver.texts(AppDriver.next(TextViewActivity.class)).contains("Table 7"));
	}

	@Test
	public void settingsFetchTheEanServersAndTheChosenOneLooksUpScannedProducts() {
		CameraActivityNew camera = AppDriver.startToCamera();
		MenuScreenActivity menu = menu(camera);
		AppDriver.clickText(menu, menu.getString(R.string.settings));
		settingsActivity settings = AppDriver.next(settingsActivity.class);
		// Waiting up to 15000 ms for serverPref to become enabled waits for the server list to
		// arrive.
		assertTrue(AppDriver.waitFor(() -> settings.serverPref.isEnabled(), 15000));
		AppDriver.clickText(settings, settings.getString(R.string.eanprovider));
		// The dialog must list the fetched server names in this order, one per line.
		assertTrue(AppDriver.dialogTexts(), AppDriver.dialogTexts().contains("Acme\nupcode\nShopper"));
		AppDriver.clickDialogText("Acme");
		// This tap must turn PREF_EAN_AF off, as checked below.
		AppDriver.clickText(settings, settings.getString(R.string.autofocus));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		assertEquals("Acme", prefs.getString("PREF_EAN_SERVER", null));
		assertFalse(prefs.getBoolean("PREF_EAN_AF", true));
		// back on the camera, which now focuses for close-ups only
		AppDriver.leave(camera);
		// The camera is paused and resumed, so the changed settings apply when it comes back.
		AppDriver.comeBack(camera);
		// The preview keeps its Camera in a private field, read here by reflection to inspect its
		// parameters.
		Camera device = ReflectionHelpers.getField(AppDriver.find(camera.getWindow().getDecorView(), CameraPreview.class), "camera");
		// With PREF_EAN_AF off, the preview's focus mode must be macro.
		assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, device.getParameters().getFocusMode());
		AppDriver.scan(camera, "4006381333931", BarcodeFormat.EAN_13);
		Intent product = AppDriver.nextIntent(15000);
		assertEquals(Intent.ACTION_VIEW, product.getAction());
		// The URL carries the chosen provider, the full code and its parts: 400 | 6381 | 33393 | 1
		// gives country 400, manufacturer 6381 and product 33393, with check digit 1 left out.
		assertEquals("http://www.acme.example/1d/product.asp?provider=Acme&code=4006381333931&country=400&product=33393&manufacturer=6381",
				product.getDataString());
	}

	@Test
	public void personalInfoIsStoredEncodedAndLoadedBack() {
		MenuScreenActivity menu = menu(AppDriver.startToCamera());
		AppDriver.clickText(menu, menu.getString(R.string.fillinuserinfo));
		userInfoActivity form = AppDriver.next(userInfoActivity.class);
		((EditText) form.findViewById(R.id.editforename)).setText("Anna");
		((EditText) form.findViewById(R.id.editcity)).setText("Oulu");
		// Leaving the form must store its fields.
		AppDriver.leave(form);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(form);
		// The forename is stored as StringCodec.encode of its bytes, and the stored city must not
		// contain the plain text either.
		assertEquals(StringCodec.encode("Anna".getBytes()), prefs.getString("PREF_FORENAME", null));
		assertFalse(prefs.getString("PREF_CITY", "").contains("Oulu"));
		// Opening the form again must decode the stored values back into its fields.
		AppDriver.clickText(menu, menu.getString(R.string.fillinuserinfo));
		userInfoActivity again = AppDriver.next(userInfoActivity.class);
		assertEquals("Anna", ((EditText) again.findViewById(R.id.editforename)).getText().toString());
		assertEquals("Oulu", ((EditText) again.findViewById(R.id.editcity)).getText().toString());
	}

	@Test
	public void askedToFillInPersonalInfoTheSendAnswerReachesTheController() {
		CameraActivityNew camera = AppDriver.startToCamera();
		// the controller's question, with the prompt to send afterwards
		camera.showFillUiDialog(true);
		// idle lets the posted dialog appear before its Yes button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		AppDriver.clickDialogText(camera.getString(R.string.yes));
		userInfoActivity form = AppDriver.next(userInfoActivity.class);
		((EditText) form.findViewById(R.id.editforename)).setText("Bob");
		// Send must set AppUtils.sendUserInfo and AppUtils.forename and finish the form.
		AppDriver.clickText(form, form.getString(R.string.send));
		assertTrue(AppUtils.sendUserInfo);
		assertEquals("Bob", AppUtils.forename);
		assertTrue(form.isFinishing());
	}

	@Test
	public void textViewCallsCopiesTextsAndBrowsesTheCode() {
		CameraActivityNew camera = AppDriver.startToCamera();
		// The scanned text is a phone number, which TextViewActivity offers to call, send as an
		// SMS or browse.
		AppDriver.scan(camera, "+358401234567", BarcodeFormat.QR_CODE);
		TextViewActivity text = AppDriver.next(TextViewActivity.class);
		AppDriver.clickText(text, text.getString(R.string.call));
		Intent call = AppDriver.nextIntent(5000);
		// Call must open the dialer with a tel: URI of the number, not place the call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+358401234567", call.getDataString());
		AppDriver.clickText(text, text.getString(R.string.send_as_sms));
		Intent sms = AppDriver.nextIntent(5000);
		// The SMS intent has an empty sms: address and carries the text in sms_body.
		assertEquals("sms:", sms.getDataString());
		assertEquals("+358401234567", sms.getStringExtra("sms_body"));
		AppDriver.clickText(text, text.getString(R.string.open_in_browser));
		Intent www = AppDriver.nextIntent(5000);
		assertEquals(Intent.ACTION_VIEW, www.getAction());
		// Browse must pass the scanned text unchanged as the data URI.
		assertEquals("+358401234567", www.getDataString());
		// Copy, from the Menu key's options
		text.openOptionsMenu();
		// performPanelIdentifierAction runs the options item with this id as a tap would, and
		// returns true if it was handled.
		assertTrue(text.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menuitem_copy, 0));
		ClipboardManager clipboard = (ClipboardManager) text.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("+358401234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void tipAFriendSharesFromAboutAndHistory() {
		aboutActivity about = AppDriver.show(fromMenu(R.string.about));
		// historyActivity is started directly from about, so both screens are up for the loop.
		historyActivity history = AppDriver.show(new Intent(about, historyActivity.class));
		for (Activity screen : new Activity[] { about, history }) {
			screen.openOptionsMenu();
			assertTrue(screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menuitem_tipfriend, 0));
			Intent chooser = AppDriver.nextIntent(5000);
			// The chooser carries the share intent in EXTRA_INTENT.
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			// Both screens must share the same tipfriend string as the text.
			assertEquals(about.getString(R.string.tipfriend), share.getStringExtra(Intent.EXTRA_TEXT));
		}
	}
}
