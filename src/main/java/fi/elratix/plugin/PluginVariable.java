/*
 * Named string value that can be serialized. Two variables count as equal when their names match,
 * whatever their values.
 */
package fi.elratix.plugin;

import java.io.Serializable;

public class PluginVariable implements Serializable {
    private static final String TAG = "Variable";
    private static final boolean DEBUG = false;

    private static final long serialVersionUID = 4464684879293780440L;

    public String name;
    public String value;

    public PluginVariable(String name, String value) {
        Logger.log(DEBUG, TAG, "new variable: " + name + " (" + value + ") ");
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {      
        Logger.log(DEBUG, TAG, "equals");
        // Equality uses only the name, so ("a", "1") equals ("a", "2"), and a hash set keeps one
        // variable per name.
        if (!(o instanceof PluginVariable)) {
            return false;
        } else {            
            if (((PluginVariable) o).name.equals(this.name)) {
                Logger.log(DEBUG, TAG, "Variables match " + this.name);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Hashes the name alone to match equals, and throws NullPointerException when the name is
     * null.
     */
    @Override
    public int hashCode() {
        Logger.log(DEBUG, TAG, "hashCode: " + this.name.hashCode());
        return this.name.hashCode();
    }
}
