/*
 * Requests a redraw of the activity's overlay view, if one exists; ScanResultReceiver runs it on
 * the UI thread after handling a decode result.
 */
package fi.elratix.camera;

class InvalidatePreviewRunnable implements Runnable {
    final ScanResultReceiver receiver;

    InvalidatePreviewRunnable(ScanResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.activity.self.overlayView != null) {
            receiver.activity.self.overlayView.invalidate();
        }
    }
}
