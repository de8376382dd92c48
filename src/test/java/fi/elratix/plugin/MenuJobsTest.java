package fi.elratix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.webkit.WebView;
import fi.elratix.plugin.view.MenuActivity;
import fi.elratix.upcode.AppDriver;
import fi.elratix.upcode.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The plugin menu and task jobs (JOBS.md M), from the launcher with the Tasks plugin (stubs/server/data/plugins/tasks105.xml).
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	static MenuActivity open() {
		// the phone's shared storage is mounted
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		MenuActivity menu = AppDriver.openPluginMenu("plg:tasks105", null, null);
		AppDriver.onTop(menu);
		return menu;
	}

	static String textsOf(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).length() > 0) {
			sb.append(((android.widget.TextView) view).getText()).append('\n');
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				sb.append(textsOf(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The user scrolls the menu's list to the item and taps it. */
	static void tap(MenuActivity menu, String item) {
		ListView list = menu.findViewById(R.id.Plugin_Main_View_listview);
		for (int i = 0; list.isShown() && i < list.getCount(); i++) {
			if (item.equals(((MenuItem2) list.getItemAtPosition(i)).getName())) {
				list.setSelection(i);
				AppDriver.idle(100);
			}
		}
		AppDriver.clickText(menu, item);
	}

	static void back(MenuActivity menu) {
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.idle(300);
	}

	// M1: the menu opens themed (top title, both ribbons) with the root level as a list; the Grid item opens a grid level, Web a web level
	@Test
	public void opensThePluginMenuWithItsLevels() throws Exception {
		MenuActivity menu = open();
		assertEquals("Tasks\n", textsOf(menu.findViewById(R.id.toptitle_text)));
		assertEquals("Top\n", textsOf(menu.findViewById(R.id.Plugin_Main_View_layout_topribbon)));
		assertEquals("Bottom\n", textsOf(menu.findViewById(R.id.Plugin_Main_View_layout_bottomribbon)));
		ListView list = menu.findViewById(R.id.Plugin_Main_View_listview);
		assertTrue(list.isShown());
		assertTrue(textsOf(list).startsWith("Grid\nWeb\n"));
		tap(menu, "Grid");
		AppDriver.idle(300);
		GridView grid = menu.findViewById(R.id.Plugin_Main_View_gridView);
		assertTrue(grid.isShown() && !list.isShown());
		assertEquals("Alpha\nBeta\n", textsOf(grid));
		back(menu);
		tap(menu, "Web");
		AppDriver.idle(300);
		WebView web = menu.findViewById(R.id.Plugin_Main_View_webview);
		assertTrue(web.isShown() && !list.isShown());
		assertEquals("<html><body>Hello web</body></html>", shadowOf(web).getLastLoadData().data);
	}

	// M2: Back leaves a level for its parent; at the root it runs the menu's close action, here an event that closes the menu
	@Test
	public void backGoesUpALevelAndAtTheRootRunsTheCloseAction() throws Exception {
		MenuActivity menu = open();
		tap(menu, "Grid");
		AppDriver.idle(300);
		back(menu);
		assertTrue(menu.findViewById(R.id.Plugin_Main_View_listview).isShown());
		assertFalse(menu.isFinishing());
		back(menu);
		assertTrue(menu.isFinishing());
		assertEquals("closed by its close action", PluginHelper.urlDecode(PluginController.getInstance().getActivePlugin().getSessionValue("bye")));
	}

	static PluginItem plugin() {
		try {
			return PluginController.getInstance().getActivePlugin();
		} catch (PluginException e) {
			throw new AssertionError(e);
		}
	}

	static String session(String name) {
		return PluginHelper.urlDecode(plugin().getSessionValue(name));
	}

	/** The device's network goes down or up: the system tells the app with its connectivity broadcast. */
	static void network(boolean up) {
		android.net.ConnectivityManager cm = AppDriver.app().getSystemService(android.net.ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(up ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED)
				: org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
		AppDriver.app().sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.idle(200);
	}

	// M3: an item's event runs its tasks in order; a task asks first when it has a confirmation; Back on a required
	// task with a cancel text asks, and Yes cancels the rest of the event; an online-only item is refused offline
	@Test
	public void runsAnItemsEventInOrderWithConfirmationAndCancel() throws Exception {
		MenuActivity menu = open();
		tap(menu, "Steps");
		AppDriver.idle(300);
		assertEquals("one", session("step1"));
		assertTrue(AppDriver.dialogTexts().contains("Run step two?"));
		AppDriver.clickDialogText(menu.getString(R.string.yes));
		AppDriver.idle(300);
		assertEquals("two", session("step2"));
		assertTrue(menu.findViewById(R.id.plugin_task_frame_layout).isShown());
		assertTrue(AppDriver.texts(menu).contains("Step three"));
		back(menu);
		assertTrue(AppDriver.dialogTexts().contains("Stop the steps?"));
		AppDriver.clickDialogText(menu.getString(R.string.yes));
		AppDriver.idle(300);
		assertTrue(menu.findViewById(R.id.Plugin_Main_View_listview).isShown());
		assertEquals("", session("step4"));
		network(false);
		tap(menu, "Online only");
		AppDriver.idle(300);
		assertEquals("Can't run online menuitem", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("", session("online"));
		network(true);
		tap(menu, "Online only");
		AppDriver.idle(300);
		assertEquals("ran", session("online"));
	}

	/** The views of the type under the view, in order. */
	static <V extends View> java.util.List<V> all(View view, Class<V> type) {
		java.util.List<V> found = new java.util.ArrayList<>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((android.view.ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	static View frame(MenuActivity menu) {
		return menu.findViewById(R.id.plugin_task_frame_layout);
	}

	// M4: the UI tasks show in the menu's task frame (a form with every row type, text input, code, image, web page,
	// audio recording, file picker, file upload) or in the dialog activity (a message); what the user gives goes to the session
	@Test
	public void runsTheUiTasks() throws Exception {
		MenuActivity menu = open();
		tap(menu, "Screens");
		AppDriver.idle(300);
		// the form: every row type, the user fills its fields
		String form = textsOf(frame(menu));
		assertTrue(form, form.startsWith("Order form\nName\nPIN\nNotes\ngreen\nUrgent\nsmall\nlarge\nPhoto\nSite\n3\nDone\n"));
		java.util.List<android.widget.EditText> edits = all(frame(menu), android.widget.EditText.class);
		edits.get(0).setText("Ann");
		edits.get(1).setText("1234");
		AppDriver.find(frame(menu), android.widget.Spinner.class).setSelection(2);
		AppDriver.clickText(menu, "Urgent");
		AppDriver.clickText(menu, "large");
		AppDriver.find(frame(menu), android.widget.SeekBar.class).setProgress(3);
		AppDriver.idle(200);
		AppDriver.clickText(menu, "OK");
		AppDriver.idle(300);
		assertEquals("Ann|1234|blue|true|large|4", session("name") + "|" + session("pin") + "|" + session("color") + "|" + session("urgent")
				+ "|" + session("size") + "|" + session("qty"));
		// text input
		assertTrue(AppDriver.texts(menu).contains("Comment for Ann"));
		AppDriver.find(frame(menu), android.widget.EditText.class).setText("Nice");
		AppDriver.clickText(menu, "OK");
		assertEquals("Nice", session("comment"));
		// a message in the dialog activity
		android.app.Activity dialog = AppDriver.next(fi.elratix.plugin.view.DialogForFragmentActivity.class);
		assertTrue(AppDriver.texts(dialog).contains("Thanks Ann"));
		AppDriver.clickText(dialog, "OK");
		AppDriver.returnResult(dialog, menu);
		AppDriver.idle(300);
		// the code drawn for the name: a Data Matrix that reads back as the name
		android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) menu.findViewById(R.id.PluginimagefragmentView)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		com.google.zxing.BinaryBitmap binary = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
		assertEquals("Ann", new com.google.zxing.MultiFormatReader().decode(binary, java.util.Map.of(com.google.zxing.DecodeHintType.TRY_HARDER, true)).getText());
		assertTrue(AppDriver.texts(menu).contains("Your code"));
		AppDriver.clickText(menu, "OK");
		AppDriver.idle(300);
		assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// an image from the web, scaled to the task's width
		android.widget.ImageView image = menu.findViewById(R.id.PluginimagefragmentView);
		assertTrue(AppDriver.waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 5000));
		assertEquals(100, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		AppDriver.clickText(menu, "OK");
		AppDriver.idle(300);
		// a web page; Back leaves it
		WebView page = AppDriver.find(frame(menu), WebView.class);
		assertEquals("http://127.0.0.1:" + standin.StandIn.start() + "/settings/page.html", shadowOf(page).getLastLoadedUrl());
		back(menu);
		// an audio recording into the plugins folder
		AppDriver.clickText(menu, "Start recording");
		// the device's recorder writes what the microphone hears to the file the app gave it
		android.media.MediaRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(
				menu.getSupportFragmentManager().findFragmentById(R.id.plugin_task_frame_layout), "recorder");
		java.nio.file.Files.write(java.nio.file.Paths.get(shadowOf(recorder).getOutputPath()), new byte[] {'#', '!', 'A', 'M', 'R', '\n'});
		AppDriver.clickText(menu, "Stop recording");
		AppDriver.idle(300);
		java.io.File note = new java.io.File(session("audio"));
		assertTrue(session("audio"), note.getPath().endsWith("/note.3gp") && note.exists());
		// the file picker opens in the plugins folder, where the recording is
		AppDriver.clickText(menu, "note.3gp");
		assertTrue(AppDriver.dialogTexts().contains("You selected file note.3gp"));
		AppDriver.clickDialogText(menu.getString(R.string.yes));
		AppDriver.idle(300);
		assertEquals(note.getPath(), session("attached"));
		// the picked file goes up to the web service
		java.io.File received = new java.io.File(standin.StandIn.received(), "tasks/note.3gp");
		assertTrue(AppDriver.waitFor(() -> session("sent").length() > 0, 10000));
		assertEquals("messageToUser:Stored file note.3gp", session("sent"));
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(note.toPath()), java.nio.file.Files.readAllBytes(received.toPath())));
	}

	// M5: the intent tasks hand over to other screens and take back what they return: the app's camera scans a code,
	// the device's camera takes a photo (scaled to the task's width) and a video, the SMS app gets the tip, the wait
	// screen runs out, and the device id goes to the session
	@Test
	public void runsTheIntentTasks() throws Exception {
		MenuActivity menu = open();
		// the phone's id, which the user has let the app read
		shadowOf(menu.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("356938035643809");
		shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		tap(menu, "Devices");
		fi.elratix.camera.CameraActivityNew camera = AppDriver.next(fi.elratix.camera.CameraActivityNew.class);
		AppDriver.scan(camera, "PARCEL-42", com.google.zxing.BarcodeFormat.DATA_MATRIX);
		AppDriver.returnResult(camera, menu);
		AppDriver.idle(300);
		assertEquals("PARCEL-42", session("scanned"));
		// the device's camera writes its photo where the app asked
		android.content.Intent capture = AppDriver.nextIntent(5000);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		android.net.Uri target = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		try (java.io.OutputStream out = menu.getContentResolver().openOutputStream(target)) {
			android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(menu).receiveResult(capture, android.app.Activity.RESULT_OK, null);
		AppDriver.idle(300);
		android.graphics.Bitmap photo = android.graphics.BitmapFactory.decodeFile(session("photo"));
		assertEquals(session("photo"), 25, photo.getHeight());
		android.content.Intent video = AppDriver.nextIntent(5000);
		assertEquals(String.valueOf(video), android.provider.MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
		shadowOf(menu).receiveResult(video, android.app.Activity.RESULT_OK, null);
		AppDriver.idle(300);
		assertTrue(session("video"), session("video").length() > 0);
		android.content.Intent sms = AppDriver.nextIntent(5000);
		assertEquals("sms:", sms.getDataString());
		assertEquals("Try the Tasks plugin", sms.getStringExtra("sms_body"));
		shadowOf(menu).receiveResult(sms, android.app.Activity.RESULT_CANCELED, null);
		fi.elratix.plugin.view.WaitTaskActivity wait = AppDriver.next(fi.elratix.plugin.view.WaitTaskActivity.class);
		assertTrue(AppDriver.texts(wait).contains("Please wait"));
		AppDriver.returnResult(wait, menu);
		AppDriver.idle(300);
		assertEquals("356938035643809", session("imei"));
	}

	// M6: the web-service tasks run in the background: a call's reply, the online values (session and resource)
	// and an updated value reach the plugin's variables; a failing required call shows its error and stops the event;
	// online menus and content add their items under the clicked item
	@Test
	public void runsTheWebServiceTasks() throws Exception {
		MenuActivity menu = open();
		tap(menu, "Services");
		assertTrue(AppDriver.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals("Hello Ann", session("greeting"));
		assertEquals("Three tasks today", session("motd"));
		assertEquals("Espoo", plugin().replaceGetResources("GET.RESOURCE(depot)"));
		assertEquals("Ann", session("visitor"));
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("no service at /nothing/here.asmx"));
		assertEquals("", session("after"));
		tap(menu, "Projects");
		assertTrue(AppDriver.waitFor(() -> textsOf(menu.findViewById(R.id.Plugin_Main_View_listview)).equals("Project A\nProject B\n"), 10000));
		back(menu);
		tap(menu, "Offline folder");
		assertTrue(AppDriver.waitFor(() -> textsOf(menu.findViewById(R.id.Plugin_Main_View_listview)).equals("Saved report\n"), 10000));
		back(menu);
		tap(menu, "Content");
		assertTrue(AppDriver.waitFor(() -> textsOf(menu.findViewById(R.id.Plugin_Main_View_listview)).equals("Route 7\n"), 10000));
		assertEquals("Bob", session("driver"));
		assertEquals("T-12", plugin().replaceGetResources("GET.RESOURCE(truck)"));
	}

	// M7: the logic tasks compute into the session (time, substring, math, range, IF with its jump, set session,
	// selected item), the status is kept, audio plays, the web view gets its page; the navigation tasks launch an item,
	// run another item's event, switch menus and back to the main menu; running a code of the plugin's range opens its scan menu
	@Test
	public void runsTheLogicAndNavigationTasks() throws Exception {
		MenuActivity menu = open();
		String chime = "http://127.0.0.1:" + standin.StandIn.start() + "/img/chime.mp3";
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(chime),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
		android.media.MediaPlayer[] player = new android.media.MediaPlayer[1];
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		tap(menu, "Logic");
		AppDriver.idle(1000);
		assertEquals(String.valueOf(java.time.Year.now().getValue()), session("year"));
		assertEquals("CD|3.50|in|checked|match|60", session("sub") + "|" + session("quotient") + "|" + session("range") + "|" + session("if")
				+ "|" + session("branch") + "|" + session("selected"));
		assertTrue(menu.findViewById(R.id.Plugin_Main_View_layout).getKeepScreenOn());
		assertEquals("Checked", menu.styleName);
		assertEquals(android.media.MediaPlayer.class, player[0].getClass());
		assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(chime), shadowOf(player[0]).getDataSource());
		assertEquals("<html><body>match</body></html>", shadowOf((WebView) menu.findViewById(R.id.Plugin_Main_View_webview)).getLastLoadData().data);
		tap(menu, "Jump to the grid");
		AppDriver.idle(500);
		assertEquals("Alpha\nBeta\n", textsOf(menu.findViewById(R.id.Plugin_Main_View_gridView)));
		back(menu);
		tap(menu, "Run the web item");
		AppDriver.idle(500);
		assertTrue(menu.findViewById(R.id.Plugin_Main_View_webview).isShown());
		back(menu);
		tap(menu, "Second menu");
		AppDriver.idle(500);
		assertEquals("Back to the main grid\n", textsOf(menu.findViewById(R.id.Plugin_Main_View_listview)));
		tap(menu, "Back to the main grid");
		AppDriver.idle(500);
		assertEquals("Alpha\nBeta\n", textsOf(menu.findViewById(R.id.Plugin_Main_View_gridView)));
		back(menu);
		tap(menu, "Run a code");
		MenuActivity scan = AppDriver.next(MenuActivity.class);
		assertTrue(menu.isFinishing());
		assertEquals("Scanned parcel\n", textsOf(scan.findViewById(R.id.Plugin_Main_View_listview)));
	}
}
