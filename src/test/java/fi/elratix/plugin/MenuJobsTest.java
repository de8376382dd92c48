package fi.elratix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import fi.elratix.camera.CameraActivityNew;
import fi.elratix.plugin.view.DialogForFragmentActivity;
import fi.elratix.plugin.view.MenuActivity;
import fi.elratix.plugin.view.WaitTaskActivity;
import fi.elratix.upcode.AppDriver;
import fi.elratix.upcode.R;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import standin.StandIn;

// The plugin menu and task jobs (JOBS.md M), from the launcher with the Tasks plugin (stubs/server/data/plugins/tasks105.xml).
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	static MenuActivity open() {
		// the phone's shared storage is mounted
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		MenuActivity menu = AppDriver.openPluginMenu("plg:tasks105", null, null);
		AppDriver.onTop(menu);
		return menu;
	}

	static String textsOf(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(textsOf(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The user scrolls the menu's list to the item and taps it. */
	static void tap(MenuActivity menu, String item) {
		ListView list = menu.findViewById(R.id.Plugin_Main_View_listview);
		for (int i = 0; list.isShown() && i < list.getCount(); i++) {
			if (item.equals(((PluginMenuItem) list.getItemAtPosition(i)).getName())) {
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

	/** The views of the type under the view, in order. */
	static <V extends View> List<V> all(View view, Class<V> type) {
		List<V> found = new ArrayList<>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	static View frame(MenuActivity menu) {
		return menu.findViewById(R.id.plugin_task_frame_layout);
	}

	// M1: the menu opens themed (top title, both ribbons) with the root level as a list; the Grid item opens a grid level, Web a web level
	@Test
	public void opensThePluginMenuWithItsLevels() throws Exception {
		MenuActivity menu = open();
		assertEquals("Tasks\n", textsOf(menu.findViewById(R.id.toptitle_text)));
		TextView title = menu.findViewById(R.id.toptitle_text);
		assertEquals(android.graphics.Color.WHITE + " 20.0", title.getCurrentTextColor() + " " + title.getTextSize());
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
		// the colour's '#' goes escaped, or the page would end there
		assertEquals("<html><body style='color:%23336'>Hello web</body></html>", shadowOf(web).getLastLoadData().data);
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
		assertEquals("closed by its close action", session("bye"));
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
		AppDriver.network(false);
		tap(menu, "Online only");
		AppDriver.idle(300);
		assertEquals("Can't run online menuitem", ShadowToast.getTextOfLatestToast());
		assertEquals("", session("online"));
		AppDriver.network(true);
		tap(menu, "Online only");
		AppDriver.idle(300);
		assertEquals("ran", session("online"));
	}

	// M4: the UI tasks show in the menu's task frame (a form with every row type, text input, code, image, web page,
	// audio recording, file picker, file upload) or in the dialog activity (a message); what the user gives goes to the session
	@Test
	public void runsTheUiTasks() throws Exception {
		MenuActivity menu = open();
		tap(menu, "Screens");
		AppDriver.idle(300);
		// the form: every row type, the user fills its fields and changes the preselected size
		String form = textsOf(frame(menu));
		assertTrue(form, form.startsWith("Order form\nName\nPIN\nNotes\ngreen\nUrgent\nsmall\nlarge\nPhoto\nSite\n3\nDone\n"));
		List<EditText> edits = all(frame(menu), EditText.class);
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
		AppDriver.find(frame(menu), EditText.class).setText("Nice");
		AppDriver.clickText(menu, "OK");
		assertEquals("Nice", session("comment"));
		// a message in the dialog activity
		Activity dialog = AppDriver.next(DialogForFragmentActivity.class);
		assertTrue(AppDriver.texts(dialog).contains("Thanks Ann"));
		AppDriver.clickText(dialog, "OK");
		AppDriver.returnResult(dialog, menu);
		AppDriver.idle(300);
		// the code drawn for the name: a Data Matrix that reads back as the name
		Bitmap code = ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.PluginimagefragmentView)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		com.google.zxing.BinaryBitmap binary = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
		assertEquals("Ann", new com.google.zxing.MultiFormatReader().decode(binary, java.util.Map.of(com.google.zxing.DecodeHintType.TRY_HARDER, true)).getText());
		assertTrue(AppDriver.texts(menu).contains("Your code"));
		AppDriver.clickText(menu, "OK");
		AppDriver.idle(300);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// an image from the web, scaled to the task's width
		ImageView image = menu.findViewById(R.id.PluginimagefragmentView);
		assertTrue(AppDriver.waitFor(() -> image.getDrawable() instanceof BitmapDrawable, 5000));
		assertEquals(100, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		AppDriver.clickText(menu, "OK");
		AppDriver.idle(300);
		// a web page; Back leaves it
		WebView page = AppDriver.find(frame(menu), WebView.class);
		assertEquals("http://127.0.0.1:" + StandIn.start() + "/settings/page.html", shadowOf(page).getLastLoadedUrl());
		back(menu);
		// an audio recording into the plugins folder
		AppDriver.clickText(menu, "Start recording");
		// the device's recorder writes what the microphone hears to the file the app gave it
		android.media.MediaRecorder recorder = ReflectionHelpers.getField(
				menu.getSupportFragmentManager().findFragmentById(R.id.plugin_task_frame_layout), "recorder");
		Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n'});
		AppDriver.clickText(menu, "Stop recording");
		AppDriver.idle(300);
		File note = new File(session("audio"));
		assertTrue(session("audio"), note.getPath().endsWith("/note.3gp") && note.exists());
		// the file picker opens in the plugins folder, where the recording is
		AppDriver.clickText(menu, "note.3gp");
		assertTrue(AppDriver.dialogTexts().contains("You selected file note.3gp"));
		AppDriver.clickDialogText(menu.getString(R.string.yes));
		AppDriver.idle(300);
		assertEquals(note.getPath(), session("attached"));
		// the picked file goes up to the web service
		File received = new File(StandIn.received(), "tasks/note.3gp");
		assertTrue(AppDriver.waitFor(() -> session("sent").length() > 0, 10000));
		assertEquals("messageToUser:Stored file note.3gp", session("sent"));
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(note.toPath()), Files.readAllBytes(received.toPath())));
	}

	// M5: the intent tasks hand over to other screens and take back what they return: the app's camera scans a code,
	// the device's camera takes a photo (scaled to the task's width) that an OpenFileTask shows in the device's viewer,
	// and a video; the SMS app gets the tip, the wait screen runs out, and the device id and place go to the session
	@Test
	public void runsTheIntentTasks() throws Exception {
		MenuActivity menu = open();
		// the phone's id, which the user has let the app read
		shadowOf(menu.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("356938035643809");
		shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
		// and where it was last
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(60.25);
		fix.setLongitude(24.5);
		shadowOf(menu.getSystemService(android.location.LocationManager.class)).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
		tap(menu, "Devices");
		CameraActivityNew camera = AppDriver.next(CameraActivityNew.class);
		// a volume key leaves the scan running
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(camera.isFinishing());
		AppDriver.scan(camera, "PARCEL-42", com.google.zxing.BarcodeFormat.DATA_MATRIX);
		AppDriver.returnResult(camera, menu);
		AppDriver.idle(300);
		assertEquals("PARCEL-42", session("scanned"));
		// the device's camera writes its photo where the app asked
		Intent capture = AppDriver.nextIntent(5000);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (java.io.OutputStream out = menu.getContentResolver().openOutputStream(target)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(menu).receiveResult(capture, Activity.RESULT_OK, null);
		AppDriver.idle(300);
		Bitmap photo = BitmapFactory.decodeFile(session("photo"));
		assertEquals(session("photo"), 25, photo.getHeight());
		// the photo opens in the device's viewer
		Intent view = AppDriver.nextIntent(5000);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(session("photo"))), view.getData());
		assertEquals("image/jpeg", view.getType());
		shadowOf(menu).receiveResult(view, Activity.RESULT_OK, null);
		Intent video = AppDriver.nextIntent(5000);
		assertEquals(String.valueOf(video), MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
		shadowOf(menu).receiveResult(video, Activity.RESULT_OK, null);
		AppDriver.idle(300);
		assertTrue(session("video"), session("video").length() > 0);
		Intent sms = AppDriver.nextIntent(5000);
		assertEquals("sms:", sms.getDataString());
		assertEquals("Try the Tasks plugin", sms.getStringExtra("sms_body"));
		shadowOf(menu).receiveResult(sms, Activity.RESULT_CANCELED, null);
		WaitTaskActivity wait = AppDriver.next(WaitTaskActivity.class);
		assertTrue(AppDriver.texts(wait).contains("Please wait"));
		AppDriver.returnResult(wait, menu);
		AppDriver.idle(300);
		assertEquals("356938035643809", session("imei"));
		assertEquals("provider: gps lat: 60.25 long: 24.5", session("place"));
	}

	// M5: an ImageTask with the app's own camera: Back there cancels the required photo and stops the event; the
	// photo button takes the photo, which is stored and its path goes to the task's output
	@Test
	public void theAppsCameraTakesAnImageTasksPhoto() throws Exception {
		MenuActivity menu = open();
		tap(menu, "Own camera photo");
		CameraActivityNew camera = AppDriver.next(CameraActivityNew.class);
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.returnResult(camera, menu);
		AppDriver.onTop(menu);
		assertTrue(PluginController.getInstance().hasActivePlugin());
		assertEquals("|", session("snap") + "|" + session("snapped"));
		tap(menu, "Own camera photo");
		CameraActivityNew again = AppDriver.next(CameraActivityNew.class);
		AppDriver.click(again, R.id.camera_bar_imagebutton);
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		AppDriver.photo(again, jpeg.toByteArray());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		AppDriver.returnResult(again, menu);
		AppDriver.idle(300);
		assertEquals(48, BitmapFactory.decodeFile(session("snap")).getHeight());
		assertEquals("ran", session("snapped"));
	}

	// M6: the web-service tasks run in the background: a call's reply, the online values (session and resource)
	// and an updated value reach the plugin's variables; a failing required call shows its error and stops the event;
	// online menus and content add their items under the clicked item
	@Test
	public void runsTheWebServiceTasks() throws Exception {
		MenuActivity menu = open();
		tap(menu, "Services");
		assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals("Hello Ann", session("greeting"));
		assertEquals("Three tasks today", session("motd"));
		assertEquals("Espoo", plugin().replaceGetResources("GET.RESOURCE(depot)"));
		assertEquals("Ann", session("visitor"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("no service at /nothing/here.asmx"));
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
		String chime = "http://127.0.0.1:" + StandIn.start() + "/img/chime.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chime),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		android.media.MediaPlayer[] player = new android.media.MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		tap(menu, "Logic");
		AppDriver.idle(1000);
		assertEquals(String.valueOf(java.time.Year.now().getValue()), session("year"));
		assertEquals("CD|3.50|in|checked|match|60", session("sub") + "|" + session("quotient") + "|" + session("range") + "|" + session("if")
				+ "|" + session("branch") + "|" + session("selected"));
		assertTrue(menu.findViewById(R.id.Plugin_Main_View_layout).getKeepScreenOn());
		assertEquals("Checked", menu.styleName);
		assertEquals(android.media.MediaPlayer.class, player[0].getClass());
		assertEquals(DataSource.toDataSource(chime), shadowOf(player[0]).getDataSource());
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

	// M8: links on the menu's web page, as the web view hands them to its client: upcodeaction: opens a menu item,
	// upcodeactionlaunchevent: runs the event the page carries (the page waits until it ends), externalviewer: opens a
	// viewer; a long press on an item with offline content offers to delete it
	@Test
	public void followsWebLinksAndDeletesOfflineContent() throws Exception {
		MenuActivity menu = open();
		tap(menu, "Web");
		AppDriver.idle(300);
		WebView web = menu.findViewById(R.id.Plugin_Main_View_webview);
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		String event = java.net.URLEncoder.encode("<Event eventid=\"950\" eventname=\"page\" parent=\"-1\"><Task taskid=\"9500\" name=\"mark\" "
				+ "action=\"SetSessionTask\" input=\"from the page\" output=\"SET.SESSION(page)\"/></Event>", "UTF-8");
		assertTrue(client.shouldOverrideUrlLoading(web, "upcodeactionlaunchevent:(" + event + ")"));
		assertFalse(web.isEnabled());
		assertTrue(AppDriver.waitFor(() -> "from the page".equals(session("page")) && web.isEnabled(), 5000));
		client.shouldOverrideUrlLoading(web, "externalviewer:http://127.0.0.1/manual.pdf");
		Intent viewer = AppDriver.nextIntent(5000);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://127.0.0.1/manual.pdf", viewer.getDataString());
		client.shouldOverrideUrlLoading(web, "upcodeaction:(menuitemid:10)");
		AppDriver.idle(500);
		assertEquals("Alpha\nBeta\n", textsOf(menu.findViewById(R.id.Plugin_Main_View_gridView)));
		back(menu);
		// the folder's online menu is kept offline; a long press deletes it
		tap(menu, "Offline folder");
		assertTrue(AppDriver.waitFor(() -> textsOf(menu.findViewById(R.id.Plugin_Main_View_listview)).equals("Saved report\n"), 10000));
		back(menu);
		File saved = new File(menu.getFilesDir(), "plugins/105/ALLUSERS/1/52/OnlineContent.xml");
		assertTrue(saved.exists());
		ListView list = menu.findViewById(R.id.Plugin_Main_View_listview);
		PluginMenuItem folder = plugin().getMenuItem(52);
		int position = -1;
		for (int i = 0; i < list.getCount(); i++) {
			position = list.getItemAtPosition(i) == folder ? i : position;
		}
		list.setSelection(position);
		AppDriver.idle(100);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, folder.getItemId());
		assertTrue(AppDriver.dialogTexts().contains("Delete offline content for Offline folder"));
		AppDriver.clickDialogText(menu.getString(R.string.yes));
		assertFalse(saved.exists());
		assertFalse(folder.isOnlineContentParsed());
		// the deleted items are gone; the folder fetches them anew
		assertFalse(textsOf(list).contains("Saved report"));
		tap(menu, "Offline folder");
		assertTrue(AppDriver.waitFor(() -> textsOf(list).equals("Saved report\n") && saved.exists(), 10000));
	}

	// A required task that the user refuses stops its event: a required photo the user cancels in the camera (a picked
	// one then goes on), and a required message left through another item (its cancel text asks first), which then runs
	@Test
	public void aRefusedRequiredTaskStopsItsEvent() throws Exception {
		MenuActivity menu = open();
		tap(menu, "Required photo");
		Intent capture = AppDriver.nextIntent(5000);
		shadowOf(menu).receiveResult(capture, Activity.RESULT_CANCELED, null);
		AppDriver.idle(300);
		assertEquals("", session("after"));
		// a picked gallery image wider than the maximum is scaled into a copy and stays in the gallery
		tap(menu, "Required photo");
		capture = AppDriver.nextIntent(5000);
		Uri picked = menu.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new android.content.ContentValues());
		try (java.io.OutputStream out = menu.getContentResolver().openOutputStream(picked)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(menu).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(picked));
		AppDriver.idle(300);
		assertEquals("ran", session("after"));
		assertEquals(25, BitmapFactory.decodeFile(session("photo")).getHeight());
		try (java.io.InputStream in = menu.getContentResolver().openInputStream(picked)) {
			assertEquals(100, BitmapFactory.decodeStream(in).getHeight());
		}
		tap(menu, "Steps");
		AppDriver.idle(300);
		AppDriver.clickDialogText(menu.getString(R.string.yes));
		AppDriver.idle(300);
		assertTrue(AppDriver.texts(menu).contains("Step three"));
		AppDriver.clickText(menu, "Top");
		assertTrue(AppDriver.dialogTexts().contains("Stop the steps?"));
		AppDriver.clickDialogText(menu.getString(R.string.yes));
		AppDriver.idle(300);
		assertEquals("ran|", session("top") + "|" + session("step4"));
		assertFalse(menu.findViewById(R.id.plugin_task_frame_layout).isShown());
	}
}
