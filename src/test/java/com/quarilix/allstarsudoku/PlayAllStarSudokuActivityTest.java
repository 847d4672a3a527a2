/*
 * Drives the puzzle screen under Robolectric, starting it from a parcelled game-data extra and
 * sending synthetic touches at pixel positions. Those positions come from private layout fields of
 * the game view, read by reflection. Each touch helper turns a grid cell, a panel digit or an
 * undo-row button into the centre of its box, dispatches down and up events, then idles the main
 * looper so posted work has run before the assertions. The tests cover placing, refusing, undoing
 * and redoing digits, the two candidates dialogs, the best time saved by the last digit, time
 * spent paused, and the solve, error-removal and show-solution menu items. Results are read from
 * the activity's gameData or from its result intent.
 */
package com.quarilix.allstarsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayAllStarSudokuActivityTest {

	/**
	 * Application context, used to load puzzle grids and to resolve the expected strings.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept so that tests can drive the lifecycle (pause, stop, start, resume) after setup.
	 */
	private ActivityController<PlayAllStarSudokuActivity> controller;
	private PlayAllStarSudokuActivity game;

	/** A new puzzle of the mode, as New game on the main screen loads it. */
	AllStarSudokuGameData newGame(int mode) {
		AllStarSudokuGameData data = new AllStarSudokuGameData();
		data.difficultyMode = mode;
		data.loadGrid(context);
		return data;
	}

	/** Starts the game screen with the intent that AllStarSudokuActivity builds. */
	void start(AllStarSudokuGameData data) {
		Intent intent = new Intent(context, PlayAllStarSudokuActivity.class);
		intent.putExtra("game_data", data);
		intent.putExtra("background", 7);
		// setup() takes the activity through create, start and resume, so the game view is laid
		// out before any touch is sent.
		controller = Robolectric.buildActivity(PlayAllStarSudokuActivity.class, intent).setup();
		game = controller.get();
		// Runs whatever startup posted to the main looper, so the view's layout fields hold their
		// final values when the helpers read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads a private int layout field of the game view by name; a missing field becomes an
	 * AssertionError, so the test fails rather than throwing a checked exception.
	 */
	int size(String name) {
		try {
			Field field = AllStarSudokuGameView.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.getInt(game.allStarSudokuGameView);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	void touch(int x, int y) {
		View view = game.allStarSudokuGameView;
		// Both events share one down time and the up follows 10 ms later, well inside the
		// long-press timeout, so the view sees a plain tap.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tapCell(int row, int col) {
		int block = size("blockSize");
		// Aims at the centre of the cell: with gridStartX 20, blockSize 40 and col 2, x is 20 + 80
		// + 20 = 120.
		touch(size("gridStartX") + col * block + block / 2, size("gridStartY") + row * block + block / 2);
	}

	/** Taps the number panel: 0 is the "-" button, 1 to 9 the digits. */
	void tapNumber(int number) {
		int control = size("controlBlockSize");
		// The number panel sits above the grid, past the star band. Its y is half a control block
		// above that band, and box n is n control blocks right of numSelectStartX.
		touch(size("numSelectStartX") + number * control + control / 2, size("gridStartY") - size("starSize") - control / 2);
	}

	void tapUndoRow(int x) {
		int block = size("blockSize");
		// x is the left edge of an undo-row button; half a block is added on both axes to hit its
		// centre.
		touch(x + block / 2, game.allStarSudokuGameView.undoY + block / 2);
	}

	void longPressCell(int row, int col) {
		View view = game.allStarSudokuGameView;
		int block = size("blockSize");
		int x = size("gridStartX") + col * block + block / 2;
		int y = size("gridStartY") + row * block + block / 2;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds the finger down past the long-press timeout, plus a 100 ms margin, so the view's
		// delayed long-press check fires before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// The up event takes its time from the advanced clock, so it arrives after the long press
		// has already been handled.
		view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	View dialogView(String tag) {
		DialogFragment dialog = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag(tag);
		// The tag doubles as the failure message, so a missing dialog names itself.
		assertNotNull(tag, dialog);
		return dialog.requireView();
	}

	/** The host draws no frames, so one is drawn here as the screen would. */
	void drawFrame() {
		View view = game.allStarSudokuGameView;
		// The bitmap is sized to the view, so the view must already be laid out:
		// Bitmap.createBitmap rejects a zero width or height.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	Menu menu() {
		return AllStarSudokuActivityTest.menu(game);
	}

	void select(int itemId) {
		// Calls the handler directly with the inflated item, then idles so any work the item posts
		// has run.
		game.onOptionsItemSelected(menu().findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A digit that the row of the cell holds already. */
	char clash(int row) {
		// Returns the first given or placed digit in the row ('0' marks an empty cell). Placing it
		// anywhere else in the row breaks the row rule.
		for (char c : game.gameData.workGrid[row])
			if (c != '0')
				return c;
		throw new AssertionError("empty row");
	}

	/** Selects the right digit for the first empty cell in the number panel and taps the cell. */
	int[] placeRightDigit() {
		int[] cell = AllStarSudokuGameDataTest.firstEmptyCell(game.gameData);
		// Subtracting '0' turns the solution character into the panel index, for example '7' to 7.
		tapNumber(game.gameData.solutionGrid[cell[0]][cell[1]] - '0');
		tapCell(cell[0], cell[1]);
		return cell;
	}

	@Test
	public void selectedDigitGoesIntoATappedEmptyCell() {
		start(newGame(AllStarSudokuGameData.DIFFICULTY_EASY));
		int[] cell = placeRightDigit();
		assertEquals(game.gameData.solutionGrid[cell[0]][cell[1]], game.gameData.workGrid[cell[0]][cell[1]]);
	}

	@Test
	public void clashingDigitIsRefused() {
		start(newGame(AllStarSudokuGameData.DIFFICULTY_MEDIUM));
		int[] cell = AllStarSudokuGameDataTest.firstEmptyCell(game.gameData);
		// The digit comes from the same row, so it is refused: the cell must stay '0' and udLoc
		// must stay -1.
		tapNumber(clash(cell[0]) - '0');
		tapCell(cell[0], cell[1]);
		assertEquals('0', game.gameData.workGrid[cell[0]][cell[1]]);
		assertEquals(-1, game.gameData.udLoc);
	}

	@Test
	public void undoAndRedoButtons() {
		start(newGame(AllStarSudokuGameData.DIFFICULTY_HARD));
		int[] cell = placeRightDigit();
		char digit = game.gameData.solutionGrid[cell[0]][cell[1]];
		// Undo, then redo, must bring the same digit back into the same cell.
		tapUndoRow(game.allStarSudokuGameView.undoX);
		assertEquals('0', game.gameData.workGrid[cell[0]][cell[1]]);
		tapUndoRow(game.allStarSudokuGameView.redoX);
		assertEquals(digit, game.gameData.workGrid[cell[0]][cell[1]]);
	}

	@Test
	public void candidatesButtonShowsTheGotItDialogUntilItIsGot() {
		start(newGame(AllStarSudokuGameData.DIFFICULTY_EASY));
		// In a new game the first tap turns candidates on and opens the instructions dialog.
		tapUndoRow(game.allStarSudokuGameView.candidatesX);
		assertEquals(1, game.gameData.showCandidates);
		View dialog = dialogView("got it dialog");
		((CheckBox) dialog.findViewById(R.id.gotItCheckBox)).setChecked(true);
		// The box is ticked before okay is pressed, which sets gotCandidatesInstructions to 1 and
		// closes the dialog.
		dialog.findViewById(R.id.okayButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, game.gameData.gotCandidatesInstructions);
		assertNull(game.getSupportFragmentManager().findFragmentByTag("got it dialog"));

		// Later taps toggle showCandidates off and on again, and with the instructions got, no
		// dialog returns.
		tapUndoRow(game.allStarSudokuGameView.candidatesX);
		assertEquals(0, game.gameData.showCandidates);
		tapUndoRow(game.allStarSudokuGameView.candidatesX);
		assertEquals(1, game.gameData.showCandidates);
		assertNull(game.getSupportFragmentManager().findFragmentByTag("got it dialog"));
	}

	@Test
	public void longPressOnAnEmptyCellEditsItsCandidates() {
		AllStarSudokuGameData data = newGame(AllStarSudokuGameData.DIFFICULTY_EASY);
		// Both flags are preset so that the long press opens the candidates dialog directly
		// instead of the instructions.
		data.showCandidates = 1;
		data.gotCandidatesInstructions = 1;
		start(data);
		int[] cell = AllStarSudokuGameDataTest.firstEmptyCell(data);
		char digit = game.gameData.solutionGrid[cell[0]][cell[1]];
		char clash = clash(cell[0]);
		longPressCell(cell[0], cell[1]);

		View dialog = dialogView("candidates dialog");
		int[] boxes = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5,
				R.id.checkBox6, R.id.checkBox7, R.id.checkBox8, R.id.checkBox9 };
		// Box index is digit minus '1', so '5' maps to checkBox5 at index 4.
		CheckBox valid = dialog.findViewById(boxes[digit - '1']);
		CheckBox refused = dialog.findViewById(boxes[clash - '1']);
		// The solution digit is offered and ticked, while the row clash is disabled and unticked.
		assertTrue(valid.isEnabled() && valid.isChecked());
		assertFalse(refused.isEnabled() || refused.isChecked());
		// Unticking the right digit and pressing done records exactly one removed candidate, and
		// the cell itself stays empty.
		valid.setChecked(false);
		dialog.findViewById(R.id.button_done).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(game.gameData.isARemovedCandidate(cell[0], cell[1], digit));
		assertFalse(game.gameData.isARemovedCandidate(cell[0], cell[1], clash));
		assertEquals(1, game.gameData.removedCandidatesList.size());
		assertEquals('0', game.gameData.workGrid[cell[0]][cell[1]]);
	}

	@Test
	public void lastDigitRecordsTheTimeAndBackAsksForAnAd() {
		AllStarSudokuGameData data = newGame(AllStarSudokuGameData.DIFFICULTY_MEDIUM);
		int[] cell = AllStarSudokuGameDataTest.firstEmptyCell(data);
		// solve() fills the work grid; clearing one cell afterwards leaves a single digit to
		// finish the puzzle.
		data.solve();
		data.workGrid[cell[0]][cell[1]] = '0';
		start(data);
		// The clock moves 30 s after start, so the saved time must fall in [30000, 31000) ms.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		char digit = data.solutionGrid[cell[0]][cell[1]];
		tapNumber(digit - '0');
		tapCell(cell[0], cell[1]);

		assertTrue(game.gameData.gameOver());
		// The medium game's time is expected in row 1, slot 0 of bestTimes, and the latest toast
		// must end with " 1".
		long time = game.gameData.bestTimes[1][0];
		assertTrue(time >= 30000 && time < 31000);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 1"));
		// A frame is drawn after the game ends, as the screen would show one, before the next
		// panel tap is tried.
		drawFrame();
		// Any panel tap after the end finishes the activity with RESULT_OK, show_ad set, and the
		// data holding the new best time.
		tapNumber(5);
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		Intent result = shadowOf(game).getResultIntent();
		assertTrue(result.getBooleanExtra("show_ad", false));
		AllStarSudokuGameData returned = result.getParcelableExtra("game_data");
		assertEquals(time, returned.bestTimes[1][0]);
	}

	@Test
	public void timeInTheBackgroundIsNotCounted() {
		start(newGame(AllStarSudokuGameData.DIFFICULTY_EASY));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		// 10 s run before the pause and 5 s after resume, while the 60 s in between must not
		// count: 15000 ms, with 1 s allowed over.
		controller.pause().stop();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		controller.start().resume();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		game.onBackPressed();
		AllStarSudokuGameData returned = shadowOf(game).getResultIntent().getParcelableExtra("game_data");
		assertTrue(returned.elapsedTime >= 15000 && returned.elapsedTime < 16000);
	}

	/**
	 * Checks that only compute-solution is enabled, selects it, then polls the solving flag every
	 * 100 ms for up to 300 rounds (30 s). This thread sleeps while the solve runs.
	 */
	void computeSolution() throws InterruptedException {
		Menu menu = menu();
		assertFalse(menu.findItem(R.id.action_show_solution).isEnabled());
		assertFalse(menu.findItem(R.id.action_remove_errors).isEnabled());
		assertTrue(menu.findItem(R.id.action_compute_solution).isEnabled());
		select(R.id.action_compute_solution);
		assertTrue(game.wasSolving);
		for (int i = 0; i < 300 && game.solving; i++)
			Thread.sleep(100);
		assertFalse(game.solving);
		// Idling delivers what the finished solve posted. wasSolving must then clear once a frame
		// has been drawn.
		shadowOf(Looper.getMainLooper()).idle();
		drawFrame();
		assertFalse(game.wasSolving);
	}

	@Test
	public void computeSolutionFillsABlankGridOrAsksForMoreDigits() throws InterruptedException {
		AllStarSudokuGameData puzzle = newGame(AllStarSudokuGameData.DIFFICULTY_EASY);
		AllStarSudokuGameData data = newGame(AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS);
		// Copies the easy puzzle's given digits into a blank grid; clone() keeps the rows of the
		// two games separate.
		for (int r = 0; r < 9; r++)
			data.workGrid[r] = puzzle.gameGrid[r].clone();
		start(data);
		computeSolution();
		assertEquals(1, game.status);
		// status 1 and a work grid equal to the known solution mean the solve succeeded.
		assertTrue(Arrays.deepEquals(puzzle.solutionGrid, game.gameData.workGrid));
		assertEquals(context.getString(R.string.string_computed_solution), ShadowToast.getTextOfLatestToast());

		data = newGame(AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS);
		// A single given digit is too few, so status becomes -1 and the need-more-numbers toast is
		// shown.
		data.workGrid[0][0] = '1';
		start(data);
		computeSolution();
		assertEquals(-1, game.status);
		assertEquals(context.getString(R.string.string_need_more_numbers), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removeErrorsAndShowSolutionFromTheMenu() {
		// For a generated puzzle only show-solution starts enabled; remove-errors has nothing to
		// act on yet.
		start(newGame(AllStarSudokuGameData.DIFFICULTY_EXTREME));
		Menu menu = menu();
		assertTrue(menu.findItem(R.id.action_show_solution).isEnabled());
		assertFalse(menu.findItem(R.id.action_remove_errors).isEnabled());
		assertFalse(menu.findItem(R.id.action_compute_solution).isEnabled());

		int[] cell = AllStarSudokuGameDataTest.firstEmptyCell(game.gameData);
		char right = game.gameData.solutionGrid[cell[0]][cell[1]];
		// Writes a wrong digit straight into the grid, past the tap check: the right digit plus
		// one, with '9' wrapping to '1' (so '4' becomes '5').
		game.gameData.workGrid[cell[0]][cell[1]] = right == '9' ? '1' : (char) (right + 1);
		select(R.id.action_remove_errors);
		assertEquals('0', game.gameData.workGrid[cell[0]][cell[1]]);
		// The toast reports a count of 1, and remove-errors turns off again afterwards.
		assertEquals(context.getString(R.string.string_errors_removed, 1), ShadowToast.getTextOfLatestToast());
		assertFalse(menu().findItem(R.id.action_remove_errors).isEnabled());

		// Show solution copies the whole solution into the work grid and then disables its own
		// item.
		select(R.id.action_show_solution);
		assertTrue(Arrays.deepEquals(game.gameData.solutionGrid, game.gameData.workGrid));
		assertFalse(menu().findItem(R.id.action_show_solution).isEnabled());
	}
}
