/*
 * Keeps outbox items in one SQLite table and converts them to and from OutboxItem objects. The
 * constructor opens a writable handle, held in database and used by every query and write, then
 * purges rows whose status is done or deleted. Reads go through queryOutboxItems, which maps each
 * SELECT * row by column position, so the column order in onCreate and the index reads there must
 * stay in step. Writes go through updateOrAddOutboxItem, which updates the row whose outboxid is
 * the item's timestamp or inserts a new one. Booleans are stored as the text "true" or "false",
 * and statuses and types as enum names.
 */
package fi.elratix.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import fi.elratix.upcode.AppUtils;

public class PluginOutboxDatabaseHandler extends SQLiteOpenHelper {
    private static final String COL_MESSAGE_TO_USER_WHEN_DONE_OLD = "Messagetouserwhendone";
    private static final String COL_MESSAGE_TO_USER_TITLE_WHEN_DONE = "messageToUserTitleWhenDone";
    private static final String COL_USER_ACTION = "useraction";
    private static final String COL_ERROR_HISTORY = "errorhistory";
    private static final String COL_USE_TIMESTAMP_WHEN_SENDING = "usetimestampwhensending";
    private static final String COL_USE_USERID_WHEN_SENDING = "useuseridwhensending";
    private static final String TAG = "PluginOutboxDatabaseHandler";
    private static final boolean DEBUG = false;
	private static final boolean VERBOSE = false;

	// for db version upgrade policy
	// if major changes -> increase db version
	private static final int DATABASE_VERSION = 2; 

    private static final String TABLE_OUTBOX = "outbox";
    // outbox column names
    private static final String COL_USER_ID = "userid";
    private static final String COL_OUTBOX_ID = "outboxid";
    private static final String COL_TYPE = "Type";
    private static final String COL_URL = "Url";
    private static final String COL_NAMESPACE = "Namespace";
    private static final String COL_METHOD_NAME = "Methodname";
    private static final String COL_CONTENT = "Content";
    private static final String COL_FILENAME = "Filename";
    private static final String COL_SEND_COUNT = "Sendcount";
    private static final String COL_MAX_SEND_COUNT = "MaxSendcount";
    private static final String COL_DELETE_FILE_AFTER_SEND = "DeleteFileAfterSend";
    private static final String COL_LAST_SEND_TIMESTAMP = "lastSendTimeStamp";
    private static final String COL_MESSAGE_DELETE_MODE = "messageDeleteMode";
    private static final String COL_CODE = "Code";
    private static final String COL_MANUAL_OUTBOX = "Manualoutbox";
    private static final String COL_STATUS = "Status";
    private static final String COL_MESSAGE_TO_USER = "Messagetouser";
    private static final String COL_MESSAGE_TO_USER_TITLE = "messageToUserTitle";

    /**
     * Set by openDatabase and closed by closeDatabase or deleteDatabase; once it is closed,
     * queryOutboxItems returns an empty list and updateOrAddOutboxItem returns -1, while the count
     * and delete methods need it open.
     */
    SQLiteDatabase database;
    final PluginOutboxDatabaseHandler self = this;

    private Context context;

    /**
     * Throws IllegalStateException from openDatabase when the database cannot be opened; the purge
     * runs only after a successful open.
     */
    public PluginOutboxDatabaseHandler(Context context, String dbUrl) {
        super(context, dbUrl, null, DATABASE_VERSION);
        Logger.log(DEBUG, TAG, "using databasename " + dbUrl);
        this.context = context;

        Logger.log(DEBUG, TAG, "DatabaseHandler " + dbUrl);

        openDatabase(context);
        deleteDoneAndDeletedItems();
    }

    private void dropTables(SQLiteDatabase db) {
        if (db != null) {
            Logger.log(DEBUG, TAG, "Drop tables");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_OUTBOX);
        }
    }

    /**
     * whereStatement is appended right after the table name, so it must be empty to select all
     * rows or start with a space, e.g. " WHERE Status='error'"; name is used only in log text.
     * Returns an empty list, not null, when nothing matches or the database is closed.
     */
    private ArrayList queryOutboxItems(String name, String whereStatement) {
		logOutboxTable("getOutboxItems " + name + " where: " + whereStatement);
		Logger.log(DEBUG, TAG, "getOutboxItems GET ALL " + name);

		ArrayList result = new ArrayList();
		SQLiteDatabase db = database;
		String selectQuery = "SELECT * FROM " + TABLE_OUTBOX + whereStatement;

		Logger.log(DEBUG, TAG, "getOutboxItems using select Query" + selectQuery);

		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(selectQuery, null);

			// Looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					OutboxItem item = new OutboxItem();

					// Positions 0 to 23 follow the column order in onCreate; adding a column
					// anywhere except the end of that statement shifts every later read here.
					item.timestamp = cursor.getLong(0);
					// valueOf throws IllegalArgumentException if the stored text names no
					// OutboxType constant, which aborts the whole read.
					item.type = OutboxType.valueOf(cursor.getString(1));
					item.webService = new WebService(cursor.getString(2), cursor.getString(3), cursor.getString(4), null);
					item.messageContent = cursor.getString(5);
					item.fileName = cursor.getString(6);
					item.sendCount = cursor.getInt(7);
					item.code = cursor.getString(8);
					// Expects the "true"/"false" text written by updateOrAddOutboxItem; any other
					// text reads as false.
					if (cursor.getString(9).equalsIgnoreCase("true"))
						item.manualOutbox = true;
					else
						item.manualOutbox = false;
					// Lower-cased with AppUtils.locale before valueOf, so a stored "Error" still
					// maps to the constant named error.
					String itemStatus = cursor.getString(10).toLowerCase(AppUtils.locale);
					Logger.log(DEBUG, TAG, "we got status from db: " + itemStatus);
					item.status = OutboxStatus.valueOf(itemStatus);
					Logger.log(DEBUG, TAG, "after valueof : " + item.status);

					// Columns 11 to 16 feed the same fields that updateOrAddOutboxItem writes back
					// into those columns, so each pairing survives a save and reload even though
					// the column names differ from the field names.
					item.wsDescription = cursor.getString(11);// "messageToUserTitle"
					item.wsName = cursor.getString(12); // "Messagetouser
					item.doneMessage = cursor.getString(13); // "messageToUserTitleWhenDone"
					item.successMessage = cursor.getString(14); // "Messagetouserwhendone"
					item.wsUrl = cursor.getString(15); // "useraction"
					item.wsMethod = cursor.getString(16);// "errorhistory"
					item.sendCountLimit = cursor.getInt(17); // maxsendcount

					if (cursor.getString(18).equalsIgnoreCase("true")){
					    item.webService.useTimeStampWhenSending=true;
					}

					if (cursor.getString(19).equalsIgnoreCase("true")){
					    item.webService.useUseridWhenSending=true;
					}

					item.webService.userid = cursor.getString(20); // "userid"

					// Column 21, DeleteFileAfterSend, carries sendAsync in both directions.
					if (cursor.getString(21).equalsIgnoreCase("true")){
					    item.sendAsync=true;
					}else {
                        item.sendAsync=false;
					}

					// Column 22, lastSendTimeStamp, carries timeOffset.
					item.timeOffset = cursor.getLong(22);
					String tempDeleteModeString = cursor.getString(23);
					Logger.log(DEBUG, TAG, "MESSAGEDELETEMODEFROM DB : " + tempDeleteModeString);
					// The text is what deleteMode.toString() wrote on save; setDeleteMode turns it
					// back into the mode.
					item.setDeleteMode(tempDeleteModeString);

					Logger.log(DEBUG, TAG, "getOutboxItems - Add item " + item.timestamp + " to items, status: " +item.status);
					// Adding item to list
					result.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			Logger.log(DEBUG, TAG, "Items ArrayList now has: " + result.size());
		} else {
			Logger.log(DEBUG, TAG, "getOutboxItems db is closed");
		}
		return result;
	}

	/**
	 * Logs at most 20 rows under the caption txt; the local Debug flag is passed to logDetailed
	 * instead of DEBUG.
	 */
	private void logOutboxTable(String txt) {
		boolean Debug = false;
		if (database.isOpen()) {
			String selectQuery = "SELECT * FROM " + TABLE_OUTBOX;

			String result = "";

			SQLiteDatabase db = database;
			Cursor cursor = db.rawQuery(selectQuery, null);

			int count = 0;
			if (cursor.moveToFirst()) {
				do {
					result += " outboxId: " + cursor.getLong(0) + "  type: " + cursor.getString(1) + "  url: " + cursor.getString(2) + "  namespace: "
							+ cursor.getString(3) + "  method: " + cursor.getString(4) + "  content: " + cursor.getString(5) + "  filename: "
							+ cursor.getString(6) + "  sendcound: " + cursor.getInt(7) + "  code: " + cursor.getString(8) + "  manual: "
							+ cursor.getString(9) + "  status: " +
							cursor.getString(10) + "  messageToUserTitle: "
							+ cursor.getString(11) + "  messageToUser: " + cursor.getString(12) + "  messageToUserTitleWhenDone: "
							+ cursor.getString(13) + "  messageToUserWhenDone: " + cursor.getString(14) + "  userAction: " + cursor.getString(15)
							+ "  errorDetails: " + cursor.getString(16) + "  maxsendcound: " + cursor.getInt(17) + "  lastSendTimeStamp: " + cursor.getLong(22) + "  \n";
					count++;
					// log up to 20 rows only
				} while (cursor.moveToNext() && count < 20);
			}
			cursor.close();
			Logger.logDetailed(Debug, TAG, txt + " TABLE_OUTBOX: \n" + result, false);
		} else {
			Logger.log(DEBUG, TAG, "logOutboxItems Db is closed");
		}
	}

	private void openDatabase(Context context) {
		Logger.log(DEBUG, TAG, "open database");
		try {
			// getWritableDatabase runs onCreate for a new file, and onUpgrade or onDowngrade when
			// the stored version differs from DATABASE_VERSION.
			database = getWritableDatabase();
			Logger.logDetailed(DEBUG, TAG, "PluginItem database opened", false);
		} catch (Exception e) {
			Logger.log(DEBUG, TAG, "PluginItem database open failed: " + e.getMessage());
			// Rethrowing makes the constructor fail, so no instance is ever returned without an
			// open handle.
			throw new IllegalStateException("PluginItem database open failed", e);
		}

		logOutboxTable("OpenDatabase");
	}

	public void closeDatabase() {
		Logger.log(DEBUG, TAG, "close database");
		if (database != null) {
			database.close();
			Logger.logDetailed(DEBUG, TAG, "PluginItem database closed", false);
		}
	}

	/**
	 * Drops the outbox table, closes the handle and returns the database file path; returns null
	 * only if database was never set.
	 */
	public String deleteDatabase() {
		Logger.log(DEBUG, TAG, "DeleteDatabase");
		if (database != null) {
			dropTables(database);
			database.close();

			return this.database.getPath();
		}
		return null;
	}

	/**
	 * Matches the literal texts 'done' and 'deleted' exactly, since SQLite's = compares text
	 * case-sensitively by default.
	 */
	public void deleteDoneAndDeletedItems() {
		logOutboxTable("deleteDoneAndDeletedOutboxItems");

		Logger.log(DEBUG, TAG, "Deleting all Done and Deleted Items");
		// Delete all items with status done or deleted
		int result = database.delete(TABLE_OUTBOX, "Status = 'done' OR Status ='deleted'", null);
		Logger.log(DEBUG, TAG, "Deleting all Done and Deleted Items - " + result + " deleted");
	}

	/**
	 * Returns only automatic items: Manualoutbox must be 'false' and Status must match the text of
	 * defaultcase or error. getOutboxItemsToSend leaves out the manual test.
	 */
	public ArrayList getOutboxItemsForSending(String reason) {
		Logger.log(DEBUG, TAG, "getOutboxItemsForSending " + reason);
		return queryOutboxItems(reason, " WHERE " + COL_MANUAL_OUTBOX + "='false' AND (" + COL_STATUS + "='"
				+ OutboxStatus.defaultcase + "' OR " + COL_STATUS + "='" + OutboxStatus.error + "')");
	}

	/**
	 * Counts every row, including done and deleted rows that have not yet been purged.
	 */
	public int getNumberOfOutboxItems(String callerName) {
		logOutboxTable("getNumberOfOutboxItems " + callerName);
		Logger.log(DEBUG, TAG, "getNumberOfOutboxItems " + callerName);

		Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_OUTBOX, null);
		int count = cursor.getCount();

		Logger.log(DEBUG, TAG, "getNumberOfOutboxItems return count: " + count);

		cursor.close();
		return count;
	}

	/**
	 * SQL <> is never true against NULL, so a row with a NULL Status is not counted.
	 */
	public int getNumberOfActiveOutboxItems(String callerName) {
		Logger.log(DEBUG, TAG, "getNumberOfOutboxItemsWithoutDoneOrDeleteItems " + callerName);
		logOutboxTable("getNumberOfOutboxItemsWithoutDoneOrDeleteItems " + callerName);

		String selectQuery = "SELECT * FROM " + TABLE_OUTBOX + " WHERE " + COL_STATUS + "<>'" + OutboxStatus.done + "' AND " + COL_STATUS + "<>'"
				+ OutboxStatus.deleted + "'";
		Cursor cursor = database.rawQuery(selectQuery, null);
		int count = cursor.getCount();

		Logger.log(DEBUG, TAG, "getNumberOfOutboxItemsWithoutDoneOrDeleteItems return count: " + count);

		cursor.close();
		return count;
	}

	/**
	 * Counts rows whose status is defaultcase, waitinguseraction or error, and leaves out rows of
	 * type ErrorLogMessage; SQLite treats == as =.
	 */
	public int getOutboxItemCount() {
		logOutboxTable("getOutboxItemCount");

		String qs = "SELECT * FROM " + TABLE_OUTBOX + " WHERE ("
				+ COL_STATUS + "=='defaultcase'"
				+ " OR " + COL_STATUS + "=='waitinguseraction'"
				+ " OR " + COL_STATUS + "=='error'"
				+ ") AND " + COL_TYPE + "<>'ErrorLogMessage'";

		Logger.log(DEBUG, TAG, "getOutboxItemCount " + qs);

		Cursor cursor = database.rawQuery(qs, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public ArrayList getAllOutboxItems(String callingActivity) {
		// An empty where clause selects every row, including done rows that have not yet been
		// purged.
		return queryOutboxItems(callingActivity, "");
	}

	/**
	 * Uses the same status filter as getOutboxItemsForSending but returns manual and automatic
	 * items alike.
	 */
	public ArrayList getOutboxItemsToSend(String reason) {
		Logger.log(DEBUG, TAG, "getOutboxItemsForSending " + reason);
		return queryOutboxItems(reason, " WHERE (" + COL_STATUS + "='" + OutboxStatus.defaultcase + "' OR " + COL_STATUS + "='" + OutboxStatus.error + "')");
	}

	/**
	 * Changes the item in place, then saves all of its fields and returns what
	 * updateOrAddOutboxItem returns.
	 */
	public long setItemStatus(OutboxItem item, OutboxStatus status, String reason) {
		item.status = status;
		return updateOrAddOutboxItem(item, "Setitemstatus +" + reason);
	}

    /**
     * Updates only the status column of the given row.
     * @return the number of updated rows
     */
    public int setOutboxItemStatus(long timestampId, OutboxStatus status, String logging) {
        Logger.log(DEBUG, TAG, "setOutboxItemStatus " + logging);

        ContentValues values = new ContentValues();
        // Stored via toString, the same form queryOutboxItems lower-cases and maps back with
        // valueOf; other columns keep their values, and if no row has that outboxid the result is
        // 0.
        values.put(COL_STATUS, status.toString());

        // updating row
        int result = database.update(TABLE_OUTBOX, values, COL_OUTBOX_ID + " = " + timestampId, null);
        Logger.log(DEBUG, TAG, "updated " + result + " rows");

        return result;
    }


	@Override
	public void onCreate(SQLiteDatabase database) {
		Logger.log(DEBUG, TAG, "onCreate");

		// outboxid is the primary key and holds the item's timestamp, so there is at most one row
		// per timestamp; the column order here fixes the positions read in queryOutboxItems and
		// logOutboxTable.
		String CREATE_OUTBOX_TABLE = "CREATE TABLE " + TABLE_OUTBOX + "(" + COL_OUTBOX_ID + " LONG PRIMARY KEY not null," + COL_TYPE + " TEXT,"
				+ COL_URL + " TEXT," + COL_NAMESPACE + " TEXT," + COL_METHOD_NAME + " TEXT," + COL_CONTENT + " TEXT," + COL_FILENAME + " TEXT,"
				+ COL_SEND_COUNT + " INTEGER," + COL_CODE + " TEXT," + COL_MANUAL_OUTBOX + " TEXT," + COL_STATUS + " TEXT," + COL_MESSAGE_TO_USER_TITLE
				+ " TEXT," + COL_MESSAGE_TO_USER + " TEXT," + COL_MESSAGE_TO_USER_TITLE_WHEN_DONE + " TEXT," + COL_MESSAGE_TO_USER_WHEN_DONE_OLD + " TEXT,"
				+ COL_USER_ACTION + " TEXT," + COL_ERROR_HISTORY + " TEXT," + COL_MAX_SEND_COUNT + " INTEGER," + COL_USE_TIMESTAMP_WHEN_SENDING + " TEXT," + COL_USE_USERID_WHEN_SENDING + " TEXT," + COL_USER_ID + " TEXT," + COL_DELETE_FILE_AFTER_SEND + " TEXT," + COL_LAST_SEND_TIMESTAMP + "  LONG," + COL_MESSAGE_DELETE_MODE + " TEXT)";

		Logger.log(DEBUG, TAG, "CREATE_OUTBOX_TABLE " + CREATE_OUTBOX_TABLE);

		database.execSQL(CREATE_OUTBOX_TABLE);
	}

	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Just for safety, when we downgrade
		//  drop everything and create as new
		dropTables(database);
		// Stored rows are discarded and the table is rebuilt empty with the current schema.
		onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // drop everything and create as new
        // when we updgrade
        dropTables(database);
        // Same as onDowngrade: there is no migration, so rows are lost.
        onCreate(database);
	}

	/**
	 * Upsert keyed by item.timestamp. If a row with that outboxid exists, every other column is
	 * overwritten and the result is the update count, normally 1. Otherwise a new row is inserted
	 * and the result is the row id from SQLiteDatabase.insert, or -1 on failure. With the database
	 * closed nothing is written and -1 is returned. E.g. saving an item with timestamp 1000 twice
	 * inserts on the first call and updates that row on the second.
	 */
	public long updateOrAddOutboxItem(OutboxItem item, String reason) {
		Logger.log(DEBUG, TAG, "updateOrAddOutboxItem : id:" + item.timestamp + " Content: " + item.messageContent + " MessageToUser: " + item.wsName + " MessageToUserTitle: "
				+ item.wsDescription + " sendCount: " + item.sendCount + " status: " + item.status);

		long result;

		// Search by outboxid/timestamp, add or update item based on this
		String query = "SELECT " + COL_OUTBOX_ID + " FROM " + TABLE_OUTBOX + " WHERE " + COL_OUTBOX_ID + "=" + item.timestamp;

		if (database.isOpen()) {
			Cursor temp = database.rawQuery(query, null);
			if (temp.moveToFirst()) {
				// We have an item in db with same id
				Logger.log(DEBUG, TAG, "UPDATE");
				// The update is keyed by the id read back from the lookup, which equals
				// item.timestamp.
				long id = temp.getLong(0);
				ContentValues values = new ContentValues();
				// item.type, item.status, item.webService and item.deleteMode must be non-null in
				// both branches, because methods are called on each.
				values.put(COL_TYPE, item.type.toString());
				values.put(COL_URL, item.webService.getUrl());
				values.put(COL_NAMESPACE, item.webService.getNamespace());
				values.put(COL_METHOD_NAME, item.webService.getMethodName());
				values.put(COL_CONTENT, item.messageContent);
				values.put(COL_FILENAME, item.fileName);
				values.put(COL_SEND_COUNT, item.sendCount);
				values.put(COL_CODE, item.code);
				// Booleans are written as "true"/"false" text, the form the read side compares
				// with equalsIgnoreCase.
				if (item.manualOutbox){
					values.put(COL_MANUAL_OUTBOX, "true");
				}else{
					values.put(COL_MANUAL_OUTBOX, "false");
				}

                values.put(COL_STATUS, item.status.toString());
				values.put(COL_MESSAGE_TO_USER_TITLE, item.wsDescription);
				values.put(COL_MESSAGE_TO_USER, item.wsName);
				values.put(COL_MESSAGE_TO_USER_TITLE_WHEN_DONE, item.doneMessage);
				values.put(COL_MESSAGE_TO_USER_WHEN_DONE_OLD, item.successMessage);
				values.put(COL_USER_ACTION, item.wsUrl);
				values.put(COL_ERROR_HISTORY, item.wsMethod);
				values.put(COL_MAX_SEND_COUNT, item.sendCountLimit);
                if (item.webService.useTimeStampWhenSending){
                	values.put(COL_USE_TIMESTAMP_WHEN_SENDING, "true");
                }else {
                	values.put(COL_USE_TIMESTAMP_WHEN_SENDING, "false");
                }

                if (item.webService.useUseridWhenSending){
                	values.put(COL_USE_USERID_WHEN_SENDING, "true");
                }else {
                	values.put(COL_USE_USERID_WHEN_SENDING, "false");
                }

                values.put(COL_USER_ID, item.webService.userid);
                if (item.sendAsync){
                	values.put(COL_DELETE_FILE_AFTER_SEND, "true");
                }else{
                	values.put(COL_DELETE_FILE_AFTER_SEND, "false");
				}

                values.put(COL_LAST_SEND_TIMESTAMP, item.timeOffset);
				Logger.log(DEBUG, TAG, "UPDATE MESSAGEDELETEMODE " + item.deleteMode.toString()); 
				values.put(COL_MESSAGE_DELETE_MODE,item.deleteMode.toString());

				// updating row
				result = database.update(TABLE_OUTBOX, values, COL_OUTBOX_ID + " = " + id, null);

				Logger.log(DEBUG, TAG, "updated " + result + " row");

			} else {
				Logger.log(DEBUG, TAG, "INSERT");

				ContentValues values = new ContentValues();
				// Only the insert sets outboxid; the update branch leaves the key unchanged.
				values.put(COL_OUTBOX_ID, item.timestamp);
				values.put(COL_TYPE, item.type.toString());
				values.put(COL_URL, item.webService.getUrl());
				values.put(COL_NAMESPACE, item.webService.getNamespace());
				values.put(COL_METHOD_NAME, item.webService.getMethodName());
				values.put(COL_CONTENT, item.messageContent);
				values.put(COL_FILENAME, item.fileName);
				values.put(COL_SEND_COUNT, item.sendCount);
				values.put(COL_CODE, item.code);
				if (item.manualOutbox){
					values.put(COL_MANUAL_OUTBOX, "true");
				}else{
					values.put(COL_MANUAL_OUTBOX, "false");
				}
                values.put(COL_STATUS, item.status.toString());

				values.put(COL_MESSAGE_TO_USER_TITLE, item.wsDescription);
				values.put(COL_MESSAGE_TO_USER, item.wsName);
				values.put(COL_MESSAGE_TO_USER_TITLE_WHEN_DONE, item.doneMessage);
				values.put(COL_MESSAGE_TO_USER_WHEN_DONE_OLD, item.successMessage);
				values.put(COL_USER_ACTION, item.wsUrl);
				values.put(COL_ERROR_HISTORY, item.wsMethod);
				values.put(COL_MAX_SEND_COUNT, item.sendCountLimit);

                if (item.webService.useTimeStampWhenSending){
                	values.put(COL_USE_TIMESTAMP_WHEN_SENDING, "true");
                }else {
                	values.put(COL_USE_TIMESTAMP_WHEN_SENDING, "false");
                }

                if (item.webService.useUseridWhenSending){
                	values.put(COL_USE_USERID_WHEN_SENDING, "true");
                }else {
                	values.put(COL_USE_USERID_WHEN_SENDING, "false");
                }

                values.put(COL_USER_ID, item.webService.userid);
                if (item.sendAsync){
                	values.put(COL_DELETE_FILE_AFTER_SEND, "true");
                }else{
                	values.put(COL_DELETE_FILE_AFTER_SEND, "false");
				}

                values.put(COL_LAST_SEND_TIMESTAMP, item.timeOffset);
				Logger.log(DEBUG, TAG, "INSERT MESSAGEDELETEMODE " + item.deleteMode.toString()); 
				values.put(COL_MESSAGE_DELETE_MODE,item.deleteMode.toString());

				// Inserting Row
				// 2nd argument is the nullColumnHack
				result = database.insert(TABLE_OUTBOX, null, values);
				Logger.log(DEBUG, TAG, "inserted row" + result);
			}
			// The lookup cursor is closed after either branch.
			temp.close();
		} else {
			Logger.log(DEBUG, TAG, "Database is closed but we want to update outbox item -> Ignore this");
			result = -1;
		}

		return result;
	}
}
