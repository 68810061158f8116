/*
 * Stores a per-account search history and a cached city list in local SQLite. getINSTANCE builds
 * one shared DBAction and one static DBHelper on the first call; later calls ignore their context.
 * Every method opens a writable database, wraps its work in a transaction, marks it successful
 * only when no SQLException occurs, and closes the database in finally, so no connection is held
 * between calls. History rows are keyed by the account of the User captured when DBAction was
 * built, while city rows carry no account.
 */
package com.evtelio.zbooking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evtelio.zbooking.ResponseModel.CityModel;
import com.evtelio.zbooking.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库处理
 * 
 * 数据库处理接口类
 * 
 */
public class DBAction {
	private SQLiteDatabase db;
	private static DBHelper dbHelper;
	private static DBAction dbAction;

	public static DBAction getINSTANCE(Context context) {

		if (dbAction == null) {
			dbAction = new DBAction();
		}
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		return dbAction;
	}

	/**
	 * Captured once, when the shared instance is built; getAccount is called on it each time a
	 * history method runs.
	 */
	private User mUser = User.getUser();

	/**
	 * 历史记录的保存
	 * 
	 * @param model
	 * @return
	 */
	public boolean saveHistory(CityModel model) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv;
			// A null model inserts nothing but still commits the empty transaction.
			if (model != null) {
				cv = new ContentValues();
				cv.put(DBConstants.TABLE_HISTORY_USERNAME, mUser.getAccount());
				cv.put(DBConstants.TABLE_HISTORY_NAME, model.name);
				cv.put(DBConstants.TABLE_HISTORY_LATITUDE, model.latitude);
				cv.put(DBConstants.TABLE_HISTORY_LONGTITUDE, model.longitude);
				cv.put(DBConstants.TABLE_HISTORY_CITY, model.city);
				cv.put(DBConstants.TABLE_HISTORY_CITYNAME, model.cityName);
				db.insert(DBConstants.TABLE_NAME_HISTORY, null, cv);
				cv.clear();
			}
			db.setTransactionSuccessful();
			System.out.println("保存成功...mUser.getUsername()=="
					+ mUser.getAccount());
			return false;
		} catch (SQLException e) {
			System.out.println("有异常...");
		} finally {
			// endTransaction rolls back unless setTransactionSuccessful has run, so an
			// SQLException from insert leaves no row behind.
			db.endTransaction();
			db.close();
		}
		return false;
	}

	/**
	 * 根据用户名获取历史列表
	 * 
	 * @return
	 */
	public List<CityModel> findHistoryByUserName() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		List<CityModel> list = new ArrayList<CityModel>();
		try {
			// Filters by account and sorts by _id descending, so the most recently saved entry
			// comes first. The account is passed as a bound argument, not spliced into the SQL.
			String sql = "select * from " + DBConstants.TABLE_NAME_HISTORY
					+ " where " + DBConstants.TABLE_HISTORY_USERNAME + "=?"
					+ " order by "
					+ DBConstants.TABLE_HISTORY_ID + " desc";
			Cursor cs = db.rawQuery(sql, new String[] { String.valueOf(mUser.getAccount()) });
			while (cs.moveToNext()) {
				CityModel model = getCityModel(cs);
				list.add(model);
			}
			db.setTransactionSuccessful();
			cs.close();
		} catch (SQLException e) {
		} finally {
			db.endTransaction();
			db.close();
		}
		// If an SQLException occurs, the list holds only the rows read before it, possibly none;
		// the result is never null.
		return list;
	}

	/**
	 * 根据用户名删除历史
	 */
	public void deleteHistoryByUserName() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			String sql = "delete from " + DBConstants.TABLE_NAME_HISTORY
					+ "  where " + DBConstants.TABLE_HISTORY_USERNAME + "=?";
			// Removes every history row for the current account and leaves other accounts' rows in
			// place.
			db.execSQL(sql, new Object[] { String.valueOf(mUser.getAccount()) });
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 把当前城市数据保留在本地便于之后查询
	 * 
	 * @param cityList
	 * @return

	 */
	public boolean saveCity(List<CityModel> cityList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv;
			// Each non-null city becomes one row within a single transaction, and null entries are
			// skipped. The table has no unique constraint, so saving the same list twice stores
			// each city twice. A null list throws NullPointerException, which the SQLException
			// handler does not catch.
			for (CityModel model : cityList) {
				if (model != null) {
					cv = new ContentValues();
					cv.put(DBConstants.TABLE_CITY_CITYID, model.cityID);
					cv.put(DBConstants.TABLE_CITY_CITYNAME, model.city);
					cv.put(DBConstants.TABLE_CITY_FIRSTSPELL, model.firstSpell);
					cv.put(DBConstants.TABLE_CITY_SPELL, model.spell);
					cv.put(DBConstants.TABLE_CITY_LATITUDE, model.latitude);
					cv.put(DBConstants.TABLE_CITY_LONGITUDE, model.longitude);
					db.insert(DBConstants.TABLE_NAME_CITY, null, cv);
					cv.clear();
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			System.out.println("有异常...");
		} finally {
			db.endTransaction();
			db.close();
		}
		return false;
	}

	/**
	 * 查询城市列表
	 * 
	 * @return
	 */
	public List<CityModel> findCity() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		List<CityModel> list = new ArrayList<CityModel>();
		try {
			// Reads every city row in table order, with no filter.
			String sql = "select * from " + DBConstants.TABLE_NAME_CITY;
			Cursor cs = db.rawQuery(sql, null);
			while (cs.moveToNext()) {

				// The city table's own columns, as saveCity writes them.
				CityModel model = new CityModel();
				model.cityID = cs.getString(cs.getColumnIndex(DBConstants.TABLE_CITY_CITYID));
				model.city = cs.getString(cs.getColumnIndex(DBConstants.TABLE_CITY_CITYNAME));
				model.firstSpell = cs.getString(cs.getColumnIndex(DBConstants.TABLE_CITY_FIRSTSPELL));
				model.spell = cs.getString(cs.getColumnIndex(DBConstants.TABLE_CITY_SPELL));
				model.latitude = cs.getString(cs.getColumnIndex(DBConstants.TABLE_CITY_LATITUDE));
				model.longitude = cs.getString(cs.getColumnIndex(DBConstants.TABLE_CITY_LONGITUDE));

				list.add(model);
			}
			cs.close();
			db.setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			db.endTransaction();
			db.close();
		}
		return list;
	}

	/**
	 * Maps a history row. cityID, firstSpell and spell stay unset because the history table has no
	 * such columns.
	 */
	private CityModel getCityModel(Cursor cs) {
		CityModel model = new CityModel();
		model.name = cs.getString(cs.getColumnIndex(DBConstants.TABLE_HISTORY_NAME));
		model.latitude = cs.getString(cs.getColumnIndex(DBConstants.TABLE_HISTORY_LATITUDE));
		model.longitude = cs.getString(cs.getColumnIndex(DBConstants.TABLE_HISTORY_LONGTITUDE));
		model.city = cs.getString(cs.getColumnIndex(DBConstants.TABLE_HISTORY_CITY));
		model.cityName = cs.getString(cs.getColumnIndex(DBConstants.TABLE_HISTORY_CITYNAME));
		return model;
	}

}
