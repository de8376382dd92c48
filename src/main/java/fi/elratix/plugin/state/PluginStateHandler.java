/*
 * Drives the activation state machine and passes its events to listeners. Each transition method
 * first reports the current state's ActivationState to every listener. setState then stores the
 * next state and runs it synchronously, and that state calls another transition, so a whole chain
 * runs as nested calls on the caller's thread. installInfo is the shared request every state
 * receives. Transition methods read its type and id, so it must be set by install or cancelOrClose
 * first. registerListener keeps at most one listener per class.
 */
package fi.elratix.plugin.state;

import android.util.Log;

import fi.elratix.plugin.ActivationState;
import fi.elratix.plugin.FeedbackType;
import fi.elratix.plugin.Logger;
import fi.elratix.plugin.MessageType;
import fi.elratix.plugin.PluginListener;

import java.util.ArrayList;
import java.util.Iterator;

public class PluginStateHandler {
    private static final String TAG = "PluginStateHandler2";
    private static final boolean DEBUG = false;
    /**
     * Starts as an InitialState, so isCurrentCancellable answers true before any request has
     * arrived.
     */
    private PluginState currentState = new InitialState(this, DEBUG);
    /**
     * Holds PluginListener entries and is iterated as such. registerListener keeps one entry per
     * listener class.
     */
    private ArrayList listeners = new ArrayList();



    /**
     * One shared instance per state. The states keep only the handler and a debug flag, so every
     * chain reuses them and receives the request through installInfo.
     */
    private InitialState initialState = new InitialState(this, DEBUG);
    private ActivatedState activatedState = new ActivatedState(this, DEBUG);
    private DeactivatedState deactivatedState = new DeactivatedState(this, DEBUG);
    private InstallState installState = new InstallState(this, DEBUG);
    private LoadImagesState loadImagesState = new LoadImagesState(this, DEBUG);
    private ReinstallState reinstallState = new ReinstallState(this, DEBUG);
    private UpdateCheckState updateCheckState = new UpdateCheckState(this, DEBUG);
    private CheckUpdatesState checkUpdatesState = new CheckUpdatesState(this, DEBUG);




    private PluginInstallInfo installInfo;


    private void setInstallInfo(PluginInstallInfo info){
        this.installInfo = info;
    }

    private void notifyStateOf(PluginState s){
        // Throws NullPointerException if called before install or cancelOrClose has set
        // installInfo.
        notifyStateChanged(installInfo.getType(),s.getState(),installInfo.getPluginItemId());
    }

    /**
     * Skips every earlier step and runs DeactivatedState directly. With a Reinstall-type info,
     * this still takes DeactivatedState's reinstall branch.
     */
    public void cancelOrClose(PluginInstallInfo info) {
        Logger.log(DEBUG, TAG, "cancelOrClosePluginActivation");
        setInstallInfo(info);
        setState(deactivatedState);

    }
    public PluginState getLastState(){
         return null;
    }

    public PluginState getCurrentState(){
        return currentState;
    }


    /**
     * Runs InitialState with the last installInfo, so the previous request is processed again from
     * the start.
     */
    public void reset() {
        setState(initialState);
    }

    public void install(PluginInstallInfo info) {
        Logger.log(DEBUG, TAG, "install plugin");
        setInstallInfo(info);
        // setState runs the whole chain before returning. For example, a scan with no item goes
        // through Initial, Install, LoadImages and Activated, each nested inside the previous
        // call.
        setState(initialState);



    }

    public boolean isCurrentCancellable() {
        return currentState.isCancellable();
    }

    public void notifyOutboxItemsChanged(String msg) {
        Logger.log(DEBUG, TAG, "notifyOutboxItemsChanged notifyListeners");
        Iterator<PluginListener> iterator = listeners.iterator();
        PluginListener listener;
        while (iterator.hasNext()) {
            listener = iterator.next();

            if (listener != null) {
                Logger.log(DEBUG, TAG, "listener " + listener.getClass());
                listener.onInfo(msg);
            } else {
                Logger.log(DEBUG, TAG, "null listener");
            }
        }

    }

    public void notifyStateChanged(MessageType type, ActivationState state, int pluginItemId) {
        int i = 0;
        Logger.log(DEBUG, TAG, "notifyStateChanged - notifyListeners " + listeners.size() + " " + state.getClass().toString());
        Iterator<PluginListener> iterator = listeners.iterator();
        PluginListener listener;
        while (iterator.hasNext()) {
            listener = iterator.next();
            Logger.log(DEBUG, TAG, "onStateChanged - " + i + ": listener " + listener.getClass() + " state: " + state + " pluginItemId: " + pluginItemId);
            i++;
            // Each listener gets the request type, the reported state and the item id, which is -1
            // when no item is known.
            listener.onAction(type, state, pluginItemId);

            Logger.logWithLevel(DEBUG, TAG, "notifyStateChanged type " + type + state, Log.INFO);

        }

    }

    public void notifyUiMessage(String msg, FeedbackType type, PluginInstallInfo info) {
        int i = 0;
        Logger.log(DEBUG, TAG, "notifyListeners " + listeners.size());
        Iterator<PluginListener> iterator = listeners.iterator();
        PluginListener listener;
        while (iterator.hasNext()) {
            listener = iterator.next();
            // info is dereferenced inside the loop, so it must be non-null whenever at least one
            // listener is registered.
            Logger.log(DEBUG, TAG, "onUIMessage - " + i + ": listener " + listener.getClass() + " msg: " + msg + " pluginItemId: " + info.getPluginItemId());

            i++;
            listener.onResult(msg, type, info);
        }
    }

    public void registerListener(PluginListener lis) {

        Logger.log(DEBUG, TAG, "registerListener " + lis.getClass() + " mListener has  " + listeners.size() + " items");
        Iterator<PluginListener> iterator = listeners.iterator();
        boolean had = false;
        while (iterator.hasNext()) {
            // Matching is by runtime class, not identity. A listener of an already registered
            // class replaces the old one and is appended at the end.
            if (iterator.next().getClass().equals(lis.getClass())) {
                Logger.log(DEBUG, TAG, "registerListener - remove Listener " + lis.getClass());
                iterator.remove();
                had = true;
            } else {
                Logger.log(DEBUG, TAG, "registerListener - keep Listener " + lis.getClass());
            }
        }
        listeners.add(lis);


        if (had == false)
            Logger.log(DEBUG, TAG, "registerListener - add Listener " + lis.getClass());
        else Logger.log(DEBUG, TAG, "registerListener - We had this already " + lis.getClass());


    }

    public void activate() {
        // Every transition reports the outgoing state, not the new one. The new state's status is
        // reported when it later transitions or calls endState.
        notifyStateOf(currentState);
        setState(activatedState);
    }

    public void checkForUpdates(){
        notifyStateOf(currentState);
        setState(checkUpdatesState);
    }


    public void deactivate() {
        notifyStateOf(currentState);
        // The progress message is sent before DeactivatedState runs, while teardown is still
        // ahead.
        notifyUiMessage("Deactivating ..", FeedbackType.ProgressDialogMessage, installInfo);
        setState(deactivatedState);

    }


    public void startInstall(){
        notifyStateOf(currentState);
        setState(installState);
    }

    public void startLoadImages(){
        notifyStateOf(currentState);
        setState(loadImagesState);

    }

    public void startDelete(){
        notifyStateOf(currentState);
        notifyUiMessage("Deleting ..", FeedbackType.ProgressDialogMessage, installInfo);
        // Delete reuses DeactivatedState, and only the progress message differs from deactivate.
        setState(deactivatedState);
    }

    public void startReinstall() {
        notifyStateOf(currentState);
        setState(reinstallState);

    }

    public void setState( PluginState state) {
        // A null state is ignored, and both the current state and the chain stay as they were.
        if (state != null) {
            this.currentState = state;
            Logger.log(DEBUG, TAG, "Now run " + currentState.getClass());
            currentState.run(installInfo);
        }
    }

    public void endState() {
        // Terminal call, reached from ActivatedState and DeactivatedState. It reports their final
        // status and runs nothing more.
        notifyStateOf(currentState);
        Logger.log(DEBUG, TAG, "Plugin state end reached");
    }

    public void startUpdate() {
        notifyStateOf(currentState);
        notifyUiMessage("Updating..", FeedbackType.ProgressDialogMessage, installInfo);
        // UpdateCheckState is a separate step from checkUpdatesState. It calls the controller's
        // checkUpdate and moves to install on true, or to deactivation otherwise.
        setState(updateCheckState);
    }


    public void unregisterListener(PluginListener lis) {
        Logger.log(DEBUG, TAG, "unregisterListener " + lis.getClass() + " mListener has  " + listeners.size() + " items");
        Iterator<PluginListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // Removes every listener of the same class as lis, not only lis itself.
            if (iterator.next().getClass().equals(lis.getClass())) {
                Logger.log(DEBUG, TAG, "unregisterListener - remove Listener " + lis.getClass());
                iterator.remove();
            }
        }
    }








}
