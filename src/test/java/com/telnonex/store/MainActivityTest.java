/*
 * Tests the home menu after a real login against the stub server. It checks which entries are
 * headers, which screen each entry opens, and which confirmation each task asks for. It also runs
 * the barcode download and the clearing of collect data end to end. Every test starts from the
 * @Before login, and answer checks a dialog's title before pressing one of its buttons.
 */
package com.telnonex.store;

import static com.telnonex.store.TestSupport.backend;
import static com.telnonex.store.TestSupport.home;
import static com.telnonex.store.TestSupport.menu;
import static com.telnonex.store.TestSupport.toast;
import static com.telnonex.store.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonex.store.activity.R;
import com.telnonex.store.entity.Product;
import com.telnonex.store.service.DBService;
import com.telnonex.stub.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Activity home;
	private ListView menu;

	@Before
	public void logIn() throws Exception {
		backend();
		home = home();
		// group_list is the menu; its adapter mixes disabled header items with clickable entries.
		menu = (ListView) home.findViewById(R.id.group_list);
	}

	private static void answer(String title, int button) {
		assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		TestSupport.answer(null, button);
	}

	@Test
	public void menuOpensEachScreenAndHeadersAreNotClickable() {
		assertEquals("星河门店主页(S001)", ((TextView) home.findViewById(R.id.TITLE_TEXT)).getText().toString());
		List<String> headers = new ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Headers are the items the adapter reports as disabled, read by the Item entity's
			// name.
			if (!menu.getAdapter().isEnabled(i)) {
				headers.add(((com.telnonex.store.entity.Item) menu.getAdapter().getItem(i)).getName());
			}
		}
		assertEquals(Arrays.asList("收货", "盘点", "条码", "系统"), headers);
		String[][] screens = { { "门店库存查询", "KucunActivity" }, { "装箱查询", "BoxActivity" },
				{ "装箱差异查询", "BoxDifferCxActivity" }, { "门店零售查询", "LingshouActivity" },
				{ "残次品反馈", "FeedbackActivity" }, { "数据采集", "CollectActivity" }, { "数据上传", "UploadActivity" },
				{ "快速录单", "QuickOrderActivity" }, { "版本更新", "VersionActivity" }, { "密码修改", "PasswordChangeActivity" } };
		for (String[] screen : screens) {
			menu(home, screen[0]);
			Intent intent = shadowOf(home).getNextStartedActivity();
			// The label is the assertion message, so a failure names the menu entry that opened
			// the wrong class.
			assertEquals(screen[0], "com.telnonex.store.activity." + screen[1], intent.getComponent().getClassName());
		}
		String[][] tasks = { { "导出excel", "是否要导出excel文档？" }, { "清空采集数据", "是否确认清空采集数据？" },
				{ "清空快速录单", "是否确认清空快速录单数据？" }, { "下载条码", "是否获取远程数据？" }, { "清空条码", "是否确认清空基础数据？" } };
		for (String[] task : tasks) {
			menu(home, task[0]);
			// Answering no on each confirmation leaves data untouched and returns to the menu for
			// the next entry.
			answer(task[1], DialogInterface.BUTTON_NEGATIVE);
		}
		// The back key on the home screen asks before exiting rather than closing at once.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否要退出系统？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void downloadBarcodesFillsTheProductTable() {
		TestSupport.downloadBarcodes(home);
		// The toast ends with the number of products downloaded, 3 here.
		assertEquals("数据下载成功,3", toast());
		DBService db = new DBService(home);
		Product p = db.findProduct("6900000000028");
		assertEquals("P1002", p.getProd_code());
		assertEquals("1002", p.getProd_id());
		// findProduct matches a barcode or a product code: 6900000000028 finds P1002, while P1001
		// and P1003 are found by code.
		assertTrue(db.findProduct("P1001") != null && db.findProduct("P1003") != null);
		assertNull(db.findProduct("P1004"));
	}

	@Test
	public void downloadWithoutServerFails() {
		// Stopping the server first makes the download request fail, and the failure toast starts
		// with 数据下载失败.
		StubServer.stop();
		menu(home, "下载条码");
		answer("是否获取远程数据？", DialogInterface.BUTTON_POSITIVE);
		// The download runs off the main thread, so the test waits until a toast has appeared.
		waitFor(() -> toast() != null);
		assertTrue(toast(), toast().startsWith("数据下载失败"));
	}

	@Test
	public void clearEmptiesTheTableOnlyAfterYes() {
		DBService db = new DBService(home);
		db.saveCollect("P1001", 3, "1001");
		menu(home, "清空采集数据");
		answer("是否确认清空采集数据？", DialogInterface.BUTTON_NEGATIVE);
		// After answering no, the collect data is kept, and getCountCollect still gives the saved
		// qty of 3.
		assertEquals(3, db.getCountCollect());
		menu(home, "清空采集数据");
		answer("是否确认清空采集数据？", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> toast() != null);
		assertEquals("数据清空成功", toast());
		// After answering yes the table is empty, and listCollects(null) returns no rows.
		assertEquals(0, db.listCollects(null).size());
	}
}
