/*
 * Holds the table and column names shared by DBHelper's CREATE statements and DBAction's queries.
 * Both tables use "_id" as an autoincrement key and store coordinates as text. "city" is both a
 * table name and a history column name, which SQL keeps apart.
 */
package com.evtelio.zbooking.db;

/**
 * 数据库常量
 * 
 * 
 */
public class DBConstants {
	/** 数据库名称 */
	public static final String DATABASE_NAME = "zBooking.db";
	/**
	 * Has the same file name as DATABASE_NAME; only DATABASE_NAME is passed to DBHelper.
	 */
	public static final String DATABASE_NAME_SDCARD = "zBooking.db";
	/**
	 * Raising this makes SQLiteOpenHelper call DBHelper.onUpgrade on databases created at a lower
	 * version.
	 */
	public static final int DATABASE_VERSION = 1;
	// 表名查找记录表
	public static final String TABLE_NAME_HISTORY = "history";
	// 查询记录ID字段
	public static final String TABLE_HISTORY_ID = "_id";
	// 查询记录用户名
	public static final String TABLE_HISTORY_USERNAME = "userName";
	// 查询记录地址名
	public static final String TABLE_HISTORY_NAME = "name";
	// 查询纪录经度
	public static final String TABLE_HISTORY_LONGTITUDE = "longitude";
	// 查询纪录纬度
	public static final String TABLE_HISTORY_LATITUDE = "latitude";
	// 查询记录城市名字
	public static final String TABLE_HISTORY_CITYNAME = "cityName";
	// 查询记录城市
	public static final String TABLE_HISTORY_CITY = "city";

	// 表名城市记录
	public static final String TABLE_NAME_CITY = "city";
	// 城市记录ID
	public static final String TABLE_CITY_ID = "_id";
	// 城市记录城市ID
	public static final String TABLE_CITY_CITYID = "cityId";
	// 城市记录Name
	public static final String TABLE_CITY_CITYNAME = "cityName";
	// 城市记录首字母
	public static final String TABLE_CITY_FIRSTSPELL = "firstSpell";
	// 城市记录拼音
	public static final String TABLE_CITY_SPELL = "spell";
	// 城市记录经度
	public static final String TABLE_CITY_LONGITUDE = "longitude";
	// 城市记录纬度
	public static final String TABLE_CITY_LATITUDE = "latitude";

}
