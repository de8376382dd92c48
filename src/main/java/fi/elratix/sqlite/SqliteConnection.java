/*
 * Holds one SqliteHandle, set at construction, and has no behaviour.
 */
package fi.elratix.sqlite;

public class SqliteConnection {
	final SqliteHandle handle;
	
	public SqliteConnection(final SqliteHandle handle) {
		this.handle = handle;
	}
}
