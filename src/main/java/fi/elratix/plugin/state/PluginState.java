/*
 * One step of the activation chain. Its run method does the work and triggers the next transition.
 */
package fi.elratix.plugin.state;

import fi.elratix.plugin.ActivationState;

public interface PluginState {

    public boolean isCancellable();
    public void run(PluginInstallInfo info);
     public ActivationState getState();
 }
