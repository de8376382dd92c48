/*
 * Empty class with no fields or methods; SqliteConnection keeps one instance of it.
 */
package fi.elratix.sqlite;

public class SqliteHandle {
	
}
