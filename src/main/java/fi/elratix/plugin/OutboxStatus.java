/*
 * Status values for an outbox item; OutboxItem starts at defaultcase, and setResult moves it to
 * error.
 */
package fi.elratix.plugin;

public enum OutboxStatus {
	defaultcase,
	done,
	waitinguseraction,
	error,
	deleted,
	ignored,
	notfound,
	all
}
