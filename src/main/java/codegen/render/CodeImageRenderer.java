/*
 * Builds a bitmap that puts a Data Matrix code into a marked area of a background image.
 * renderCode decodes the background resource and finds a pure green and a pure red marker pixel
 * that bound the area. The engine encodes the data into a raw 32-bit pixel buffer of that size.
 * That buffer becomes a bitmap, which is drawn over a copy of the background at an offset taken
 * from its first opaque black pixel.
 */
package codegen.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import fi.elratix.upcode.R;
import fi.elratix.upcode.UpCodeEngineThreaded;

import java.nio.ByteBuffer;

public class CodeImageRenderer {

    public CodeImageRenderer() {}

    static {
        try {
            // Runs once when the class is initialized, so the native library is loaded before any
            // renderCode call.
            System.loadLibrary("native-lib");
        }catch (Exception e) {

        }
    }

    public Bitmap renderCode(int width, int height, String data, Context context) {
        UpCodeEngineThreaded engine = new UpCodeEngineThreaded(null, 0);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Turning off density scaling keeps the decoded bitmap at the resource's own pixel size,
        // so marker coordinates match its real pixels.
        opt.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.code_generator_background, opt);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int x1 = -1, y1 = -1, x2 = -1, y2 = -1;

        // Green and red marker pixels in the background bound the area for the code
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int color = pixels[y * w + x];
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = (color) & 0xFF;

                // Each channel test allows a margin of two from exact 0 or 255. Green (g > 253, r
                // and b < 2) marks the top-left corner and red marks the bottom-right corner. A
                // row's scan stops at the first marker it finds.
                if (g > 253 && r < 2 && b < 2) {
                    y1 = y;
                    x1 = x;
                    break;
                } else if (g < 2 && r > 253 && b < 2) {
                    y2 = y;
                    x2 = x;
                    break;
                }

                if (x1 != -1 && x2 != -1)
                    break;
            }
        }

        // For example, green at (40,30) and red at (240,230) give a 200x200 area. A marker that is
        // not found leaves its coordinates at -1.
        int newWidth = x2 - x1;
        int newHeight = y2 - y1;

        // 32 bits per pixel / 8 gives 4 bytes per pixel, the layout ARGB_8888 expects in
        // copyPixelsFromBuffer. A 200x200 area needs 160000 bytes.
        byte arr[] = new byte[newWidth * newHeight * 32 / 8];
        engine.encodeDatamatrix(data, arr, newWidth, newHeight, 32);
        Bitmap bitmap2 = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = ByteBuffer.wrap(arr);
        bitmap2.copyPixelsFromBuffer(buffer);
        int i = -1, j = -1;
        pixels = new int[newWidth * newHeight];
        bitmap2.getPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);
        // Find the first opaque black pixel of the generated code
        for (int k = 0; k < newHeight; k++) {
            for (int l = 0; l < newWidth; l++) {
                int color = pixels[k * newWidth + l];
                int g = (color >> 8) & 0xFF;
                int r = (color >> 16) & 0xFF;
                int b = (color) & 0xFF;
                int a = (color >> 24) & 0xFF;

                // Only fully opaque, pure black counts. i is its row and j is its column.
                if (g < 1 && r < 1 && b < 1 && a == 255) {
                    i = k;
                    j = l;
                    break;
                }

                if (j != -1 && i != -1)
                    break;
            }
        }

        Bitmap ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(ret);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        Rect src = new Rect(0, 0, w, h);
        Rect dst = new Rect(0, 0, w, h);
        // The background is drawn first, so the code lands on top of it.
        canvas.drawBitmap(bitmap, src, dst, paint);
        src = new Rect(0, 0, newWidth, newHeight);
        // The whole code bitmap is scaled into a rectangle that starts at the black-pixel offset
        // inside the area and ends at the red corner. With an area at (40,30) and a first black
        // pixel at (10,10), 200 pixels are drawn into (50,40)-(240,230).
        dst = new Rect(j + x1, i + y1, x1 + newWidth, y1 + newHeight);
        canvas.drawBitmap(bitmap2, src, dst, paint);

        return ret;
    }
}
