package fi.elratix.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;
import fi.elratix.camera.CameraActivityNew;
import fi.elratix.plugin.view.FrameForFragmentActivity;
import fi.elratix.plugin.view.MenuActivity;
import fi.elratix.upcode.AppDriver;
import fi.elratix.upcode.OutboxImageView;
import fi.elratix.upcode.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import standin.StandIn;

// The outbox jobs (JOBS.md O) with plugin Outbox (stubs/server/data/plugins/outbox104.xml,
// send order Block), from the launcher against the stand-in server.
@RunWith(RobolectricTestRunner.class)
public class OutboxJobsTest {

	/** A new process: no outbox, sending thread or plugin controller is left from an earlier test. */
	@Before
	@After
	public void newProcess() throws Exception {
		PluginOutbox old = PluginOutbox.instance;
		PluginOutbox.initialized = false;
		if (old != null && old.thread != null) {
			old.thread.interrupt();
			old.thread.join(10000);
		}
		PluginOutbox.instance = null;
		PluginOutbox.running = true;
		ReflectionHelpers.setStaticField(OutboxManager.class, "instance", null);
		ReflectionHelpers.setStaticField(PluginController.class, "me", null);
		ReflectionHelpers.setStaticField(PluginController.class, "networkState", new InternetManager());
	}

	static String received(String name) {
		try {
			File f = new File(StandIn.received(), name);
			return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A column of the outbox row whose content holds the text ("" when there is none). */
	static String row(String content, String column) {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(AppDriver.app().getDatabasePath("PluginOutbox_104").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT " + column + " FROM outbox WHERE Content LIKE ?", new String[] {"%" + content + "%"})) {
			return c.moveToFirst() ? c.getString(0) : "";
		}
	}

	static boolean status(String content, String status) {
		return row(content, "Status").equals(status);
	}

	/** The user runs the menu item, whose event puts an item in the outbox; waits until the event has ended. */
	static void queue(MenuActivity menu, String item, String content) {
		AppDriver.clickText(menu, item);
		assertTrue(item, AppDriver.waitFor(() -> row(content, "Status").length() > 0 && eventEnded(menu), 10000));
	}

	static boolean eventEnded(MenuActivity menu) {
		EventHandler events = ReflectionHelpers.getField(menu, "eventHandler");
		return !events.isUiLocked() && !events.hasCurrentTask() && PluginOutbox.running;
	}

	/** The user types the file's path into the menu item's path prompt. */
	static void typePath(MenuActivity menu, String item, File file) {
		AppDriver.clickText(menu, item);
		AppDriver.waitFor(() -> menu.findViewById(R.id.plugininputtextfragmenteditText) != null, 5000);
		((TextView) menu.findViewById(R.id.plugininputtextfragmenteditText)).setText(file.getPath());
		AppDriver.click(menu, R.id.plugininputtextfragmentbutton);
	}

	/** Later the user opens the camera again, and taps its mail icon. */
	static FrameForFragmentActivity outboxScreen() {
		AppDriver.launch();
		CameraActivityNew camera = AppDriver.next(CameraActivityNew.class);
		AppDriver.click(camera, R.id.toptitle_outbox);
		return AppDriver.next(FrameForFragmentActivity.class);
	}

	// O2: web-service, assured, file and online-value items go to their servers in the background
	@Test
	public void queuedItemsReachTheirServersInTheBackground() throws Exception {
		MenuActivity menu = AppDriver.openPluginMenu("plg:outbox104", null, null);
		File photo = new File(menu.getFilesDir(), "photo.jpg");
		Files.write(photo.toPath(), new byte[] {1, 2, 3, 4, 5});
		queue(menu, "Queue note", "first note");
		queue(menu, "Queue receipt", "amount");
		typePath(menu, "Queue file", photo);
		assertTrue(AppDriver.waitFor(() -> row("photo.jpg", "Type").equals("File") && eventEnded(menu), 10000));
		queue(menu, "Update colour", "colour");
		assertTrue(AppDriver.waitFor(() -> status("first note", "done") && status("amount", "done") && status("photo.jpg", "done")
				&& status("colour", "done"), 30000));
		assertTrue(received("outbox/Store.log").contains("note=first note"));
		String receipt = row("amount", "outboxid");
		assertTrue(received("outbox/Receipt.log"), received("outbox/Receipt.log").contains("amount=12 ") && received("outbox/Receipt.log").contains("timestamp=" + receipt));
		assertEquals("Stored item 1", row("amount", "Messagetouser"));
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(new File(StandIn.received(), "outbox/photo.jpg").toPath()));
		assertFalse(photo.exists());
		assertEquals("blue", PluginController.getInstance().getActivePlugin().getSessionValue("colour"));
	}

	// O1: the camera's mail icon opens the outbox: items with their status, the filters, and the item dialog's Send and Delete
	@Test
	public void theOutboxScreenListsFiltersSendsAndDeletesItems() throws Exception {
		MenuActivity menu = AppDriver.openPluginMenu("plg:outbox104", null, null);
		queue(menu, "Queue note", "first note");
		queue(menu, "Queue draft", "draft");
		assertTrue(AppDriver.waitFor(() -> status("first note", "done"), 15000));
		FrameForFragmentActivity outbox = outboxScreen();
		String texts = AppDriver.texts(outbox);
		assertTrue(texts, texts.contains("Outbox: 2 items") && texts.contains("Done\nNote stored") && texts.contains("Ready\nDraft"));
		AppDriver.click(outbox, R.id.outbox_fragment_radiobutton_ready);
		assertFalse(AppDriver.texts(outbox).contains("Note stored"));
		AppDriver.clickText(outbox, "Draft");
		String dialog = AppDriver.dialogTexts();
		assertTrue(dialog, dialog.contains("Kept until you send it") && dialog.contains("Send") && dialog.contains("Delete"));
		AppDriver.clickDialogText("Send");
		assertTrue(AppDriver.waitFor(() -> status("draft", "done"), 10000));
		assertTrue(received("outbox/Store.log").contains("note=draft"));
		AppDriver.click(outbox, R.id.outbox_fragment_radiobutton_all);
		AppDriver.clickText(outbox, "Note stored");
		AppDriver.clickDialogText("Delete");
		assertTrue(AppDriver.waitFor(() -> status("first note", "deleted") && !AppDriver.texts(outbox).contains("Note stored"), 5000));
	}

	// O3: the camera's mail icon counts the items still to send, and follows the outbox while it sends
	@Test
	public void theCameraMailIconCountsTheItemsToSend() throws Exception {
		MenuActivity menu = AppDriver.openPluginMenu("plg:outbox104", null, null);
		AppDriver.network(false);
		queue(menu, "Queue note", "first note");
		queue(menu, "Queue draft", "draft");
		AppDriver.launch();
		CameraActivityNew camera = AppDriver.next(CameraActivityNew.class);
		OutboxImageView icon = camera.findViewById(R.id.toptitle_outbox);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(2, (int) ReflectionHelpers.getField(icon, "itemCount"));
		AppDriver.network(true);
		assertTrue(AppDriver.waitFor(() -> status("first note", "done"), 10000));
		assertTrue(AppDriver.waitFor(() -> (int) ReflectionHelpers.getField(icon, "itemCount") == 1, 2000));
		// drawn with an empty outbox the icon hides; items that come back show it again
		icon.setItemCount(0);
		icon.setAllItemCount(0);
		icon.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(48, 36, android.graphics.Bitmap.Config.ARGB_8888)));
		assertEquals(View.GONE, icon.getVisibility());
		camera.onOutboxChanged();
		AppDriver.idle(100);
		assertEquals(View.VISIBLE, icon.getVisibility());
	}

	// Offline a SendFileTask (M4) hands its file to the outbox, which also takes queued items; nothing is sent until the network is back
	@Test
	public void offlineTheFileAndItemsWaitInTheOutboxUntilTheNetworkIsBack() throws Exception {
		MenuActivity menu = AppDriver.openPluginMenu("plg:outbox104", null, null);
		File scan = new File(menu.getFilesDir(), "scan.jpg");
		Files.write(scan.toPath(), new byte[] {6, 5});
		AppDriver.network(false);
		typePath(menu, "Upload file", scan);
		assertTrue(AppDriver.waitFor(() -> row("scan.jpg", "Type").equals("File") && eventEnded(menu), 10000));
		queue(menu, "Queue note", "first note");
		AppDriver.idle(1000);
		assertTrue(status("scan.jpg", "defaultcase") && status("first note", "defaultcase"));
		AppDriver.network(true);
		assertTrue(AppDriver.waitFor(() -> status("scan.jpg", "done") && status("first note", "done"), 10000));
		assertArrayEquals(new byte[] {6, 5}, Files.readAllBytes(new File(StandIn.received(), "outbox/scan.jpg").toPath()));
	}

	// Block: a failing item is retried up to its limit, with its error history; then it blocks the later items
	// until the user ignores it (delete mode Ignore offers no Delete)
	@Test
	public void aFailedItemBlocksTheOthersUntilTheUserIgnoresIt() throws Exception {
		MenuActivity menu = AppDriver.openPluginMenu("plg:outbox104", null, null);
		queue(menu, "Queue to closed server", "lost");
		queue(menu, "Queue note", "first note");
		assertTrue(AppDriver.waitFor(() -> row("lost", "Sendcount").equals("2") && !PluginOutbox.instance.isThreadAlive(), 40000));
		assertEquals("error", row("lost", "Status"));
		assertTrue(row("lost", "errorhistory").contains("[SENDCOUNT:2") && row("lost", "errorhistory").contains("no service at /closed/outbox.asmx"));
		assertTrue(status("first note", "defaultcase"));
		assertEquals("0", row("first note", "Sendcount"));
		FrameForFragmentActivity outbox = outboxScreen();
		AppDriver.clickText(outbox, "Lost note");
		String dialog = AppDriver.dialogTexts();
		assertTrue(dialog, dialog.contains("ERROR HISTORY") && dialog.contains("\nIgnore\n") && !dialog.contains("\nDelete\n"));
		AppDriver.clickDialogText("Ignore");
		assertTrue(AppDriver.waitFor(() -> status("lost", "ignored") && status("first note", "done"), 15000));
		AppDriver.click(outbox, R.id.outbox_fragment_radiobutton_ignored);
		assertTrue(AppDriver.texts(outbox).contains("Ignored\nLost note"));
	}

	// The server asks for a user step: the item waits in the inbox; its OK opens the menu item it names (an online one), whose action closes it
	@Test
	public void anItemWaitingForTheUserIsClosedThroughItsMenuItem() throws Exception {
		MenuActivity menu = AppDriver.openPluginMenu("plg:outbox104", null, null);
		queue(menu, "Queue for review", "review me");
		assertTrue(AppDriver.waitFor(() -> status("review me", "waitinguseraction"), 10000));
		FrameForFragmentActivity outbox = outboxScreen();
		AppDriver.click(outbox, R.id.outbox_fragment_radiobutton_inbox);
		AppDriver.clickText(outbox, "Review");
		AppDriver.clickDialogText("OK");
		MenuActivity reviews = AppDriver.next(MenuActivity.class);
		AppDriver.clickText(reviews, "Approve");
		AppDriver.returnResult(reviews, outbox);
		assertTrue(AppDriver.waitFor(() -> status("review me", "done") && AppDriver.texts(outbox).contains("Done\nReviewed"), 5000));
	}
}
