package fi.elratix.plugin.view;

import android.widget.Toast;

class WebViewEnableToast
implements Runnable {
    final MenuWebViewClient client;

    WebViewEnableToast(MenuWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(client.activity, "enable webview!", 0).show();
    }
}
