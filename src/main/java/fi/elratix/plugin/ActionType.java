/*
 * Enumerates six action kinds; only the constant names are defined here.
 */
package fi.elratix.plugin;

public enum ActionType {
    CALL,TEXT, SMS,COPY, WWW, UPCODE
}
