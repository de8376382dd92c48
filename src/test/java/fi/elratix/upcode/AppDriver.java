package fi.elratix.upcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import fi.elratix.camera.CameraActivityNew;
import fi.elratix.camera.CameraPreview;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import standin.StandIn;

/**
 * Drives the app as a user and the device would, for the job tests: starts the stand-in server,
 * launches mainActivity as the launcher does on a device with a back camera, follows the screens the
 * app starts, and points the camera at a code.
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
		waitFor(() -> !started().isEmpty(), timeoutMs);
		return started().pollFirst();
	}

	private static final java.util.ArrayDeque<Intent> started = new java.util.ArrayDeque<>();
	private static Application startedIn;

	/** The screens the app has started, oldest first (Robolectric hands them out newest first). */
	private static java.util.ArrayDeque<Intent> started() {
		if (startedIn != app()) {
			started.clear();
			startedIn = app();
		}
		java.util.ArrayDeque<Intent> newest = new java.util.ArrayDeque<>();
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
			newest.addFirst(i);
		}
		started.addAll(newest);
		return started;
	}

	/** Shows the activity that the intent starts: created, resumed and focused. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T show(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			controller.windowFocusChanged(true);
			shadowOf(Looper.getMainLooper()).idle();
			CONTROLLERS.put(controller.get(), controller);
			surfaces(controller.get());
			return (T) controller.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

	// the window's surfaces come up: the camera preview gets its surface
	private static void surfaces(Activity activity) {
		CameraPreview preview = find(activity.getWindow().getDecorView(), CameraPreview.class);
		if (preview != null) {
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
			}
			holder.emitSurfaceChanged(0, preview.getWidth(), preview.getHeight());
			shadowOf(Looper.getMainLooper()).idle();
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

	private static Application launched;

	/**
	 * Starts the app from the launcher, with the stand-in server up, on a phone with a back camera.
	 * A test's first launch is a cold start; a later one comes from the launcher over the app's screens.
	 */
	public static mainActivity launch() {
		return launch(null);
	}

	/** As launch(), or with a link (not null) the user opens in the browser, which Android hands to the app that takes it. */
	public static mainActivity launch(Uri link) {
		StandIn.start();
		if (launched != app()) {
			// a new test's first launch starts a new process: Robolectric keeps the app's classes,
			// and with them the plugin controller (and its active plugin) of the test before
			launched = app();
			// (an activation still running from the test before would reach the new controller)
			try {
				AppUtils.activationThread.join(10000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ReflectionHelpers.setStaticField(fi.elratix.plugin.PluginController.class, "me", null);
			ReflectionHelpers.setStaticField(fi.elratix.plugin.PluginController.class, "networkState", new fi.elratix.plugin.InternetManager());
			AppUtils.scanMode = new PluginHolder(fi.elratix.plugin.PluginScreen.ScanMenu, false);
			CONTROLLERS.clear();
		} else {
			// the user goes to the launcher first: the app's screens pause and stop
			for (ActivityController<? extends Activity> controller : CONTROLLERS.values()) {
				if (controller.get().isResumed()) {
					controller.pause().stop();
				}
			}
		}
		// the device is a phone with a back camera with autofocus, flash and zoom
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		pm.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		pm.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		Camera camera = Camera.open(0);
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("focus-mode-values", "auto,macro,continuous-video");
		parameters.set("flash-mode-values", "auto,on,off,torch");
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", 30);
		camera.release();
		// the user has allowed the camera
		shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app(), mainActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (link != null) {
			intent = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName(app(), app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		}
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
		tap(view);
	}

	/** A tap on the view: on its clickable parent, or on its row of a list. */
	private static void tap(View view) {
		while (!view.isClickable() && view.getParent() instanceof View) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the type in the view tree, or null. */
	public static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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

	/** A camera preview frame (NV21, as the device's camera delivers it) that shows the code. */
	public static byte[] frame(String code, BarcodeFormat format, int width, int height) {
		try {
			BitMatrix m = new MultiFormatWriter().encode(code, format, width, height);
			byte[] nv21 = new byte[width * height * 3 / 2];
			java.util.Arrays.fill(nv21, (byte) 128);
			for (int i = 0; i < width * height; i++) {
				nv21[i] = m.get(i % width, i / width) ? (byte) 16 : (byte) 235;
			}
			return nv21;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Points the camera at a code: the device's camera hands the preview a frame that shows it. */
	public static void scan(CameraActivityNew camera, String code, BarcodeFormat format) {
		CameraPreview preview = find(camera.getWindow().getDecorView(), CameraPreview.class);
		Camera device = ReflectionHelpers.getField(preview, "camera");
		Camera.Size size = device.getParameters().getPreviewSize();
		shadowOf(device).invokePreviewCallback(frame(code, format, size.width, size.height));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's camera takes the picture the app asked for: the JPEG goes to the app's callback. */
	public static void photo(CameraActivityNew camera, byte[] jpeg) {
		CameraPreview preview = find(camera.getWindow().getDecorView(), CameraPreview.class);
		((standin.ShadowPictureCamera) Shadow.extract(ReflectionHelpers.getField(preview, "camera"))).invokeJpegCallback(jpeg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Android's part when a screen started for a result finishes: hands its result to the screen that started it. */
	public static void returnResult(Activity finished, Activity caller) {
		if (!waitFor(finished::isFinishing, 15000)) {
			throw new AssertionError(finished.getClass().getSimpleName() + " did not finish: " + texts(finished));
		}
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * From the launcher to a plugin's open menu: the camera scans the plugin's installation code
	 * (or a code in its range) as a QR code, the plugin installs and starts, its splash plays, and
	 * on the login screen the user logs in (user null: none expected).
	 */
	public static fi.elratix.plugin.view.MenuActivity openPluginMenu(String code, String user, String password) {
		scan(startToCamera(), code, BarcodeFormat.QR_CODE);
		Activity caller = null;
		while (true) {
			Intent intent = nextIntent(15000);
			if (intent == null || intent.getComponent() == null) {
				throw new AssertionError("no plugin menu, the app started " + intent);
			}
			Activity screen = show(intent);
			String name = screen.getClass().getSimpleName();
			if (screen instanceof fi.elratix.plugin.view.MenuActivity) {
				return (fi.elratix.plugin.view.MenuActivity) screen;
			} else if (name.equals("LoginActivity")) {
				if (user == null) {
					throw new AssertionError("the plugin asks for a login: " + texts(screen));
				}
				((TextView) screen.findViewById(R.id.PluginLoginUsernameTxt)).setText(user);
				((TextView) screen.findViewById(R.id.PluginLoginPasswordTxt)).setText(password);
				click(screen, R.id.PluginLoginBtn);
				returnResult(screen, caller);
			} else if (name.equals("PluginSplashScreenViewActivity")) {
				returnResult(screen, caller);
			} else if (screen instanceof fi.elratix.plugin.view.PluginStarterActivity) {
				caller = screen;
			}
		}
	}

	/** The user leaves a screen shown by show/next (another screen covers it): it pauses and stops. */
	public static void leave(Activity activity) {
		CONTROLLERS.get(activity).pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user comes back to a screen left earlier: it restarts and resumes, its surfaces come up again. */
	public static void comeBack(Activity activity) {
		CONTROLLERS.get(activity).restart().resume().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		surfaces(activity);
	}

	/** Clicks the view that shows the text on the dialog the app shows last. */
	public static void clickDialogText(String text) {
		View view = find(dialog().getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on the dialog: " + dialogTexts());
		}
		tap(view);
	}

	/** The dialog the app shows last, or null. */
	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The texts the last dialog shows, one a line. */
	public static String dialogTexts() {
		StringBuilder sb = new StringBuilder();
		texts(dialog().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** The screen is on top: the other shown screens it covers, still resumed, pause and stop as Android does with them. */
	public static void onTop(Activity activity) {
		for (ActivityController<? extends Activity> controller : CONTROLLERS.values()) {
			if (controller.get() != activity && controller.get().isResumed()) {
				controller.pause().stop();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device loses or gets its network: the system's connectivity state and its broadcast. */
	public static void network(boolean connected) {
		android.net.ConnectivityManager cm = app().getSystemService(android.net.ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(connected ? android.net.NetworkInfo.DetailedState.CONNECTED
				: android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, connected));
		app().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
