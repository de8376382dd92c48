package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start harness (not app code): does a launcher's part under Robolectric, the device here.
 * Starts the stand-in server with the proxy settings, starts fi.elratix.upcode.mainActivity as the
 * launcher does (MAIN/LAUNCHER intent, window focus), runs the main looper, and follows every
 * activity the app starts, printing each screen's activity and visible texts. It launches twice:
 * the first launch shows the guide, the next one the camera.
 * Run: mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		StandIn.start();
		launch();
		launch();
	}

	private static void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, "fi.elratix.upcode.mainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		System.out.println("== launch");
		for (int screens = 0; intent != null && screens < 10; screens++) {
			if (intent.getComponent() == null) {
				// a screen of another app or of the system (browser, permission dialog, ...)
				System.out.println("-> " + intent);
				break;
			}
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			controller.windowFocusChanged(true);
			Activity activity = controller.get();
			print(activity);
			intent = null;
			// the app works on its own threads and timers: run the main looper until it starts a screen
			for (int i = 0; i < 100 && intent == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				intent = shadowOf(app).getNextStartedActivity();
			}
			if (intent != null && activity.isFinishing()) {
				controller.pause().stop().destroy();
			}
		}
	}

	private static void print(Activity activity) {
		System.out.println("-- " + activity.getClass().getName());
		texts(activity.getWindow().getDecorView());
	}

	private static void texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i));
			}
		}
	}
}
