package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Host set-up for tests and the start harness (not app code): starts the stand-in server
 * (stubs/server) once per JVM on a free port, with its data folder (stubs/server/data, or the
 * system property standin.data) and a temporary folder for what the app uploads, and points the
 * app's fixed service hosts at it through the JVM settings http.proxyHost=127.0.0.1 and
 * http.proxyPort=&lt;port&gt;. A plugin's own URLs name 127.0.0.1 and go there directly.
 */
public final class StandIn {

	private StandIn() {
	}

	/** Starts the server if this JVM has none yet, applies the proxy settings and returns the port. */
	public static synchronized int start() {
		String port = System.getProperty("standin.port");
		if (port == null) {
			try {
				Path received = Files.createTempDirectory("standin-received");
				port = String.valueOf(StandInServer.start(0, Paths.get(System.getProperty("standin.data", "stubs/server/data")), received));
				System.setProperty("standin.received", received.toString());
				System.setProperty("standin.port", port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		return Integer.parseInt(port);
	}

	/** The folder where the server stores what the app uploads (received/&lt;service&gt;/..., scans.txt). */
	public static File received() {
		start();
		return new File(System.getProperty("standin.received"));
	}
}
