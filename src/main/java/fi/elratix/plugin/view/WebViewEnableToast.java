/*
 * Runnable that shows a short "enable webview!" toast, using the web view client's activity as
 * context.
 */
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
        Toast.makeText(client.activity, "enable webview!", Toast.LENGTH_SHORT).show();
    }
}
