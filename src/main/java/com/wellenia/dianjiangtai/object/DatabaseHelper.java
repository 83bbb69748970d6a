package com.wellenia.dianjiangtai.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app database: the signed-in account, the clock-in history, the offline clock-in requests
 * waiting for upload, the cached notifications and the staff lists.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// onUpgrade is empty, so raising this version alone alters no table.
		super(context, "dianjiangtai.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Creates every table that does not exist yet. */
	public void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS useraccount (userid TEXT PRIMARY KEY, username TEXT, password TEXT, fullname TEXT)");
		// datetime is "yyyy|MM|dd|kk|mm|ss"
		db.execSQL("CREATE TABLE IF NOT EXISTS history (id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, fullname TEXT, datetime TEXT, location TEXT)");
		// Full checkInOut.aspx request URLs waiting for upload
		db.execSQL("CREATE TABLE IF NOT EXISTS offline (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT)");
		// A message stored again replaces the cached row, so no message is cached twice.
		db.execSQL("CREATE TABLE IF NOT EXISTS notification (userid TEXT, messageid TEXT, pushtype TEXT, pushsubject TEXT, pushmessage TEXT,"
				+ " pushdatetime TEXT, pushstatus TEXT, UNIQUE (userid, messageid) ON CONFLICT REPLACE)");
		// Both staff tables get exactly the same columns.
		for (String table : new String[] { "staff", "searchstaff" }) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, fullname TEXT, gender TEXT,"
					+ " branch TEXT, department TEXT, section TEXT, phone TEXT, email TEXT, address TEXT, cardno TEXT, suspenddate TEXT, photo BLOB)");
		}
	}

	public void saveUserAccount(SQLiteDatabase db, UserAccount account) {
		ContentValues values = new ContentValues();
		values.put("userid", account.getUserId());
		values.put("username", account.getUsername());
		values.put("password", account.getPassword());
		values.put("fullname", account.getFullName());
		// Saving an existing userid replaces its row, so there is one row per user id.
		db.insertWithOnConflict("useraccount", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Deletes the user's cached notifications of one type, or of every type for type 0. */
	public void clearNotifications(SQLiteDatabase db, String userId, int type) {
		// Type 0 deletes every type; other types match pushtype as text, e.g. 3 matches "3".
		if (type == 0)
			db.delete("notification", "userid = ?", new String[] { userId });
		else
			db.delete("notification", "userid = ? AND pushtype = ?", new String[] { userId, String.valueOf(type) });
	}

	public void insertHistory(SQLiteDatabase db, ClockInRecord record) {
		ContentValues values = new ContentValues();
		values.put("userid", record.getUserId());
		values.put("fullname", record.getFullName());
		values.put("datetime", record.getDateTime());
		values.put("location", record.getLocation());
		// A plain insert: the same clock-in saved twice gives two rows.
		db.insert("history", null, values);
	}

	/** The user's clock-in history, newest first, as ClockInRecord elements. */
	public ArrayList getHistory(SQLiteDatabase db, String userId) {
		return queryHistory(db, "userid = ?", new String[] { userId });
	}

	/**
	 * The user's history rows whose location contains the text before the first "@" (ignoring
	 * case), or whose month is that text or one of the "@MM" codes after it ("ju@06@07", "03").
	 */
	public ArrayList searchHistory(SQLiteDatabase db, String userId, String query) {
		// Limit -1 keeps empty parts: "ju@" gives ["ju", ""]. For "ju@06@07" the args are [userId,
		// "ju", "ju", "06", "07"]; parts[0] is used for the location and also compared as a month.
		String[] parts = query.split("@", -1);
		String[] args = new String[parts.length + 2];
		args[0] = userId;
		args[1] = parts[0];
		// instr(...) > 0 is a substring test; lowering both sides makes it ignore case.
		StringBuilder selection = new StringBuilder("userid = ? AND (instr(lower(location), lower(?)) > 0");
		for (int i = 0; i < parts.length; i++) {
			// In "yyyy|MM|dd|kk|mm|ss" characters 1 to 4 are the year, 5 is "|" and 6 to 7 are the
			// month.
			selection.append(" OR substr(datetime, 6, 2) = ?");
			args[i + 2] = parts[i];
		}
		selection.append(")");
		return queryHistory(db, selection.toString(), args);
	}

	/**
	 * Returns ClockInRecord elements; the public methods pass them on as a raw ArrayList.
	 */
	private ArrayList queryHistory(SQLiteDatabase db, String selection, String[] args) {
		ArrayList<ClockInRecord> records = new ArrayList<ClockInRecord>();
		Cursor cursor = db.query("history", new String[] { "userid", "fullname", "datetime", "location" },
				selection, args, null, null, "id DESC");
		while (cursor.moveToNext()) {
			ClockInRecord record = new ClockInRecord();
			record.setUserId(cursor.getString(0));
			record.setFullName(cursor.getString(1));
			record.setTimestamp(cursor.getString(2));
			record.setAddress(cursor.getString(3));
			records.add(record);
		}
		cursor.close();
		return records;
	}

	public void deleteHistory(SQLiteDatabase db, String userId) {
		db.delete("history", "userid = ?", new String[] { userId });
	}

	/** Queues a clock-in request URL for upload. */
	public void saveOfflineRecord(SQLiteDatabase db, String url) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		db.insert("offline", null, values);
	}

	/** The queued request URLs, oldest first. */
	public String[] getOfflineRecords(SQLiteDatabase db) {
		Cursor cursor = db.query("offline", new String[] { "url" }, null, null, null, null, "id ASC");
		String[] urls = new String[cursor.getCount()];
		// getCount sizes the array up front, so it holds exactly one entry per row.
		for (int i = 0; cursor.moveToNext(); i++)
			urls[i] = cursor.getString(0);
		cursor.close();
		return urls;
	}

	/** Takes a request out of the upload queue once it has been sent. */
	public void deleteRecord(SQLiteDatabase db, String url) {
		// Deletes every queued row with this URL, so a URL queued twice goes in one call.
		db.delete("offline", "url = ?", new String[] { url });
	}
}
