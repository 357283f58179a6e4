/*
 * Robolectric tests for FileStats, the screen that groups every file on storage by extension and
 * shows a type, total size and file count for each row. Setup clears its static list and total,
 * then writes files that include a mixed-case extension, a folder with a dot in its name and a
 * very long extension. It then waits for an adapter with rows. The tests cover grouping, header
 * sorting with its arrows, refresh, size sorting under a comma locale, and leaving during the
 * scan.
 */
package com.dorroLor.sd.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FileStatsTest {

	private FileStats stats;
	private ListView list;

	@Before
	public void scanStorageWithFilesOnIt() throws Exception {
		FileStats.extentionLog = null;
		FileStats.AllBytes = null;
		TestSupport.mountStorage();
		TestSupport.writeFile("a.txt", 2000);
		TestSupport.writeFile("docs/b.txt", 3000);
		// c.TXT is counted with the .txt files, so extensions are grouped without regard to case.
		TestSupport.writeFile("docs/c.TXT", 1000);
		// A folder whose name has a dot is scanned like any other.
		TestSupport.writeFile("docs/v1.0/d.txt", 400);
		TestSupport.writeFile("docs/v1.0/e.txt", 100);
		TestSupport.writeFile("music/song.mp3", 1500000);
		TestSupport.writeFile("music/old/tune.mp3", 2000000);
		// An extension this long gets no row of its own.
		TestSupport.writeFile("x.verylongext", 100);
		stats = Robolectric.buildActivity(FileStats.class).setup().get();
		list = stats.findViewById(R.id.lstFileStats);
		// Waits for at least one row, not only for an adapter.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	private String cell(int row, int column) {
		return TestSupport.column(list, column).get(row);
	}

	private List<String> extensions() {
		return TestSupport.column(list, R.id.txtCol1);
	}

	private void tapHeader(int header) {
		TestSupport.tapHeader(stats, list, header);
	}

	private String header(int header) {
		return ((TextView) stats.findViewById(header)).getText().toString();
	}

	@Test
	public void statsGroupsFilesByExtensionAndOpensTheFileListOfARow() {
		assertEquals(".txt", cell(0, R.id.txtCol1));
		assertEquals("text/plain", cell(0, R.id.txtCol2));
		// The .txt row totals 2000+3000+1000+400+100 = 6,500 bytes over five files and is shown as
		// "6.5 KB". The .mp3 row totals 3,500,000 bytes over two files.
		assertEquals("6.5 KB", cell(0, R.id.txtCol3));
		assertEquals("5", cell(0, R.id.txtCol4));
		int mp3 = extensions().indexOf(".mp3");
		assertEquals("audio/mpeg", cell(mp3, R.id.txtCol2));
		assertEquals("3.5 MB", cell(mp3, R.id.txtCol3));
		assertEquals("2", cell(mp3, R.id.txtCol4));
		assertEquals(-1, extensions().indexOf(".verylongext"));
		// The footer also counts the 100-byte file, making 3,506,600 bytes, so the pattern allows
		// one extra digit after 3.5.
		assertTrue(((TextView) stats.findViewById(R.id.txtFooterCol1)).getText().toString()
				.matches("Total Memory Used: 3\\.5\\d? MB"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent fileList = shadowOf(stats).getNextStartedActivity();
		assertEquals(FileManager.class.getName(), fileList.getComponent().getClassName());
		// A row hands FileManager its extension and "ext", the same pair that Charts sends for a
		// bar.
		assertEquals(".txt", fileList.getStringExtra("data"));
		assertEquals("ext", fileList.getStringExtra("scanType"));
	}

	@Test
	public void headerTapsSortByTheColumnAndToggleTheDirection() {
		tapHeader(R.id.txtHeaderCol3);
		// The first Size tap sorts ascending and shows a down arrow. The second tap flips to
		// descending and shows an up arrow.
		assertEquals("Size \u25BC", header(R.id.txtHeaderCol3));
		assertTrue(extensions().indexOf(".txt") < extensions().indexOf(".mp3"));
		tapHeader(R.id.txtHeaderCol3);
		assertEquals("Size \u25B2", header(R.id.txtHeaderCol3));
		assertTrue(extensions().indexOf(".mp3") < extensions().indexOf(".txt"));

		tapHeader(R.id.txtHeaderCol2);
		// Switching to Type clears the arrow from Size and sorts by type, putting audio/mpeg
		// before text/plain.
		assertEquals("Size", header(R.id.txtHeaderCol3));
		assertEquals("Type \u25BC", header(R.id.txtHeaderCol2));
		assertEquals(Arrays.asList(".mp3", ".txt"), extensions());
	}

	@Test
	public void refreshFindsANewFileAndSettingsOpensSettings() throws Exception {
		TestSupport.writeFile("new.pdf", 300);
		ListAdapter before = list.getAdapter();
		shadowOf(stats).clickMenuItem(R.id.menu_refresh);
		// Waits for a different adapter, not just a non-null one, so the old list cannot satisfy
		// the check.
		TestSupport.waitStepByStep(list, () -> list.getAdapter() != null && list.getAdapter() != before
				&& extensions().contains(".pdf"));

		shadowOf(stats).clickMenuItem(R.id.menu_settings);
		assertEquals(Settings.class.getName(), shadowOf(stats).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sizesSortByValueWhereTheDecimalSeparatorIsAComma() throws Exception {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			TestSupport.writeFile("big.zip", 1250000);
			ListAdapter scanned = list.getAdapter();
			shadowOf(stats).clickMenuItem(R.id.menu_refresh);
			TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter() != scanned);
			// Under the German locale, 1,250,000 bytes prints as "1,25 MB".
			assertEquals("1,25 MB", cell(extensions().indexOf(".zip"), R.id.txtCol3));
			tapHeader(R.id.txtHeaderCol3);
			// Ascending by size gives 6.5 KB, then 1.25 MB, then 3.5 MB. Comparing the shown text
			// would put "6,5 KB" last instead.
			assertEquals(Arrays.asList(".txt", ".zip", ".mp3"), extensions());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void leavingDuringTheScanClosesTheScreenQuietly() throws Exception {
		FileStats.extentionLog = null;
		FileStats leaving = Robolectric.buildActivity(FileStats.class).create().get();
		// Leaving before the scan fills extentionLog must still leave the screen finishing.
		TestSupport.leaveDuringScan(leaving, () -> FileStats.extentionLog != null);
		assertTrue(leaving.isFinishing());
	}
}
