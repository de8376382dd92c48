/*
 * Marks the 1D decode-mode icon selected and the 2D icon unselected; ScanResultReceiver runs it on
 * the UI thread because views may only change there.
 */
package fi.elratix.camera;

import android.widget.ImageView;

class SelectDecode1DRunnable implements Runnable {
    final ScanResultReceiver receiver;
    final ImageView view1D;
    final ImageView view2D;

    SelectDecode1DRunnable(ScanResultReceiver receiver, ImageView view1D, ImageView view2D) {
        this.receiver = receiver;
        this.view1D = view1D;
        this.view2D = view2D;
    }

    @Override
    public void run() {
        view1D.setSelected(true);
        view2D.setSelected(false);
    }
}
