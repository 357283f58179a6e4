/*
 * Robolectric tests for the Charts screen, run against files that TestSupport writes to a mounted
 * test storage. Each test clears the static Charts.gChartView and opens Charts. It then waits for
 * the scan to place a new chart as the only child of linCharts and draws that chart onto a bitmap
 * canvas, which fills BarGraphView's static points table so that presses can be aimed at single
 * bars. The tests cover the free-user paths (tip and upgrade dialog), the unlocker paths (folder
 * and mime charts), the viewport preference, refresh, settings and leaving during a scan.
 */
package com.dorroLor.sd.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

	private File root;
	private Charts charts;
	private Intent tip;

	/**
	 * The five files give three extensions: one .mp3 of 1,500,000 bytes, two .jpg totalling
	 * 150,000 and two .txt totalling 5,000. That fixes the expected bar order as .mp3, .jpg, .txt.
	 */
	@Before
	public void putFilesOnStorage() throws Exception {
		root = TestSupport.mountStorage();
		TestSupport.writeFile("a.txt", 2000);
		TestSupport.writeFile("docs/b.txt", 3000);
		TestSupport.writeFile("music/song.mp3", 1500000);
		TestSupport.writeFile("pics/p.jpg", 100000);
		TestSupport.writeFile("pics/q.jpg", 50000);
	}

	/** Opens Charts as a fresh start does, with no chart kept from before, and waits for its chart. */
	private void open() {
		// Clearing the static chart first is what lets waitForNewChart(null) tell the fresh chart
		// apart from one left over by an earlier test.
		Charts.gChartView = null;
		charts = Robolectric.buildActivity(Charts.class).setup().get();
		waitForNewChart(null);
		// The first started activity is the tips screen that Charts launches when it opens. Taking
		// it here leaves the queue clear for the intents that later steps expect.
		tip = shadowOf(charts).getNextStartedActivity();
	}

	private void waitForNewChart(GraphView before) {
		LinearLayout linCharts = charts.findViewById(R.id.linCharts);
		// Both conditions must hold: the static chart has changed and it is the single view in
		// linCharts. Together they show that the scan and the view swap have both finished.
		TestSupport.waitFor(() -> Charts.gChartView != before && linCharts.getChildCount() == 1
				&& linCharts.getChildAt(0) == Charts.gChartView);
	}

	/** Draws the chart as the screen does, which fills the bars' hit-test table. */
	private Canvas draw() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(Charts.gChartView.getWidth(), Charts.gChartView.getHeight(),
				Bitmap.Config.ARGB_8888));
		// Draws at the chart's current size. Tests call this before each press so that the bar
		// coordinates in points match the chart as it now stands.
		Charts.gChartView.draw(canvas);
		return canvas;
	}

	private List<String> labels() {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < BarGraphView.labelList.size(); i++) {
			// Each label entry holds a string array whose first element is the bar's label, such
			// as ".mp3".
			labels.add(BarGraphView.labelList.get(i).getValue()[0]);
		}
		return labels;
	}

	private void touch(int action, float x, float y, long downTime) {
		// The event goes to the activity, so it passes through normal dispatch to whichever view
		// lies at (x, y). Meta state is 0.
		charts.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Presses the screen at x over the chart for longer than a long press. */
	private void longPress(float x) {
		int[] chartAt = new int[2];
		Charts.gChartView.getLocationInWindow(chartAt);
		long down = SystemClock.uptimeMillis();
		// The y coordinate is 50 pixels below the chart's top in window coordinates, which keeps
		// the press inside the chart.
		touch(MotionEvent.ACTION_DOWN, x, chartAt[1] + 50, down);
		// Advancing the main looper by 1100 ms lets the long-press timeout fire before the up
		// event arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		touch(MotionEvent.ACTION_UP, x, chartAt[1] + 50, down);
	}

	private float middleOfBar(int i) {
		// Averages rows 4 and 5 of points for bar i, which this test treats as the bar's two
		// edges. It then adds a fixed 100 to turn that into a window x coordinate.
		return 100 + (BarGraphView.points[4][i] + BarGraphView.points[5][i]) / 2;
	}

	private void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, down);
		touch(MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, down);
		// Idling runs the click handler and anything it posts, such as a dialog or a new scan.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses bar i, picks "View All Files" and returns the file list's intent. */
	private Intent viewAllFilesOfBar(int i) {
		draw();
		longPress(middleOfBar(i));
		// Item 0 of a bar's menu is "View All Files".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Waits specifically for a FileManager intent, because other started activities may
		// already be in the queue.
		TestSupport.waitFor(() -> shadowOf(charts).peekNextStartedActivity() != null
				&& FileManager.class.getName().equals(shadowOf(charts).peekNextStartedActivity().getComponent().getClassName()));
		return shadowOf(charts).getNextStartedActivity();
	}

	@Test
	public void chartShowsABarPerExtensionAndOpensTheFilesOfALongPressedBar() {
		open();
		// Bars follow total size, largest first: 1.5 MB of .mp3, then 150 KB of .jpg, then 5 KB of
		// .txt.
		assertEquals(Arrays.asList(".mp3", ".jpg", ".txt"), labels());
		assertEquals(Tips_Help.class.getName(), tip.getComponent().getClassName());
		assertEquals("hide_chart_tips", tip.getStringExtra("Key"));

		draw();
		longPress(middleOfBar(1));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The menu title gives the label and the file count, here two for p.jpg and q.jpg.
		assertEquals(".jpg (2 Files)", shadowOf(menu).getTitle().toString());
		assertEquals("View All Files", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		TestSupport.waitFor(() -> shadowOf(charts).peekNextStartedActivity() != null);
		Intent files = shadowOf(charts).getNextStartedActivity();
		assertEquals(FileManager.class.getName(), files.getComponent().getClassName());
		// FileManager receives the bar's extension as data and "ext" as scanType, the same pair
		// that FileStats sends for a row.
		assertEquals(".jpg", files.getStringExtra("data"));
		assertEquals("ext", files.getStringExtra("scanType"));
	}

	@Test
	public void barsRunLargestFirstAsHighAsTheirSizeWithLabelsUnderThem() {
		open();
		assertTrue(labels().indexOf(".jpg") < labels().indexOf(".txt"));
		ShadowCanvas canvas = shadowOf(draw());
		// There is one drawn rect per bar. The ratio 1,500,000 / 150,000 = 10 checks that bar
		// heights scale linearly with size.
		assertEquals(labels().size(), canvas.getRectPaintHistoryCount());
		float mp3 = canvas.getDrawnRect(0).rect.height();
		float jpg = canvas.getDrawnRect(1).rect.height();
		assertEquals(10, mp3 / jpg, 0.01);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		// 1,500,000 bytes is drawn as "1.5 MB", which means 1,000,000 bytes count as one MB here.
		assertTrue(texts.contains("1.5 MB"));
		assertTrue(texts.contains(".mp3"));
		assertTrue(texts.contains(".jpg"));
	}

	@Test
	public void longPressHandsTheBarsValueInEachScanTypeAndNothingBetweenBars() throws Exception {
		// With the unlocker installed, the folder and mime buttons switch charts instead of asking
		// the user to upgrade. The extra file of unknown type later forms its own bar on the mime
		// chart.
		TestSupport.installUnlocker();
		TestSupport.writeFile("notes.nomime", 10);
		open();
		draw();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// A point halfway to bar 0's left edge lies outside every bar, so no new dialog may
		// appear.
		longPress(100 + BarGraphView.points[4][0] / 2);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		GraphView extChart = Charts.gChartView;
		// Switching the scan type builds a new chart, so the test waits for a chart different from
		// the extension chart.
		tap(charts.findViewById(R.id.rdbFolders));
		waitForNewChart(extChart);
		Intent folder = viewAllFilesOfBar(0);
		// The folder chart's largest bar is music, which holds the 1.5 MB song, and the bar hands
		// over that folder's full path as data.
		assertEquals(new File(root, "music").getPath(), folder.getStringExtra("data"));
		assertEquals("folder", folder.getStringExtra("scanType"));

		GraphView folderChart = Charts.gChartView;
		tap(charts.findViewById(R.id.rdbMimeTypes));
		waitForNewChart(folderChart);
		Intent mime = viewAllFilesOfBar(0);
		// The mime chart's largest bar is audio/mpeg, and its type string is handed over as data.
		assertEquals("audio/mpeg", mime.getStringExtra("data"));
		assertEquals("mime", mime.getStringExtra("scanType"));
		// Unknown types share one bar, labelled as its menu title reads.
		ShadowCanvas canvas = shadowOf(draw());
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		// The unknown-type bar draws its label as the text "null", which matches the null data
		// that FileManager receives for that bar.
		assertTrue(texts.contains("null"));
		// Folders is no longer checked once Mime types was chosen, so the buttons act as a single
		// group.
		assertFalse(((RadioButton) charts.findViewById(R.id.rdbFolders)).isChecked());
	}

	@Test
	public void onlyAStillPressOpensTheMenuAndACancelledTouchLeavesNoPointBehind() {
		open();
		draw();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		int[] chartAt = new int[2];
		Charts.gChartView.getLocationInWindow(chartAt);
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, middleOfBar(0), chartAt[1] + 50, down);
		// A move of 200 pixels after the down event must stop the long press, even though the hold
		// lasts past the timeout.
		touch(MotionEvent.ACTION_MOVE, middleOfBar(0) + 200, chartAt[1] + 50, down);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		touch(MotionEvent.ACTION_UP, middleOfBar(0) + 200, chartAt[1] + 50, down);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		draw();
		down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, middleOfBar(1), chartAt[1] + 50, down);
		// A cancelled press on bar 1 must leave no stored point behind. Otherwise the later long
		// press on bar 0 could open bar 1's menu instead of the .mp3 one.
		touch(MotionEvent.ACTION_CANCEL, middleOfBar(1), chartAt[1] + 50, down);
		longPress(middleOfBar(0));
		// .mp3 has a single file, and the title reads "(1 Files)", with no singular form.
		assertEquals(".mp3 (1 Files)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void leavingDuringTheScanClosesTheScreenQuietly() throws Exception {
		Charts.gChartView = null;
		// Only create() runs, so the scan starts but the screen never reaches resume.
		// TestSupport.leaveDuringScan leaves before the chart appears, and the activity must then
		// be finishing.
		Charts leaving = Robolectric.buildActivity(Charts.class).create().get();
		TestSupport.leaveDuringScan(leaving, () -> Charts.gChartView != null);
		assertTrue(leaving.isFinishing());
	}

	@Test
	public void folderAndMimeChartsAskAFreeUserToUpgrade() {
		open();
		GraphView extChart = Charts.gChartView;
		// For a free user, each premium button shows the Upgrade dialog, leaves Extensions checked
		// and keeps the existing chart.
		for (int button : new int[] { R.id.rdbFolders, R.id.rdbMimeTypes }) {
			tap(charts.findViewById(button));
			AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Upgrade", shadowOf(upgrade).getTitle().toString());
			assertTrue(((RadioButton) charts.findViewById(R.id.rdbExtensions)).isChecked());
			assertFalse(((RadioButton) charts.findViewById(button)).isChecked());
			// The positive button opens the unlocker's market page, the same URI that
			// AppFunctions.sendIt uses.
			upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Uri.parse("market://details?id=com.dorroLor.sd.stat.unlocker"),
					shadowOf(charts).getNextStartedActivity().getData());
		}
		assertSame(extChart, Charts.gChartView);
	}

	@Test
	public void theViewportPreferenceSetsTheRangeShownHalvedInPortrait() {
		// Stores a viewport of 8. In the default portrait configuration the chart shows half of
		// that, 4.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("chart_viewport_value", 8).commit();
		open();
		assertEquals(4, Charts.gChartView.getViewPort()[1], 0);
		// Adding the land qualifier and reopening gives the full 8.
		RuntimeEnvironment.setQualifiers("+land");
		open();
		assertEquals(8, Charts.gChartView.getViewPort()[1], 0);
	}

	@Test
	public void refreshScansAgainAndSettingsOpensSettings() throws Exception {
		open();
		// A 3,000,000-byte zip outranks the 1.5 MB mp3, so after the refresh .zip must be the
		// first label.
		TestSupport.writeFile("big.zip", 3000000);
		GraphView before = Charts.gChartView;
		shadowOf(charts).clickMenuItem(R.id.menu_refresh);
		waitForNewChart(before);
		assertEquals(".zip", labels().get(0));

		shadowOf(charts).clickMenuItem(R.id.menu_settings);
		assertEquals(Settings.class.getName(), shadowOf(charts).getNextStartedActivity().getComponent().getClassName());
	}
}
