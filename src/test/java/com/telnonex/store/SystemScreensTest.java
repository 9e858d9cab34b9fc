/*
 * Checks the version screen when the app is current and when the server demands a forced update.
 * Also checks the password change screen: its field checks and the effect of a change on later
 * logins. Server answers come from StubServer's data, which a test may edit before logging in.
 */
package com.telnonex.store;

import static com.telnonex.store.TestSupport.backend;
import static com.telnonex.store.TestSupport.home;
import static com.telnonex.store.TestSupport.login;
import static com.telnonex.store.TestSupport.screen;
import static com.telnonex.store.TestSupport.text;
import static com.telnonex.store.TestSupport.toast;
import static com.telnonex.store.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telnonex.store.activity.LoginActivity;
import com.telnonex.store.activity.MainActivity;
import com.telnonex.store.activity.PasswordChangeActivity;
import com.telnonex.store.activity.R;
import com.telnonex.store.activity.VersionActivity;
import com.telnonex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemScreensTest {

	/**
	 * Logs in, opens the version screen and waits until the newest-version field leaves its
	 * initial 0, the sign that the server's answer has arrived.
	 */
	private static VersionActivity version() {
		home();
		VersionActivity screen = screen(VersionActivity.class);
		waitFor(() -> !text(screen, R.id.new_version_textview).equals("0"));
		return screen;
	}

	/**
	 * Presses the return button and gives the class name of the screen it starts.
	 */
	private static String returnsTo(Activity screen) {
		screen.findViewById(R.id.button_return).performClick();
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void versionScreenWithCurrentVersion() throws Exception {
		backend();
		VersionActivity screen = version();
		assertEquals("1", text(screen, R.id.at_version_textview));
		assertEquals("1", text(screen, R.id.new_version_textview));
		screen.findViewById(R.id.downLoadButton).performClick();
		assertEquals("当前已经是最新版本无需升级", toast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), returnsTo(screen));

		// With the server stopped, no newer version reaches the screen, and the download button
		// still reports that no upgrade is needed.
		StubServer.stop();
		VersionActivity offline = screen(VersionActivity.class);
		offline.findViewById(R.id.downLoadButton).performClick();
		assertEquals("当前已经是最新版本无需升级", toast());
	}

	@Test
	public void versionScreenWithForcedNewVersion() throws Exception {
		StubServer.Data data = backend();
		// VERSIONCODE 3 is above the installed 1 and TYPE 1 forces the update. home() therefore
		// lands on the version screen itself, hence the cast below.
		data.version.put("VERSIONCODE", "3");
		data.version.put("TYPE", "1");
		VersionActivity screen = (VersionActivity) home();
		waitFor(() -> text(screen, R.id.new_version_textview).equals("3"));
		screen.findViewById(R.id.downLoadButton).performClick();
		// Downloading hands the package link to the system as an ACTION_VIEW intent.
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://crm.store.example/app/store.apk", view.getDataString());
		assertEquals("正在下载新版本...", toast());
		// Under a forced update, return leads to the login screen instead of the main one.
		assertEquals(LoginActivity.class.getName(), returnsTo(screen));
	}

	private static PasswordChangeActivity change(String old, String new1, String new2) {
		PasswordChangeActivity screen = screen(PasswordChangeActivity.class);
		((EditText) screen.findViewById(R.id.oldpassword)).setText(old);
		((EditText) screen.findViewById(R.id.newpassword)).setText(new1);
		((EditText) screen.findViewById(R.id.newpassword2)).setText(new2);
		screen.findViewById(R.id.submit).performClick();
		return screen;
	}

	@Test
	public void passwordChangeChecksItsFieldsAndChangesItOnTheServer() throws Exception {
		backend();
		home();
		// Each row holds the old password, the new one, its confirmation and the expected refusal
		// toast. Each toast is asserted without waiting, so the refusal comes straight from the
		// click.
		String[][] refused = { { "", "a", "a", "旧密码不能为空" }, { "123456", "", "a", "新密码不能为空" },
				{ "123456", "a", "", "确认新密码不能为空" }, { "123456", "a", "b", "新密码和确认新密码不一致" },
				{ "123456", "123456", "123456", "旧密码和新密码不能相同" } };
		for (String[] r : refused) {
			change(r[0], r[1], r[2]);
			assertEquals(r[3], toast());
		}
		// A wrong old password is refused by the server with 旧密码错误, and no screen starts.
		PasswordChangeActivity wrong = change("bad", "654321", "654321");
		waitFor(() -> "旧密码错误".equals(toast()));
		assertNull(shadowOf(wrong).getNextStartedActivity());

		PasswordChangeActivity right = change("123456", "654321", "654321");
		// Peeking leaves the intent in place for getNextStartedActivity below.
		waitFor(() -> shadowOf(right).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());
		// StubServer stored the new password, so the old one now fails and the new one reaches the
		// main screen.
		login("S001", "123456", false);
		assertEquals("用户名或密码错误", toast());
		assertEquals(MainActivity.class.getName(), shadowOf(login("S001", "654321", false))
				.getNextStartedActivity().getComponent().getClassName());
	}
}
