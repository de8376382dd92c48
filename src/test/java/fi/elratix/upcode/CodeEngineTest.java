/*
 * Checks the code engine end to end under Robolectric. One test renders a value with
 * CodeImageRenderer and reads the bitmap back with ZXing's Data Matrix reader. The other two build
 * a QR code and an EAN-13 with ZXing writers, turn each BitMatrix into an RGBA frame with frame,
 * and pass it to UpCodeEngineThreaded.decode. They then read the engine's decodeInfo, which holds
 * the code type and, for the EAN-13, its split fields. The EAN-13 test changes the shared static
 * AppUtils.decodeMode and restores it in a finally block, so later tests see the earlier mode.
 */
package fi.elratix.upcode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import codegen.render.CodeImageRenderer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Over the native-lib stand-in (stubs/native), which hands the work on to ZXing. The renderer's
// canvas draws in native graphics mode (robolectric.properties; a JNI library binds to one sandbox only).
@RunWith(RobolectricTestRunner.class)
public class CodeEngineTest {

	// A camera frame as CameraExtras hands it on: RGBA, 4 bytes a pixel
	private static byte[] frame(BitMatrix m) {
		// Four bytes per module pixel, so a 320 by 240 matrix gives 307200 bytes.
		byte[] rgba = new byte[m.getWidth() * m.getHeight() * 4];
		for (int i = 0; i < rgba.length / 4; i++) {
			// Pixel index i maps to column i % width and row i / width, so with width 320, i = 650
			// is column 10, row 2. A set module becomes black 0 and an unset one white 255.
			byte v = m.get(i % m.getWidth(), i / m.getWidth()) ? 0 : (byte) 255;
			// The same value goes to R, G and B, so the frame is gray; the alpha byte is set to
			// opaque on the next line.
			rgba[i * 4] = rgba[i * 4 + 1] = rgba[i * 4 + 2] = v;
			rgba[i * 4 + 3] = (byte) 255;
		}
		return rgba;
	}

	@Test
	public void generatedCodeImageShowsADataMatrixOfTheValue() throws Exception {
		String value = "PLG:4711;Pallet 12";
		// as ImageFragment draws a GenerateCodeTask's "upcode" value
		Bitmap image = new CodeImageRenderer().renderCode(200, 200, value, RuntimeEnvironment.getApplication());
		int w = image.getWidth(), h = image.getHeight();
		int[] pixels = new int[w * h];
		// getPixels fills packed ARGB ints row by row with stride w, which is the layout
		// RGBLuminanceSource reads.
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		BinaryBitmap shown = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
		// The test passes only if the image decodes as a Data Matrix with exactly the input text;
		// if no Data Matrix is found, the reader throws.
		assertEquals(value, new DataMatrixReader().decode(shown).getText());
	}

	@Test
	public void decodesAQrCodeFromAFrame() throws Exception {
		UpCodeEngineThreaded engine = new UpCodeEngineThreaded(RuntimeEnvironment.getApplication(), 0);
		String text = "http://www.example.com/item?id=42";
		// The writer scales the symbol to the requested 320 by 240, so the frame's size matches
		// the width and height given to decode.
		byte[] rgba = frame(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 240));
		assertEquals(text, engine.decode(rgba, 320, 240, "rgba", 0, null));
		// codeType 1 is what the QR result gives here, against 2 for the EAN-13 below.
		assertEquals(1, engine.decodeInfo.codeType);
	}

	@Test
	public void decodesAnEan13FromAFrameWithTheFieldsOfTheProductPath() throws Exception {
		DecodeMode mode = AppUtils.decodeMode;
		// The mode is set before the engine is built, and restored in finally because decodeMode
		// is a static shared by every test in the JVM.
		AppUtils.decodeMode = DecodeMode.Decode1D;
		UpCodeEngineThreaded engine = new UpCodeEngineThreaded(RuntimeEnvironment.getApplication(), 0);
		// 6412345678907 is a valid EAN-13: the weighted sum of its first twelve digits is 103, so
		// the check digit is (10 - 3) % 10 = 7.
		byte[] rgba = frame(new EAN13Writer().encode("6412345678907", BarcodeFormat.EAN_13, 320, 240));
		try {
			assertEquals("6412345678907", engine.decode(rgba, 320, 240, "rgba", 0, null));
		} finally {
			AppUtils.decodeMode = mode;
		}
		// decodeInfo is read after the mode is restored; it still holds the result of the last
		// decode.
		UpCodeDecodeInformation info = engine.decodeInfo;
		assertEquals(2, info.codeType);
		// The thirteen digits split as 641 | 2345 | 67890 | 7, giving country, manufacturer and
		// product, with the check digit left out.
		assertEquals("641", info.country);
		assertEquals("2345", info.manufacturer);
		assertEquals("67890", info.product);
	}
}
