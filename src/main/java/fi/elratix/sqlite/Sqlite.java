/*
 * Reads query results from a database file through native methods of the sqlite_getter library,
 * which is loaded once when the class initializes. readFirstRow joins the columns of one row with
 * "|". readRows returns the native text, built with the caller's separator. Both return an empty
 * string when the file does not exist.
 */
package fi.elratix.sqlite;

import fi.elratix.plugin.Logger;

import java.io.File;

public class Sqlite {
    private static final boolean DEBUG = false;
    private static final String TAG = "Sqlite";

    // Use this method to read first sql query row from database.
    public static String readFirstRow(File dbFile, String sql) {
        // Stays empty when the file is missing or when the native call returns no columns.
        String resultstr = "";
        if (dbFile.exists()) {
            String[] result = getOneRowFromDB(sql, dbFile.getAbsolutePath());
            Logger.log(DEBUG, TAG, "prepare:" + result.length);
            int length = result.length;
            for (int i = 0; i < length; i++) {

                Logger.log(DEBUG, TAG, "prepare:" + result[i] + " i: " + i + " stmtLength " + length);
                resultstr += result[i];
                // The bar goes only between columns: the values a, b and c give "a|b|c".
                if (i != (length - 1))
                    resultstr += "|";
            }
        } else {
            Logger.log(DEBUG, TAG, "file don't exists");
        }
        return resultstr;
    }

    // Use this method to read sql query rows from database.
    public static String readRows(String query, File dbfile, String sep) {
        if (dbfile.exists())
            return getRowsFromDB(query, sep, dbfile.getAbsolutePath());
        else {
            Logger.log(DEBUG, TAG, "file don't exists");
            return "";
        }
    }

    /**
     * Implemented in native code; calling either method before the library has loaded throws
     * UnsatisfiedLinkError.
     */
    public static native String[] getOneRowFromDB(String sql, String dbfile);
    public static native String getRowsFromDB(String sql, String separator, String dbfile);

    public Sqlite() {
        Logger.log(DEBUG, TAG, "Sqlite");
    }

    static {
        try {
        System.loadLibrary("sqlite_getter");
        } catch (Exception e) { Logger.log(DEBUG, TAG, "Exception " + e.getMessage()); }
    }
}
