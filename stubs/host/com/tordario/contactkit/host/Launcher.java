/*
 * Stand-in for the phone's screen and finger: starts the app's MainActivity under Robolectric (the host),
 * with the contacts provider stand-in registered, external storage at a folder of the user's choice and
 * Wi-Fi on at this machine's loopback address. It reads typed commands from standard input:
 *   tap <id name or shown text> [n]   taps the n-th match (1 by default), through the nearest click listener
 *   back                              presses the Back key
 *   wifi on|off                       turns Wi-Fi on or off
 *   quit
 * and after each one prints the screen: activity, shown views (id, text, tick, picture), the open dialog and
 * any intent handed to another app.
 */
package com.tordario.contactkit.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordario.contactkit.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
	}

	/** Sets up the phone the way the tests do: contacts stand-in, storage folder, Wi-Fi on loopback. */
	public static void setUpPhone(File storage) throws Exception {
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath().toAbsolutePath());
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wifi()).setConnectionInfo(info);
	}

	static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	@Test
	public void run() throws Exception {
		File storage = new File(System.getProperty("sdcard", "target/sdcard"));
		setUpPhone(storage);
		System.out.println("External storage: " + storage.getAbsolutePath());
		stack.add(Robolectric.buildActivity(MainActivity.class).setup());
		settle();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (!stack.isEmpty() && (line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			try {
				if (words[0].equals("quit")) {
					break;
				} else if (words[0].equals("back")) {
					// onBackPressed is called on the top activity directly, so a showing dialog is
					// not dismissed first and onKeyDown or dispatchKeyEvent overrides never see
					// the key. On a phone, a real Back press goes to the focused window and then
					// through the activity's key callbacks.
					top().onBackPressed();
				} else if (words[0].equals("wifi") && words.length == 2) {
					wifi().setWifiEnabled(words[1].equals("on"));
				} else if (words[0].equals("tap") && words.length > 1) {
					tap(line.trim());
				} else if (!words[0].isEmpty()) {
					System.out.println("Commands: tap <id or text> [n] | back | wifi on|off | quit");
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println("!! " + e);
			}
			settle();
			print();
		}
		System.out.println(stack.isEmpty() ? "(app closed)" : "(bye)");
	}

	Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	void tap(String line) {
		String[] words = line.split("\\s+");
		int n = 1;
		String what = line.substring(4).trim();
		if (words.length > 2 && words[words.length - 1].matches("\\d+")) {
			n = Integer.parseInt(words[words.length - 1]);
			what = what.substring(0, what.lastIndexOf(' ')).trim();
		}
		List<View> found = new ArrayList<>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			find(dialog.getWindow().getDecorView(), what, found);
		if (found.isEmpty())
			find(top().getWindow().getDecorView(), what, found);
		if (found.size() < n) {
			System.out.println("!! nothing shown matches \"" + what + "\"");
			return;
		}
		View v = found.get(n - 1);
		while (v != null && !v.hasOnClickListeners())
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		if (v == null)
			System.out.println("!! \"" + what + "\" does not react to a tap");
		else
			v.performClick();
	}

	void find(View v, String what, List<View> found) {
		if (!v.isShown())
			return;
		if (what.equalsIgnoreCase(idName(v))
				|| (v instanceof TextView && what.equalsIgnoreCase(((TextView) v).getText().toString().trim())))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), what, found);
	}

	/** Lets background tasks and the main looper settle, then follows the activities started or finished. */
	void settle() throws InterruptedException {
		for (int quiet = 0, round = 0; quiet < 3 && round < 300; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			boolean busy = follow() | ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}

	boolean follow() {
		boolean changed = false;
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			changed = true;
			Class<? extends Activity> cls = ownActivity(next);
			if (cls == null) {
				Intent shown = next.getAction() != null && next.getAction().equals(Intent.ACTION_CHOOSER)
						? (Intent) next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
				System.out.println(">> handed to another app: " + shown.getAction() + " type=" + shown.getType()
						+ " stream=" + shown.getParcelableExtra(Intent.EXTRA_STREAM));
				continue;
			}
			for (ActivityController<? extends Activity> c : new ArrayList<>(stack))
				if (!c.get().isFinishing())
					c.pause().stop();
			stack.add(Robolectric.buildActivity(cls, next).setup());
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
			if (c.get().isFinishing()) {
				boolean wasTop = c == stack.get(stack.size() - 1);
				c.pause().stop().destroy();
				stack.remove(c);
				changed = true;
				if (wasTop && !stack.isEmpty())
					stack.get(stack.size() - 1).restart().resume();
			}
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> ownActivity(Intent intent) {
		try {
			return intent.getComponent() == null ? null
					: (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	void print() {
		if (stack.isEmpty())
			return;
		System.out.println("== " + top().getClass().getSimpleName());
		printViews(top().getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog");
			printViews(dialog.getWindow().getDecorView(), "  ");
		}
	}

	void printViews(View v, String indent) {
		if (!v.isShown())
			return;
		String id = idName(v);
		StringBuilder s = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			s.append(" \"").append(((TextView) v).getText()).append('"');
		if (v instanceof CompoundButton)
			s.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
		if (v instanceof ImageView)
			s.append(picture(((ImageView) v).getDrawable()));
		if (v.getBackground() != null && picture(v.getBackground()).length() > 0)
			s.append(" bg").append(picture(v.getBackground()));
		if (id != null || s.length() > 0)
			System.out.println(indent + (id == null ? "" : id) + s);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printViews(((ViewGroup) v).getChildAt(i), id == null ? indent : indent + "  ");
	}

	static String picture(Drawable d) {
		int res = d == null ? -1 : shadowOf(d).getCreatedFromResId();
		return res > 0 && (res >>> 24) == 0x7f ? " <" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res) + ">" : "";
	}

	static String idName(View v) {
		int id = v.getId();
		return id != View.NO_ID && (id >>> 24) == 0x7f ? v.getResources().getResourceEntryName(id) : null;
	}
}
