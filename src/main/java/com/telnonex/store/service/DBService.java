/*
 * Wraps a DatabaseHelper and runs SQLite reads and writes for the tables stock, product,
 * quick_order, shop, scan, collect and box. The bulk save methods write a whole list inside one
 * transaction and return false if any row fails, and the single-row updates also run in
 * transactions but drop exceptions silently. Query methods turn cursor rows into entity objects or
 * HashMaps and close the cursor before returning. The scan and collect writers stamp rows with the
 * current time, and the box writer stamps a yyyy-MM-dd date that the per-day box queries later
 * filter on. All methods, including the writers, get the database from getReadableDatabase.
 */
package com.telnonex.store.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telnonex.store.db.DatabaseHelper;
import com.telnonex.store.entity.Box;
import com.telnonex.store.entity.Collect;
import com.telnonex.store.entity.Product;
import com.telnonex.store.entity.QuickOrder;
import com.telnonex.store.entity.Scan;
import com.telnonex.store.entity.Stock;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBService {
	/**
	 * Created once per service. Each method asks it for the database again instead of keeping a
	 * database reference in a field.
	 */
	private DatabaseHelper dbHelper;

	public DBService(Context context) {
		this.dbHelper = new DatabaseHelper(context);
	}
	
	/*---------------远程产品进行管理---------------------*/
	  /**
     * 保存远程的库存
     * @param stocks
     */
    public boolean remoteProductSave(List<Stock> stocks) {
        // SQLiteOpenHelper normally hands back the same writable database from
        // getReadableDatabase, which is why the inserts below can run through it.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();  // 手动设置开始事务
        try {
        	// The delete runs in the same transaction as the inserts. If the second of three
        	// inserts throws, setTransactionSuccessful is never reached, and endTransaction rolls
        	// back the delete as well, so the previous stock rows come back.
        	String sql_d = "delete from stock ";
			db.execSQL(sql_d);
//          1.批量插入
	        for(Stock s:stocks){
		    	// The id comes from each Stock object, not from SQLite. The five placeholders
		    	// match the five values in obj, in order.
		    	String sql = "insert into stock(id,prod_cls,intl_bc,exp_qty,qty) values(?,?,?,?,?)";
	            Object[] obj = new Object[]{s.getId(),s.getProd_cls(),s.getIntl_bc(),s.getExp_qty(),s.getQty()};
	            db.execSQL(sql, obj);
	        }
	        db.setTransactionSuccessful();  // 设置事务处理成功，不设置会自动回滚不提交
        }catch(Exception e){
            Log.i("error","事务出错");
            // The finally block still runs endTransaction before this false is returned, so the
            // failed batch is rolled back rather than left open.
            return false;
        }finally {
            db.endTransaction();    // 处理完成
        }
		// An empty list still commits the delete, so the stock table ends up empty and the method
		// returns true.
		return true;
    }
    
    
    /*---------------远程产品进行管理---------------------*/
	  /**
     * 保存远程的产品
     * @param ps
     */
    public boolean psSave(List<Product> ps) {
        // Unlike remoteProductSave, nothing is deleted first, so each call adds to the rows
        // already in product. A caller that wants to replace the table has to call
        // clear("product") first.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();  // 手动设置开始事务
        try {
//          1.批量插入
	        for(Product s:ps){
		    	String sql = "insert into product(id,prod_code,intl_bc,prod_id) values(?,?,?,?)";
	            Object[] obj = new Object[]{s.getId(),s.getProd_code(),s.getIntl_bc(),s.getProd_id()};
	            db.execSQL(sql, obj);
	        }
	        db.setTransactionSuccessful();  // 设置事务处理成功，不设置会自动回滚不提交
        }catch(Exception e){
            Log.i("error","事务出错");
            return false;
        }finally {
            db.endTransaction();    // 处理完成
        }
		return true;
    }
    
    /*-------------------快速订货------------------*/
    /**
     * 保存快速订货
     * @param qo
     */
    public boolean quickOrderSave(List<QuickOrder>qo) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();  // 手动设置开始事务
        try {
//          1.批量插入
	        for(int i =0;i<qo.size();i++){
	        	QuickOrder q = qo.get(i);
		    	String sql = "insert into quick_order(prod_id,prod_code,prod_name,intl_bc,color_name,spec_name,prod_cls_id,guige,num,category,price) values(?,?,?,?,?,?,?,?,?,?,?)";
	            // A null GUIGE is stored as 1. qty is not one of the inserted columns, so a new
	            // row gets whatever the table defines for it until updateQuickOrderQty sets it.
	            Object[] obj = new Object[]{q.getPROD_ID(),q.getPROD_CODE(),q.getPROD_NAME(),q.getINTL_BC(),
	            		q.getCOLOR_NAME(),q.getSPEC_NAME(),q.getPROD_CLS_ID(),q.getGUIGE()==null?1:q.getGUIGE(),q.getNUM(),
	            		q.getCATEGORY(),q.getPRICE()};
	            db.execSQL(sql, obj);
	        }
	        db.setTransactionSuccessful();  // 设置事务处理成功，不设置会自动回滚不提交
        }catch(Exception e){
            Log.i("error","事务出错");
            return false;
        }finally {
            db.endTransaction();    // 处理完成
        }
		return true;
    }
    
    /**
	 * 获取快速订货的商品列表
	 */
	public List<QuickOrder> listQuickOrders(String orderby) {
		List<QuickOrder> entities = new ArrayList<QuickOrder>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// orderby goes straight in as the ORDER BY clause, so it must be valid SQL such as "num".
		// A null orderby leaves the order to SQLite.
		Cursor cursor = db.query("quick_order", null,null,new String[]{},null, null, orderby);
		while (cursor.moveToNext()) {
			QuickOrder entity = new QuickOrder();
			entity.setId(cursor.getLong(cursor.getColumnIndex("id")));
			entity.setNUM(cursor.getInt(cursor.getColumnIndex("num")));
			entity.setPROD_ID(cursor.getInt(cursor.getColumnIndex("prod_id")));
			entity.setPROD_CODE(cursor.getString(cursor.getColumnIndex("prod_code")));
			entity.setPROD_NAME(cursor.getString(cursor.getColumnIndex("prod_name")));
			entity.setINTL_BC(cursor.getString(cursor.getColumnIndex("intl_bc")));
			entity.setCOLOR_NAME(cursor.getString(cursor.getColumnIndex("color_name")));
			entity.setSPEC_NAME(cursor.getString(cursor.getColumnIndex("spec_name")));
			entity.setPROD_CLS_ID(cursor.getInt(cursor.getColumnIndex("prod_cls_id")));
			entity.setGUIGE(cursor.getString(cursor.getColumnIndex("guige")));
			entity.setQTY(cursor.getInt(cursor.getColumnIndex("qty")));
			entity.setCATEGORY(cursor.getString(cursor.getColumnIndex("category")));
			// The price text of every row must be non-null, because new BigDecimal throws on a
			// null string and the loop does not catch it.
			entity.setPRICE(new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))));
			
			entities.add(entity);
		}
		cursor.close();
		return entities;
	}
	
	/**
	 * 获取快速订货的商品列表
	 */
	public List<QuickOrder> listQuickOrdersUpload() {
		List<QuickOrder> entities = new ArrayList<QuickOrder>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Only rows with qty > 0 come back, meaning rows given a quantity by updateQuickOrderQty
		// and not yet reset by updateQuickOrderQtyZero.
		Cursor cursor = db.query("quick_order", null,"qty > 0",new String[]{},null, null, null);
		while (cursor.moveToNext()) {
			QuickOrder entity = new QuickOrder();
			entity.setId(cursor.getLong(cursor.getColumnIndex("id")));
			entity.setNUM(cursor.getInt(cursor.getColumnIndex("num")));
			entity.setPROD_ID(cursor.getInt(cursor.getColumnIndex("prod_id")));
			entity.setPROD_CODE(cursor.getString(cursor.getColumnIndex("prod_code")));
			entity.setPROD_NAME(cursor.getString(cursor.getColumnIndex("prod_name")));
			entity.setINTL_BC(cursor.getString(cursor.getColumnIndex("intl_bc")));
			entity.setCOLOR_NAME(cursor.getString(cursor.getColumnIndex("color_name")));
			entity.setSPEC_NAME(cursor.getString(cursor.getColumnIndex("spec_name")));
			entity.setPROD_CLS_ID(cursor.getInt(cursor.getColumnIndex("prod_cls_id")));
			entity.setGUIGE(cursor.getString(cursor.getColumnIndex("guige")));
			entity.setQTY(cursor.getInt(cursor.getColumnIndex("qty")));
			entity.setCATEGORY(cursor.getString(cursor.getColumnIndex("category")));
			entity.setPRICE(new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))));
			
			entities.add(entity);
		}
		cursor.close();
		return entities;
	}
	
	
	/**
	 * 获取快速订货的商品列表
	 */
	public List<QuickOrder> listQuickOrdersProdClsId(String prod_cls_id) {
		List<QuickOrder> entities = new ArrayList<QuickOrder>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// The class id is bound as a string and the results are sorted by num in ascending order.
		Cursor cursor = db.query("quick_order", null,"prod_cls_id = ?",new String[]{prod_cls_id},null, null, "num");
		while (cursor.moveToNext()) {
			QuickOrder entity = new QuickOrder();
			entity.setId(cursor.getLong(cursor.getColumnIndex("id")));
			entity.setNUM(cursor.getInt(cursor.getColumnIndex("num")));
			entity.setPROD_ID(cursor.getInt(cursor.getColumnIndex("prod_id")));
			entity.setPROD_CODE(cursor.getString(cursor.getColumnIndex("prod_code")));
			entity.setPROD_NAME(cursor.getString(cursor.getColumnIndex("prod_name")));
			entity.setINTL_BC(cursor.getString(cursor.getColumnIndex("intl_bc")));
			entity.setCOLOR_NAME(cursor.getString(cursor.getColumnIndex("color_name")));
			entity.setSPEC_NAME(cursor.getString(cursor.getColumnIndex("spec_name")));
			entity.setPROD_CLS_ID(cursor.getInt(cursor.getColumnIndex("prod_cls_id")));
			entity.setGUIGE(cursor.getString(cursor.getColumnIndex("guige")));
			entity.setQTY(cursor.getInt(cursor.getColumnIndex("qty")));
			entity.setCATEGORY(cursor.getString(cursor.getColumnIndex("category")));
			entity.setPRICE(new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))));
					
			entities.add(entity);
		}
		cursor.close();
		return entities;
	}
	
	/**
	 * 根据编码查询对应的商品
	 */
	public QuickOrder findQuickOrderProdCode(String prod_code) {
		QuickOrder entity = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// One scanned or typed value is tried against three columns at once. If several rows
		// match, only the first one the cursor returns is mapped. The method returns null when
		// nothing matches.
		Cursor cursor = db.query("quick_order", null,
				"prod_code = ? or num = ? or intl_bc = ? ", new String[] {prod_code,prod_code,prod_code }, null, null, null);
		if (cursor.moveToFirst()) {
			entity = new QuickOrder();
			entity.setId(cursor.getLong(cursor.getColumnIndex("id")));
			entity.setNUM(cursor.getInt(cursor.getColumnIndex("num")));
			entity.setPROD_ID(cursor.getInt(cursor.getColumnIndex("prod_id")));
			entity.setPROD_CODE(cursor.getString(cursor.getColumnIndex("prod_code")));
			entity.setPROD_NAME(cursor.getString(cursor.getColumnIndex("prod_name")));
			entity.setINTL_BC(cursor.getString(cursor.getColumnIndex("intl_bc")));
			entity.setCOLOR_NAME(cursor.getString(cursor.getColumnIndex("color_name")));
			entity.setSPEC_NAME(cursor.getString(cursor.getColumnIndex("spec_name")));
			entity.setPROD_CLS_ID(cursor.getInt(cursor.getColumnIndex("prod_cls_id")));
			entity.setGUIGE(cursor.getString(cursor.getColumnIndex("guige")));
			entity.setQTY(cursor.getInt(cursor.getColumnIndex("qty")));
			entity.setCATEGORY(cursor.getString(cursor.getColumnIndex("category")));
			entity.setPRICE(new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))));
		}
		cursor.close();
		return entity;
	}
	
	/**
	 * 根据商品id查询对应的商品
	 */
	public QuickOrder findQuickOrderProdId(String prod_id) {
		QuickOrder entity = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// The match is on prod_id, not on the row id, and only the first matching row is returned.
		Cursor cursor = db.query("quick_order", null,
				"prod_id = ?", new String[] {prod_id }, null, null, null);
		if (cursor.moveToFirst()) {
			entity = new QuickOrder();
			entity.setId(cursor.getLong(cursor.getColumnIndex("id")));
			entity.setNUM(cursor.getInt(cursor.getColumnIndex("num")));
			entity.setPROD_ID(cursor.getInt(cursor.getColumnIndex("prod_id")));
			entity.setPROD_CODE(cursor.getString(cursor.getColumnIndex("prod_code")));
			entity.setPROD_NAME(cursor.getString(cursor.getColumnIndex("prod_name")));
			entity.setINTL_BC(cursor.getString(cursor.getColumnIndex("intl_bc")));
			entity.setCOLOR_NAME(cursor.getString(cursor.getColumnIndex("color_name")));
			entity.setSPEC_NAME(cursor.getString(cursor.getColumnIndex("spec_name")));
			entity.setPROD_CLS_ID(cursor.getInt(cursor.getColumnIndex("prod_cls_id")));
			entity.setGUIGE(cursor.getString(cursor.getColumnIndex("guige")));
			entity.setQTY(cursor.getInt(cursor.getColumnIndex("qty")));
			entity.setCATEGORY(cursor.getString(cursor.getColumnIndex("category")));
			entity.setPRICE(new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))));
		}
		cursor.close();
		return entity;
	}
	
	/**
	 * 将所有订货的数量清零
	 */
	public void updateQuickOrderQtyZero() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		// Putting a null String into ContentValues writes SQL NULL, so the reset rows also lose
		// their TimeStamp.
		values.put("TimeStamp", (String)null);
		values.put("qty", 0);
		db.beginTransaction();
		try {
			// Only rows that currently have a quantity are touched, so rows that are already zero
			// or NULL keep their TimeStamp value.
			db.update("quick_order", values, "qty > 0",
					new String[]{});
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 更新指定订货的数量
	 */
	public void updateQuickOrderQty(Integer id, Integer qty) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		SimpleDateFormat sf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		values.put("TimeStamp", sf.format(new Date()));
		values.put("qty", qty);
		db.beginTransaction();
		try {
			// id is matched against prod_id. The "qty <> ?" clause skips rows that already hold
			// this quantity, so setting prod 5 to 3 when it is already 3 updates nothing and
			// leaves its TimeStamp alone.
			db.update("quick_order", values, "prod_id = ? and qty <> ?",
					new String[]{String.valueOf(id),String.valueOf(qty)});
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}
	
	
	/**
	 * 统计快速订货的总数量
	 */
	public long getCountQuickOrder() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// An aggregate query with no GROUP BY always gives exactly one row, so moveToFirst
		// succeeds even on an empty table. The sum itself is NULL when there are no rows.
		Cursor cursor = db.query("quick_order", new String[]{"sum(qty)"},null,null, null,
				null, null);
		cursor.moveToFirst();	
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}
	
	/**
	 * 统计快速订货的总金额
	 */
	public String getValQuickOrder() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// The value is computed per row in SQL. For example, qty 2 at price 3.5 plus qty 1 at
		// price 10 gives 17.0, and that result is returned as text.
		Cursor cursor = db.query("quick_order", new String[]{"sum(qty * price)"},null,null, null,
				null, null);
		cursor.moveToFirst();	
		String count = cursor.getString(0);
		cursor.close();
		return count;
	}
	
	/*----------------------------快速订货------------------------*/
	
	
	
	
	
	/*----------------------------门店------------------------*/
	  /**
     * 保存门店信息
     * @param shopList
     */
    public boolean shopSave(List<Map<String, String>> shopList) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();  // 手动设置开始事务
        try {
//          1.批量插入
	        for(int i = 0;i<shopList.size();i++){
	        	Map<String, String> oneMap = shopList.get(i);
	        	String cust_no = oneMap.get("CUST_NO");
	        	String name = oneMap.get("NAME");
		    	String sql = "insert into shop(id,shop_code,shop_name) values(?,?,?)";
	            // The id is the list position plus one, so ids run from 1 to n. The table is not
	            // cleared first, so a second call without clear("shop") reuses the same ids. A
	            // missing CUST_NO or NAME key is stored as NULL.
	            Object[] obj = new Object[]{i+1,cust_no,name};
	            db.execSQL(sql, obj);
	        }
	        db.setTransactionSuccessful();  // 设置事务处理成功，不设置会自动回滚不提交
        }catch(Exception e){
            Log.i("error","事务出错");
            return false;
        }finally {
            db.endTransaction();    // 处理完成
        }
		return true;
    }
	/*----------------------------门店------------------------*/
	
	
	
	/**
	 * 根据产品编码查询对应的产量
	 */
	public Scan findScan(String prod_cls) {
		Scan scan = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Returns the first scan row for this code, or null. The Scan is built from the argument
		// rather than from the stored prod_cls.
		Cursor cursor = db.query("scan", null,
				"prod_cls=?", new String[] { prod_cls }, null, null, null);
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int qty = cursor.getInt(cursor.getColumnIndex("qty"));
			scan = new Scan(id, prod_cls, qty);
		}
		cursor.close();
		return scan;
	}

	/**
	 * 根据产品编码查询对应的产量
	 */
	public Collect findCollect(String prod_code) {
		Collect collect = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.query("collect", null,
				"prod_code=?", new String[] { prod_code }, null, null, null);
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int qty = cursor.getInt(cursor.getColumnIndex("qty"));
			String prod_id = cursor.getString(cursor.getColumnIndex("prod_id"));
			// The constructor takes the arguments in the order id, code, qty, prod_id, which
			// differs from the order the columns are read in.
			collect = new Collect(id, prod_code, qty, prod_id);
		}
		cursor.close();
		return collect;
	}

	/**
	 * 根据关键字或者 商品一码查询对应的库存
	 */
	public Stock findStock(String prod_cls) {
		Stock stock = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// The same value is tried as a prod_cls and as an intl_bc, so either code type finds the
		// row.
		Cursor cursor = db.query("stock", null,
				"prod_cls=? or intl_bc=?", new String[] { prod_cls ,prod_cls}, null, null,
				null);
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int qty = cursor.getInt(cursor.getColumnIndex("qty"));
			String prodCls = cursor.getString(cursor.getColumnIndex("prod_cls"));
			String intl_bc = cursor.getString(cursor.getColumnIndex("intl_bc"));
			int exp_qty = cursor.getInt(cursor.getColumnIndex("exp_qty"));
			// The Stock constructor takes (id, intl_bc, prod_cls, exp_qty, qty), so the two codes
			// and the two quantities are swapped compared with the order they are read in.
			stock = new Stock(id, intl_bc, prodCls, exp_qty, qty);
		}
		cursor.close();
		return stock;
	}
	
	/**
	 * 根据编码查询产品
	 */
	public Product findProduct(String prod_code) {
		Product product = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.query("product", null,
				"prod_code=? or intl_bc=?", new String[] { prod_code ,prod_code}, null, null,
				null);
		if (cursor.moveToFirst()) {
			long id = cursor.getInt(cursor.getColumnIndex("id"));
			String prodCode = cursor.getString(cursor.getColumnIndex("prod_code"));
			String intl_bc = cursor.getString(cursor.getColumnIndex("intl_bc"));
			String prod_id = cursor.getString(cursor.getColumnIndex("prod_id"));
			// The Product constructor order is (id, intl_bc, prod_code, prod_id).
			product = new Product(id, intl_bc, prodCode, prod_id);
		}
		cursor.close();
		return product;
	}
	
	
	/**
	 * 根据id查询对应的库存
	 */
	public Stock findStock(Integer id) {
		Stock stock = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.query("stock", null,
				"id=?", new String[] { id + "" }, null, null, null);
		if (cursor.moveToFirst()) {
			String prod_cls = cursor.getString(cursor.getColumnIndex("prod_cls"));
			String intl_bc = cursor.getString(cursor.getColumnIndex("intl_bc"));
			int qty = cursor.getInt(cursor.getColumnIndex("qty"));
			int exp_qty = cursor.getInt(cursor.getColumnIndex("exp_qty"));
			stock = new Stock(id, intl_bc, prod_cls,  exp_qty, qty);
		}
		cursor.close();
		return stock;
	}
	
	/**
	 * 根据id查询对应的扫描记录
	 */
	public Scan findScan(Integer id) {
		Scan scan = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.query("scan", null,
				"id=?", new String[] { id + "" }, null, null, null);
		if (cursor.moveToFirst()) {
			String prod_cls = cursor.getString(cursor.getColumnIndex("prod_cls"));
			int qty = cursor.getInt(cursor.getColumnIndex("qty"));
			scan = new Scan(id, prod_cls, qty);
		}
		cursor.close();
		return scan;
	}
	
	/**
	 * 检查扫描表是否为空
	 */
	public boolean checkdeletescan() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		String sql = "select * from scan" ;
		Cursor cursor = db.rawQuery(sql,new String[] {});
		try {
			// Returns true when the scan table has no rows. The finally block closes the cursor on
			// both return paths.
			if (cursor == null || !cursor.moveToFirst())
				return true;
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * 根据id删除一条扫描记录
	 */
	public void delete(Integer id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// This is a single statement with no transaction. An id that does not exist deletes
		// nothing and raises no error.
		db.delete("scan", "id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * 根据id更新扫描数量，并同步更新库存表
	 */
	public void update(Integer id,Integer qty) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		// values goes to stock and holds only qty. values1 goes to scan and also carries the
		// current TimeStamp.
		ContentValues values1 = new ContentValues();
		values.put("qty", qty);
		values1.put("qty", qty);
		SimpleDateFormat sf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		values1.put("TimeStamp", sf.format(new Date()));
		// The scan row is read first to find its prod_cls. If the id does not exist, neither table
		// changes.
		Cursor cursor = db.query("scan", null, "id=?", new String[] { id  +""}, null, null, null);
		if(cursor.moveToFirst()){
			String prod_cls = cursor.getString(cursor.getColumnIndex("prod_cls"));
			db.beginTransaction();
			try {
				// Both updates share one transaction, so scan and stock change together or not at
				// all. stock.qty is overwritten with the new value, not incremented, on every
				// stock row with that prod_cls.
				db.update("scan", values1, "id=?",
						new String[] { String.valueOf(id) });
				db.update("stock", values, "prod_cls=?",
						new String[] { prod_cls});
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		}
		cursor.close();
	}
	
	/**
	 * 根据条形码和数量，添加一条产量数据 保存到数据库 全量的扫描表 以及 更新库存表
	 */
	public void save(String prod_cls,Integer qty) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		SimpleDateFormat sf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The insert omits id, so the scan table assigns it. TimeStamp uses the yyyy-MM-dd
		// HH:mm:ss format.
		String sql_i = "insert into scan(prod_cls,qty,TimeStamp) values(?,?,?)";
		Object[] obj = new Object[] { prod_cls,qty,sf.format(new Date()) };
		ContentValues values = new ContentValues();
		values.put("qty", qty);
		db.beginTransaction();
		try {
            db.execSQL(sql_i, obj);
            // The stock quantity is replaced, not added to. For example, save("X", 4) when stock X
            // holds qty 10 leaves stock X at 4. If no stock row has that prod_cls, the update
            // changes zero rows and the scan insert still commits.
            db.update("stock", values, "prod_cls=?",new String[] { prod_cls});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
	}
	
	
	/**
	 * 根据id更新采集数量
	 */
	public void updateCollect(Integer id,Integer qty) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		ContentValues values1 = new ContentValues();
		values.put("qty", qty);
		values1.put("qty", qty);
		SimpleDateFormat sf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		values1.put("TimeStamp", sf.format(new Date()));
		// The cursor is only used to check that the collect row exists before updating it, and no
		// other table is touched.
		Cursor cursor = db.query("collect", null, "id=?", new String[] { id  +""}, null, null, null);
		if(cursor.moveToFirst()){
			db.beginTransaction();
			try {
				db.update("collect", values1, "id=?",new String[] { String.valueOf(id) });
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		}
		cursor.close();
	}
	

	/**
	 * 根据编码和数量，添加一条采集数据 并更新同编码的采集数量
	 */
	public void saveCollect(String prod_code,Integer qty,String prod_id) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		SimpleDateFormat sf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sql_i = "insert into collect(prod_code,qty,TimeStamp,prod_id) values(?,?,?,?)";
		Object[] obj = new Object[] { prod_code,qty,sf.format(new Date()),prod_id };
		ContentValues values = new ContentValues();
		values.put("qty", qty);
		db.beginTransaction();
		try {
            db.execSQL(sql_i, obj);
            // After the insert, every collect row with this prod_code, including the new one, gets
            // the new qty. For example, with existing rows for "A" at 2 and 5, saveCollect("A", 7,
            // p) leaves three "A" rows, all at 7.
            db.update("collect", values, "prod_code=?",new String[] { prod_code});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
	}
	/**
	 * 获取数据
	 */
	public List<HashMap<String, Object>> listScans(String orderby) {
		List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Each row becomes a map with the keys id, prod_cls and qty. orderby is used as a raw
		// ORDER BY clause.
		Cursor cursor = db.query("scan", null,null,new String[]{},null, null, orderby);
		while (cursor.moveToNext()) {
			HashMap<String, Object> map  = new HashMap<String, Object>();
			map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
			map.put("prod_cls", cursor.getString(cursor.getColumnIndex("prod_cls")));
			map.put("qty",cursor.getInt(cursor.getColumnIndex("qty")));
			listItems.add(map);
		}
		cursor.close();
		return listItems;
	}
	
	/**
	 * 获取数据
	 */
	public List<HashMap<String, Object>> listCollects(String orderby) {
		List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Each row becomes a map with the keys id, prod_code, qty and prod_id.
		Cursor cursor = db.query("collect", null,null,new String[]{},null, null, orderby);
		while (cursor.moveToNext()) {
			HashMap<String, Object> map  = new HashMap<String, Object>();
			map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
			map.put("prod_code", cursor.getString(cursor.getColumnIndex("prod_code")));
			map.put("qty",cursor.getInt(cursor.getColumnIndex("qty")));
			map.put("prod_id", cursor.getString(cursor.getColumnIndex("prod_id")));
			listItems.add(map);
		}
		cursor.close();
		return listItems;
	}
	
	/**
	 * 获取数据
	 */
	public List<HashMap<String, Object>> listStockAndScan(String orderby) {
		List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Only rows where the expected and actual quantities differ come back. A row where either
		// value is NULL is also left out, because a comparison with NULL is never true in SQL.
		Cursor cursor = db.query("stock", null,"exp_qty<>qty",new String[]{},null, null, orderby);
		while (cursor.moveToNext()) {
			HashMap<String, Object> map  = new HashMap<String, Object>();
			map.put("prod_cls", cursor.getString(cursor.getColumnIndex("prod_cls")));
			map.put("qty",cursor.getInt(cursor.getColumnIndex("qty")));
			map.put("exp_qty",cursor.getInt(cursor.getColumnIndex("exp_qty")));
			listItems.add(map);
		}
		cursor.close();
		return listItems;
	}
	
	/**
	 * 获取数据
	 */
	public List<HashMap<String, Object>> listStocks() {
		List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Returns every stock row, with no filter and no ordering.
		Cursor cursor = db.query("stock", null,null,new String[]{},null, null, null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> map  = new HashMap<String, Object>();
			map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
			map.put("prod_cls", cursor.getString(cursor.getColumnIndex("prod_cls")));
			map.put("exp_qty",cursor.getInt(cursor.getColumnIndex("exp_qty")));
			map.put("qty",cursor.getInt(cursor.getColumnIndex("qty")));
			listItems.add(map);
		}
		cursor.close();
		return listItems;
	}
	

	
	
	/**
	 * 清空一个表
	 * 
	 * @param tablename
	 */
	public void clear(String tablename){
		// 当我们以读、写方式打开db时存在就打开否则创建一个
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		db.beginTransaction();  // 手动设置开始事务
        try {
        	// A table name cannot be bound as a ? parameter, so it is joined into the SQL.
        	// tablename must be exactly a table name. A failure is logged and rolled back, and the
        	// caller gets no signal.
        	String sql_d = "delete from  "+tablename;
			db.execSQL(sql_d);
	        db.setTransactionSuccessful();  // 设置事务处理成功，不设置会自动回滚不提交
        }catch(Exception e){
            Log.i("error","事务出错");
        }finally {
            // 处理完成
            db.endTransaction();
        }
	}
	
	
	/**
	 * 导出
	 */
	public String export(){
		// 当我们以读、写方式打开db时存在就打开否则创建一个
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Rows come out newest id first.
		Cursor cursor = db.query("scan", null, null, null, null,
				null, "id DESC");
		// The output is a header line followed by one tab-separated line per scan, all ending in
		// CRLF. For example, code X with qty 3 adds "X\t3\r\n".
		String exp = "条形码\t数量\r\n";
		
		while (cursor.moveToNext()) {
			String prod_cls = cursor.getString(cursor.getColumnIndex("prod_cls"));
			Integer qty = cursor.getInt(cursor.getColumnIndex("qty"));
			exp += prod_cls+"\t"+qty+"\r\n";
		}
		cursor.close();
		return exp;
	}
	
	/**
	 * 统计扫描表中对应数量
	 */
	public long getCount() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Adds up qty over every scan row. The one-row aggregate result means moveToFirst always
		// succeeds.
		Cursor cursor = db.query("scan", new String[]{"sum(qty)"},null,null, null,
				null, null);
		cursor.moveToFirst();	
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}
	
	/**
	 * 统计采集表中对应数量
	 */
	public long getCountCollect() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Same sum as getCount, but over the collect table.
		Cursor cursor = db.query("collect", new String[]{"sum(qty)"},null,null, null,
				null, null);
		cursor.moveToFirst();	
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}
	
	/**
     * 保存出库单
     * @param cn
     * @param boxs
     */
    public boolean BoxSave(String cn,List<Box> boxs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();  // 手动设置开始事务
        try {
//          1.批量插入
	        for(Box b:boxs){
		    	// SQLite table names are case-insensitive, so "Box" here and "box" in the queries
		    	// refer to the same table. Every row gets the same cn and today's date in
		    	// yyyy-MM-dd form, and that date is what the by-date queries match on.
		    	String sql = "insert into Box(cn,prod_code,prod_name,qty,val,price,date_chaxun,color_name,spec_name) values(?,?,?,?,?,?,?,?,?)";
	            Object[] obj = new Object[]{cn,b.getPROD_CODE(),b.getPROD_NAME(),b.getQTY(),b.getVAL(),
	            		b.getPRICE(),new SimpleDateFormat("yyyy-MM-dd").format(new Date()),b.getCOLOR_NAME(),b.getSPEC_NAME()};
	            db.execSQL(sql, obj);
	        }
	        db.setTransactionSuccessful();  // 设置事务处理成功，不设置会自动回滚不提交
        }catch(Exception e){
            Log.i("error","事务出错");
            return false;
        }finally {
            db.endTransaction();    // 处理完成
        }
		return true;
    }
    
    /**
	 * 获取页面数据
	 */
	public List<Box> listBoxs(String cn,String orderby) {
		List<Box> boxs = new ArrayList<Box>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Returns every box row for one cn. orderby is a raw ORDER BY clause.
		Cursor cursor = db.query("box", null,"cn=?",new String[]{cn},null, null, orderby);
		while (cursor.moveToNext()) {
			Box b = new Box();
			b.setCOLOR_NAME(cursor.getString(cursor.getColumnIndex("color_name")));
			b.setSPEC_NAME(cursor.getString(cursor.getColumnIndex("spec_name")));
			b.setPROD_CODE(cursor.getString(cursor.getColumnIndex("prod_code")));
			b.setPROD_NAME(cursor.getString(cursor.getColumnIndex("prod_name")));
			b.setQTY(cursor.getInt(cursor.getColumnIndex("qty")));
			b.setCn(cursor.getString(cursor.getColumnIndex("cn")));
			b.setQINGDIAN(cursor.getInt(cursor.getColumnIndex("qty_check")));
			b.setId(cursor.getInt(cursor.getColumnIndex("id")));
			// PRICE and VAL are parsed only when the column is not NULL, so otherwise the Box
			// keeps whatever its own defaults are.
			if(cursor.getString(cursor.getColumnIndex("price"))!=null)
				b.setPRICE(new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))));
			if(cursor.getString(cursor.getColumnIndex("val"))!=null)
				b.setVAL(new BigDecimal(cursor.getString(cursor.getColumnIndex("val"))));
			boxs.add(b);
		}
		cursor.close();
		return boxs;
	}
	
	/**
	 * 获取页面数据
	 */
	public List<Box> listBoxsDiffer(String cn,String orderby) {
		List<Box> boxs = new ArrayList<Box>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// The parentheses matter because AND binds tighter than OR. Without them, every row with a
		// NULL qty_check would match, whatever its cn. The filter keeps rows not yet counted and
		// rows whose count disagrees with qty.
		Cursor cursor = db.query("box", null,"cn=? and( qty <> qty_check or qty_check is null)",new String[]{cn},null, null, orderby);
		while (cursor.moveToNext()) {
			Box b = new Box();
			b.setCOLOR_NAME(cursor.getString(cursor.getColumnIndex("color_name")));
			b.setSPEC_NAME(cursor.getString(cursor.getColumnIndex("spec_name")));
			b.setPROD_CODE(cursor.getString(cursor.getColumnIndex("prod_code")));
			b.setPROD_NAME(cursor.getString(cursor.getColumnIndex("prod_name")));
			b.setQTY(cursor.getInt(cursor.getColumnIndex("qty")));
			b.setCn(cursor.getString(cursor.getColumnIndex("cn")));
			b.setQINGDIAN(cursor.getInt(cursor.getColumnIndex("qty_check")));
			b.setId(cursor.getInt(cursor.getColumnIndex("id")));
			if(cursor.getString(cursor.getColumnIndex("price"))!=null)
				b.setPRICE(new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))));
			boxs.add(b);
		}
		cursor.close();
		return boxs;
	}
	
	/**
	 * 获取页面数据
	 */
	public List<Box> listBoxsDifferByDate(String date_chaxun,String orderby) {
		List<Box> boxs = new ArrayList<Box>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// date_chaxun must be written as yyyy-MM-dd to match the text BoxSave stores. Price and
		// val are not filled in here.
		Cursor cursor = db.query("box", null,"date_chaxun = ? and( qty <> qty_check or qty_check is null)",new String[]{date_chaxun},null, null, orderby);
		while (cursor.moveToNext()) {
			Box b = new Box();
			b.setCOLOR_NAME(cursor.getString(cursor.getColumnIndex("color_name")));
			b.setSPEC_NAME(cursor.getString(cursor.getColumnIndex("spec_name")));
			b.setPROD_CODE(cursor.getString(cursor.getColumnIndex("prod_code")));
			b.setPROD_NAME(cursor.getString(cursor.getColumnIndex("prod_name")));
			b.setQTY(cursor.getInt(cursor.getColumnIndex("qty")));
			b.setCn(cursor.getString(cursor.getColumnIndex("cn")));
			b.setQINGDIAN(cursor.getInt(cursor.getColumnIndex("qty_check")));
			b.setId(cursor.getInt(cursor.getColumnIndex("id")));
			
			boxs.add(b);
		}
		cursor.close();
		return boxs;
	}
	
	/**
	 * 获取boxs中按天统计数量
	 */
	public long getBoxSumQtyByDate(String date_chaxun) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Sums qty over exactly the rows that listBoxsDifferByDate returns for the same date.
		Cursor cursor = db.query("box", new String[]{"sum(qty)"},"date_chaxun=? and( qty <> qty_check or qty_check is null)",new String[]{date_chaxun},null, null,
				null);
		cursor.moveToFirst();	
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}
    
	/**
	 * 根据id，更新清点数量
	 */
	public void updateBoxQingdian(Integer id, Integer qty) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		values.put("TimeStamp", sf.format(new Date()));
		// Sets the counted quantity and the TimeStamp on one box row, matched by its row id.
		values.put("qty_check", qty);
		db.beginTransaction();
		try {
			db.update("box", values, "id=?",
					new String[] { String.valueOf(id) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 根据编码查询对应的商品
	 */
	public Box findBoxProdCode(String prod_code, String cn) {
		Box b = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Returns the first row for this code within the given cn, or null. Color, spec, price and
		// val are not filled in.
		Cursor cursor = db.query("box", null, "prod_code=? and cn = ?",
				new String[] { prod_code, cn }, null, null, null);
		if (cursor.moveToFirst()) {
			b = new Box();
			b.setPROD_CODE(cursor.getString(cursor.getColumnIndex("prod_code")));
			b.setPROD_NAME(cursor.getString(cursor.getColumnIndex("prod_name")));
			b.setQTY(cursor.getInt(cursor.getColumnIndex("qty")));
			b.setCn(cursor.getString(cursor.getColumnIndex("cn")));
			b.setQINGDIAN(cursor.getInt(cursor.getColumnIndex("qty_check")));
			b.setId(cursor.getInt(cursor.getColumnIndex("id")));
		}
		cursor.close();
		return b;
	}
	
	public ArrayList<ArrayList<String>> getBillData() {
		Cursor cursor = dbHelper.getReadableDatabase().
				rawQuery("select * from collect",null);
		ArrayList<ArrayList<String>> billList =new ArrayList<ArrayList<String>>();
		while (cursor.moveToNext()) {
			ArrayList<String> beanList = new ArrayList<String>();
			// The columns are read by position 1 and 2 from "select *", so the values depend on
			// the declared column order of collect, and column 0 is skipped.
			beanList.add(cursor.getString(1));
			beanList.add(cursor.getString(2));
			billList.add(beanList);
		}
		cursor.close();
		return billList;
	}
	
	/**
	 * 获取门店编码，用引号括起并以逗号分隔
	 */
	public String getShops() {
		Cursor cursor = dbHelper.getReadableDatabase().
				rawQuery("select * from shop",null);
		// Each code from the second column of shop is quoted and followed by a comma, and the last
		// comma is then removed. For example, codes A and B give "'A','B'"; no rows give "".
		String shops = "";
		while (cursor.moveToNext()) {
			shops += "'"+cursor.getString(1)+"',";
		}
		if (!shops.isEmpty())
			shops = shops.substring(0,shops.length() - 1);
		cursor.close();
		return shops;
	}
	
	@SuppressWarnings("deprecation")
	public List<HashMap<String, Object>> listShops(String orderby) {
		// Each row becomes a map with the keys id, shop_code and shop_name. When the rows come
		// from shopSave, the ids are list positions starting at 1.
		List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.query("shop", null,null,new String[]{},null, null, orderby);
		while (cursor.moveToNext()) {
			HashMap<String, Object> map  = new HashMap<String, Object>();
			map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
			map.put("shop_code", cursor.getString(cursor.getColumnIndex("shop_code")));
			map.put("shop_name", cursor.getString(cursor.getColumnIndex("shop_name")));
			listItems.add(map);
		}
		cursor.close();
		return listItems;
	}
}
