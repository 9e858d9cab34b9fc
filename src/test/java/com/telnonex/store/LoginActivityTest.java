package com.telnonex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.telnonex.store.activity.LoginActivity;
import com.telnonex.store.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void opensAndRefusesAnEmptyUserName() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("门店登录", ((TextView) activity.findViewById(R.id.TITLE_TEXT)).getText().toString());
		activity.findViewById(R.id.login).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
