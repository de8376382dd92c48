/*
 * Kinds of outbox item; logItem prints the ordinal, so the order of the constants matters.
 */
package fi.elratix.plugin;

public enum OutboxType {
	None,
	File,
	AssuredFile,
	WebService,
	AssuredWebService,
	OfflineCodeScan,
	OnlineValues,
	ErrorLogMessage								
}
