/*
 * Builds a small SQLite file in the app's files directory and checks how Sqlite reads it back: a
 * single row's columns joined with a bar, a column's rows joined with a given separator, and an
 * empty string when no row matches.
 */
package fi.elratix.sqlite;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteTest {

	@Test
	public void readsTheRowsOfADatabaseFile() {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rows.db");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE item (name TEXT, price INTEGER)");
		db.execSQL("INSERT INTO item VALUES (?, ?)", new Object[] { "milk", 2 });
		db.execSQL("INSERT INTO item VALUES (?, ?)", new Object[] { "bread", 3 });
		// Closing writes the table out before Sqlite opens the file on its own.
		db.close();

		// ORDER BY price puts milk (2) before bread (3), so the first row is milk, giving milk|2.
		assertEquals("milk|2", Sqlite.readFirstRow(file, "SELECT name, price FROM item ORDER BY price"));
		assertEquals("milk;bread", Sqlite.readRows("SELECT name FROM item ORDER BY price", file, ";"));
		// no row: an empty result, not a failure
		assertEquals("", Sqlite.readFirstRow(file, "SELECT name FROM item WHERE price > 9"));
	}
}
