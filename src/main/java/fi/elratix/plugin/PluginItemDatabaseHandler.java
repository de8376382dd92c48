/*
 * Keeps a plugin's local state in an SQLite database through Android's SQLiteOpenHelper: per-user
 * name/value resources, a single-row record of the logged-in user id, user account rows, and
 * per-user lists of external data file metadata. The constructor opens a writable handle into the
 * shared database field and builds any missing tables, and every other method reads or writes
 * through that field. Resource reads and writes first ask getLoggedInUser for the current id,
 * falling back to the shared owner "ALLUSERS" when it is empty. Logging in goes through
 * updateOrAddLoggedInUser, which rewrites basicinfo before replacing the account row; logging out
 * stores an empty id. Any change of the schema version drops and recreates every table, so all
 * stored rows are lost.
 */
package fi.elratix.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;

import fi.elratix.upcode.AppUtils;

public class PluginItemDatabaseHandler extends SQLiteOpenHelper {

    final PluginItemDatabaseHandler self = this;
    private static final String TAG = "PluginItemDatabaseHandler";
    /**
     * Passed as the flag argument to every Logger call in this class.
     */
    private static final boolean DEBUG_LOGGING = false;
    private static final boolean TRACE_LOGGING = false;

    private Context context = null;

    // database handle
    SQLiteDatabase database;

    //
    // SQLite DB table definitions common defines
    //
    private static final int DATABASE_VERSION = 46;


    //
    // Resource variables stored per user
    //
    private static final String TABLE_RESOURCE = "resource";
    /**
     * This is the sole primary key of the resource table, so one variable name maps to only one
     * row. Replacing it for a second user overwrites the first user's row instead of adding a new
     * one.
     */
    private static final String COLUMN_VARIABLE = "variable";
    private static final String COLUMN_VALUE = "value";
    /**
     * Shared by the resource, useraccount and externalData tables. In resource rows it holds
     * either the logged-in user id or the literal "ALLUSERS".
     */
    private static final String COLUMN_USERID = "userid";


    //
    // Collection of common informations
    //
    private static final String TABLE_BASICINFO = "basicinfo";
    /**
     * The only column of basicinfo. setLoggedInUser keeps the table at one row, and an empty
     * string in that row means nobody is logged in.
     */
    private static final String COLUMN_LOGGEDUSER = "loggeduser";
    private static final String TABLE_USERACCOUNT = "useraccount";
    /**
     * Holds UserAccount.nickname; both readers put column 1 back into that field.
     */
    private static final String COLUMN_FIRSTNAME = "firstname";
    /**
     * Holds UserAccount.extraInfo.
     */
    private static final String COLUMN_LASTNAME = "lastname";
    /**
     * Read back and decoded into a Bitmap. setUserAccount never puts this column, and its replace
     * writes a fresh row, so a row it writes has no image.
     */
    private static final String COLUMN_IMAGE = "image";
    /**
     * Set to the current epoch milliseconds on each setUserAccount and read back into
     * UserAccount.updateTime.
     */
    private static final String COLUMN_LASTLOGIN = "lastlogin";
    /**
     * Holds the value of getToken()/setToken(), not a login name.
     */
    private static final String COLUMN_USERNAME = "username";
    private static final String COLUMN_PASSWORD = "password";
    /**
     * Declared as LONG. SQLite gives that type name numeric affinity, and it is written and read
     * as a Java long.
     */
    private static final String COLUMN_ONLINE_RESOURCE_VERSION = "onlineResourceVersion";
    private static final String COLUMN_USERLEVEL = "userlevel";
    /**
     * Stored as the text "true" or "false". Readers test equals("true"), so any other value,
     * including "TRUE", counts as not downloaded.
     */
    private static final String COLUMN_EXTERNAL_DATA_DOWNLOADED = "externalDataDownloaded";

    /**
     * Has no primary key. A user's rows are replaced as a set by deleting them and inserting again
     * in setExternalDataFileInfo.
     */
    private static final String TABLE_EXTERNAL_DATA= "externalData";
    private static final String COLUMN_FILEID = "fileid";
    private static final String COLUMN_MIME = "mime";
    private static final String COLUMN_PATH = "path";
    /**
     * Filled from ExternalDataFile.getFormat() on write, and handed back as the third constructor
     * argument on read.
     */
    private static final String COLUMN_SIZE = "size";
    private static final String COLUMN_ENCRYPTED = "encrypted";

    //
    // Table create statements
    private static final String CREATE_RESOURCE_TABLE = "CREATE TABLE " + TABLE_RESOURCE + "("
            + COLUMN_VARIABLE + " TEXT PRIMARY KEY not null,"
            + COLUMN_VALUE + " TEXT not null,"
            + COLUMN_USERID + " TEXT not null" + ")";

    /**
     * Column order in these CREATE statements matters. The readers fetch columns by position, e.g.
     * getUserUserAccount uses SELECT * and expects userid at 0 through externalDataDownloaded at
     * 9.
     */
    private static final String CREATE_BASICINFO_TABLE = "CREATE TABLE " + TABLE_BASICINFO + "("
            + COLUMN_LOGGEDUSER + " TEXT PRIMARY KEY not null" + ")";

    private static final String CREATE_USERACCOUNT_TABLE = "CREATE TABLE " + TABLE_USERACCOUNT + "("
            + COLUMN_USERID + " TEXT PRIMARY KEY not null,"
            + COLUMN_FIRSTNAME + " TEXT,"
            + COLUMN_LASTNAME + " TEXT,"
            + COLUMN_IMAGE + " BLOB,"
            + COLUMN_LASTLOGIN + " INTEGER,"
            + COLUMN_USERNAME + " TEXT,"
            + COLUMN_PASSWORD + " TEXT,"
            + COLUMN_ONLINE_RESOURCE_VERSION + " LONG,"
            + COLUMN_USERLEVEL + " TEXT,"
            + COLUMN_EXTERNAL_DATA_DOWNLOADED + " TEXT" + ")";

    /**
     * getExternalDataFileInfo reads positions 0, 2, 3, 4 and 5 of this layout, which are fileid,
     * mime, path, size and encrypted.
     */
    private static final String CREATE_EXTERNAL_DATA_TABLE = "CREATE TABLE " + TABLE_EXTERNAL_DATA + "("
            + COLUMN_FILEID + " TEXT not null,"
            + COLUMN_USERID + " TEXT not null, "
            + COLUMN_MIME + " TEXT not null, "
            + COLUMN_PATH + " TEXT, "
            + COLUMN_SIZE + " TEXT, "
            + COLUMN_ENCRYPTED + " TEXT "
            + ")";

    /**
     * Walks every resource row and logs variable, value and user by position 0 to 2. It runs after
     * each getResourceItem and updateOrAddResource and needs the database field to be open.
     */
    private void logResourcesTable() {
        String selectQuery = "SELECT * FROM " + TABLE_RESOURCE;
        Logger.log (DEBUG_LOGGING, TAG, "getOutboxItemCount " + selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, null);

        Logger.log (DEBUG_LOGGING, TAG, "logResourcesTable " + cursor.getCount() + " rows");

        if (cursor.moveToFirst()) {
            do {
                Logger.log (DEBUG_LOGGING, TAG, "logResourcesTable row variable:<" + cursor.getString(0) + "> value:<" + cursor.getString(1) + "> user:<" + cursor.getString(2) + ">");
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Uses plain CREATE TABLE without IF NOT EXISTS, so it expects none of the four tables to
     * exist yet; otherwise execSQL throws SQLiteException.
     */
    private void createTables(SQLiteDatabase db) {
        Logger.log (DEBUG_LOGGING, TAG, "CREATE_RESOURCE_TABLE " + CREATE_RESOURCE_TABLE);
        db.execSQL(CREATE_RESOURCE_TABLE);
        Logger.log (DEBUG_LOGGING, TAG, "CREATE_BASICINFO_TABLE " + CREATE_BASICINFO_TABLE);
        db.execSQL(CREATE_BASICINFO_TABLE);
        Logger.log (DEBUG_LOGGING, TAG, "CREATE_USERACCOUNT_TABLE " + CREATE_USERACCOUNT_TABLE);
        db.execSQL(CREATE_USERACCOUNT_TABLE);
        Logger.log (DEBUG_LOGGING, TAG, "CREATE_BASICINFO_TABLE " + CREATE_EXTERNAL_DATA_TABLE);
        db.execSQL(CREATE_EXTERNAL_DATA_TABLE);

    }

    /**
     * IF EXISTS lets this run on a partly built schema without error. A null handle is ignored.
     */
    private void dropTables(SQLiteDatabase db) {
        if (db != null) {
            Logger.log(DEBUG_LOGGING, TAG, "Drop tables");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESOURCE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BASICINFO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERACCOUNT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXTERNAL_DATA);
        }
    }

    /**
     * SQLiteOpenHelper calls this from getWritableDatabase when the file is new, which here
     * happens inside the constructor's openDatabase call.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // called if the database does not exist yet
        createTables(db);
    }

    /**
     * Runs when the file's stored version is higher than DATABASE_VERSION. Like onUpgrade, it
     * discards every row, including the logged-in user and accounts.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // downgrade recreates all tables
        dropTables(db);
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade is destructive. For example, a file left at version 45 opened with 46 has
        // its tables dropped and recreated empty, with no data carried over.
        dropTables(db);
        onCreate(db);
    }

    /**
     * Construction does disk I/O: it opens or creates the file and may run onCreate, onUpgrade or
     * onDowngrade, so the database field is set before any other method is called.
     */
    public PluginItemDatabaseHandler(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
        this.context = context;
        Logger.log (DEBUG_LOGGING, TAG, "DatabaseHandler " + databaseName );
        openDatabase(this.context);
    }

    /**
     * The row is written with replace keyed on userid. An existing row for user.name is deleted
     * and a new one inserted, so columns not put here (image) come back empty.
     */
    private void setUserAccount(UserAccount user) {
        Logger.log (DEBUG_LOGGING, TAG, "setUserAccount for user" + user.name + " onlineResourcesVersion: " + user.onlineValuesVersion);
        long now = new Date().getTime();

        ContentValues values = new ContentValues();

        values.put(COLUMN_USERID, user.name);
        values.put(COLUMN_FIRSTNAME, user.nickname);
        values.put(COLUMN_LASTNAME, user.extraInfo);
        values.put(COLUMN_LASTLOGIN, now);
        values.put(COLUMN_USERNAME, user.getToken());
        values.put(COLUMN_PASSWORD, user.password);
        values.put(COLUMN_ONLINE_RESOURCE_VERSION, user.onlineValuesVersion);
        values.put(COLUMN_USERLEVEL, user.userLevel);

        // The boolean flag is turned into text because the column stores "true"/"false" strings
        // that the readers compare with equals.
        String newExt = "false";
        if (user.isExternalDataDownloaded()) {
            newExt = "true";
            Logger.log(DEBUG_LOGGING, TAG, "setUserAccount ExternalDataDownloaded true");
        }
        else {
            Logger.log(DEBUG_LOGGING, TAG, "setUserAccount ExternalDataDownloaded false");
        }
        values.put(COLUMN_EXTERNAL_DATA_DOWNLOADED, newExt);

        // replace returns the new row id, or -1 if the row could not be written.
        long id = database.replace(TABLE_USERACCOUNT, null, values);
        Logger.log (DEBUG_LOGGING, TAG, "setUserAccount " + id + " row");
    }



    /**
     * Looks the name up in sqlite_master by tbl_name and reports true when at least one entry
     * matches. The name is bound as a parameter, not pasted into the SQL.
     */
    public boolean tableExists(String tableName)
    {
        boolean row_exists = false;
        String select_sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        // String.valueOf on a null reference yields the text "null", so a null name is looked up
        // as a table literally called null. The same holds for the other bound values in this
        // class.
        Cursor cursor_data = database.rawQuery(select_sql, new String[] { String.valueOf(tableName) });
        if (cursor_data != null) {
            if (cursor_data.getCount()>0) row_exists = true;
            cursor_data.close();
        }
        return row_exists;
    }

    /**
     * The field is closed but not cleared. getLoggedInUser and getResourceItem notice this through
     * isOpen and return empty results.
     */
    public void closeDatabase() {
        Logger.log (DEBUG_LOGGING, TAG, "close database");
        if (database != null) {
            database.close();
            Logger.logWithFlag(DEBUG_LOGGING, TAG, "PluginItem database closed", TRACE_LOGGING);
        }
    }

    /**
     * Drops all four tables and closes the handle, but does not remove the file. It returns the
     * file path, or null when no handle was ever set.
     */
    public String deleteDatabase() {
        String deletedName;
        Logger.log (DEBUG_LOGGING, TAG, "DeleteDatabase");
        if (database != null) {
            dropTables(database);
            database.close();
            // getPath still returns the stored path after close.
            deletedName = database.getPath();
            return deletedName;
        }
        else return null;
    }

    /**
     * Returns one ExternalDataFile per row stored for userId, and an empty list when there are
     * none. Column 1 is skipped because the userId argument is passed to each object instead.
     * extraParam is passed through unchanged to every file.
     */
    public ArrayList getExternalDataFileInfo(String userId, int extraParam) {
        Logger.log (DEBUG_LOGGING, TAG, "getExternalDataFileInfo start");
        ArrayList<ExternalDataFile> externalDataFiles = new ArrayList<ExternalDataFile>();

        String selectQuery =  "SELECT * FROM " + TABLE_EXTERNAL_DATA + " WHERE " + COLUMN_USERID + "=?";
        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(userId) });
        if (cursor.moveToFirst()) {
            do {
                Logger.log(DEBUG_LOGGING, TAG, "in do while");
                String fileId = cursor.getString(0);
                String mimeType = cursor.getString(2);
                String filePath = cursor.getString(3);
                String fileSize = cursor.getString(4);
                String encOrZiped = cursor.getString(5);
                ExternalDataFile extFile = new ExternalDataFile(fileId, mimeType, fileSize, encOrZiped, extraParam, userId);
                extFile.setPath(filePath);
                externalDataFiles.add(extFile);
            } while (cursor.moveToNext());
        }
        // Close cursor to prevent leaks
        cursor.close();
        Logger.log(DEBUG_LOGGING, TAG, "getExternalDataFileInfo end");
        return externalDataFiles;
    }

    /**
     * The result field is set only when basicinfo has a row. With a null or closed handle, or an
     * empty table, the fresh ResponseItem is returned as built. After logoutCurrentUser the result
     * is "".
     */
    public ResponseItem getLoggedInUser() {
        ResponseItem response = new ResponseItem();

        String selectQuery = "SELECT * FROM " + TABLE_BASICINFO;
        Logger.log (DEBUG_LOGGING, TAG, "getLoggedInUser - selectQuery: " + selectQuery);

        if (database == null) {
                Logger.log(DEBUG_LOGGING, TAG, "getLoggedInUser db == null");
                return response;
        } else if (!database.isOpen()) {
            Logger.log(DEBUG_LOGGING, TAG, "getLoggedInUser db is not open");
            return response;
        }

        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            response.result = cursor.getString(0);
            Logger.log (DEBUG_LOGGING, TAG, "**** Logged in userid: " + response.result);
        }
        cursor.close();
        return response;
    }

    /**
     * Joins useraccount with basicinfo on userid = loggeduser, so only the account of the
     * logged-in user matches. It never returns null: with no match, no handle or an exception, the
     * caller gets a new UserAccount with whatever fields were set before the failure.
     */
    public UserAccount getLoggedInUserUserAccount() {
        Logger.log (DEBUG_LOGGING, TAG, "getLoggedInUserUserAccount");
        UserAccount user = new UserAccount();

        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " + TABLE_USERACCOUNT + "." + COLUMN_USERID +
                    "," + TABLE_USERACCOUNT + "." + COLUMN_FIRSTNAME +
                    "," + TABLE_USERACCOUNT + "." + COLUMN_LASTNAME +
                    "," + TABLE_USERACCOUNT + "." + COLUMN_IMAGE +
                    "," + TABLE_USERACCOUNT + "." + COLUMN_LASTLOGIN +
                    "," + TABLE_USERACCOUNT + "." + COLUMN_USERNAME +
                    "," + TABLE_USERACCOUNT + "." + COLUMN_PASSWORD +
                    "," + TABLE_USERACCOUNT + "." + COLUMN_ONLINE_RESOURCE_VERSION +
                    "," + TABLE_USERACCOUNT + "." + COLUMN_USERLEVEL +
                    "," + TABLE_USERACCOUNT + "." + COLUMN_EXTERNAL_DATA_DOWNLOADED +
                    " FROM " + TABLE_USERACCOUNT + "," + TABLE_BASICINFO +
                    " WHERE " + TABLE_USERACCOUNT + "." + COLUMN_USERID + "=" + TABLE_BASICINFO + "." + COLUMN_LOGGEDUSER;


            Logger.log(DEBUG_LOGGING, TAG, "getLoggedInUserUserAccount - selectQuery: " + selectQuery);
            if (database == null) {

                Logger.log(DEBUG_LOGGING, TAG, "getLoggedInUserUserAccount - DB IS NULL!!!!!");
            } else {
                cursor = database.rawQuery(selectQuery, null);
                // At most one row can match, because basicinfo holds one row and userid is the
                // account key. The loop would leave the last row's values in user.
                if (cursor.moveToFirst()) {
                    Logger.log(DEBUG_LOGGING, TAG, "doing cursor movetofirst");
                    do {
                        Logger.log(DEBUG_LOGGING, TAG, "do loop");
                        user.name = cursor.getString(0);
                        String logtext = " myUser.userid " + user.name;
                        user.nickname = cursor.getString(1);
                        logtext += " myUser.firstname " + user.nickname;
                        user.extraInfo = cursor.getString(2);
                        logtext += " myUser.lastname " + user.extraInfo;

                        byte[] blob = cursor.getBlob(3);
                        // A NULL or zero-length blob means no image; only non-empty bytes are
                        // decoded with BitmapFactory.
                        if (blob != null && blob.length > 0) {
                            logtext += " got blob bytes from db : " + blob.length;
                            user.image = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                        } else {
                            logtext += " icon is null";
                            user.image = null;
                        }

                        user.updateTime = cursor.getLong(4);
                        logtext += " myUser.lastLogin " + user.updateTime;
                        user.setToken(cursor.getString(5));
                        logtext += " myUser.username " + user.getToken();
                        user.password = cursor.getString(6);
                        logtext += " myUser.password <hidden>";
                        user.onlineValuesVersion = cursor.getLong(7);
                        logtext += " myUser.onlineResourcesVersion " + user.onlineValuesVersion;
                        user.userLevel = cursor.getString(8);
                        logtext += " myUser.userLevel " + user.userLevel;
                        String exDataBase = cursor.getString(9);

                        Logger.log(DEBUG_LOGGING, TAG, "externalDataDownloaded, should be true/false: " + exDataBase);
                        // A NULL in this column makes equals throw. The catch below then returns
                        // the user with the fields filled so far, and the flag is left unset.
                        if (exDataBase.equals("true")) {
                            user.markExternalDataDownloaded();
                        } else {
                            user.unmarkExternalDataDownloaded();
                        }
                        logtext += " myUser.externalDataDownloaded " + user.isExternalDataDownloaded();

                        Logger.log(DEBUG_LOGGING, TAG, logtext);
                    } while (cursor.moveToNext());

                    Logger.log(DEBUG_LOGGING, TAG, "getLoggedInUserUserAccount - return myUser " + user.name + " externalDatadownloade:" +
                            user.isExternalDataDownloaded());
                }
            }
        }
        catch (Exception e) {
            Logger.log (DEBUG_LOGGING, TAG, "catch: " + e.getMessage());
        }
        finally {
            if (cursor != null) {
                Logger.log(DEBUG_LOGGING, TAG, "closing cursor");
                cursor.close();
            }
        }

        Logger.log(DEBUG_LOGGING, TAG, "return myUser, externaldatadownloaded: " + user.isExternalDataDownloaded());
        return user;
    }

    // Without a logged in user only resources stored for all users are searched
    public String getResourceItem(String variableName) {
        // Returns "" when the variable is not found or the handle is null or closed.
        String value = "";
        String selectQuery = "";
        String username = "";

        ResponseItem resp = getLoggedInUser();
        username = resp.result;
        if (username == null || username.length() == 0 ) {
            selectQuery = "SELECT " + COLUMN_VALUE + " FROM " + TABLE_RESOURCE + " WHERE " + COLUMN_VARIABLE + "=? AND " + COLUMN_USERID + "=" + "'ALLUSERS'";
        } else {
            // With a user logged in, the owner is matched by joining basicinfo instead of binding
            // the name. Only that user's rows are searched, with no fallback to ALLUSERS: if only
            // "ALLUSERS"/theme exists, a logged-in lookup of theme gives "".
            selectQuery = "SELECT " + TABLE_RESOURCE + "." + COLUMN_VALUE + " FROM " + TABLE_RESOURCE + "," + TABLE_BASICINFO + " WHERE " + TABLE_RESOURCE + "." + COLUMN_VARIABLE + "=?"
                        + " AND " + TABLE_RESOURCE + "." + COLUMN_USERID + "=" + TABLE_BASICINFO + "." + COLUMN_LOGGEDUSER;
        }

        if (AppUtils.isDebugMode()) Logger.log (DEBUG_LOGGING, TAG, "getResourceItem - selectQuery: " + selectQuery);

        if (database == null) {
            String text = "getResourceItem db is null";
            Logger.log (DEBUG_LOGGING, TAG, text);
        } else if (!database.isOpen()) {
            String text = "getResourceItem db is not open";
            Logger.log (DEBUG_LOGGING, TAG, text);
        } else {
            Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(variableName) });
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
            logResourcesTable();
        }
        Logger.log (DEBUG_LOGGING, TAG, "getResourceItem - variable : " + variableName + " value: " + value);
        return value;
    }

    /**
     * Returns a raw LinkedHashSet of PluginVariable objects in cursor order. Each name is prefixed
     * with its owner, e.g. variable theme owned by ALLUSERS becomes "ALLUSERS-theme".
     */
    public LinkedHashSet getAllResources() {
        LinkedHashSet itemSet = new LinkedHashSet();

        String selectQuery = "SELECT * FROM " + TABLE_RESOURCE;

        Logger.log (DEBUG_LOGGING, TAG, "getOutboxItemCount " + selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, null);

        Logger.log (DEBUG_LOGGING, TAG, "logResourcesTable " + cursor.getCount() + " rows");

        if (cursor.moveToFirst()) {
            do {
                String varname = cursor.getString(0);
                String varvalue = cursor.getString(1);
                String userid = cursor.getString(2);
                Logger.log (DEBUG_LOGGING, TAG, "logResourcesTable row variable:<" + varname + "> value:<" + varvalue + "> user:<" + userid + ">");
                itemSet.add(new PluginVariable(userid + "-" + varname, varvalue));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return itemSet;
    }

    /**
     * Unlike getLoggedInUserUserAccount, this returns null when no account row has the given
     * userid, so callers must check for null.
     */
    public UserAccount getUserUserAccount(String userid) {
        Logger.log (DEBUG_LOGGING, TAG, "getUserUserAccount using userid: '" + userid + "'");
        UserAccount myUser = new UserAccount();

        String selectQuery = "SELECT * FROM " + TABLE_USERACCOUNT + " WHERE " + COLUMN_USERID + "=?";
        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(userid) });
        // SELECT * relies on the CREATE_USERACCOUNT_TABLE column order for positions 0 to 9.
        if (cursor.moveToFirst()) {
            StringBuilder builder = new StringBuilder();
            myUser.name = cursor.getString(0);
            builder.append (" myUser.userid " + myUser.name);
            myUser.nickname = cursor.getString(1);
            builder.append (" myUser.firstname " + myUser.nickname);
            myUser.extraInfo = cursor.getString(2);
            builder.append (" myUser.lastname " + myUser.extraInfo);

            byte[] blob = cursor.getBlob(3);
            if (blob != null && blob.length > 0) {
                builder.append (" got blob bytes from db : " + blob.length);
                myUser.image = BitmapFactory.decodeByteArray(blob, 0,blob.length);
            } else {
                builder.append (" icon is null");
                myUser.image = null;
            }

            myUser.updateTime = cursor.getLong(4);
            builder.append (" myUser.lastLogin " + myUser.updateTime);
            myUser.setToken(cursor.getString(5));
            builder.append (" myUser.username " + myUser.getToken());
            myUser.password = cursor.getString(6);
            builder.append (" myUser.password <hidden>");
            myUser.onlineValuesVersion = cursor.getLong(7);
            builder.append (" myUser.onlineResourcesVersion " + myUser.onlineValuesVersion);
            myUser.userLevel = cursor.getString(8);
            builder.append (" myUser.userLevel " + myUser.userLevel);
            String exDataDl = cursor.getString(9);
            if (exDataDl.equals("true")) {
                myUser.markExternalDataDownloaded();
            } else {
                myUser.unmarkExternalDataDownloaded();
            }
            Logger.log (DEBUG_LOGGING, TAG, builder.toString());
            cursor.close();
            return myUser;
        }
        Logger.log (DEBUG_LOGGING, TAG, "getUserUserAccount using userid nothing found");
        cursor.close();
        return null;
    }


    /**
     * Writes each PluginVariable under user.getName(), inside one transaction that is committed at
     * the end. Elements must be PluginVariable. user must be non-null whenever the list is
     * non-null, since its name is read for every row. Because variable is the table key, replace
     * moves an existing variable to this user.
     */
    public void insertOrReplaceResources(ArrayList newValues, UserAccount user) {
        Logger.log (DEBUG_LOGGING, TAG, "insertOrReplaceResources");
        if ((database != null) && (newValues != null)) {
            Logger.log (DEBUG_LOGGING, TAG, "insertOrReplaceResources, add " + newValues.size() + " items userid:" + user.getName());
            database.beginTransaction();
            Iterator<PluginVariable> i = newValues.iterator();
            while (i.hasNext()) {
                PluginVariable var = i.next();
                ContentValues values = new ContentValues();
                values.put(COLUMN_VARIABLE, var.name);
                values.put(COLUMN_VALUE, var.value);
                values.put(COLUMN_USERID, user.getName());
                long id = database.replace(TABLE_RESOURCE, null, values);
                Logger.log (DEBUG_LOGGING, TAG, "insertOrReplaceResources, rowid: " + id);
            }

            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Stores an empty id rather than deleting the row. Later resource calls treat "" as no user
     * and use ALLUSERS. caller is only logged.
     */
    public void logoutCurrentUser(String caller) {
        Logger.log (DEBUG_LOGGING, TAG, "logoutCurrentUser update TABLE_BASICINFO KEY_LOGGEDUSERID to none, caller: " + caller);
        setLoggedInUser("");
    }

    /**
     * getWritableDatabase may run onCreate, onUpgrade or onDowngrade. The table check covers a
     * file already at the current version whose tables were removed, for example by
     * deleteDatabase, so the next open rebuilds them.
     */
    public void openDatabase(Context context) {
        Logger.log (DEBUG_LOGGING, TAG, "open database" );
        database = getWritableDatabase();
        Logger.logWithFlag(DEBUG_LOGGING, TAG, "PluginItem database opened", TRACE_LOGGING);

        // The || chain stops at the first missing table and calls createTables once.
        if (!tableExists(TABLE_RESOURCE) || !tableExists(TABLE_BASICINFO) || !tableExists(TABLE_USERACCOUNT) || !tableExists(TABLE_EXTERNAL_DATA)) {
            createTables(database);
        }
    }

    /**
     * Changes only the externalDataDownloaded column. The existence check means an unknown userId
     * is left untouched and no row is created.
     */
    public void setExternalDataDownloaded(boolean setTo, String userId) {

        Logger.log (DEBUG_LOGGING, TAG, "setExternalDataDownloaded  to " + setTo);
        String selectQuery = "SELECT " + COLUMN_USERID + " FROM " + TABLE_USERACCOUNT + " WHERE " + COLUMN_USERID + "=?";
        Logger.log (DEBUG_LOGGING, TAG, "selectQuery " + selectQuery);

        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(userId) });
        if (cursor.moveToFirst()) {
            Logger.log (DEBUG_LOGGING, TAG, "setExternalDataDownloaded UPDATE");
            int id = cursor.getInt(0);
            ContentValues values = new ContentValues();
            if (setTo == true) {
                Logger.log (DEBUG_LOGGING, TAG, "setExternalDataDownloaded TRUE");
                values.put(COLUMN_EXTERNAL_DATA_DOWNLOADED, "true");
            }
            else {
                Logger.log (DEBUG_LOGGING, TAG, "setExternalDataDownloaded false");
                values.put(COLUMN_EXTERNAL_DATA_DOWNLOADED, "false");
            }

            String where = COLUMN_USERID + "=?";
            // The flag is written as the text "true" or "false" so the readers' equals("true")
            // test sees it.
            int updated = database.update(TABLE_USERACCOUNT, values, where, new String[] { userId });
            Logger.log (DEBUG_LOGGING, TAG, "setExternalDataDownloaded updated to true " + updated + " row");
        }
        cursor.close();

    }

    /**
     * The delete runs outside the transaction and before the null check, so a null list clears the
     * user's entries and inserts nothing.
     */
    public void setExternalDataFileInfo (ArrayList<ExternalDataFile> filesToUse, String userId) {
        Logger.log (DEBUG_LOGGING, TAG, "setExternalDataFileInfo  to ");
        // remove the user's previous file entries before inserting the new ones
        database.delete(TABLE_EXTERNAL_DATA, COLUMN_USERID + "=?", new String[] { String.valueOf(userId) });

        Logger.log (DEBUG_LOGGING, TAG, "setExternalDataFileInfo insert");
        if (filesToUse != null) {
            database.beginTransaction();

            for (ExternalDataFile externalFile : filesToUse) {
                ContentValues values = new ContentValues();

                values.put(COLUMN_FILEID, externalFile.getId());
                values.put(COLUMN_USERID, userId);

                String typeAtId = externalFile.getMimeType();
                values.put(COLUMN_MIME, typeAtId);

                values.put(COLUMN_PATH, externalFile.getPath());
                // The size column receives getFormat(), matching how getExternalDataFileInfo
                // passes it back as the third constructor argument.
                values.put(COLUMN_SIZE, externalFile.getFormat());
                values.put(COLUMN_ENCRYPTED, externalFile.isEncrypted());

                long newId = database.insert(TABLE_EXTERNAL_DATA, null, values);
                Logger.log(DEBUG_LOGGING, TAG, "setExternalDataFileInfo updated to true " + newId + " row");
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }


    /**
     * Deletes every basicinfo row before inserting, so the table holds exactly one logged-in id
     * afterwards. An empty string is allowed and stands for logged out.
     */
    public void setLoggedInUser(String userId) {
        Logger.log ( DEBUG_LOGGING, TAG, "*** deleted " + database.delete(TABLE_BASICINFO, null, null) + " lines from TABLE_BASICINFO" );

        Logger.log ( DEBUG_LOGGING, TAG, "setLoggedInUser, values.put userId: " + userId);

        ContentValues values = new ContentValues();
        values.put(COLUMN_LOGGEDUSER, userId);

        long newId = database.insert(TABLE_BASICINFO, null, values);
        Logger.log ( DEBUG_LOGGING, TAG, "setLoggedInUser replaced rowid " + newId);

        String selectQuery = "SELECT * FROM " + TABLE_BASICINFO;
        Logger.log ( DEBUG_LOGGING, TAG, "setLoggedInUser - selectQuery: " + selectQuery);

        // Reads the table back only to log its contents.
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                Logger.log (DEBUG_LOGGING, TAG, i + ":OUR loggedin userid is now " + cursor.getString(0));
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Order matters: basicinfo is set first, then the account row is replaced, so
     * getLoggedInUserUserAccount's join finds the new account. A null account changes nothing.
     */
    public void updateOrAddLoggedInUser(UserAccount newUserFromSocialEngine) {

        if (newUserFromSocialEngine != null) {
            Logger.log (DEBUG_LOGGING, TAG, "updateOrAddLoggedInUser set logged in user and user account!!" + newUserFromSocialEngine.name);
            setLoggedInUser(newUserFromSocialEngine.name);
            setUserAccount(newUserFromSocialEngine);
        } else {
            Logger.log (DEBUG_LOGGING, TAG, "updateOrAddLoggedInUser null USER ACCOUNT!!!");
        }
    }

    /**
     * The owner is the logged-in user id, or "ALLUSERS" when getLoggedInUser gives null or "".
     * Since variable is the key, replace overwrites any row with that name whatever its owner.
     */
    public void updateOrAddResource(String variable, String value){

        Logger.log (DEBUG_LOGGING, TAG, "updateOrAddResource, variable: " + variable + " value: " + value);

        ResponseItem resp = getLoggedInUser();
        String username = resp.result;

        ContentValues values = new ContentValues();
        values.put(COLUMN_VARIABLE, variable);
        values.put(COLUMN_VALUE, value);

        // without a logged in user the resource is stored for all users
        if (username != null && (username.length() > 0) ) {
            values.put(COLUMN_USERID, resp.result);
        } else {
            values.put(COLUMN_USERID, "ALLUSERS");
        }

        // updating row
        long id = database.replace(TABLE_RESOURCE, null, values);
        Logger.log (DEBUG_LOGGING, TAG, "updateOrAddResource " + id + " row");
        logResourcesTable();
    }

    /**
     * Updates only the resource version column, leaving image, last login and the other columns as
     * they are, unlike setUserAccount's full replace. If no account row has user.name, zero rows
     * change.
     */
    public void updateUserAccountResourceVersion(UserAccount user) {
        String message = "";
        if (user != null) {
            Logger.log (DEBUG_LOGGING, TAG, "updateUserAccountResourceVersion for user" + user.name + " onlineResourcesVersion: " + user.onlineValuesVersion);

            ContentValues values = new ContentValues();
            values.put(COLUMN_ONLINE_RESOURCE_VERSION, user.onlineValuesVersion);

            long updated = database.update(TABLE_USERACCOUNT, values, COLUMN_USERID + " = ?", new String[] { String.valueOf(user.name) });
            message = "updateUserAccountResourceVersion " + updated + " row";
        } else {
            message = "updateUserAccountResourceVersion null USER ACCOUNT!!!";
        }
        Logger.log (DEBUG_LOGGING, TAG, message);
    }
}
