/*
 * Lists three data source kinds: external data, offline login data and online values.
 */
package fi.elratix.plugin;

public enum DataSource {
    ExternalData,
    OfflineLoginData,
    OnlineValues;
}
