/*
 * Persists PluginItem data as rows of the installedPlugins table and reads rows back as
 * PluginListItem objects, with the icon kept as PNG bytes. Writes go through toContentValues,
 * which maps item fields onto named columns. The two readers fetch columns by position, so the
 * column order set in onCreate ties writer and readers together. activatePlugin stamps the current
 * time on a row, and getLastActivatedPlugin later uses that time to pick the newest row. Any
 * change of schema version drops and recreates the table, so stored rows do not survive it.
 */
package fi.elratix.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import fi.elratix.plugin.state.PluginInstallInfo;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashSet;

/**
 * SQLite store with one row per installed plugin, looked up by pluginItemId. Each public method
 * opens its own database handle and closes it before returning; they are synchronized, since the
 * handle is shared and the screens and the activation thread use it at the same time.
 */
public class PluginDatabaseHandler extends SQLiteOpenHelper {
	private static final String TAG = "PluginControllerDatabaseHandler";
	private static final boolean debug = false;
	/**
	 * Changing this value makes onUpgrade or onDowngrade drop the table, which discards all
	 * installed-plugin rows.
	 */
	private static final int DATABASE_VERSION = 16;

	private static final String TABLE_NAME = "installedPlugins";

	private static final String COLUMN_ID = "id";
	private static final String COLUMN_PLUGIN_ITEM_ID = "pluginItemId";
	private static final String COLUMN_INSTALLATION_CODE = "installationCode";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_CODE_RANGE = "codeRange";
	private static final String COLUMN_VALIDITY = "validity";
	private static final String COLUMN_ICON = "icon";
	private static final String COLUMN_VERSION = "version";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_ALL_CODES = "allcodes";
	private static final String COLUMN_AUTOMATIC = "automatic";
	private static final String COLUMN_HAS_SHORTCUT = "hasshortcut";
	private static final String COLUMN_DESCRIPTION = "description";
	private static final String COLUMN_ACTIVATED_TIME = "activatedTime";

	public PluginDatabaseHandler(Context context, String databaseString) {
		super(context, databaseString, null, DATABASE_VERSION);
		Logger.log(debug, TAG, "PluginControllerDatabaseHandler " + databaseString);
	}

	/**
	 * Encodes the bitmap as PNG, a lossless format for which the quality argument of 100 has no
	 * effect; returns null when the bitmap is null.
	 */
	private byte[] convertBitmapToBytes(Bitmap bitmap, int pluginitemId) {
		if (bitmap != null) {
			Logger.log(debug, TAG, pluginitemId + ": we have bitmap " + bitmap.getWidth() + " x " + bitmap.getHeight());
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] image = stream.toByteArray();
			return image;
		} else {
			Logger.logWithPriority(debug, TAG, pluginitemId + ": convertBitmapToBytes Bitmap IS NULL !", Log.ERROR);
		}
		return null;
	}

	/**
	 * Fields go to columns by name here, but the readers decode them by index, so each column must
	 * hold what the reader at that index expects; for example pluginItem.userName lands in
	 * codeRange, which getPluginListItems reads at index 4 into title.
	 */
	private ContentValues toContentValues(PluginItem pluginItem) {
		ContentValues values = new ContentValues();
		Logger.log(debug, TAG, "getInstalledPluginsContentValues - Add item  " + pluginItem.getPluginId());
		values.put(COLUMN_PLUGIN_ITEM_ID, pluginItem.getPluginId());
		values.put(COLUMN_INSTALLATION_CODE, pluginItem.nameLabel);
		values.put(COLUMN_NAME, pluginItem.getPluginName());
		values.put(COLUMN_CODE_RANGE, pluginItem.userName);
		values.put(COLUMN_VALIDITY, pluginItem.dateString);
		// The icon column is set only when a bitmap exists, so an update keeps the stored icon and
		// an insert leaves it NULL.
		if (pluginItem.getTopTitleBitmap() != null)
			values.put(COLUMN_ICON, convertBitmapToBytes(pluginItem.getTopTitleBitmap(), pluginItem.getPluginId()));
		values.put(COLUMN_VERSION, pluginItem.getWebServiceKey());
		values.put(COLUMN_TYPE, pluginItem.appVersion);
		values.put(COLUMN_ALL_CODES, pluginItem.allCodes);
		values.put(COLUMN_AUTOMATIC, pluginItem.isUserFlagSet());
		values.put(COLUMN_HAS_SHORTCUT, pluginItem.useOnlineValues);
		values.put(COLUMN_DESCRIPTION, pluginItem.title);
		values.put(COLUMN_ACTIVATED_TIME, pluginItem.lastSyncTime);
		return values;
	}

	/**
	 * Deletes every row with this pluginItemId, not just the first one, and does nothing when none
	 * match.
	 */
	public synchronized void deletePlugin(int pluginId) {
		Logger.log(debug, TAG, "Deleting all Done and Deleted Items");
		SQLiteDatabase db = this.getWritableDatabase();
		int rowsAffected = db.delete(TABLE_NAME, COLUMN_PLUGIN_ITEM_ID + "=" + pluginId, null);
		db.close();
		Logger.log(debug, TAG, "Deleting plugin - " + pluginId + " from database, rowsAffected : " + rowsAffected);
	}

	/**
	 * Returns null when no row matches, when the stored blob is empty or NULL, or when
	 * BitmapFactory cannot decode the bytes; only the first matching row is read.
	 */
	public synchronized Bitmap getIconForPlugin(int pluginItemId) {
		Logger.log(debug, TAG, "getIconForPlugin pluginitemid: " + pluginItemId);
		// The id is compared as a quoted literal, and SQLite converts it to a number because the
		// column has INTEGER affinity, so '7' still matches 7.
		String selectQuery = "SELECT icon FROM " + TABLE_NAME + " WHERE pluginItemId='" + pluginItemId + "'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		Bitmap bitmap = null;
		if (cursor.moveToFirst()) {
			byte[] image = cursor.getBlob(0);
			if (image != null && image.length > 0) {
				Logger.log(debug, TAG, "getIconForPlugin: " + pluginItemId + " : got blob bytes from db : " + image.length);
				bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			} else {
				Logger.logWithPriority(debug, TAG, "getIconForPlugin: " + pluginItemId + " : bytes NULL !", Log.ERROR);
			}
		}

		cursor.close();
		db.close();
		return bitmap;
	}

	public synchronized int getPluginCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Loads the whole table just to count it, so rows that share a pluginItemId are each
		// counted.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
		int numberOfItems = cursor.getCount();
		Logger.log(debug, TAG, "getNumberOfPluginListItems: " + numberOfItems);
		cursor.close();
		db.close();
		return numberOfItems;
	}

	/**
	 * Builds one PluginListItem per row in the order SQLite returns them, decoding columns by
	 * position as laid out in onCreate (0 id, 1 pluginItemId, 2 installationCode, up to 13
	 * activatedTime). An empty table gives an empty set. The set keeps insertion order, and items
	 * that PluginListItem equality treats as equal are kept only once.
	 */
	public synchronized LinkedHashSet getPluginListItems(String caller) {
		Logger.log(debug, TAG, "getPluginListItems GET ALL caller: " + caller);
		LinkedHashSet list = new LinkedHashSet<PluginListItem>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
		if (cursor.moveToFirst()) {
			do {
				PluginListItem pluginListItem = new PluginListItem();
				pluginListItem.itemId = cursor.getInt(1);
				pluginListItem.code = cursor.getString(2);
				pluginListItem.name = cursor.getString(3);
				pluginListItem.title = cursor.getString(4);
				// title must be assigned first, because setCodeRanges receives it as its argument.
				pluginListItem.setCodeRanges(pluginListItem.title);
				pluginListItem.lastUpdate = cursor.getLong(5);
				byte[] image = cursor.getBlob(6);
				// An empty or NULL blob, or bytes that do not decode, leave icon null; the second
				// check below logs both cases.
				if (image != null && image.length > 0) {
					Logger.log(debug, TAG, pluginListItem.itemId + " : got blob bytes from db : " + image.length);
					pluginListItem.icon = BitmapFactory.decodeByteArray(image, 0, image.length);
				} else {
					Logger.logWithPriority(debug, TAG, pluginListItem.itemId + " SET ICON NULL !", Log.ERROR);
					pluginListItem.icon = null;
				}
				if (null == pluginListItem.icon) {
					Logger.logWithPriority(debug, TAG, pluginListItem.itemId + " ICON IS NULL !", Log.ERROR);
				}
				pluginListItem.iconUrl = cursor.getString(7);
				pluginListItem.detailUrl = cursor.getString(8);
				pluginListItem.sortOrder = cursor.getInt(9);
				// Only a stored 1 counts as true; any other value gives false.
				if (cursor.getInt(10) == 1) {
					pluginListItem.selected = true;
				} else {
					pluginListItem.selected = false;
				}
				Logger.log(debug,TAG,"getPluginListItems - cursor.getInt(11) "+ cursor.getInt(11));
				if (cursor.getInt(11) == 1) {
					Logger.log(debug,TAG,"so hasShortCut true");
					pluginListItem.enabled = true;
				} else {
					Logger.log(debug,TAG,"so hasShortCut false");
					pluginListItem.enabled = false;
				}
				pluginListItem.subtitle = cursor.getString(12);

				pluginListItem.createdTime = cursor.getLong(13);
				Logger.log(debug, TAG, "getPluginListItems - Add item  " + pluginListItem.itemId + " with activateTime " + pluginListItem.createdTime);
				list.add(pluginListItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Returns the row with the largest activatedTime, or null on an empty table. SQLite sorts NULL
	 * below any number, so rows never activated come last in this descending order. Decoding
	 * repeats getPluginListItems column for column, so any change to the layout must be made in
	 * both places.
	 */
	public synchronized PluginListItem getLastActivatedPlugin() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY activatedTime DESC", null);
		PluginListItem pluginListItem = null;
		if (cursor.moveToFirst()) {
			pluginListItem = new PluginListItem();
			pluginListItem.itemId = cursor.getInt(1);
			pluginListItem.code = cursor.getString(2);
			pluginListItem.name = cursor.getString(3);
			pluginListItem.title = cursor.getString(4);
			pluginListItem.setCodeRanges(pluginListItem.title);
			pluginListItem.lastUpdate = cursor.getLong(5);
			byte[] image = cursor.getBlob(6);
			if (image != null && image.length > 0) {
				Logger.log(debug, TAG, pluginListItem.itemId + " : got blob bytes from db : " + image.length);
				pluginListItem.icon = BitmapFactory.decodeByteArray(image, 0, image.length);
			} else {
				Logger.logWithPriority(debug, TAG, pluginListItem.itemId + " SET ICON NULL !", Log.ERROR);
				pluginListItem.icon = null;
			}
			if (null == pluginListItem.icon) {
				Logger.logWithPriority(debug, TAG, pluginListItem.itemId + " ICON IS NULL !", Log.ERROR);
			}
			pluginListItem.iconUrl = cursor.getString(7);
			pluginListItem.detailUrl = cursor.getString(8);
			pluginListItem.sortOrder = cursor.getInt(9);
			if (cursor.getInt(10) == 1) {
				pluginListItem.selected = true;
			} else {
				pluginListItem.selected = false;
			}
			Logger.log(debug,TAG,"getPluginListItems - cursor.getInt(11) "+ cursor.getInt(11));
			if (cursor.getInt(11) == 1) {
				Logger.log(debug,TAG,"so hasShortCut true");
				pluginListItem.enabled = true;
			} else {
				Logger.log(debug,TAG,"so hasShortCut false");
				pluginListItem.enabled = false;
			}
			pluginListItem.subtitle = cursor.getString(12);

			pluginListItem.createdTime = cursor.getLong(13);
		}
		cursor.close();
		db.close();
		return pluginListItem;
	}

	/**
	 * Finds the first row for this pluginItemId and overwrites it through its primary key, or
	 * inserts a new row when none exists, so calling it twice with the same item leaves one row.
	 * If several rows already share the pluginItemId, only the first one found is updated.
	 */
	public synchronized void insertOrUpdateItem(PluginItem pluginItem) {
		Logger.log(debug, TAG, "inserOrUpdateItem, activated time " + pluginItem.lastSyncTime);
		String selectQuery = "SELECT " + COLUMN_ID + " FROM " + TABLE_NAME + " WHERE " + COLUMN_PLUGIN_ITEM_ID + "='" + pluginItem.getPluginId() + "'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		String message;
		if (cursor.moveToFirst()) {
			Logger.log(debug, TAG, "UPDATE");
			int rowId = cursor.getInt(0);
			Logger.log(debug, TAG, "insertOrUpdateItem - Add item  " + pluginItem.getPluginId());
			ContentValues values = toContentValues(pluginItem);
			int rowsAffected = db.update(TABLE_NAME, values, COLUMN_ID + " = " + rowId, null);
			message = "updated " + rowsAffected + " row";
		} else {
			Logger.log(debug, TAG, "INSERT");
			ContentValues values = toContentValues(pluginItem);
			// insert returns -1 on failure instead of throwing, and here that shows up only in the
			// log message.
			long rowId = db.insert(TABLE_NAME, null, values);
			message = "inserted row" + rowId;
		}
		Logger.log(debug, TAG, message);
		cursor.close();
		db.close();
	}

	/**
	 * Sets activatedTime to the current epoch milliseconds on every row with the given
	 * pluginItemId, which makes that row the result of getLastActivatedPlugin. Other columns stay
	 * unchanged, and no row is created when none match.
	 */
	public synchronized void activatePlugin(PluginInstallInfo pluginInstallInfo) {
		Logger.log(debug, TAG, "we are activating plugin, set activated time to current time");
		SQLiteDatabase db = this.getWritableDatabase();
		Logger.log(debug, TAG, "UPDATE");
		ContentValues values = new ContentValues();
		values.put(COLUMN_ACTIVATED_TIME, System.currentTimeMillis());
		int rowsAffected = db.update(TABLE_NAME, values, COLUMN_PLUGIN_ITEM_ID + " = " + pluginInstallInfo.getPluginItemId(), null);
		String message = "updated " + rowsAffected + " row";
		Logger.log(debug, TAG, message);
		db.close();
		Logger.log(debug, TAG, "we are activating plugin END");
	}

	/**
	 * Replaces only the icon of an existing row; with a null icon, or with no row for itemId,
	 * nothing is written and no row is inserted.
	 */
	public synchronized void saveIconToDb(PluginListItem pluginListItem) {
		Logger.log(debug, TAG, "tryToSavePluginListItemIconToDB");
		if (pluginListItem.icon != null) {
			String selectQuery = "SELECT id FROM " + TABLE_NAME + " WHERE pluginItemId='" + pluginListItem.itemId + "'";
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				Logger.log(debug, TAG, "tryToSavePluginListItemIconToDB UPDATE");
				int rowId = cursor.getInt(0);

				ContentValues values = new ContentValues();
				Logger.log(debug, TAG, "tryToSavePluginListItemIconToDB update  " + pluginListItem.itemId);
				values.put(COLUMN_ICON, convertBitmapToBytes(pluginListItem.icon, pluginListItem.itemId));

				int rowsAffected = db.update(TABLE_NAME, values, COLUMN_ID + " = " + rowId, null);
				String message = "updated " + rowsAffected + " row";
				Logger.log(debug, TAG, "tryToSavePluginListItemIconToDB " + message);
			}
			cursor.close();
			db.close();
		} else {
			Logger.logWithPriority(debug, TAG, "icon is null", Log.ERROR);
		}
	}

	/**
	 * Column order here fixes the indexes that getPluginListItems and getLastActivatedPlugin read.
	 * id is the INTEGER PRIMARY KEY, so SQLite assigns it on insert. pluginItemId is not unique,
	 * which is why insertOrUpdateItem looks rows up first. installationCode is NOT NULL, so an
	 * item whose nameLabel is null cannot be inserted.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE_INSTALLEDPLUGINS = "CREATE TABLE " + TABLE_NAME + "("
				+ COLUMN_ID + " INTEGER PRIMARY KEY,"
				+ COLUMN_PLUGIN_ITEM_ID + " INTEGER not null,"
				+ COLUMN_INSTALLATION_CODE + " TEXT not null,"
				+ COLUMN_NAME + " TEXT,"
				+ COLUMN_CODE_RANGE + " TEXT,"
				+ COLUMN_VALIDITY + " LONG,"
				+ COLUMN_ICON + " BLOB,"
				+ COLUMN_VERSION + " TEXT,"
				+ COLUMN_TYPE + " TEXT,"
				+ COLUMN_ALL_CODES + " INTEGER,"
				+ COLUMN_AUTOMATIC + " INTEGER,"
				+ COLUMN_HAS_SHORTCUT + " INTEGER,"
				+ COLUMN_DESCRIPTION + " TEXT,"
				+ COLUMN_ACTIVATED_TIME + " LONG"
				+ ")";
		Logger.log(debug, TAG, "CREATE TABLE_INSTALLEDPLUGINS " + CREATE_TABLE_INSTALLEDPLUGINS);
		db.execSQL(CREATE_TABLE_INSTALLEDPLUGINS);
	}


	/**
	 * Downgrades are handled like upgrades: the table is dropped and recreated empty.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
