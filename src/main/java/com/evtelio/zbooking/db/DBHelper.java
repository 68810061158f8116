/*
 * Creates and upgrades the SQLite file named in DBConstants. SQLiteOpenHelper calls onCreate the
 * first time the database is opened, and calls onUpgrade when DATABASE_VERSION is above the stored
 * version. Both table builders use "create table if not exists", so running them against existing
 * tables changes nothing.
 */
package com.evtelio.zbooking.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// The null factory selects the default cursor. The file is opened lazily, on DBAction's
		// first getWritableDatabase call.
		super(context, DBConstants.DATABASE_NAME, null, DBConstants.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The history and city tables are created here. Any exception is swallowed, so a failed create
		// leaves no trace.
		try {
			createHistoryTableIsExist(db);
			createCityTableIsExist(db);
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only history is dropped, so its rows are lost on upgrade. The city table and its rows
		// are kept, because onCreate skips a table that already exists.
		db.execSQL("DROP TABLE IF EXISTS " + DBConstants.TABLE_NAME_HISTORY);
		onCreate(db);
	}

	/**
	 * Builds the history table: _id INTEGER PRIMARY KEY autoincrement, then userName, name,
	 * longitude, latitude, cityName and city as text. The column order differs from DBAction's
	 * inserts, which does not matter because ContentValues binds by column name.
	 */
	public void createHistoryTableIsExist(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("create table if not exists ");
		sql.append(DBConstants.TABLE_NAME_HISTORY);
		sql.append("(");
		sql.append(DBConstants.TABLE_HISTORY_ID);
		sql.append(" INTEGER PRIMARY KEY autoincrement,");
		sql.append(DBConstants.TABLE_HISTORY_USERNAME);
		sql.append(" text,");
		sql.append(DBConstants.TABLE_HISTORY_NAME);
		sql.append(" text,");
		sql.append(DBConstants.TABLE_HISTORY_LONGTITUDE);
		sql.append(" text,");
		sql.append(DBConstants.TABLE_HISTORY_LATITUDE);
		sql.append(" text,");
		sql.append(DBConstants.TABLE_HISTORY_CITYNAME);
		sql.append(" text,");
		sql.append(DBConstants.TABLE_HISTORY_CITY);
		sql.append(" text");
		sql.append(");");
		db.execSQL(sql.toString());
	}

	/**
	 * Builds the city table the same way: _id as the autoincrement key, then cityId, cityName,
	 * firstSpell, spell, latitude and longitude as text.
	 */
	public void createCityTableIsExist(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("create table if not exists ");
		sql.append(DBConstants.TABLE_NAME_CITY);
		sql.append("(");
		sql.append(DBConstants.TABLE_CITY_ID);
		sql.append(" INTEGER PRIMARY KEY autoincrement,");
		sql.append(DBConstants.TABLE_CITY_CITYID);
		sql.append(" text,");
		sql.append(DBConstants.TABLE_CITY_CITYNAME);
		sql.append(" text,");
		sql.append(DBConstants.TABLE_CITY_FIRSTSPELL);
		sql.append(" text,");
		sql.append(DBConstants.TABLE_CITY_SPELL);
		sql.append(" text,");
		sql.append(DBConstants.TABLE_CITY_LATITUDE);
		sql.append(" text,");
		sql.append(DBConstants.TABLE_CITY_LONGITUDE);
		sql.append(" text");
		sql.append(");");
		db.execSQL(sql.toString());
	}
}
