/*
 * End-to-end tests against the stub server for the retail query screens and the defective-item
 * feedback screens. The retail test picks a shop and a date range and checks row counts and the
 * totals line. It then follows the detail screen and checks that returning restores the shop,
 * dates and totals. The feedback tests check which rows can be deleted, that deleting updates both
 * the list and the server, and that a record saved from FeedbackAddActivity appears in the list
 * with its fields.
 */
package com.telnonex.store;

import static com.telnonex.store.TestSupport.backend;
import static com.telnonex.store.TestSupport.home;
import static com.telnonex.store.TestSupport.login;
import static com.telnonex.store.TestSupport.list;
import static com.telnonex.store.TestSupport.rows;
import static com.telnonex.store.TestSupport.next;
import static com.telnonex.store.TestSupport.screen;
import static com.telnonex.store.TestSupport.text;
import static com.telnonex.store.TestSupport.toast;
import static com.telnonex.store.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.telnonex.store.activity.FeedbackActivity;
import com.telnonex.store.activity.FeedbackAddActivity;
import com.telnonex.store.activity.LingshouActivity;
import com.telnonex.store.activity.LingshouDtlActivity;
import com.telnonex.store.activity.R;
import com.telnonex.stub.StubServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RetailAndFeedbackTest {

	private static void pickDates(LingshouActivity screen, int startDay, int endDay) {
		// Clicking the start date field opens the double date dialog, which sets both ends of the
		// range.
		screen.findViewById(R.id.start_date).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datePickerStart)).updateDate(2026, 11, startDay);
		((DatePicker) dialog.findViewById(R.id.datePickerEnd)).updateDate(2026, 11, endDay);
		// Month index 11 shows as 12 in the date text because DatePicker months start at 0. OK
		// then fills both date fields.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	@Test
	public void retailSummaryByShopAndDates() throws Exception {
		backend();
		// A manager login gives a shop spinner; next moves on to whichever activity the login
		// started.
		next(login("M001", "123456", true), Activity.class);
		LingshouActivity lingshou = screen(LingshouActivity.class);
		Spinner shops = (Spinner) lingshou.findViewById(R.id.spinner);
		// Manager M001 has two shops, shown as code-name text.
		assertEquals(2, shops.getCount());
		assertEquals("S001-一号店", shops.getItemAtPosition(0));
		lingshou.findViewById(R.id.chaxun).performClick();
		// A query with no dates is refused before any request is sent.
		assertEquals("开始日期和结束日期不能为空", toast());

		pickDates(lingshou, 1, 3);
		assertEquals("2026-12-01", text(lingshou, R.id.start_date));
		assertEquals("2026-12-03", text(lingshou, R.id.end_date));
		lingshou.findViewById(R.id.chaxun).performClick();
		waitFor(TestSupport::idle);
		assertEquals(3, list(lingshou).getCount());
		// The totals line sums quantity and amount over the three rows, with the amount to two
		// decimals.
		assertEquals("总数量:7\t总金额:489.50", text(lingshou, R.id.icon_count));

		shops.setSelection(1);
		pickDates(lingshou, 3, 3);
		lingshou.findViewById(R.id.chaxun).performClick();
		// Shop S002 has no sales on that single day, so the query reports an empty result instead
		// of a list.
		waitFor(() -> toast().equals("查询数据为空"));

		pickDates(lingshou, 1, 2);
		// The detail button uses the current shop and range, so the detail screen shows the same
		// kind of totals, here 4 items and 236.00.
		lingshou.findViewById(R.id.rlb_dtl).performClick();
		LingshouDtlActivity dtl = next(lingshou, LingshouDtlActivity.class);
		waitFor(TestSupport::idle);
		assertEquals("R0005", ((Map<?, ?>) list(dtl).getItem(0)).get("RLB_NUM"));
		assertEquals("总数量:4\t总金额:236.00", text(dtl, R.id.icon_count));

		dtl.findViewById(R.id.button_return).performClick();
		LingshouActivity back = next(dtl, LingshouActivity.class);
		waitFor(TestSupport::idle);
		assertEquals("2026-12-01", text(back, R.id.start_date));
		// Returning starts LingshouActivity again with the earlier shop and dates and reruns the
		// query, so its totals match the detail screen.
		assertEquals("S002-二号店", ((Spinner) back.findViewById(R.id.spinner)).getSelectedItem());
		assertEquals("总数量:4\t总金额:236.00", text(back, R.id.icon_count));
	}

	private static String status(FeedbackActivity screen, int row) {
		ListView rows = rows(screen, R.id.recordListtView);
		// Builds the row's view with no recycled view and reads its status text.
		return ((android.widget.TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.status)).getText().toString();
	}

	@Test
	public void feedbackListDeletesOnlyUncheckedRows() throws Exception {
		StubServer.Data data = backend();
		home();
		FeedbackActivity feedback = screen(FeedbackActivity.class);
		waitFor(TestSupport::idle);
		assertEquals(2, list(feedback).getCount());
		// Row 0 is marked 删除 and is the one that can be deleted; row 1 shows 未超时.
		assertEquals("删除", status(feedback, 0));
		assertEquals("未超时", status(feedback, 1));

		ListView rows = rows(feedback, R.id.recordListtView);
		rows.performItemClick(null, 1, 0);
		// Clicking the row not marked for deletion shows a progress dialog, not a delete
		// confirmation.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		rows.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting removes the record on the server and the list reloads to one row.
		waitFor(() -> "删除成功".equals(toast()) && TestSupport.idle() && list(feedback).getCount() == 1);
		assertEquals(1, data.feedback.size());
	}

	@Test
	public void feedbackAddSavesOnTheServer() throws Exception {
		StubServer.Data data = backend();
		home();
		FeedbackAddActivity add = screen(FeedbackAddActivity.class);
		waitFor(TestSupport::idle);
		Spinner points = (Spinner) add.findViewById(R.id.spinner);
		// Position 1 of the point spinner is 面料, so its ID 2 is the one saved below.
		assertEquals("面料", points.getItemAtPosition(1));
		add.findViewById(R.id.submit).performClick();
		assertEquals("条码不能为空", toast());

		((EditText) add.findViewById(R.id.erweima)).setText("6900000000028");
		points.setSelection(1);
		((EditText) add.findViewById(R.id.remarks)).setText("脱色");
		((EditText) add.findViewById(R.id.imageurl)).setText("fb3.png");
		add.findViewById(R.id.submit).performClick();
		// Success calls back(), so a started activity marks the end of the save.
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		assertEquals("提交成功", toast());
		// The new record comes third, after the two already on the server, and its PROD_CODE P1002
		// matches barcode 6900000000028.
		Map<String, String> saved = data.feedback.get(2);
		assertEquals("P1002", saved.get("PROD_CODE"));
		assertEquals("2", saved.get("POINT_ID"));

		// Set on the stored record before the list reloads, so row 2 is read back with STATUS 3.
		saved.put("STATUS", "3");
		FeedbackActivity list = next(add, FeedbackActivity.class);
		waitFor(() -> TestSupport.idle() && list(list).getCount() == 3);
		assertEquals("脱色", ((Map<?, ?>) list(list).getItem(2)).get("REMARKS"));
		ListView rows = rows(list, R.id.recordListtView);
		// Passes row 1's view as the recycled view for row 2, so any th_remarks text left over
		// from row 1 would show; the check expects it cleared.
		View reused = rows.getAdapter().getView(2, rows.getAdapter().getView(1, null, rows), rows);
		assertEquals("", ((android.widget.TextView) reused.findViewById(R.id.th_remarks)).getText().toString());
	}
}
