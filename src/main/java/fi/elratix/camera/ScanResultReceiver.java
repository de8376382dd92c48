/*
 * Handles broadcasts for the camera activity: decode results, preview size changes and captured
 * photos. The three actions are tested one after another, not as alternatives. A decode result
 * with a code either goes back to the caller, when the activity runs a 2D scan task, or is
 * recorded, updates the 1D/2D mode icons and goes to AppUtils.handleDecodeResult; an empty code
 * restarts the preview. Size changes update the activity's stored dimensions and re-lay its
 * overlays, and a photo is written to the caller's output Uri before the activity finishes.
 */
package fi.elratix.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.ImageView;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.PluginController;
import fi.elratix.plugin.TaskType;
import fi.elratix.upcode.AppUtils;
import fi.elratix.upcode.DecodeMode;
import fi.elratix.upcode.R;
import fi.elratix.upcode.UpCodeDecodeInformation;

import java.io.OutputStream;
import java.util.Calendar;

class ScanResultReceiver extends BroadcastReceiver {
    final CameraActivityNew activity;

    ScanResultReceiver(CameraActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(false, "CameraActivityNew", "onReceive");
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().compareTo(CameraExtras.ACTION_DECODE_READY) == 0) {
                Bundle extras = intent.getExtras();
                // Only broadcasts carrying CameraExtras.EXTRA_KEY set to EXTRA_VALUE count; others
                // with this action are ignored.
                if (extras != null && extras.containsKey(CameraExtras.EXTRA_KEY) &&
                        extras.getString(CameraExtras.EXTRA_KEY).equals(CameraExtras.EXTRA_VALUE)) {
                    String code = extras.getString(CameraExtras.EXTRA_CODE);
                    int codeType = extras.getInt(CameraExtras.EXTRA_CODE_TYPE);
                    Logger.info(false, "CameraActivityNew", "UpCodeDecodeReady start");
                    if (code != null && code.length() > 0) {
                        // The code becomes the plugin server URL before any other handling,
                        // including the scan-task return below.
                        PluginController.getInstance().setServerUrl(code);
                        Logger.debug(false, "CameraActivityNew", "Scanned code: " + code, true);
                        // In scan-task mode the code goes back to the calling activity under the
                        // extra Scan2DTask with the task's result code, and the method returns,
                        // skipping recording and the overlay redraw.
                        if (this.activity.scan2dTask) {
                            this.activity.vibrateAndPlayShutter();
                            Logger.info(false, "CameraActivityNew", "finish - return");
                            Intent data = new Intent();
                            data.putExtra("Scan2DTask", code);
                            this.activity.self.setResult(TaskType.Scan2DTask.getCode(), data);
                            this.activity.finish();
                            return;
                        }
                        AppUtils.codeUrl = code;
                        // Code types 2 and 3 mark the 1D icon selected unless the mode is already
                        // Decode1D; types 0 and 1 likewise mark the 2D icon unless the mode is
                        // Decode2D. Other types change neither, and the views change on the UI
                        // thread.
                        if (codeType == 2 || codeType == 3) {
                            if (AppUtils.decodeMode != DecodeMode.Decode1D) {
                                ImageView view2D = (ImageView) this.activity.self.findViewById(R.id.decode_mode_2d);
                                ImageView view1D = (ImageView) this.activity.self.findViewById(R.id.decode_mode_1d);
                                this.activity.runOnUiThread(new SelectDecode1DRunnable(this, view1D, view2D));
                            }
                        }

                        if (codeType == 0 || codeType == 1) {
                            if (AppUtils.decodeMode != DecodeMode.Decode2D) {
                                ImageView view2D = (ImageView) this.activity.self.findViewById(R.id.decode_mode_2d);
                                ImageView view1D = (ImageView) this.activity.self.findViewById(R.id.decode_mode_1d);
                                this.activity.runOnUiThread(new SelectDecode2DRunnable(this, view2D, view1D));
                            }
                        }

                        //Record a decoding
                        try {
                            // Recording uses the current date in the device's date format; any
                            // failure is ignored so the result is still handled.
                            Calendar cal = Calendar.getInstance();
                            java.text.DateFormat df = DateFormat.getDateFormat(this.activity.getApplicationContext());
                            String formattedTime = df.format(cal.getTime());
                            AppUtils.recordDecodeResult(this.activity.self, codeType, code, formattedTime);
                        } catch (Exception e) {

                        }

                        this.activity.vibrateAndPlayShutter();
                        // codeType is stored in the shared decode information before that object
                        // is passed on.
                        AppUtils.decodeInformation.codeType = codeType;
                        Logger.info(false, "CameraActivityNew", "UpCodeController.UpCodeDecodeReady next");
                        UpCodeDecodeInformation decodeInformation = AppUtils.decodeInformation;
                        AppUtils.handleDecodeResult(code, decodeInformation, this.activity.self, false, this.activity.dialogHandler, this.activity.self);
                    } else {
                        // An empty or missing code restarts the preview so scanning continues.
                        this.activity.self.startPreview();
                    }

                    // Redraws the overlay on the UI thread after either outcome above.
                    this.activity.runOnUiThread(new InvalidatePreviewRunnable(this));
                }
            }

            if (intent.getAction().compareTo(CameraExtras.ACTION_SIZE_CHANGED) == 0) {
                Bundle extras = intent.getExtras();
                // Dimensions are copied only when extras exist and the overlay layout is built;
                // missing keys read as 0. Overlays are then laid out for 1D when the decode mode
                // is Decode1D.
                if (extras != null && this.activity.overlayLayout != null) {
                    this.activity.previewWidth = extras.getInt(CameraExtras.EXTRA_PREVIEW_WIDTH);
                    this.activity.previewHeight = extras.getInt(CameraExtras.EXTRA_PREVIEW_HEIGHT);
                    this.activity.screenWidth = extras.getInt(CameraExtras.EXTRA_SCREEN_WIDTH);
                    this.activity.screenHeight = extras.getInt(CameraExtras.EXTRA_SCREEN_HEIGHT);
                    this.activity.layoutOverlays(AppUtils.decodeMode == DecodeMode.Decode1D);
                }
            }

            if (intent.getAction().compareTo(CameraActivityNew.PHOTO_ACTION) == 0) {
                // as the device camera does: the photo goes to the task's image Uri, then RESULT_OK
                Uri imageUri = this.activity.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // RESULT_OK is set only after the bytes are written; on any exception the result
                // is left unchanged, the error is logged, and the activity finishes either way.
                try {
                    OutputStream out = this.activity.getContentResolver().openOutputStream(imageUri);
                    try {
                        out.write(intent.getByteArrayExtra(CameraActivityNew.PHOTO_EXTRA));
                    } finally {
                        // The stream is closed even when writing fails.
                        out.close();
                    }
                    this.activity.self.setResult(Activity.RESULT_OK);
                } catch (Exception e) {
                    Logger.error(false, "CameraActivityNew", "photo not stored " + e.getMessage(), Log.ERROR);
                }
                this.activity.finish();
            }
        }
    }
}
