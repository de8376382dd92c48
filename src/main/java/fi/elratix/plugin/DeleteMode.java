/*
 * Three delete modes, each with a fixed integer code from 0 to 2 that getCode returns.
 */
package fi.elratix.plugin;

public enum DeleteMode {

    Delete (0),
    Ignore (1),
    IgnoreDelete (2);

    private final int code;

    DeleteMode(int code) {

        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
