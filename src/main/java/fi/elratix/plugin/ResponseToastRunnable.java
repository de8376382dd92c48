/*
 * Runnable that shows a short toast on owner.owner.menuActivity reporting a failed server response
 * with its code and error string.
 */
package fi.elratix.plugin;

import android.widget.Toast;

class ResponseToastRunnable implements Runnable {

    final WebServiceThread owner;
    final ResponseItem response;

    ResponseToastRunnable(WebServiceThread owner, ResponseItem response) {
        this.owner = owner;
        this.response = response;
    }

    public void run() {
        Toast.makeText(owner.owner.menuActivity, "Failed to get response from server " + response.responseCode + " " + response.errorString, Toast.LENGTH_SHORT).show();
    }
}
