/*
 * Static helpers for tests of screens whose work runs on background threads and comes back as
 * tasks on the main looper. waitFor and waitStepByStep alternate running that looper with short
 * sleeps until a condition holds or 10 s pass. waitForDialog and tapHeader build on them and read
 * Robolectric's record of the latest dialog and the list's current adapter.
 */
package com.dorroLor.sd.stat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: storage with files on it, the unlocker, and waiting for screens' threads. */
final class TestSupport {

	private TestSupport() {
	}

	/** Installs the unlocker add-on into Robolectric's package manager. */
	static void installUnlocker() {
		PackageInfo unlocker = new PackageInfo();
		// Only the package name is set; installing it is what makes a package-manager lookup of
		// that name succeed.
		unlocker.packageName = AlarmReceiver.ProPackage;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(unlocker);
	}

	/** Mounts external storage and returns its root. */
	static File mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Environment.getExternalStorageDirectory();
	}

	/** Writes a file of the given size below the storage root, making its folders. */
	static File writeFile(String path, int bytes) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Only the length matters: writeFile("a/b.bin", 2048) makes folder a and a 2048-byte
			// b.bin of zeros, while a negative size throws after the stream has already created
			// the file empty.
			out.write(new byte[bytes]);
		}
		return file;
	}

	/** Runs the main looper until condition holds, while the screens' threads work; fails after 10 s. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs every task already due on the main looper, which delivers what the
			// background threads have posted so far, so the condition below sees their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen's work");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs the main looper one task at a time until condition holds, while the screens' threads
	 * work; fails after 10 s, or as soon as the list's adapter holds another number of rows than
	 * the list was last told of, which the list meets with "The content of the adapter has
	 * changed but ListView did not receive a notification" on its next layout.
	 */
	static void waitStepByStep(ListView list, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Checked around each single task, so the task that changes the adapter's row count
			// without notifying the list fails the test as it runs, not at some later layout.
			assertListToldOfItsRows(list);
			shadowOf(Looper.getMainLooper()).runOneTask();
			assertListToldOfItsRows(list);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen's work");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void assertListToldOfItsRows(ListView list) {
		// ListView.getCount keeps the count from the last setAdapter or change notice, so an
		// adapter of 5 rows against a list still at 3 fails here; a list with no adapter passes.
		if (list.getAdapter() != null && list.getAdapter().getCount() != list.getCount()) {
			throw new AssertionError("the list shows " + list.getCount() + " rows, its adapter holds "
					+ list.getAdapter().getCount());
		}
	}

	/**
	 * Presses back on a screen once its scan thread is past the given point and before the main
	 * looper has run what that thread posts; then waits for the screens' threads to end and runs
	 * the main looper.
	 */
	static void leaveDuringScan(Activity screen, BooleanSupplier scanPastPoint) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// If the point is not reached within 10 s, back is still pressed; no failure is raised
		// here.
		while (!scanPastPoint.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		screen.onBackPressed();
		// "Thread-" followed by a number is the default name of threads started without one, so
		// every such thread is joined, each for up to 10 s.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the dialog whose message starts with the given text and returns it. */
	static AlertDialog waitForDialog(String messageStart) {
		// Only the latest dialog is looked at, so a matching dialog followed by another is not
		// found; String.valueOf turns a missing message into "null".
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(messageStart));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text of one column in every row that the list's adapter makes, in order. */
	static List<String> column(ListView list, int column) {
		List<String> texts = new ArrayList<String>();
		// Asks the adapter for each row with no view to reuse, so all its rows are read, not just
		// those the list has laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(column)).getText().toString());
		}
		return texts;
	}

	/** Taps a column header and waits for the list to be given its re-sorted rows. */
	static void tapHeader(Activity screen, ListView list, int header) {
		// The wait ends only when the list holds a different adapter object, so a re-sort that
		// keeps the same adapter times out.
		ListAdapter before = list.getAdapter();
		screen.findViewById(header).performClick();
		waitStepByStep(list, () -> list.getAdapter() != null && list.getAdapter() != before);
	}
}
