/*
 * Drives LoginActivity in Robolectric against the stub server. An empty user name is refused
 * locally, and a manager login stores shop_info settings and caches the shop list. A bad password
 * shows the server's message, and a newer forced version sends the user to VersionActivity instead
 * of MainActivity.
 */
package com.telnonex.store;

import static com.telnonex.store.TestSupport.backend;
import static com.telnonex.store.TestSupport.login;
import static com.telnonex.store.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.telnonex.store.activity.LoginActivity;
import com.telnonex.store.activity.MainActivity;
import com.telnonex.store.activity.R;
import com.telnonex.store.activity.VersionActivity;
import com.telnonex.store.service.DBService;
import com.telnonex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void opensAndRefusesAnEmptyUserName() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("门店登录", ((TextView) activity.findViewById(R.id.TITLE_TEXT)).getText().toString());
		activity.findViewById(R.id.login).performClick();
		assertEquals("用户名不能为空", toast());
		// No dialog appears, so the check happens before any request is sent.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void managerLogsInAndCachesShops() throws Exception {
		backend();
		// The name is typed as m001 yet unit_code is stored as M001.
		LoginActivity activity = login("m001", "123456", true);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences info = activity.getSharedPreferences("shop_info", Context.MODE_PRIVATE);
		assertEquals("M001", info.getString("unit_code", null));
		assertEquals("V900", info.getString("vendee_code", null));
		assertEquals("1", info.getString("role", null));
		// Shop codes are cached quoted and comma-separated, in the form getShops returns.
		assertEquals("'S001','S002'", new DBService(activity).getShops());
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() throws Exception {
		backend();
		LoginActivity activity = login("S001", "bad", false);
		assertEquals("用户名或密码错误", toast());
		// No next activity was started, so the user stays on the login screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void forcedNewVersionOpensVersionScreen() throws Exception {
		StubServer.Data data = backend();
		// Raising VERSIONCODE to 2 with TYPE 1 in the stub data makes the login open the version
		// screen.
		data.version.put("VERSIONCODE", "2");
		data.version.put("TYPE", "1");
		LoginActivity activity = login("S001", "123456", false);
		assertEquals(VersionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
