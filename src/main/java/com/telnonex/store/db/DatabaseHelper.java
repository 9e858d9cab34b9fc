/*
 * Creates and migrates the app's local SQLite store of stock, scan, collect, product, box, shop
 * and quick_order tables. On a fresh install onCreate builds the whole current schema at once. On
 * an existing file onUpgrade runs one step per version between the stored version and dbVersion,
 * in ascending order, and each step adds only what changed at that version. A schema change
 * therefore needs both an edit to onCreate and a new upgrade step, with dbVersion raised to match.
 */
package com.telnonex.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	static String name = "dslr.store.db"; // 数据库名称
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file and calls
	 * onUpgrade when it is higher; it must equal the version the last upgrade step reaches, here
	 * upgradeToVersion8.
	 */
	static int dbVersion = 8;

	public DatabaseHelper(Context context) {
		// The null cursor factory makes queries return the platform's default cursors.
		super(context, name, null, dbVersion);
	}

	/**
	 * 如果数据库文件不存在，那么会创建数据库文件，并执行这个方法，所以可以在这个方法里创建表。
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table stock(id integer primary key autoincrement,prod_cls varchar(20),intl_bc varchar(20),exp_qty integer,qty integer)";
		// TimeStamp is declared with no type, only NOT NULL, so every insert into scan must supply
		// it.
		String sql_scan = "create table scan(id integer primary key autoincrement,prod_cls varchar(20),qty integer,TimeStamp NOT NULL)";
		String sql_collect = "create table collect(id integer primary key autoincrement,prod_code varchar(20),"
				+ "qty integer, TimeStamp NOT NULL,prod_id varchar(20))";
		String sql_product = "create table product(id integer primary key autoincrement,prod_code varchar(20),"
				+ "intl_bc varchar(20),prod_id varchar(20))";
		// The unique constraint over cn, prod_code and qty rejects a second row repeating the same
		// three values; how the clash is handled depends on the insert call used.
		String sql_box = "create table box(id integer primary key autoincrement,"
				+ "cn varchar(25),prod_code varchar(20),prod_name varchar(50),"
				+ "qty integer,qty_check integer,TimeStamp,price decimal(12,4),"
				+ "val decimal(12,4),date_chaxun varchar(25),color_name varchar(50)"
				+ ",spec_name varchar(50),unique(cn,prod_code,qty))";
		String sql_shop = "create table shop(id integer primary key autoincrement,shop_code varchar(20),shop_name varchar(50))";
		String sql_quick_order="create table quick_order(id integer primary key autoincrement,"
			+ "prod_code varchar(25),prod_name varchar(25),intl_bc varchar(50),color_name varchar(50),spec_name varchar(50),"
			+ "prod_cls_id integer,category varchar(250),price decimal(12,4),guige varchar(15),prod_id integer ,qty integer default 0,"
			+ " num integer,TimeStamp)";
		
		db.execSQL(sql);
		db.execSQL(sql_scan);
		db.execSQL(sql_product);
		db.execSQL(sql_collect);

		db.execSQL(sql_box);
		db.execSQL(sql_shop);
		db.execSQL(sql_quick_order);
	}

	/**
	 * 如果dbVersion值被增大，系统发现现有数据库版本不同，即会调用onUpgrade，逐级升级到新版本
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The loop variable is the version being left, and case i runs the step to version i+1.
		// For example, oldVersion 5 and newVersion 8 give i = 5, 6, 7, so steps 6, 7 and 8 run in
		// that order. Each step assumes the earlier ones already ran, and a value of i with no
		// case is passed over.
		for (int i = oldVersion; i < newVersion; i++) {

			switch (i) {

			case 1:
				upgradeToVersion2(db);
				break;
			case 2:
				upgradeToVersion3(db);
				break;
			case 3:
				upgradeToVersion4(db);
				break;
			case 4:
				upgradeToVersion5(db);
				break;
			case 5:
				upgradeToVersion6(db);
				break;
			case 6:
				upgradeToVersion7(db);
				break;
			case 7:
				upgradeToVersion8(db);
				break;
			}

		}

	}

	private void upgradeToVersion2(SQLiteDatabase db) {
		String sql_1 = "alter table box add price decimal(12,4)";
		String sql_2 = "alter table box add val decimal(12,4)";
		String sql_3 = "alter table box add date_chaxun varchar(25)";
		db.execSQL(sql_1);
		db.execSQL(sql_2);
		db.execSQL(sql_3);
	}

	private void upgradeToVersion3(SQLiteDatabase db) {
		String sql_1 = "alter table box add color_name varchar(50)";
		String sql_2 = "alter table box add spec_name varchar(50)";
		db.execSQL(sql_1);
		db.execSQL(sql_2);
	}

	private void upgradeToVersion4(SQLiteDatabase db) {

		String sql_shop = "create table shop(id integer primary key autoincrement,shop_code varchar(20),shop_name varchar(50))";
		db.execSQL(sql_shop);
	}

	private void upgradeToVersion5(SQLiteDatabase db) {
		String sql_1 = "alter table product add prod_id varchar(20)";
		String sql_2 = "alter table collect add prod_id varchar(20)";

		// Both tables are emptied before prod_id is added, so no row is left without a prod_id
		// value; any rows stored before this step are lost.
		String sql_dp = "delete from  product";
		String sql_dc = "delete from  collect";

		db.execSQL(sql_dp);
		db.execSQL(sql_dc);
		db.execSQL(sql_1);
		db.execSQL(sql_2);
	}
	
	private void upgradeToVersion6(SQLiteDatabase db) {

		// This table lacks prod_name, color_name, spec_name and intl_bc, which steps 7 and 8 add,
		// so upgraded files end with those columns at the end rather than in onCreate's order.
		String sql_quick_order="create table quick_order(id integer primary key autoincrement,prod_code varchar(25),prod_cls_id integer,category varchar(250),price decimal(12,4),guige varchar(15),prod_id integer ,qty integer default 0, num integer,TimeStamp)";
		
		db.execSQL(sql_quick_order);
	}
	
	private void upgradeToVersion7(SQLiteDatabase db) {
		String sql_1 = "alter table quick_order add color_name varchar(50)";
		String sql_2 = "alter table quick_order add spec_name varchar(50)";
		String sql_3 = "alter table quick_order add prod_name varchar(50)";

		db.execSQL(sql_1);
		db.execSQL(sql_2);
		db.execSQL(sql_3);
	}
	
	private void upgradeToVersion8(SQLiteDatabase db) {
		String sql_1 = "alter table quick_order add intl_bc varchar(50)";

		db.execSQL(sql_1);
	}
}
