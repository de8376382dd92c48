package standin;

import android.app.Activity;
import android.content.Intent;
import com.google.zxing.BarcodeFormat;
import fi.elratix.camera.CameraActivityNew;
import fi.elratix.upcode.AppDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start harness (not app code): does a launcher's part under Robolectric, the device here.
 * Starts the stand-in server with the proxy settings, starts fi.elratix.upcode.mainActivity as the
 * launcher does (MAIN/LAUNCHER intent, window focus, on a phone with a back camera that the user
 * lets the app use), runs the main looper, and follows every activity the app starts, printing each
 * screen's activity and visible texts. It launches twice: the first launch shows the guide, the next
 * one the camera. With -Dcode=<text> the camera then sees that code (as a QR code).
 * Run: mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dcode=plg:demo101]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		System.out.println("== launch");
		follow(AppDriver.launch());
		System.out.println("== launch");
		Activity last = follow(AppDriver.launch());
		String code = System.getProperty("code");
		if (code != null && last instanceof CameraActivityNew) {
			System.out.println("== the camera sees " + code);
			AppDriver.scan((CameraActivityNew) last, code, BarcodeFormat.QR_CODE);
			follow(last);
		}
	}

	// follows the screens the app starts from this one until it starts none, printing each as it
	// stands when the app moves on from it
	private static Activity follow(Activity screen) {
		for (Intent intent; ; ) {
			intent = AppDriver.nextIntent(10000);
			AppDriver.idle(1000);
			System.out.println("-- " + screen.getClass().getName());
			System.out.print(AppDriver.texts(screen).replaceAll("(?m)^", "   "));
			if (intent == null) {
				return screen;
			}
			if (intent.getComponent() == null) {
				// a screen of another app or of the system (browser, share, ...)
				System.out.println("-> " + intent);
				return screen;
			}
			screen = AppDriver.show(intent);
		}
	}
}
