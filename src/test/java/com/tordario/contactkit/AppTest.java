/*
 * Base class for the Robolectric tests. Before each test it resets the app's static switches and
 * lists and gives the launcher a fresh temporary folder as storage. It also offers helpers that
 * start screens, click, drain AsyncTask work, and read back dialogs, started intents and provider
 * rows. Helpers that act call settle, so later assertions see finished background work.
 */
package com.tordario.contactkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.widget.TextView;

import com.tordario.contactkit.host.Launcher;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared set-up for the app's tests: the phone as the launcher sets it up, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	File storage, getcontact;

	@Before
	public void setUpPhone() throws Exception {
		// Static state survives between tests in one JVM, so all switches are turned on and the
		// shared lists are emptied before each test.
		Arrays.fill(Constant.onOff, true);
		Constant.contact_data.clear();
		Constant.field_list.clear();
		Contact_Import.arr.clear();
		storage = folder.newFolder("sdcard");
		// The getcontact folder under the fake storage root, where tests look for exports and
		// place files to import.
		getcontact = new File(storage, "getcontact");
		Launcher.setUpPhone(storage);
	}

	static <T extends Activity> T start(Class<T> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Extras come as key, value pairs, and an unpaired last key is ignored. For example,
		// ("flag", "all contact") sets one extra.
		for (int i = 0; i + 1 < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Runs the main looper until the background tasks are done. */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Stops after three rounds in a row with no running or queued pool task, or after 500
		// rounds (about five seconds of real sleep) whatever the state.
		for (int quiet = 0, round = 0; quiet < 3 && round < 500; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			quiet = pool.getActiveCount() > 0 || pool.getQueue().size() > 0 ? 0 : quiet + 1;
			try {
				// The real sleep gives pool threads time to run, because idling the looper only
				// moves fake time forward.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity the app started last, checked against the class expected. */
	static Intent started(Class<?> cls) {
		// getNextStartedActivity takes the intent off the queue, so each call checks the next
		// start in order.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Runs what start starts with each task's background work held back until the main looper has
	 * laid out the task's progress dialog, then on a thread of its own, as a busy phone may.
	 */
	static void withWorkAfterLayout(Runnable start) throws InterruptedException {
		List<Runnable> held = new ArrayList<>();
		// Tasks are collected instead of run, so the first settle runs only onPreExecute and
		// main-looper work such as laying out the dialog.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		start.run();
		settle();
		// Restored before the held work runs, so any task that work starts uses the real pool.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		for (Runnable work : held) {
			Thread worker = new Thread(work);
			worker.start();
			// Joined one at a time, so held tasks run strictly in queue order and never together.
			worker.join();
		}
		settle();
	}

	/** The progress text re-posts itself every 100 ms until the task ends: nothing may stay queued. */
	static void assertProgressPollingEnded() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After a second of idling, a next scheduled time of zero means the main looper has
		// nothing left posted.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when there is no dialog or the latest one has been dismissed.
		return dialog != null && dialog.isShowing()
				? ((TextView) dialog.findViewById(R.id.txtDilogMessage)).getText().toString() : null;
	}

	static long addContact(String name, String phone, int phoneType) {
		ContentValues values = new ContentValues();
		// An empty raw contact is inserted first; its id ties the name and phone rows to it.
		long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(ContactsContract.RawContacts.CONTENT_URI, values));
		addData(id, StructuredName.CONTENT_ITEM_TYPE, name, null);
		if (phone != null)
			addData(id, Phone.CONTENT_ITEM_TYPE, phone, String.valueOf(phoneType));
		return id;
	}

	static void addData(long rawId, String mimetype, String... data) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, mimetype);
		// data[i] goes into column data(i+1), and a null skips its column so later values keep
		// their places; for example, (null, "1") sets only data2.
		for (int i = 0; i < data.length; i++)
			if (data[i] != null)
				values.put("data" + (i + 1), data[i]);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
	}
}
