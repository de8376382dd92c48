/*
 * Marks the 2D decode-mode icon selected and the 1D icon unselected; ScanResultReceiver runs it on
 * the UI thread because views may only change there.
 */
package fi.elratix.camera;

import android.widget.ImageView;

class SelectDecode2DRunnable implements Runnable {
    final ScanResultReceiver receiver;
    final ImageView view2D;
    final ImageView view1D;

    SelectDecode2DRunnable(ScanResultReceiver receiver, ImageView view2D, ImageView view1D) {
        this.receiver = receiver;
        this.view2D = view2D;
        this.view1D = view1D;
    }

    @Override
    public void run() {
        view2D.setSelected(true);
        view1D.setSelected(false);
    }
}
