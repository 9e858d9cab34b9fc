/*
 * Checks the local SQLite layer under Robolectric. One test checks that a database in the version
 * 5 schema is upgraded by DatabaseHelper to version 8, with the same quick_order columns a fresh
 * database gets. The other checks that DBService batch saves are all-or-nothing and that reads
 * return the stored fields.
 */
package com.telnonex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnonex.store.db.DatabaseHelper;
import com.telnonex.store.entity.Box;
import com.telnonex.store.entity.Stock;
import com.telnonex.store.service.DBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static List<String> columns(SQLiteDatabase db, String table) {
		List<String> names = new ArrayList<>();
		try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
			while (c.moveToNext()) {
				names.add(c.getString(1));
			}
		}
		return names;
	}

	@Test
	public void version5DatabaseUpgradesToVersion8() {
		// Opens the same file name DatabaseHelper uses, so the helper finds it at version 5 and
		// upgrades it instead of creating tables.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("dslr.store.db"), null);
		old.execSQL("create table stock(id integer primary key autoincrement,prod_cls varchar(20),intl_bc varchar(20),exp_qty integer,qty integer)");
		old.execSQL("create table scan(id integer primary key autoincrement,prod_cls varchar(20),qty integer,TimeStamp NOT NULL)");
		old.execSQL("create table collect(id integer primary key autoincrement,prod_code varchar(20),qty integer, TimeStamp NOT NULL,prod_id varchar(20))");
		old.execSQL("create table product(id integer primary key autoincrement,prod_code varchar(20),intl_bc varchar(20),prod_id varchar(20))");
		old.execSQL("create table box(id integer primary key autoincrement,cn varchar(25),prod_code varchar(20),prod_name varchar(50),"
				+ "qty integer,qty_check integer,TimeStamp,price decimal(12,4),val decimal(12,4),date_chaxun varchar(25),"
				+ "color_name varchar(50),spec_name varchar(50),unique(cn,prod_code,qty))");
		old.execSQL("create table shop(id integer primary key autoincrement,shop_code varchar(20),shop_name varchar(50))");
		// Setting the version to 5 is what makes the helper run its upgrade from 5 rather than its
		// create path.
		old.setVersion(5);
		old.close();

		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// Version 8 shows the upgrade went all the way through.
		assertEquals(8, db.getVersion());
		List<String> upgraded = columns(db, "quick_order");
		assertTrue(upgraded.toString(), upgraded.containsAll(Arrays.asList("color_name", "spec_name", "prod_name", "intl_bc")));
		db.close();

		// Deleting the upgraded file makes the next helper take the create path, so both schemas
		// can be compared.
		context.deleteDatabase("dslr.store.db");
		SQLiteDatabase fresh = new DatabaseHelper(context).getWritableDatabase();
		List<String> created = columns(fresh, "quick_order");
		// Both lists go into TreeSets, so column order, which may differ between upgrade and
		// create, does not matter.
		assertEquals(new java.util.TreeSet<>(upgraded), new java.util.TreeSet<>(created));
	}

	@Test
	public void savesReportFailedInsertsAndReadsKeepTheirFields() {
		DBService db = new DBService(context);
		// With no shops saved, getShops returns an empty string, not null.
		assertEquals("", db.getShops());

		Box red = new Box("P1001", "女式T恤", 2, 0, null, null, "红", "M");
		Box blue = new Box("P1001", "女式T恤", 2, 0, null, null, "蓝", "M");
		// The two boxes differ only in colour, and BoxSave refuses the pair. It returns false and
		// leaves no rows for X0001, so the first box is not kept either.
		assertFalse(db.BoxSave("X0001", Arrays.asList(red, blue)));
		assertEquals(0, db.listBoxs("X0001", "prod_code").size());

		assertTrue(db.remoteProductSave(Arrays.asList(new Stock(1, "6900000000011", "C1", 5, 0))));
		assertEquals("C1", db.findStock(1).getProd_cls());
		assertEquals("6900000000011", db.findStock(1).getIntl_bc());
		// Two stocks share id 2, so the batch fails, and the earlier C1 row can still be found by
		// barcode afterwards.
		assertFalse(db.remoteProductSave(Arrays.asList(new Stock(2, "B2", "C2", 1, 0), new Stock(2, "B3", "C3", 1, 0))));
		assertEquals("C1", db.findStock("6900000000011").getProd_cls());
	}
}
