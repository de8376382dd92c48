/*
 * Holds one compile-time int constant, copied into every user.
 */
package fi.elratix.upcode;

public final class SettingsResourceIds {
    public static final int settings = 2131689472;

    private SettingsResourceIds() {}
}
