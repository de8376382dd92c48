/*
 * Lists four transport choices: Default, Post, UDP and KSoap.
 */
package fi.elratix.plugin;

public enum TransportType {
    Default,
    Post,
    UDP,
    KSoap
}
