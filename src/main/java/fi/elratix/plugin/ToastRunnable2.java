package fi.elratix.plugin;

import android.widget.Toast;

class ToastRunnable2 implements Runnable {

    final TaskResultHandler screen;

    ToastRunnable2(TaskResultHandler handler) {
        screen = handler;
    }

    @Override
    public void run() {
        // 1 is Toast.LENGTH_LONG. Toasts must be shown on the UI thread, hence a Runnable.
        Toast.makeText(screen.activity, 
            "Only in online mode", 1).show();
    } 
}
