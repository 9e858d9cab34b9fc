/*
 * Covers the collect screen for counting stock, the upload and Excel export of those counts, and
 * the quick order screen, each against freshly seeded StubServer data. Counts live in the local
 * database behind DBService. The tests also call DBService directly, to seed counts or to check
 * what a screen stored. Upload and order tests then read the server's uploads and orders lists to
 * see what actually arrived.
 */
package com.telnonex.store;

import static com.telnonex.store.TestSupport.answer;
import static com.telnonex.store.TestSupport.backend;
import static com.telnonex.store.TestSupport.downloadBarcodes;
import static com.telnonex.store.TestSupport.home;
import static com.telnonex.store.TestSupport.list;
import static com.telnonex.store.TestSupport.rows;
import static com.telnonex.store.TestSupport.menu;
import static com.telnonex.store.TestSupport.screen;
import static com.telnonex.store.TestSupport.scan;
import static com.telnonex.store.TestSupport.text;
import static com.telnonex.store.TestSupport.toast;
import static com.telnonex.store.TestSupport.type;
import static com.telnonex.store.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.telnonex.store.activity.CollectActivity;
import com.telnonex.store.activity.QuickOrderActivity;
import com.telnonex.store.activity.R;
import com.telnonex.store.activity.UploadActivity;
import com.telnonex.store.entity.QuickOrder;
import com.telnonex.store.service.DBService;
import com.telnonex.stub.StubServer;

import java.io.File;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StocktakeAndOrderTest {

	@Test
	public void collectCountsScannedProducts() throws Exception {
		backend();
		// Barcodes are downloaded first so the collect screen can resolve both product codes and
		// barcodes locally.
		downloadBarcodes(home());
		CollectActivity collect = screen(CollectActivity.class);
		type(collect, R.id.editText1, "P1001");
		// This barcode counts toward P1001, as the quantity of 2 checked below shows. Three
		// entries thus make two rows and a total of 3.
		scan(collect, "6900000000011");
		type(collect, R.id.editText1, "P1002");
		assertEquals("总数量:3", text(collect, R.id.total));
		ListAdapter list = rows(collect, R.id.collectView1).getAdapter();
		assertEquals(2, list.getCount());
		assertEquals(2, new DBService(collect).findCollect("P1001").getQty());

		type(collect, R.id.editText1, "P9999");
		assertEquals("P9999不存在数据库中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Row order in the adapter isn't relied on; P1001's row is found by its prod_code.
		int row = ((Map<?, ?>) list.getItem(0)).get("prod_code").equals("P1001") ? 0 : 1;
		rows(collect, R.id.collectView1).performItemClick(null, row, 0);
		// Setting P1001 to 5 gives 5 + 1 (P1002) = 6.
		answer("5", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "数量更新成功".equals(toast()));
		assertEquals("总数量:6", text(collect, R.id.total));
		rows(collect, R.id.collectView1).performItemClick(null, row, 0);
		// An empty answer leaves the quantity unchanged, so the total stays 6.
		answer("", DialogInterface.BUTTON_POSITIVE);
		assertEquals("总数量:6", text(collect, R.id.total));
	}

	/**
	 * Fills the shop code field of a new UploadActivity and presses upload; the caller reads the
	 * resulting toast.
	 */
	private static UploadActivity upload(String code) {
		UploadActivity upload = screen(UploadActivity.class);
		((EditText) upload.findViewById(R.id.editText1)).setText(code);
		upload.findViewById(R.id.button2).performClick();
		return upload;
	}

	@Test
	public void uploadSendsTheCountOfTheLoggedInShop() throws Exception {
		StubServer.Data data = backend();
		home();
		// The refusals come in this order: an empty shop code, a code other than the logged-in
		// S001, and no collected rows.
		upload("");
		assertEquals("仓库编号不能为空", toast());
		upload("S002");
		assertEquals("登录的账号和仓库编号不一致", toast());
		upload("S001");
		assertEquals("上传失败,采集数据为空", toast());

		DBService db = new DBService(org.robolectric.RuntimeEnvironment.getApplication());
		db.saveCollect("P1001", 2, "1001");
		db.saveCollect("P1002", 4, "1002");
		upload("S001");
		waitFor(() -> toast().startsWith("上传成功"));
		// StubServer counts the uploaded lines and sums their qty: 2 lines, 2 + 4 = 6.
		assertEquals("上传成功,共2条,数量6", toast());
		assertEquals(2, data.uploads.size());
		// Lines arrive in the order they were saved, so the second carries P1002's prod_id.
		assertEquals("1002", data.uploads.get(1).get("prod_id"));
	}

	@Test
	public void excelExportWritesTheCount() throws Exception {
		backend();
		Activity home = home();
		new DBService(home).saveCollect("P1001", 2, "1001");
		new DBService(home).saveCollect("P1002", 4, "1002");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's card
		menu(home, "导出excel");
		// A null qty only confirms the dialog, without typing anything.
		answer(null, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> toast() != null);
		assertEquals("数据导出成功", toast());
		File[] files = new File(Environment.getExternalStorageDirectory(), "pandian").listFiles();
		assertEquals(1, files.length);
		// The file name ends with the logged-in shop in brackets.
		assertTrue(files[0].getName(), files[0].getName().endsWith("(S001).xls"));
		Sheet sheet = Workbook.getWorkbook(files[0]).getSheet(0);
		// One header row plus the two collected lines.
		assertEquals(3, sheet.getRows());
		assertEquals("商品代码", sheet.getCell(0, 0).getContents());
		assertEquals("数量", sheet.getCell(1, 0).getContents());
		assertEquals("P1002", sheet.getCell(0, 2).getContents());
		assertEquals("4", sheet.getCell(1, 2).getContents());
	}

	private static QuickOrder row(QuickOrderActivity screen, int i) {
		return (QuickOrder) list(screen).getItem(i);
	}

	@Test
	public void quickOrderFromTemplateToOrder() throws Exception {
		StubServer.Data data = backend();
		home();
		QuickOrderActivity order = screen(QuickOrderActivity.class);
		waitFor(TestSupport::idle);
		// Three template lines come from the server, none ordered yet, so both totals start at 0.
		assertEquals(3, list(order).getCount());
		assertEquals("总数量:0\n总金额:0", text(order, R.id.icon_count));

		order.findViewById(R.id.upload).performClick();
		answer(null, DialogInterface.BUTTON_POSITIVE);
		// An order of zero units is refused with this toast.
		assertEquals("上传失败,总数量不能为0", toast());

		type(order, R.id.erweima, "P9999");
		assertEquals("条码不存在", toast());
		scan(order, "6900000000028");
		waitFor(() -> list(order).getCount() == 2);
		assertEquals("P1001", row(order, 0).getPROD_CODE());

		rows(order, R.id.recordListtView).performItemClick(null, 1, 0);
		answer("6", DialogInterface.BUTTON_POSITIVE);
		// The line's quantity must be a multiple of 4, so 6 is refused here and 8 is accepted
		// below.
		assertEquals("P1002,序号:2, 数量必须是【4】的整数倍", toast());
		rows(order, R.id.recordListtView).performItemClick(null, 1, 0);
		answer("8", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> text(order, R.id.icon_count).startsWith("总数量:8"));
		// 8 units make 400 in value. This text has a space after the 8 that the zero-state text
		// lacks, which is why the wait above uses startsWith.
		assertEquals("总数量:8 \n总金额:400", text(order, R.id.icon_count));

		order.findViewById(R.id.change).performClick();
		// Each click on change alters the first row's NUM: 1 after the first click, 2 after the
		// second.
		assertEquals(1, row(order, 0).getNUM());
		order.findViewById(R.id.change).performClick();
		assertEquals(2, row(order, 0).getNUM());

		order.findViewById(R.id.upload).performClick();
		answer(null, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> toast().startsWith("下单成功"));
		// The number is SO, eight date digits and a three-digit sequence. It ends in 001 because
		// freshly seeded data has no orders and StubServer numbers from the orders count plus one.
		assertTrue(toast(), toast().matches("下单成功：销售合同编号 SO\\d{8}001"));
		assertEquals("8", data.orders.get(0).get("qty"));
		// After a successful order no lines wait for upload and the totals are back at zero.
		assertEquals(0, new DBService(order).listQuickOrdersUpload().size());
		assertEquals("总数量:0\n总金额:0", text(order, R.id.icon_count));
	}
}
