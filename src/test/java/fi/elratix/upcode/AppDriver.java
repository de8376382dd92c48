package fi.elratix.upcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import fi.elratix.camera.CameraActivityNew;
import fi.elratix.camera.CameraExtras;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.StandIn;

/**
 * Drives the app as a user and the device would, for the job tests: starts the stand-in server,
 * launches mainActivity as the launcher does, follows the screens the app starts, and feeds the
 * camera's decoder a frame that shows a code.
 */
public final class AppDriver {

	private AppDriver() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (and lets the app's own threads work) until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the app run for a while. */
	public static void idle(long ms) {
		waitFor(() -> false, ms);
	}

	/** The next activity the app starts (null when none within the time), not yet shown. */
	public static Intent nextIntent(long timeoutMs) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, timeoutMs);
		return next[0];
	}

	/** Shows the activity that the intent starts: created, resumed and focused. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T show(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			controller.windowFocusChanged(true);
			shadowOf(Looper.getMainLooper()).idle();
			return (T) controller.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the next screen the app starts and shows it; fails when it isn't of the type. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = nextIntent(15000);
		if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", the app started " + intent);
		}
		return show(intent);
	}

	/** Starts the app from the launcher, with the stand-in server up. */
	public static mainActivity launch() {
		StandIn.start();
		// the user has allowed the camera
		shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app(), mainActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return show(intent);
	}

	/** First launch: splash, guide, Start, camera. */
	public static CameraActivityNew startToCamera() {
		launch();
		guideActivity guide = next(guideActivity.class);
		clickText(guide, guide.getString(R.string.start));
		return next(CameraActivityNew.class);
	}

	/** Clicks the view with the id, as a tap would. */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + id + " on " + activity.getClass().getSimpleName());
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the visible view that shows the text. */
	public static void clickText(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + texts(activity));
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts the screen shows, one a line. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}

	/** An RGBA camera frame that shows the code, as the preview hands frames to the decoder. */
	public static byte[] frame(String code, BarcodeFormat format, int width, int height) {
		try {
			BitMatrix m = new MultiFormatWriter().encode(code, format, width, height);
			byte[] rgba = new byte[width * height * 4];
			for (int i = 0; i < width * height; i++) {
				byte v = m.get(i % width, i / width) ? 0 : (byte) 255;
				rgba[i * 4] = rgba[i * 4 + 1] = rgba[i * 4 + 2] = v;
				rgba[i * 4 + 3] = (byte) 255;
			}
			return rgba;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Points the camera at a code: its frame decoder decodes the frame and reports the code. */
	public static void scan(CameraActivityNew camera, String code, BarcodeFormat format) {
		new CameraExtras(camera).decodeFrame(frame(code, format, 320, 240), false, 320, 240);
	}
}
