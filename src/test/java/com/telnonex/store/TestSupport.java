/*
 * Gives the tests one way to reach each state. It reseeds StubServer, logs in through the real
 * login screen and opens whatever screen a previous one started. It also drives fields, scans and
 * dialogs as a user would. App work answers from other threads by posting to the main looper, so
 * each helper that starts work relies on waitFor, which idles that looper and polls a condition.
 * Intents pass between helpers: next() and scan() consume a screen's started intent, while login()
 * only peeks so that next() can still read it.
 */
package com.telnonex.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telnonex.store.activity.LoginActivity;
import com.telnonex.store.activity.R;
import com.telnonex.store.entity.Item;
import com.telnonex.stub.StubServer;
import com.zxing.activity.CaptureActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The tests' one helper: backend start, login, waiting and screen hand-over. */
final class TestSupport {

	/** Starts the backend stand-in (once per JVM) with fresh seed data; registers the sounds. */
	static StubServer.Data backend() throws Exception {
		// The device plays R.raw sounds; Robolectric needs their media info.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		return StubServer.start();
	}

	/** Runs the main looper until cond holds, while the app's threads work; fails after 10 s. */
	static void waitFor(BooleanSupplier cond) {
		// The deadline is checked after the condition, so a condition that first holds in the last
		// round still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs everything the app's threads have posted to the main thread so far, before the
			// condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The pause lets background threads make progress between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in on LoginActivity as a user does and returns it once it has answered. */
	static LoginActivity login(String user, String password, boolean manager) {
		// Clears old toasts so the wait below can't take a toast from an earlier step as the
		// login's answer.
		ShadowToast.reset();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((RadioButton) login.findViewById(manager ? R.id.role_manager : R.id.role_clerk)).setChecked(true);
		login.findViewById(R.id.login).performClick();
		// Peeking keeps the started intent for next(); a refused login only shows a toast.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return login;
	}

	/** Logs in as shop S001's clerk and opens the home screen. */
	static Activity home() {
		return next(login("S001", "123456", false), Activity.class);
	}

	/** Clicks an entry of the home menu. */
	static void menu(Activity home, String entry) {
		ListView menu = (ListView) home.findViewById(R.id.group_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((Item) menu.getAdapter().getItem(i)).getName().equals(entry)) {
				menu.performItemClick(null, i, 0);
				return;
			}
		}
		// An entry missing from the menu fails the test with the entry's name.
		throw new AssertionError(entry);
	}

	/** 下载条码 from the home menu, as a user does before counting stock. */
	static void downloadBarcodes(Activity home) {
		menu(home, "下载条码");
		answer(null, DialogInterface.BUTTON_POSITIVE);
		// String.valueOf turns a missing toast into "null", so startsWith doesn't throw while the
		// download is still running.
		waitFor(() -> String.valueOf(toast()).startsWith("数据下载"));
	}

	/** Opens the screen that from started, as the system does; checks its type. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent, so a second call returns the following one,
		// or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Passing Activity.class skips the check, for logins whose target depends on the server,
		// such as the forced version screen.
		if (type != Activity.class) {
			assertEquals(type.getName(), intent.getComponent().getClassName());
		}
		return open(type, intent);
	}

	/** Opens a screen with the given extras, as another screen's startActivity does. */
	static <T extends Activity> T screen(Class<T> type, Intent extras) {
		// open() reads the class back from the component, so the name set here decides which
		// screen is built.
		return open(type, extras.setClassName("com.telnonex.store.activity", type.getName()));
	}

	static <T extends Activity> T screen(Class<T> type) {
		return screen(type, new Intent());
	}

	static ListView rows(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/** The rows of a screen's recordListtView. */
	static ListAdapter list(Activity screen) {
		return rows(screen, R.id.recordListtView).getAdapter();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		try {
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return (T) Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Types a code into a field and presses Enter, as a scanner gun does. */
	static void type(Activity screen, int field, String code) {
		EditText ed = (EditText) screen.findViewById(field);
		ed.setText(code);
		// A full down and up pair of Enter is sent, as a scanner gun ends each code with Enter.
		ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Scans a code through the screen's scan button and the CaptureActivity stand-in. */
	static void scan(Activity screen, String code) {
		screen.findViewById(R.id.scan).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		// The form is the content view's first child. Its first child is the code field and its
		// second the confirm button, in the order CaptureActivity adds them.
		ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(code);
		form.getChildAt(1).performClick();
		// Delivers CaptureActivity's result code and intent to the screen's onActivityResult, as
		// the system would on finish.
		shadowOf(screen).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** Answers the latest AlertDialog, after typing into its qty field when qty is given. */
	static void answer(String qty, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (qty != null) {
			((EditText) dialog.findViewById(R.id.qty)).setText(qty);
		}
		dialog.getButton(button).performClick();
		// One idle round runs what the click posted before the caller reads a toast or a total.
		waitFor(() -> true);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** True once the latest progress dialog, the sign of work under way, is gone. */
	static boolean idle() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the end so only the most recently shown progress dialog decides.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof ProgressDialog) {
				return !shown.get(i).isShowing();
			}
		}
		// If no progress dialog was ever shown, this counts as idle: a wait that begins before the
		// work puts its dialog up ends at once.
		return true;
	}

	static String toast() {
		// null when no toast has been shown since the last reset.
		return ShadowToast.getTextOfLatestToast();
	}
}
