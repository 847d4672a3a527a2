/*
 * Tests the best-times screen by starting it with a game-data extra whose bestTimes and
 * bestTimesDate arrays are preset. Each test then reads the TextView rows of the list layout and
 * the enabled state of the clear menu items. Every level shows a heading, then either a no-data
 * line or one line per saved time giving rank, date and minutes:seconds. Clearing one level or all
 * of them updates the data, the list and the menu, and back returns the data as an OK result.
 */
package com.quarilix.allstarsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewBestTimesActivityTest {

	/**
	 * Fixed millisecond timestamp for the first saved time; the second saved time is one day
	 * (86400000 ms) later.
	 */
	static final long DATE = 1700000000000L;

	/** Starts the screen with the extras that AllStarSudokuActivity passes. */
	static ViewBestTimesActivity start(AllStarSudokuGameData data) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewBestTimesActivity.class);
		intent.putExtra("game_data", data);
		intent.putExtra("background", 12);
		return Robolectric.buildActivity(ViewBestTimesActivity.class, intent).setup().get();
	}

	static List<String> lines(Activity activity) {
		// Every child of the list is read as a TextView, in display order.
		LinearLayout list = activity.findViewById(R.id.bestTimesLinearLayout);
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			lines.add(((TextView) list.getChildAt(i)).getText().toString());
		return lines;
	}

	/**
	 * Each listed level gets two times: 65000 ms shows as 01:05, and 754321 ms is 12 min 34.321 s,
	 * shown as 12:34.
	 */
	static AllStarSudokuGameData withTimes(int... levels) {
		AllStarSudokuGameData data = new AllStarSudokuGameData();
		for (int level : levels) {
			data.bestTimes[level][0] = 65000;
			data.bestTimesDate[level][0] = DATE;
			data.bestTimes[level][1] = 754321;
			data.bestTimesDate[level][1] = DATE + 86400000L;
		}
		return data;
	}

	@Test
	public void savedTimesAreListedInOrderUnderTheirLevels() {
		ViewBestTimesActivity activity = start(withTimes(1));
		// The expected dates are formatted with the same pattern and the default time zone, so the
		// test does not depend on where it runs.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String noData = activity.getString(R.string.string_no_data);
		// Level index 1 is the two-star heading, which is followed by its two ranked lines; the
		// other levels show no data.
		assertEquals(Arrays.asList(
				activity.getString(R.string.string_one_star), noData,
				activity.getString(R.string.string_two_star),
				"01 " + format.format(DATE) + " 01:05",
				"02 " + format.format(DATE + 86400000L) + " 12:34",
				activity.getString(R.string.string_three_star), noData,
				activity.getString(R.string.string_four_star), noData), lines(activity));
	}

	static boolean[] enabledClearItems(Activity activity) {
		Menu menu = AllStarSudokuActivityTest.menu(activity);
		// Item order: one to four stars, then clear all.
		int[] items = { R.id.action_clear_onestar_times, R.id.action_clear_twostar_times, R.id.action_clear_threestar_times,
				R.id.action_clear_fourstar_times, R.id.action_clear_all_times };
		boolean[] enabled = new boolean[items.length];
		for (int i = 0; i < items.length; i++)
			enabled[i] = menu.findItem(items[i]).isEnabled();
		return enabled;
	}

	@Test
	public void clearItemsClearTheirLevelAndBackReturnsTheData() {
		ViewBestTimesActivity activity = start(withTimes(0, 2, 3));
		// Levels 0, 2 and 3 hold times, so only the two-star item is off; clear all is on.
		assertTrue(Arrays.equals(new boolean[] { true, false, true, true, true }, enabledClearItems(activity)));

		AllStarSudokuActivityTest.select(activity, R.id.action_clear_threestar_times);
		assertFalse(activity.gameData.hasSavedTimes(2));
		assertTrue(activity.gameData.hasSavedTimes(0) && activity.gameData.hasSavedTimes(3));
		assertTrue(Arrays.equals(new boolean[] { true, false, false, true, true }, enabledClearItems(activity)));
		// Row 6 is the three-star body line: one-star heading, two times, two-star heading, no
		// data, three-star heading, then this row.
		assertEquals(activity.getString(R.string.string_no_data), lines(activity).get(6));

		AllStarSudokuActivityTest.select(activity, R.id.action_clear_all_times);
		assertFalse(activity.gameData.hasSavedTimes(AllStarSudokuGameData.DIFFICULTY_LEVELS));
		// new boolean[5] is all false, so every clear item must be disabled once nothing is saved.
		assertTrue(Arrays.equals(new boolean[5], enabledClearItems(activity)));

		// Back must return the cleared data as RESULT_OK for the caller to keep.
		activity.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		AllStarSudokuGameData returned = shadowOf(activity).getResultIntent().getParcelableExtra("game_data");
		assertFalse(returned.hasSavedTimes(AllStarSudokuGameData.DIFFICULTY_LEVELS));
	}
}
