/*
 * Robolectric tests for FileManager, the file list that Charts and FileStats open with a data
 * value and a scanType of "ext", "mime" or "folder". Each test clears FileManager's static list
 * and total and starts the activity with those extras. It then waits for the list adapter before
 * reading cells through TestSupport. The tests cover which files each scan type gathers, sorting
 * by header taps, opening a file, and deleting files through the context menu, ticked boxes or the
 * delete-all menu, including a file that vanished before its deletion.
 */
package com.dorroLor.sd.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

	private File root;
	private FileManager fileList;
	private ListView list;

	@Before
	public void putFilesOnStorage() throws Exception {
		// The ticked indices are static, so they are cleared before each test to keep ticks from
		// an earlier test from carrying over.
		FileManager.checkedIndices.clear();
		root = TestSupport.mountStorage();
		// Fixed modification times give the three .txt files a known order for the date-sort test.
		TestSupport.writeFile("a.txt", 2000).setLastModified(1709812800000L); // 7 March 2024
		TestSupport.writeFile("docs/b.txt", 3000).setLastModified(1704456000000L); // 5 January 2024
		TestSupport.writeFile("docs/deep/d.txt", 500).setLastModified(1717588800000L); // 5 June 2024
		TestSupport.writeFile("music/song.mp3", 1500000);
		TestSupport.writeFile("pics/p.jpg", 100);
		TestSupport.writeFile("pics/more/q.jpg", 200);
	}

	/** Opens the file list as a fresh start does: with no list or total kept from before. */
	private void open(String data, String scanType) {
		// Clearing these statics makes the scan run afresh instead of reusing a list from an
		// earlier test.
		FileManager.extentionLog = null;
		FileManager.AllBytes = null;
		Intent intent = new Intent().putExtra("data", data).putExtra("scanType", scanType);
		fileList = Robolectric.buildActivity(FileManager.class, intent).setup().get();
		list = fileList.findViewById(R.id.lstFileList);
		// Waits until the list has an adapter before any cell is read.
		TestSupport.waitFor(() -> list.getAdapter() != null);
	}

	private String cell(int row, int column) {
		// Reads one whole column by view id and then picks the row, counted in list order.
		return TestSupport.column(list, column).get(row);
	}

	private List<String> names() {
		return TestSupport.column(list, R.id.txtCol2);
	}

	private void tapHeader(int header) {
		TestSupport.tapHeader(fileList, list, header);
	}

	private void confirm(String message) {
		AlertDialog dialog = TestSupport.waitForDialog(message);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void waitForToast(String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void extListShowsEveryFileBelowStorageAndOpensOneWithItsType() {
		open(".txt", "ext");
		// An "ext" scan also reaches files in nested folders: d.txt sits two levels down. Names
		// are sorted first because the scan's own order is not asserted.
		assertEquals(Arrays.asList("a.txt", "b.txt", "d.txt"), sorted(names()));
		int a = names().indexOf("a.txt");
		// 2,000 bytes is shown as "2 KB", with no decimal when the fraction is zero.
		assertEquals("2 KB", cell(a, R.id.txtCol3));
		assertEquals("3/7/2024", cell(a, R.id.txtCol4));

		list.performItemClick(list.getChildAt(a), a, a);
		Intent view = shadowOf(fileList).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(root, "a.txt")), view.getData());
		// Tapping a row opens the file with ACTION_VIEW, a file URI and the type looked up from
		// its extension, which is text/plain for .txt.
		assertEquals("text/plain", view.getType());
	}

	@Test
	public void mimeAndFolderScansListEachOfTheirFiles() throws Exception {
		TestSupport.writeFile("pics/more/p.jpg", 300);
		open("image/jpeg", "mime");
		// A "mime" scan for image/jpeg matches by type across folders, so two different files that
		// are both named p.jpg appear.
		assertEquals(Arrays.asList("p.jpg", "p.jpg", "q.jpg"), sorted(names()));

		// The Mime chart's bar of unknown types hands on a null type.
		TestSupport.writeFile("notes.nomime", 10);
		TestSupport.writeFile("docs/LICENSE", 10);
		open(null, "mime");
		// A null type gathers the files whose type is unknown: one with an unrecognised extension
		// and one with no extension at all.
		assertEquals(Arrays.asList("LICENSE", "notes.nomime"), sorted(names()));

		open(new File(root, "docs").getPath(), "folder");
		// A "folder" scan lists only the files directly inside that folder, so docs/deep/d.txt is
		// left out.
		assertEquals(Arrays.asList("LICENSE", "b.txt"), sorted(names()));
	}

	@Test
	public void headerTapsSortByNameAndDate() {
		open(".txt", "ext");
		tapHeader(R.id.txtHeaderCol2);
		// The first tap on Name sorts ascending, and the second tap reverses the order.
		assertEquals(Arrays.asList("a.txt", "b.txt", "d.txt"), names());
		tapHeader(R.id.txtHeaderCol2);
		assertEquals(Arrays.asList("d.txt", "b.txt", "a.txt"), names());
		tapHeader(R.id.txtHeaderCol4);
		// Tapping Date marks its header with a down arrow and orders the rows by modification
		// time, oldest first here: b.txt, a.txt, d.txt.
		assertEquals("Date \u25BC", ((TextView) fileList.findViewById(R.id.txtHeaderCol4)).getText().toString());
		assertEquals(Arrays.asList("b.txt", "a.txt", "d.txt"), names());
	}

	@Test
	public void sizesSortByValueWhereTheDecimalSeparatorIsAComma() throws Exception {
		Locale before = Locale.getDefault();
		// Under a German locale sizes print with a decimal comma, so sorting must compare byte
		// values rather than the shown text. The result is 1.5, 2 and then 2.5 KB.
		Locale.setDefault(Locale.GERMANY);
		try {
			TestSupport.writeFile("one.bin", 2500);
			TestSupport.writeFile("two.bin", 1500);
			TestSupport.writeFile("three.bin", 2000);
			open(".bin", "ext");
			tapHeader(R.id.txtHeaderCol3);
			assertEquals(Arrays.asList("two.bin", "three.bin", "one.bin"), names());
			// Row 2 is one.bin, at 2,500 bytes, shown as "2,5 KB".
			assertEquals("2,5 KB", cell(2, R.id.txtCol3));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void openingAFileThatNothingCanViewSaysSo() {
		open(".txt", "ext");
		// With activity checking on, the ACTION_VIEW intent has no handler, and the screen must
		// show a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("No Application available to view this File.", ShadowToast.getTextOfLatestToast());
	}

	private void pressDelete() {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN is sent, so this test expects the delete button to act on the press
		// alone.
		fileList.findViewById(R.id.btnDelete).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void longPressDeleteRemovesTheFileAndItsRowAndKeepsAnotherRowTicked() {
		open(".txt", "ext");
		tapHeader(R.id.txtHeaderCol2);
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) list.getChildAt(2).findViewById(R.id.checkCol1)).setChecked(true);
		// Opens the row's context menu, which appears here as an AlertDialog offering Open and
		// Delete.
		list.showContextMenuForChild(list.getChildAt(0));
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Open", menu.getListView().getAdapter().getItem(0).toString());
		assertEquals("Delete", menu.getListView().getAdapter().getItem(1).toString());
		shadowOf(menu).clickOnItem(1);
		confirm("You are about to delete this file");
		TestSupport.waitStepByStep(list, () -> "File deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(root, "a.txt").exists());
		// a.txt is gone from both disk and list, which leaves b.txt and d.txt in name order.
		assertEquals(Arrays.asList("b.txt", "d.txt"), names());

		pressDelete();
		// The tick on d.txt survived the shift, so the delete button counts exactly one file.
		confirm("You have selected 1 file(s) to be deleted");
		waitForToast("1 file(s) deleted successfully.");
		assertFalse(new File(root, "docs/deep/d.txt").exists());
		assertEquals(Arrays.asList("b.txt"), names());
	}

	@Test
	public void deletingTickedRowsKeepsWhatCannotBeDeleted() throws Exception {
		File gone = TestSupport.writeFile("docs/c.txt", 100);
		open(new File(root, "docs").getPath(), "folder");
		for (int i = 0; i < list.getChildCount(); i++) {
			((CheckBox) list.getChildAt(i).findViewById(R.id.checkCol1)).setChecked(true);
		}
		// Another app removes it before the delete, so it cannot be deleted here.
		assertTrue(gone.delete());
		pressDelete();
		confirm("You have selected 2 file(s) to be deleted");
		// Two files were ticked, but only b.txt is deleted. The row for c.txt stays because its
		// delete could not succeed.
		TestSupport.waitStepByStep(list, () -> "1 file(s) deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(root, "docs/b.txt").exists());
		assertEquals(Arrays.asList("c.txt"), names());
	}

	@Test
	public void leavingDuringTheScanClosesTheScreenQuietly() throws Exception {
		FileManager.extentionLog = null;
		Intent intent = new Intent().putExtra("data", ".txt").putExtra("scanType", "ext");
		FileManager leaving = Robolectric.buildActivity(FileManager.class, intent).create().get();
		// Leaving before the scan fills extentionLog must still leave the screen finishing.
		TestSupport.leaveDuringScan(leaving, () -> FileManager.extentionLog != null);
		assertTrue(leaving.isFinishing());
	}

	@Test
	public void deleteAllRemovesEveryListedFileInSubfoldersToo() {
		open(".txt", "ext");
		shadowOf(fileList).clickMenuItem(R.id.menu_deleteAll);
		// Delete all counts every listed file, including the nested .txt files, and leaves files
		// of other types alone.
		confirm("You are about to delete all 3 files in this list");
		waitForToast("3 file(s) deleted successfully.");
		assertFalse(new File(root, "a.txt").exists());
		assertFalse(new File(root, "docs/b.txt").exists());
		assertFalse(new File(root, "docs/deep/d.txt").exists());
		assertTrue(new File(root, "music/song.mp3").exists());

		// The mime scan for image/jpeg finds p.jpg and more/q.jpg, and both are deleted.
		open("image/jpeg", "mime");
		shadowOf(fileList).clickMenuItem(R.id.menu_deleteAll);
		confirm("You are about to delete all 2 files in this list");
		waitForToast("2 file(s) deleted successfully.");
		assertFalse(new File(root, "pics/more/q.jpg").exists());
	}

	/**
	 * Copies the list before sorting, so the list read from the screen keeps its shown order.
	 */
	private static List<String> sorted(List<String> names) {
		List<String> copy = new ArrayList<String>(names);
		java.util.Collections.sort(copy);
		return copy;
	}
}
