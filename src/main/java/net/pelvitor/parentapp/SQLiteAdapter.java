/*
 * Reads the parent account id from an SQLite file at a fixed absolute path in the app's data
 * directory. GetAccountId opens it read-only, queries the AccountId table and closes it on every
 * call, so no connection outlives a call.
 */
package net.pelvitor.parentapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class SQLiteAdapter {

   private Context context;
	private final String DATABASE_NAME = 
			"/data/data/net.pelvitor.parentapp/app_database/file__0/0000000000000001.db";

	private final String DATABASE_TABLE = "AccountId";

	private final int VERSION = 1;
	private SQLiteDatabase db;
	public final String ID_COL = "P_AccountId";

	public SQLiteAdapter(Context c) {     
		this.context = c;            
	}      

	/**
	 * Reads P_AccountId from the first row. Returns -1 when the database cannot be opened
	 * read-only, the table cannot be read or the table has no rows.
	 */
	public int GetAccountId()
	{

		int id=-1;
		SQLiteDatabase con = null;
		try {
		con = SQLiteDatabase.openDatabase(DATABASE_NAME, null,
		SQLiteDatabase.NO_LOCALIZED_COLLATORS
		| SQLiteDatabase.OPEN_READONLY);
		if (con == null)
		{
		return id;
		}
		} catch (SQLiteException e) {
		return id;
		}

		Cursor cur = null;
		try {
		cur=con.query(DATABASE_TABLE, new String[]{ ID_COL }, null, null, null, null,
		null);
		// An empty table makes moveToFirst false, leaving -1; with several rows only the first one
		// returned, in unspecified order, is read.
		if (cur != null && cur.moveToFirst()) {
			id = cur.getInt(0);
		}
		} catch (SQLiteException e) {
		return id;
		} finally {
		if (cur != null) {
			cur.close();
		}
		// con is non-null here because a failed open already returned earlier.
		con.close();
		}
		return id;

		}
}
