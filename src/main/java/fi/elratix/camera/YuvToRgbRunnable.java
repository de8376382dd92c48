/*
 * Converts the latest preview frame from NV21 to RGBA with RenderScript and passes it to the
 * decoder, running on the main thread through CameraPreview's handler.
 */
package fi.elratix.camera;

import android.renderscript.Allocation;

class YuvToRgbRunnable implements Runnable {
    final CameraPreview preview;

    YuvToRgbRunnable(CameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        // converting stops onPreviewFrame from posting new work until this run ends.
        preview.converting = true;
        // The input is a flat byte allocation sized to the raw frame; a 640x480 NV21 frame is 640
        // * 480 * 3 / 2 = 460800 bytes.
        final android.renderscript.Type.Builder tb = new android.renderscript.Type.Builder(
                preview.renderScript,
                android.renderscript.Element.U8(preview.renderScript)).setX(preview.yuvBuffer.length);
        final Allocation aIn = Allocation.createTyped(preview.renderScript, tb.create(), Allocation.USAGE_SCRIPT);
        // The output holds one RGBA pixel per preview pixel, so it fills rgbBuffer exactly; both
        // allocations are made anew for every frame.
        final android.renderscript.Type.Builder tbRgba = new android.renderscript.Type.Builder(
                preview.renderScript,
                android.renderscript.Element.RGBA_8888(preview.renderScript)).setX(preview.previewSize.width).setY(preview.previewSize.height);
        final Allocation aRgba = Allocation.createTyped(preview.renderScript, tbRgba.create(), Allocation.USAGE_SCRIPT);

        aIn.copyFrom(preview.yuvBuffer);
        preview.yuvToRgb.setInput(aIn);
        preview.yuvToRgb.forEach(aRgba);
        aRgba.copyTo(preview.rgbBuffer);

        preview.decoderView.decodeFrame(preview.rgbBuffer, preview.frontCamera, preview.previewSize.width, preview.previewSize.height);
        preview.converting = false;
    }
}
