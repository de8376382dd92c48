/*
 * Five plugin view modes, each with a fixed integer from 3000 to 3004 that getValue returns.
 */
package fi.elratix.plugin;

public enum PluginViewMode {

    FullScreen(3000),
    Panel(3001),
    NoUI(3002),
    NoTask(3003),
    Dialog(3004);

    private final int value;

    PluginViewMode(int value) {

        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
