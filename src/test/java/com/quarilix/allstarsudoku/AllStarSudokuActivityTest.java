/*
 * Robolectric tests that drive the main screen through its launcher intent, its options menu, its
 * buttons and replies from the screens it starts. Each test starts a new activity with launch().
 * Helpers build the menu the way the activity prepares it, take the next activity started for a
 * result, and click buttons of the rate/share dialog. Replies from the play and best-times screens
 * are fed back with receiveResult. The tests then check how the main screen adopts the returned
 * game data, counts finished games and changes its background. launchAfter writes a save file
 * before launching, so the launch that follows reads that data.
 */
package com.quarilix.allstarsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;


import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AllStarSudokuActivityTest {

	/** Starts the launcher activity that the manifest names. */
	static ActivityController<AllStarSudokuActivity> launch() {
		// The package manager's launch intent is used rather than the class, so the assertion
		// below also checks that the manifest makes this activity the launcher.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.quarilix.allstarsudoku");
		assertEquals(AllStarSudokuActivity.class.getName(), intent.getComponent().getClassName());
		// setup() drives the activity through create, start, resume and visible, so callers get a
		// fully shown screen.
		return Robolectric.buildActivity(AllStarSudokuActivity.class, intent).setup();
	}

	/** The options menu as the activity fills and prepares it. */
	static Menu menu(Activity activity) {
		// MenuBuilder is a concrete Menu that can be filled without an action bar. Calling both
		// callbacks gives the enabled and checked states a user would see.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void mainScreenShowsTitleVersionButtonsAndBanner() {
		AllStarSudokuActivity activity = launch().get();

		assertNotNull(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable());
		// Only the end of the subtitle is fixed here, so any text before the version may change.
		assertTrue(activity.getSupportActionBar().getSubtitle().toString().endsWith(" 2.13"));
		assertTrue(activity.findViewById(R.id.buttonStartNewGame).isEnabled());
		// On first launch Resume is disabled and only Start new game can be pressed.
		assertFalse(activity.findViewById(R.id.buttonResumeGame).isEnabled());
		FrameLayout container = activity.findViewById(R.id.ad_view_container);
		assertTrue(container.getChildAt(0) instanceof AdView);
	}

	/**
	 * Indexed by difficulty mode, easy 0 up to blank grids 4; the test compares each position with
	 * gameData.difficultyMode.
	 */
	static final int[] DIFFICULTY_ITEMS = { R.id.action_difficulty_easy, R.id.action_difficulty_medium,
			R.id.action_difficulty_hard, R.id.action_difficulty_extreme, R.id.action_difficulty_blank_grids };

	static void select(Activity activity, int itemId) {
		activity.onOptionsItemSelected(menu(activity).findItem(itemId));
	}

	@Test
	public void difficultyItemsSetTheModeAndResumeFollowsThePuzzle() {
		AllStarSudokuActivity activity = launch().get();
		// Walks the modes downward so easy is selected last. Each pass builds a new menu, so the
		// checked states come from onPrepareOptionsMenu and exactly one item may be checked.
		for (int mode = 4; mode >= 0; mode--) {
			Menu menu = menu(activity);
			MenuItem item = menu.findItem(DIFFICULTY_ITEMS[mode]);
			activity.onOptionsItemSelected(item);
			assertEquals(mode, activity.gameData.difficultyMode);
			assertTrue(item.isChecked());
			for (int other = 0; other < 5; other++)
				assertEquals(other == mode, menu(activity).findItem(DIFFICULTY_ITEMS[other]).isChecked());
		}

		View resume = activity.findViewById(R.id.buttonResumeGame);
		// The loop left the mode at easy, so this starts an easy puzzle. Resume then follows
		// whether the selected mode matches that puzzle: medium disables it and easy enables it
		// again.
		activity.findViewById(R.id.buttonStartNewGame).performClick();
		select(activity, R.id.action_difficulty_medium);
		assertFalse(resume.isEnabled());
		select(activity, R.id.action_difficulty_easy);
		assertTrue(resume.isEnabled());
	}

	/** The play screen that the activity started last, with its intent checked. */
	static Intent playIntent(AllStarSudokuActivity activity) {
		// Each call takes the next queued start, so a later call sees a later start.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PlayAllStarSudokuActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(AllStarSudokuActivity.activityResultCodePlayGame, started.requestCode);
		// The play screen must get the main screen's current background number.
		assertEquals(activity.backgroundNumber, started.intent.getIntExtra("background", -1));
		return started.intent;
	}

	/**
	 * Builds a reply shaped like the one the play screen sets on back press: the game data and
	 * whether an ad is due.
	 */
	static Intent result(AllStarSudokuGameData data, boolean showAd) {
		return new Intent().putExtra("game_data", data).putExtra("show_ad", showAd);
	}

	@Test
	public void newGameAndResumeStartThePlayScreen() {
		AllStarSudokuActivity activity = launch().get();
		activity.findViewById(R.id.buttonStartNewGame).performClick();
		Intent intent = playIntent(activity);
		AllStarSudokuGameData sent = intent.getParcelableExtra("game_data");
		assertEquals(AllStarSudokuGameData.DIFFICULTY_MEDIUM, sent.currentPuzzleDifficultyMode);
		// Thirty is the lowest medium count of givens that AllStarSudokuGameDataTest accepts; the
		// work grid must still equal the puzzle.
		assertTrue(AllStarSudokuGameDataTest.givens(sent.workGrid) >= 30);
		assertTrue(Arrays.deepEquals(sent.gameGrid, sent.workGrid));
		assertFalse(sent.gameOver());

		// Copying through a parcel gives a separate object, so changing its work grid leaves the
		// sent data alone.
		AllStarSudokuGameData played = AllStarSudokuGameData.CREATOR.createFromParcel(parcel(sent));
		played.workGrid[0][0] = played.solutionGrid[0][0];
		// receiveResult delivers the reply under the request code of the intent that was started.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result(played, false));
		assertTrue(activity.findViewById(R.id.buttonResumeGame).isEnabled());
		activity.findViewById(R.id.buttonResumeGame).performClick();
		AllStarSudokuGameData resumed = playIntent(activity).getParcelableExtra("game_data");
		// Resume sends the work grid the play screen returned, not the one it was first given.
		assertTrue(Arrays.deepEquals(played.workGrid, resumed.workGrid));
	}

	/**
	 * The parcel is rewound to 0 after writing; without that, CREATOR would start reading after
	 * the written bytes.
	 */
	static Parcel parcel(AllStarSudokuGameData data) {
		Parcel parcel = Parcel.obtain();
		data.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return parcel;
	}

	@Test
	public void finishedGameCountsAndChangesTheBackground() {
		AllStarSudokuActivity activity = launch().get();
		activity.findViewById(R.id.buttonStartNewGame).performClick();
		Intent intent = playIntent(activity);
		int background = activity.backgroundNumber;

		// With show_ad true the reply counts as a finished game: the count goes from 3 to 4, the
		// returned object becomes gameData, and the background changes.
		AllStarSudokuGameData played = new AllStarSudokuGameData();
		played.gamesCompleted = 3;
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result(played, true));
		assertSame(played, activity.gameData);
		assertEquals(4, played.gamesCompleted);
		assertNotEquals(background, activity.backgroundNumber);

		// Starts the play screen again, so playIntent has a new start to take.
		activity.onContinueCurrentGame(null);
		// A negative count, as left by Rate or Share, moves one further from zero per finished
		// game: -2 becomes -3, so it stays negative.
		played.gamesCompleted = -2;
		shadowOf(activity).receiveResult(playIntent(activity), Activity.RESULT_OK, result(played, true));
		assertEquals(-3, played.gamesCompleted);

		// With show_ad false neither the count nor the background changes.
		background = activity.backgroundNumber;
		activity.onContinueCurrentGame(null);
		shadowOf(activity).receiveResult(playIntent(activity), Activity.RESULT_OK, result(played, false));
		assertEquals(-3, played.gamesCompleted);
		assertEquals(background, activity.backgroundNumber);
	}

	@Test
	public void viewBestTimesNeedsSavedTimesAndReturnsItsData() {
		AllStarSudokuActivity activity = launch().get();
		assertFalse(menu(activity).findItem(R.id.action_view_best_times).isEnabled());
		// One saved time in the level 2 table is enough to enable the item; with every table empty
		// it is disabled.
		activity.gameData.bestTimes[2][0] = 1000;
		assertTrue(menu(activity).findItem(R.id.action_view_best_times).isEnabled());

		select(activity, R.id.action_view_best_times);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ViewBestTimesActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(AllStarSudokuActivity.activityResultCodeViewBestTimes, started.requestCode);
		// The extra is the activity's own gameData object, not a copy.
		assertSame(activity.gameData, started.intent.getParcelableExtra("game_data"));

		AllStarSudokuGameData cleared = new AllStarSudokuGameData();
		// Whatever data the best-times screen returns replaces gameData.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result(cleared, false));
		assertSame(cleared, activity.gameData);
	}

	@Test
	public void resetAlertsClearsGotItAndIsDisabledWhileClear() {
		AllStarSudokuActivity activity = launch().get();
		// The item is disabled while gotCandidatesInstructions is 0. Selecting it clears the flag
		// and shows a toast, and the item is disabled again.
		assertFalse(menu(activity).findItem(R.id.action_reset_alerts).isEnabled());
		activity.gameData.gotCandidatesInstructions = 1;
		assertTrue(menu(activity).findItem(R.id.action_reset_alerts).isEnabled());
		select(activity, R.id.action_reset_alerts);
		assertEquals(0, activity.gameData.gotCandidatesInstructions);
		assertEquals(activity.getString(R.string.string_alerts_reset), ShadowToast.getTextOfLatestToast());
		assertFalse(menu(activity).findItem(R.id.action_reset_alerts).isEnabled());
	}

	/** The intent inside the chooser that the activity started last. */
	static Intent chosen(Activity activity) {
		// Share and rate both go through a chooser, so the intent that matters is read from
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static void assertShare(Activity activity) {
		Intent share = chosen(activity);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.share_string), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	static void assertRate(Activity activity) {
		Intent rate = chosen(activity);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The view intent must carry the store's details URI for this package.
		assertEquals("market://details?id=com.quarilix.allstarsudoku", rate.getDataString());
	}

	@Test
	public void shareAndRateStartChoosers() {
		AllStarSudokuActivity activity = launch().get();
		select(activity, R.id.action_share);
		assertShare(activity);
		select(activity, R.id.action_rate);
		assertRate(activity);
	}

	/** Starts the main screen with saved data that counts the given finished games. */
	static AllStarSudokuActivity launchAfter(int gamesCompleted) {
		// Saved under the file name the main screen reads at start, so the launch that follows
		// loads this count.
		AllStarSudokuGameData saved = new AllStarSudokuGameData();
		saved.gamesCompleted = gamesCompleted;
		assertTrue(saved.saveGameData(RuntimeEnvironment.getApplication(), "savedGameData.bin"));
		return launch().get();
	}

	/** Clicks a button of the rate/share dialog, which must be showing. */
	static AllStarSudokuGameData clickRateShare(AllStarSudokuActivity activity, int buttonId) {
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rate_share");
		// The dialog cannot be cancelled, so only its three buttons close it.
		assertFalse(dialog.isCancelable());
		dialog.requireView().findViewById(buttonId).performClick();
		// Idling the main looper runs the transaction queued by dismiss(), so the fragment is gone
		// before the next check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("rate_share"));
		// Every button marks the dialog as viewed, as RateShareDialog.close does.
		assertEquals(1, activity.gameData.rateShareDialogViewed);
		return activity.gameData;
	}

	@Test
	public void rateShareDialogAtTwentyGamesAndItsButtons() {
		// The dialog opens at launch from 20 finished games: 19 shows nothing, while 20 and 25
		// show it.
		assertNull(launchAfter(19).getSupportFragmentManager().findFragmentByTag("rate_share"));

		AllStarSudokuActivity activity = launchAfter(20);
		// Rate negates the count (20 becomes -20) and opens the rate chooser. Share turns 25 into
		// -25 and opens the share chooser. Not now sets the count to 0 and starts nothing.
		assertEquals(-20, clickRateShare(activity, R.id.rateButton).gamesCompleted);
		assertRate(activity);

		activity = launchAfter(25);
		assertEquals(-25, clickRateShare(activity, R.id.shareButton).gamesCompleted);
		assertShare(activity);

		activity = launchAfter(20);
		assertEquals(0, clickRateShare(activity, R.id.notNowButton).gamesCompleted);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void dataSavedOnDestroyIsReadAtTheNextStart() {
		ActivityController<AllStarSudokuActivity> controller = launch();
		select(controller.get(), R.id.action_difficulty_extreme);
		controller.get().gameData.bestTimes[3][0] = 1234;
		controller.get().gameData.bestTimesDate[3][0] = 1700000000000L;
		// Runs the teardown, where the data is expected to be written. The next launch must read
		// back the extreme mode and the best time.
		controller.pause().stop().destroy();

		AllStarSudokuActivity next = launch().get();
		assertEquals(AllStarSudokuGameData.DIFFICULTY_EXTREME, next.gameData.difficultyMode);
		assertEquals(1234, next.gameData.bestTimes[3][0]);
	}
}
