/*
 * Handler that takes outbox messages and passes them on to an outbox fragment that it holds only
 * weakly. The message code picks the action. The sending-item code passes the sending item's id to
 * the fragment, and the refresh code reloads all of the fragment's items. The progress code only
 * logs its text, the update code does nothing, and any other code is logged as unknown.
 */
package fi.elratix.plugin.view.TaskFragments;

import android.os.Handler;
import android.os.Message;

import fi.elratix.plugin.Logger;
import fi.elratix.plugin.ProgressMessage;
import fi.elratix.plugin.SendingItemCode;

import java.lang.ref.WeakReference;

public class OutboxRefreshHandler extends Handler {

	private static final boolean DEBUG = false;
	private static final String TAG ="OutboxFragmentRefreshHandler" ;

	/**
	 * Weak, so this handler does not keep the fragment alive; get() returns null once the fragment
	 * is collected, and each call in handleMessage checks for that.
	 */
	private final WeakReference fragmentRef;
	/**
	 * Only used in log output, to tell which parent created this handler.
	 */
	long parentCreatedTime;

	public OutboxRefreshHandler(final OutboxFragment outboxFragment, final long parentCreatedTime) {
		this.parentCreatedTime = parentCreatedTime;
		Logger.log(DEBUG, TAG, "new OutboxFragmentRefreshHandler parentcreatedtime: " + parentCreatedTime);
		fragmentRef = new WeakReference(outboxFragment);
	}

	@Override public void handleMessage(final Message msg) {

		final long sendingItemId;
		Logger.log(DEBUG, TAG, "handleMessage parentcreatedtime: " + parentCreatedTime);
		final OutboxFragment outboxFragment = (OutboxFragment)fragmentRef.get();

		if(msg.what == SendingItemCode.SendingItem.getCode()) {
			Logger.log(DEBUG, TAG, "msg 0 - > setSendingItem");
			final Object o = msg.obj;
			if (o == null ) {
				Logger.log(DEBUG, TAG, "sending item is null");
				// A missing payload becomes -1, so the fragment still gets a sending-item call
				// meaning no item.
				sendingItemId = -1L;
			} else {
				// The payload must be a Long; any other type throws ClassCastException here.
				sendingItemId = (Long) o;
			}
			if(outboxFragment != null) outboxFragment.setSendingItem(sendingItemId, "OutboxFragmentRefreshHandler  handleMessage  PluginEnums.PluginOutboxRefresh.SendingItem");
		} else if(msg.what == SendingItemCode.SendingItemRefresh.getCode()) {
			Logger.log(DEBUG, TAG, "msg 1 - > setItems");
			if(outboxFragment != null) outboxFragment.refreshAllItems("OutboxFragmantRefreshHandler SendingItemRefresh");
		} else if(msg.what == SendingItemCode.update.getCode()) {
		} else if(msg.what == ProgressMessage.sendingProgress.getCode()) {
			// The payload must be a String; it is read only for the log line.
			final String progressString = (String)msg.obj;
			Logger.log(DEBUG, TAG, "Getting sending progress from soaphandler"  + " " + progressString);
		} else Logger.log(DEBUG, TAG, "unknown message code " + msg.what);

	} //handleMessage
}
