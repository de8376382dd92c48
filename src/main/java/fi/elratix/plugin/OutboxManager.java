/*
 * Single shared front for the outbox: it forwards storage and sending calls to the PluginOutbox
 * helper and fans change events out to registered OutboxListener objects. init must run first,
 * because dbHelper stays null until then. The enqueue, send and set-status methods save through
 * the helper and notify listeners where the code allows. Each then calls runOutbox with a label
 * built from the caller's source. Most other public methods forward straight to one helper method
 * and return its result.
 */
package fi.elratix.plugin;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public class OutboxManager {

    private static final String TAG = "OutboxManager";
    private static final boolean DEBUG = false;

    /**
     * Created on the first getInstance call; the constructor is private, so this is the only
     * instance.
     */
    private static OutboxManager instance = null;

    PluginOutbox dbHelper = null;

    /**
     * Raw list of OutboxListener. Duplicates are allowed, so a listener added twice is notified
     * twice.
     */
    private ArrayList listeners = new ArrayList();

    /**
     * The row count decides whether listeners hear of the update: more than zero rows fires
     * onOutboxChanged, and zero fires nothing. runOutbox runs either way, with a label such as
     * "setOutboxItemStatus + scan" for the source "scan".
     */
    public void setItemStatusById(long id, OutboxStatus status, String source) {
        if (dbHelper.updateItemStatus(id, status, source) > 0) {
            Logger.log(DEBUG, TAG, "setOutboxItemStatus set item : ");
            notifyOutboxChanged();
        } else {
            Logger.log(DEBUG, TAG, "setOutboxItemStatus failed");
        }
        dbHelper.runOutbox("setOutboxItemStatus + " + source);
    }

    public void setItemStatus(OutboxItem item, OutboxStatus status, String source) {
        Logger.log(DEBUG, TAG, "setOutboxItemStatus " + item.timestamp + " status " + status);
        // The status is set on the passed object before saving, so the object keeps the new status
        // even if the save changes no rows.
        item.status = status;
        long rowsUpDated = dbHelper.saveItem(item, "setOutboxItemStatus + " + source);
        Logger.log(DEBUG, TAG, "setOutboxItemStatus rowsUpDated : " + rowsUpDated);
        if (rowsUpDated > 0) {
            Logger.log(DEBUG, TAG, "setOutboxItemStatus set item : ");
            // Listeners get onItemAdded, not onItemUpdated, for this status change.
            notifyItemAdded(item);
        } else {
            Logger.log(DEBUG, TAG, "setOutboxItemStatus failed");
        }
        dbHelper.runOutbox("setOutboxItemStatus2 + " + source);
    }

    private OutboxManager() {

    }

    public static OutboxManager getInstance() {
        if (instance == null) {
            instance = new OutboxManager();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.dbHelper.postToUiThread(activity);
    }

    public void updateItem(OutboxItem item, String source) {
        dbHelper.trySendItem(item, "OutboxManager + " + source);
    }

    public void unregisterListener(OutboxListener listener) {
        Iterator i = listeners.iterator();

        while (i.hasNext()) {
            OutboxListener l = (OutboxListener) i.next();

            // Removes only the first entry equal to the listener; a second registration of the
            // same listener stays.
            if (l.equals(listener)) {
                Logger.log(DEBUG, TAG, "unregisterListener - remove Listener " + listener.getClass());
                i.remove();
                break;
            }
        }
    }

    public void clearStatus(int count) {
        dbHelper.registerOutboxListener(count);
    }

    public void removeListener(OutboxListener listener) {
        unregisterListener(listener);
    }

    /**
     * Listeners are told about the item whatever saveItem returns, unlike setItemStatus, which
     * checks the row count.
     */
    public void enqueue(String code) {        
        OutboxItem item = dbHelper.createOfflineScanItem(code);        
        dbHelper.saveItem(item, "sendToOutbox");
        notifyItemAdded(item);
        dbHelper.runOutbox("sendToOutbox");
    }

    public boolean hasPendingItems() {
        return dbHelper.hasItemsToSend();
    }

    public void startSending() {
        dbHelper.openStore();
    }

    public void stopSending() {
        dbHelper.closeStore();
    }

    public OutboxStatus getItemById(long id) {
        return dbHelper.getItemStatus(id);
    }

    public long findIdByName(String name) {
        return dbHelper.countItems(name);
    }

    public int countByName(String name) {
        return dbHelper.countItemsOf(name);
    }

    public boolean isSending() {
        return dbHelper.isSending();
    }

    public long getLastTimestamp() {
        return dbHelper.getSendingItemId();
    }

    public int getPendingCount() {
        return dbHelper.getPendingCount();
    }

    public ArrayList getItemsByKey(String name) {
        return dbHelper.getItemsFor(name);
    }

    public boolean hasFailedItems() {
        return dbHelper.isRunning();
    }

    public ArrayList getItemsByName(String name) {
        return dbHelper.getOutboxItems(name);
    }

    /**
     * Must run before any other method that uses dbHelper. The static instance passed on is this
     * object, since getInstance is the only place one is created.
     */
    public void init(Context context, PluginItem pluginItem) {
        Logger.log(DEBUG, TAG, "Get instance");
        dbHelper = PluginOutbox.getInstance();
        Logger.log(DEBUG, TAG, "init");
        dbHelper.init(context, pluginItem, instance);
    }

    /**
     * Each notify method walks the list in registration order. A listener that registers or
     * unregisters from inside a callback makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    public void notifyItemChanged(long itemId) {
        Iterator i = listeners.iterator();

        while (i.hasNext()) {
            OutboxListener listener = (OutboxListener) i.next();
            listener.onItemUpdated(itemId);
        }
    }

    public void notifyProgress(int progress) {
        Iterator i = listeners.iterator();

        while (i.hasNext()) {
            OutboxListener listener = (OutboxListener) i.next();
            Logger.log(DEBUG, TAG, "notifyCurrentSendingItemProgress " + progress);
            listener.onSendProgress(progress);
        }
    }

    public void notifyCountChanged(int itemCount) {
        Iterator i = listeners.iterator();

        while (i.hasNext()) {
            OutboxListener listener = (OutboxListener) i.next();
            listener.onCountChanged(itemCount);
        }
    }

    public void notifyItemAdded(OutboxItem item) {
        Iterator i = listeners.iterator();

        while (i.hasNext()) {
            OutboxListener listener = (OutboxListener) i.next();
            listener.onItemAdded(item);
        }
    }

    public void notifyStatusChanged(int status) {
        Iterator i = listeners.iterator();

        while (i.hasNext()) {
            OutboxListener listener = (OutboxListener) i.next();
            listener.onSendStatusChanged(status);
        }
    }

    public void notifyOutboxChanged() {
        Iterator i = listeners.iterator();

        while (i.hasNext()) {
            OutboxListener listener = (OutboxListener) i.next();
            listener.onOutboxChanged();
        }
    }

    public void deleteItem(String name) {
        dbHelper.pause(name);
    }

    public void registerListener(OutboxListener listener) {
        Logger.log(DEBUG, TAG, "Register listener");
        this.listeners.add(listener);
    }

    public void removeItemsByName(String name) {
        dbHelper.resume(name);
    }

    public void enqueueOnlineValue(WebService command, int value, String userName, String password, String version) {
        OutboxItem item = dbHelper.createOnlineValueItem(command, value, userName, password, version);
        dbHelper.saveItem(item, "sendOnlineValueToOutbox");
        notifyItemAdded(item);
        dbHelper.runOutbox("sendOnlineValueToOutbox");
    }

    public void sendTaskToOutbox(PluginTask task, Context context, String source) {
        Logger.log(DEBUG, TAG, "sendToOutbox start");
        OutboxItem item = dbHelper.sendToOutbox(task, context, source);
        // A null item from the helper means no listener notifications, but runOutbox is still
        // called.
        if (item != null) {
            Logger.log(DEBUG, TAG, "OutboxItem sendtooutbox " + item.timestamp);
            notifyItemAdded(item);
            notifyStatusChanged(123);
        }

        dbHelper.runOutbox("sendToOutbox");
        Logger.log(DEBUG, TAG, "sendToOutbox end");
    }


}
