/*
 * Keeps a list of online-state listeners, each tagged with a plugin item id, and pushes each
 * online or offline change to them in registration order. Registering returns the current state
 * from PluginController.checkOnline so that a new listener starts in sync; unregistering removes
 * one entry, chosen by listener class and item id.
 */
package fi.elratix.plugin;

import java.util.ArrayList;
import java.util.Iterator;

public class InternetManager {
	private static final boolean DEBUG = false;

	private static final String TAG = "InternetManager";

	private ArrayList<IndexedValue> listeners = new ArrayList<IndexedValue>();

	public InternetManager() {
	}

	/**
	 * notify all listeners
	 */
	public void notifyOnlineStateChange(boolean onlineState) {

		Logger.debug(DEBUG, TAG, "notifyOnlineStateChange " + onlineState);

		// Listeners must not register or unregister from inside onStateChanged, because that would
		// change the list during this for-each loop.
		for (IndexedValue item : listeners) {
			Logger.debug(DEBUG, TAG, "Notify onStateChange : " + onlineState
					+ " for listener" + item.task.getClass().toString() + " " + item.index);
			item.task.onStateChanged(onlineState);
		}

	}

	/**
	 * adds listener that gets the online state when it changes
	 * 
	 * @param listener
	 * @return current online state
	 */
	public boolean registerListener(int pluginItemId , OnlineStateListener listener) {
		Logger.debug(DEBUG, TAG, "registerListener for pluginItemId " + pluginItemId + " we now have " + listeners.size() + " listeners");
		// There is no duplicate check: registering the same pair twice adds two entries, and each
		// entry is notified.
		listeners.add(new IndexedValue(pluginItemId,listener));
		return PluginController.checkOnline("InternetManager returns onlinestate when registering.");
	}

	public void unregisterListener(int pluginItemId ,OnlineStateListener listener) {
		Logger.debug(DEBUG, TAG, "unregisterListener for pluginItemId "+pluginItemId);

		Iterator<IndexedValue> iter = listeners.iterator();

		while (iter.hasNext()) {
			IndexedValue item = iter.next();
			// Matches by class and id, not by instance, so any object of the same listener class
			// removes the entry; break stops after the first match.
			if (item.task.getClass().equals(listener.getClass()) && item.index == pluginItemId) {
				Logger.debug(DEBUG, TAG, "remove listener " + listener.getClass()
						+ " pluginId " + pluginItemId);
				iter.remove();
				break;
			}
		}
	}
	
	public void clearListeners() {
		for (IndexedValue item : listeners) {
			Logger.debug(DEBUG, TAG, "Clear listener "
					+ item.task.getClass()+ " for plugin  " + item.index);
		}
		this.listeners.clear();
	}
}
