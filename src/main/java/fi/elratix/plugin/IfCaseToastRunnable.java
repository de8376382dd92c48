/*
 * Shows a short toast on the owner's menu activity when run; for number 5 and text "X" the message
 * reads "5ifcase contains no X".
 */
package fi.elratix.plugin;

import android.widget.Toast;

class IfCaseToastRunnable implements Runnable {

		final EventHandler owner;
		final long number;
		final String text;
		
		IfCaseToastRunnable(EventHandler owner, long number, String text) {
			this.owner = owner;
			this.number = number;
			this.text = text;
		}

		@Override
		public void run() {			
			Toast.makeText(owner.menuActivity, "" + number + "if" +   "case contains no " + text, Toast.LENGTH_SHORT).show();
		}
	}
