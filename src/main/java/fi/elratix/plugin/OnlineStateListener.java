/*
 * Callback that receives the new online state whenever it changes.
 */
package fi.elratix.plugin;

public interface OnlineStateListener {
		public void onStateChanged( boolean onlineState);
}
