/*
 * Drives the stock lookup and box screens end to end against StubServer: each test logs in, then
 * opens a screen with the extras its caller would pass. Box tests either let the screens fetch box
 * lines from the server or insert rows straight into the local box table through DatabaseHelper.
 * They then check the totals and difference lines the screens compute. Every test calls backend()
 * first, which reseeds the server data and starts the server again after a test has stopped it.
 */
package com.telnonex.store;

import static com.telnonex.store.TestSupport.answer;
import static com.telnonex.store.TestSupport.backend;
import static com.telnonex.store.TestSupport.home;
import static com.telnonex.store.TestSupport.login;
import static com.telnonex.store.TestSupport.list;
import static com.telnonex.store.TestSupport.rows;
import static com.telnonex.store.TestSupport.next;
import static com.telnonex.store.TestSupport.screen;
import static com.telnonex.store.TestSupport.scan;
import static com.telnonex.store.TestSupport.text;
import static com.telnonex.store.TestSupport.toast;
import static com.telnonex.store.TestSupport.type;
import static com.telnonex.store.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.telnonex.store.activity.BoxActivity;
import com.telnonex.store.activity.BoxChaxunActivity;
import com.telnonex.store.activity.BoxDifferActivity;
import com.telnonex.store.activity.BoxDifferCxActivity;
import com.telnonex.store.activity.KucunActivity;
import com.telnonex.store.activity.R;
import com.telnonex.store.db.DatabaseHelper;
import com.telnonex.store.entity.Box;
import com.telnonex.store.entity.Product;
import com.telnonex.store.service.DBService;
import com.telnonex.store.util.AES;
import com.telnonex.stub.StubServer;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StockAndBoxTest {

	@Test
	public void stockOfACodeInTheLoggedInShops() throws Exception {
		backend();
		// A manager login is used: StubServer's stock action returns one row per shop quoted in
		// the request key. Two rows for P1001 therefore mean this login reaches more than one
		// shop.
		next(login("M001", "123456", true), Activity.class);
		KucunActivity kucun = screen(KucunActivity.class, new Intent());
		scan(kucun, "P1001");
		// The lookup answers off the main thread, so the row count is polled rather than read at
		// once.
		waitFor(() -> list(kucun).getCount() == 2);
		Map<?, ?> second = (Map<?, ?>) list(kucun).getItem(1);
		assertEquals("S002", second.get("UNIT_CODE"));
		assertEquals("3", second.get("QTY"));
		ImageView picture = (ImageView) kucun.findViewById(R.id.product_image);
		// The picture comes from the image host in a later step than the rows, so it gets its own
		// wait.
		waitFor(() -> picture.getDrawable() != null);
		assertEquals(View.VISIBLE, picture.getVisibility());

		// Typing into erweima and pressing Enter takes the same path as a scan; a code with no
		// stock rows ends in the empty-result toast.
		type(kucun, R.id.erweima, "P9999");
		waitFor(() -> toast() != null);
		assertEquals("查询数据为空", toast());
	}

	/**
	 * Opens a fresh BoxActivity, feeds it one label, waits out the lookup's progress dialog and
	 * returns the screen it then started. The result is null when it only showed an alert.
	 */
	private static Intent box(String label) {
		BoxActivity boxScreen = screen(BoxActivity.class, new Intent());
		type(boxScreen, R.id.erweima, label);
		waitFor(TestSupport::idle);
		return shadowOf(boxScreen).getNextStartedActivity();
	}

	@Test
	public void boxLabelOpensOnlyTheShopsOwnBoxes() throws Exception {
		backend();
		home();
		// Labels are accepted AES-encrypted and, as X0003 below shows, as the plain box number.
		// The started screen gets the box number in cn and the price type in jiage_type.
		Intent priced = box(AES.encrypt("X0001"));
		assertEquals("X0001", priced.getStringExtra("cn"));
		assertEquals("0", priced.getStringExtra("jiage_type"));
		assertEquals("1", box("X0003").getStringExtra("jiage_type"));
		// X0004 exists but belongs to another shop, so no screen starts and the alert names both
		// the box and the logged-in shop.
		assertEquals(null, box(AES.encrypt("X0004")));
		assertEquals("箱号:X0004 不属于门店 S001!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Without the reset, getLatestAlertDialog could still return the X0004 alert and the next
		// message check would read the wrong one.
		ShadowAlertDialog.reset();
		assertEquals(null, box(AES.encrypt("X9999")));
		assertEquals("箱号:X9999不存在!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ShadowAlertDialog.reset();
		// After logging in as S002, the same X0004 label opens, so the ownership check follows the
		// shop of the current login.
		next(login("S002", "123456", false), Activity.class);
		assertEquals("0", box(AES.encrypt("X0004")).getStringExtra("jiage_type"));
	}

	/**
	 * Scans the adapter in order and returns the counted quantity (QINGDIAN) of the first row with
	 * that PROD_CODE. A code with no row fails the test, with the code as the message.
	 */
	private static int checked(Activity screen, String prodCode) {
		for (int i = 0; i < list(screen).getCount(); i++) {
			Box b = (Box) list(screen).getItem(i);
			if (b.getPROD_CODE().equals(prodCode)) {
				return b.getQINGDIAN();
			}
		}
		throw new AssertionError(prodCode);
	}

	@Test
	public void boxContentsAreCheckedAndTheirDifferencesListed() throws Exception {
		backend();
		home();
		Intent extras = new Intent().putExtra("cn", "X0001").putExtra("jiage_type", "0");
		BoxChaxunActivity chaxun = screen(BoxChaxunActivity.class, extras);
		waitFor(TestSupport::idle);
		assertEquals(2, list(chaxun).getCount());
		assertEquals("总数量:16\n总金额:1187", text(chaxun, R.id.icon_count));

		rows(chaxun, R.id.recordListtView).performItemClick(null, 0, 0);
		answer("8", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "数量更新成功".equals(toast()));
		// Puts this barcode into the local product table so the screen can map it to P1002;
		// otherwise it would take the unknown-code path shown for P9999 below.
		new DBService(chaxun).psSave(Arrays.asList(new Product(2L, "6900000000028", "P1002", "1002")));
		type(chaxun, R.id.erweima, "6900000000028");
		answer("6", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> checked(chaxun, "P1002") == 6);
		type(chaxun, R.id.erweima, "P1001");
		answer("7", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> checked(chaxun, "P1001") == 7);
		type(chaxun, R.id.erweima, "P9999");
		// Asserted without a wait, so the unknown-code toast is shown during the key event itself.
		assertEquals("条码不存在,检查条码是否下载", toast());

		// A second screen for the same box shows 7 again, so the count was stored, not only held
		// in the first screen's adapter.
		BoxChaxunActivity again = screen(BoxChaxunActivity.class, extras);
		waitFor(TestSupport::idle);
		assertEquals(7, checked(again, "P1001"));

		again.findViewById(R.id.differ).performClick();
		BoxDifferActivity differ = next(again, BoxDifferActivity.class);
		waitFor(TestSupport::idle);
		// Only lines whose count differs from their quantity are listed; one remains, with 3 units
		// and 177 in value of difference.
		assertEquals(1, list(differ).getCount());
		assertEquals("差异数:3差异额：177", text(differ, R.id.icon_count));
	}

	@Test
	public void boxWithoutPricesOrServer() throws Exception {
		backend();
		home();
		new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"insert into box(cn,prod_code,prod_name,qty,qty_check,price,val) values"
						+ "('X0001','P1001','女式T恤',10,7,59,590),('X0001','P1002','男式衬衫',2,null,null,null)");
		Intent extras = new Intent().putExtra("cn", "X0001").putExtra("jiage_type", "0");
		BoxChaxunActivity chaxun = screen(BoxChaxunActivity.class, extras);
		waitFor(TestSupport::idle);
		// The totals follow the inserted rows: 10 + 2 = 12, and only P1001's val of 590 adds to
		// the amount because P1002's val is null.
		assertEquals("总数量:12\n总金额:590", text(chaxun, R.id.icon_count));
		chaxun.findViewById(R.id.differ).performClick();
		BoxDifferActivity differ = next(chaxun, BoxDifferActivity.class);
		waitFor(TestSupport::idle);
		// A null count is treated as zero: (10 - 7) + (2 - 0) = 5. The value 3 × 59 = 177 leaves
		// out P1002, whose price is null.
		assertEquals("差异数:5差异额：177", text(differ, R.id.icon_count));

		// X0003 has no local rows, so with the server stopped the screen gets no answer and shows
		// the error toast.
		StubServer.stop();
		screen(BoxChaxunActivity.class, extras.putExtra("cn", "X0003"));
		waitFor(TestSupport::idle);
		assertEquals("返回信息错误,请联系管理员!", toast());
	}

	@Test
	public void differencesOfADayBelowTen() throws Exception {
		backend();
		home();
		// Three lines share one date_chaxun. P1001 (7 of 10) and P1003 (no count of 8) differ,
		// while P1002 matches at 2.
		new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"insert into box(cn,prod_code,prod_name,qty,qty_check,date_chaxun) values"
						+ "('X0001','P1001','女式T恤',10,7,'2026-12-05'),('X0003','P1003','休闲短裤',8,null,'2026-12-05'),"
						+ "('X0003','P1002','男式衬衫',2,2,'2026-12-05')");
		BoxDifferCxActivity cx = screen(BoxDifferCxActivity.class, new Intent());
		cx.findViewById(R.id.btn1).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 11 selects the twelfth month, the one used in
		// the rows above.
		picker.updateDate(2026, 11, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(TestSupport::idle);
		assertEquals(2, list(cx).getCount());
		// Both differing lines are listed and their quantities add to 10 + 8 = 18; the matching
		// P1002 line is left out.
		assertEquals("总数量:18", text(cx, R.id.icon_count));
	}
}
