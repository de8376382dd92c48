/*
 * Checks helper classes against reference implementations: the Base64 streams against
 * java.util.Base64, PluginHelper's RC4 helpers against Rc4Cipher, and CodeVerifier.adler32 against
 * java.util.zip.Adler32. AesCrypto is checked by a round trip, and the compat factories for
 * CursorWindow and SQLiteCursor by using what they return. The tests are independent of each other
 * and share only the constant DATA.
 */
package fi.elratix.upcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import compat.cursor.CursorWindowFactory;
import compat.sqlite.SQLiteCursorCompat;
import fi.elratix.plugin.PluginHelper;
import fi.elratix.plugin.Rc4Cipher;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.Adler32;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// X2: the crypto helpers, the Base64 streams and the compat wrappers do what their names say.
@RunWith(RobolectricTestRunner.class)
public class CryptoHelpersTest {

	/**
	 * The three accented letters take two UTF-8 bytes each, so DATA is 47 bytes: 15 full Base64
	 * groups and 2 bytes left over, which makes the encoding end with one '=' pad.
	 */
	private static final byte[] DATA = "Plugin data \u00e5\u00e4\u00f6 with a tail of 1 or 2 bytes!".getBytes(StandardCharsets.UTF_8);

	@Test
	public void base64StreamsEncodeAndDecodeStandardBase64() throws Exception {
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		Base64OutputStream out = new Base64OutputStream(encoded);
		out.write(DATA, 0, DATA.length);
		// The output is compared only after close, so any bytes held back for the last partial
		// group are included.
		out.close();
		assertEquals(Base64.getEncoder().encodeToString(DATA), encoded.toString("US-ASCII"));

		Base64InputStream in = new Base64InputStream(new ByteArrayInputStream(encoded.toByteArray()));
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		// A 7-byte buffer does not line up with Base64's 4-character groups, so reads end
		// mid-group and the stream must carry leftovers across calls.
		byte[] buf = new byte[7];
		// The loop stops on any count of 0 or less, so the end of the stream may show as either -1
		// or 0.
		for (int n; (n = in.read(buf, 0, buf.length)) > 0;) {
			decoded.write(buf, 0, n);
		}
		assertArrayEquals(DATA, decoded.toByteArray());
	}

	@Test
	public void rc4HelpersAgreeWithTheCipherAndInvertThemselves() throws Exception {
		byte[] expected = new Rc4Cipher("Secret".getBytes()).crypt(DATA);
		// rc4Transform must match a fresh Rc4Cipher keyed with the bytes of the same string.
		// Applying it to its own output gives DATA back, because RC4 XORs a keystream that depends
		// only on the key.
		assertArrayEquals(expected, PluginHelper.rc4Transform(DATA, "Secret"));
		assertArrayEquals(DATA, PluginHelper.rc4Transform(expected, "Secret"));

		File file = File.createTempFile("decrypted", ".bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The decrypted bytes go to the file, which is read back only after try-with-resources
			// has closed the stream.
			PluginHelper.decryptToStream(expected, "Secret", out, null);
		}
		assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aesRoundTripsWithItsSeed() throws Exception {
		String hex = AesCrypto.encryptAes("seed-1", "Attack at dawn");
		assertNotEquals("Attack at dawn", AesCrypto.hexToString(hex));
		assertEquals("Attack at dawn", AesCrypto.decryptAes("seed-1", hex));
		// Two encryptions of the same text with the same seed give different hex, yet each
		// decrypts with that seed, so encryptAes must vary its output per call.
		assertNotEquals(hex, AesCrypto.encryptAes("seed-1", "Attack at dawn"));
	}

	@Test
	public void codeVerifierChecksumIsAdler32() {
		// 9 + 12000 = 12009 characters, long enough that both Adler-32 sums wrap modulo 65521 many
		// times.
		String text = "PLG:4711;" + "x".repeat(12000);
		Adler32 reference = new Adler32();
		// Each character of this ASCII text becomes one byte in ISO-8859-1, which is the byte form
		// that adler32 must checksum to match.
		reference.update(text.getBytes(StandardCharsets.ISO_8859_1));
		assertEquals(reference.getValue(), CodeVerifier.adler32(text));
	}

	@Test
	public void compatWrappersGiveASizedWindowAndAForwardOnlyCursor() {
		// The window is asked for with 4096 bytes; one row of one column is written and read back
		// to prove it holds data.
		CursorWindow window = CursorWindowFactory.newCursorWindow("rows", 4096);
		window.setNumColumns(1);
		window.allocRow();
		window.putString("kept", 0, 0);
		assertEquals("kept", window.getString(0, 0));
		window.close();

		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE t(v TEXT)");
		db.execSQL("INSERT INTO t VALUES ('a'), ('b')");
		SQLiteCursor cursor = (SQLiteCursor) db.rawQuery("SELECT v FROM t ORDER BY v", null);
		// Even with forward-only set, moveToLast on this two-row result must still land on the
		// last row, 'b'.
		SQLiteCursorCompat.setForwardOnly(cursor, true);
		cursor.moveToLast();
		assertEquals("b", cursor.getString(0));
		cursor.close();
		db.close();
	}
}
