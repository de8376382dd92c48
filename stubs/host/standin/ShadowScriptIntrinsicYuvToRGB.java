package standin;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Host stand-in for Robolectric (not app code): stands in for RenderScript's YUV-to-RGB intrinsic,
 * which CameraPreview's YuvToRgbRunnable uses on each camera preview frame and which Robolectric
 * can't run. forEach converts the NV21 frame of the input allocation into RGBA of the output
 * allocation's size (BT.601 video range), with the data held by ShadowAllocation. Enabled in
 * robolectric.properties.
 */
@Implements(ScriptIntrinsicYuvToRGB.class)
public class ShadowScriptIntrinsicYuvToRGB {

	private Allocation input;

	@Implementation
	protected void setInput(Allocation ain) {
		input = ain;
	}

	@Implementation
	protected void forEach(Allocation aout) {
		byte[] nv21 = ((ShadowAllocation) Shadow.extract(input)).data;
		int w = aout.getType().getX(), h = aout.getType().getY();
		byte[] rgba = new byte[w * h * 4];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = 298 * ((nv21[y * w + x] & 0xFF) - 16);
				int vu = w * h + (y / 2) * w + (x / 2) * 2;
				int v = (nv21[vu] & 0xFF) - 128, u = (nv21[vu + 1] & 0xFF) - 128;
				int i = (y * w + x) * 4;
				rgba[i] = clamp((c + 409 * v + 128) >> 8);
				rgba[i + 1] = clamp((c - 100 * u - 208 * v + 128) >> 8);
				rgba[i + 2] = clamp((c + 516 * u + 128) >> 8);
				rgba[i + 3] = (byte) 255;
			}
		}
		((ShadowAllocation) Shadow.extract(aout)).data = rgba;
	}

	private static byte clamp(int value) {
		return (byte) Math.max(0, Math.min(255, value));
	}
}
