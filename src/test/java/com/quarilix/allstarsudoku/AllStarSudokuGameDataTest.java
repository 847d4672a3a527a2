/*
 * Robolectric unit tests for AllStarSudokuGameData, the state the activities pass between them.
 * Puzzles are loaded with loadGrid for each difficulty. The tests check placement rules, the
 * undo/redo list, removed candidates, solve and removeErrors, the statuses of computeSolution,
 * best-time ranking, and both ways of storing the data: a Parcel and a file. isValidFullGrid and
 * givens check grids. sample() fills every stored field, so the round-trip tests can compare all
 * of them. The older-file test writes part of the fields by hand and checks that the rest keep
 * their defaults.
 */
package com.quarilix.allstarsudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AllStarSudokuGameDataTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The mode is set before loadGrid, which uses it to choose the puzzle; a false return fails
	 * the test.
	 */
	static AllStarSudokuGameData loaded(Context context, int mode) {
		AllStarSudokuGameData data = new AllStarSudokuGameData();
		data.difficultyMode = mode;
		assertTrue(data.loadGrid(context));
		return data;
	}

	/** True when every row, column and box of the grid holds the digits 1 to 9 once each. */
	static boolean isValidFullGrid(char[][] grid) {
		for (int unit = 0; unit < 9; unit++) {
			// One row of flags for each kind of unit (row, column, box), indexed by digit 1 to 9.
			boolean[][] seen = new boolean[3][10];
			for (int k = 0; k < 9; k++) {
				// Unit is a box number counted left to right, top to bottom, and k is a cell
				// inside it. For unit 4 and k 5 the cell is row 4/3*3 + 5/3 = 4, column 4%3*3 +
				// 5%3 = 5.
				char[] cells = { grid[unit][k], grid[k][unit], grid[unit / 3 * 3 + k / 3][unit % 3 * 3 + k % 3] };
				for (int kind = 0; kind < 3; kind++) {
					// An empty cell '0' maps to 0 and fails the d < 1 test, so a grid with any
					// empty cell is not valid.
					int d = cells[kind] - '0';
					if (d < 1 || d > 9 || seen[kind][d])
						return false;
					seen[kind][d] = true;
				}
			}
		}
		return true;
	}

	/**
	 * Counts filled cells; '0' marks an empty one.
	 */
	static int givens(char[][] grid) {
		int count = 0;
		for (char[] row : grid)
			for (char c : row)
				if (c != '0')
					count++;
		return count;
	}

	@Test
	public void loadGridGivesAPuzzleOfTheModeWithItsSolution() {
		// Inclusive given counts per mode: easy 36 to 45, medium 30 to 35, hard 26 to 29, extreme
		// 17 to 25.
		int[][] givenRange = { { 36, 45 }, { 30, 35 }, { 26, 29 }, { 17, 25 } };
		for (int mode = 0; mode < 4; mode++) {
			AllStarSudokuGameData data = loaded(context, mode);
			assertEquals(mode, data.currentPuzzleDifficultyMode);
			assertTrue(Arrays.deepEquals(data.gameGrid, data.workGrid));
			assertTrue(isValidFullGrid(data.solutionGrid));
			int count = givens(data.gameGrid);
			assertTrue(count >= givenRange[mode][0] && count <= givenRange[mode][1]);
			// Every given must agree with the stored solution.
			for (int r = 0; r < 9; r++)
				for (int c = 0; c < 9; c++)
					if (data.gameGrid[r][c] != '0')
						assertEquals(data.gameGrid[r][c], data.solutionGrid[r][c]);
		}

		// In blank grids mode all three grids come back empty.
		AllStarSudokuGameData blank = loaded(context, AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS);
		for (char[][] grid : new char[][][] { blank.gameGrid, blank.workGrid, blank.solutionGrid })
			assertEquals(0, givens(grid));
		assertEquals(AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS, blank.currentPuzzleDifficultyMode);
	}

	@Test
	public void okayToPlaceChecksRowColumnAndBoxOfTheChosenGrid() {
		AllStarSudokuGameData data = loaded(context, AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS);
		// With only (4,4) holding 5, the value 5 is refused in row 4, in column 4 and in the
		// middle box (rows and columns 3 to 5), and accepted at (0,0). Another digit, or '0', is
		// accepted in row 4.
		data.workGrid[4][4] = '5';
		assertFalse(data.okayToPlace(4, 0, '5', false));
		assertFalse(data.okayToPlace(8, 4, '5', false));
		assertFalse(data.okayToPlace(3, 5, '5', false));
		assertTrue(data.okayToPlace(0, 0, '5', false));
		assertTrue(data.okayToPlace(4, 0, '6', false));
		assertTrue(data.okayToPlace(4, 0, '0', false));
		// checkAllWork looks at solutionGrid instead
		assertTrue(data.okayToPlace(4, 0, '5', true));
		// With checkAllWork, a 7 in solutionGrid at (0,0) makes row 0 refuse 7.
		data.solutionGrid[0][0] = '7';
		assertFalse(data.okayToPlace(0, 8, '7', true));
	}

	@Test
	public void undoAndRedoWalkTheMoveList() {
		AllStarSudokuGameData data = loaded(context, AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS);
		// Recording '0' at a cell that already holds '0' leaves udLoc at -1. Undo and redo on the
		// empty list leave udCount at 0.
		data.addUndo(0, 0, '0');
		assertEquals(-1, data.udLoc);
		data.useUndo();
		data.useRedo();
		assertEquals(0, data.udCount);

		play(data, 0, 0, '1');
		play(data, 0, 1, '2');
		// Two moves, then three undos: the third finds nothing left, so udLoc stops at -1 and both
		// cells are '0' again.
		data.useUndo();
		data.useUndo();
		data.useUndo();
		assertEquals('0', data.workGrid[0][0]);
		assertEquals(-1, data.udLoc);
		// One redo replays only the first move.
		data.useRedo();
		assertEquals('1', data.workGrid[0][0]);
		assertEquals('0', data.workGrid[0][1]);

		// A new move drops the redo tail
		play(data, 5, 5, '3');
		// Two entries remain, the redone move and the new one, so a redo now leaves (0,1) empty.
		assertEquals(2, data.udCount);
		data.useRedo();
		assertEquals('0', data.workGrid[0][1]);
		// Undo takes back only (5,5). Two redos replay it and then find the end, leaving udLoc at
		// 1, the last of the two entries.
		data.useUndo();
		assertEquals('0', data.workGrid[5][5]);
		data.useRedo();
		data.useRedo();
		assertEquals('3', data.workGrid[5][5]);
		assertEquals(1, data.udLoc);
	}

	static void play(AllStarSudokuGameData data, int row, int col, char digit) {
		data.addUndo(row, col, digit);
		data.workGrid[row][col] = digit;
	}

	@Test
	public void removedCandidatesKeepNoDuplicatesAndDeleteByDigitOrCell() {
		AllStarSudokuGameData data = new AllStarSudokuGameData();
		// The repeated (1,2,'3') is kept once, so five adds give four entries; (2,1) is a
		// different cell from (1,2).
		data.addRemovedCandidate(1, 2, '3');
		data.addRemovedCandidate(1, 2, '3');
		data.addRemovedCandidate(1, 2, '4');
		data.addRemovedCandidate(1, 2, '5');
		data.addRemovedCandidate(2, 1, '3');
		assertEquals(4, data.removedCandidatesList.size());

		// deleteRemovedCandidate drops one digit of a cell; deleteRemovedCandidates drops every
		// digit of that cell and keeps the other cells.
		data.deleteRemovedCandidate(1, 2, '4');
		assertFalse(data.isARemovedCandidate(1, 2, '4'));
		assertTrue(data.isARemovedCandidate(1, 2, '3'));

		data.deleteRemovedCandidates(1, 2);
		assertEquals(1, data.removedCandidatesList.size());
		assertTrue(data.isARemovedCandidate(2, 1, '3'));
	}

	@Test
	public void solveAndRemoveErrorsUseTheSolutionExceptOnBlankGrids() {
		AllStarSudokuGameData data = loaded(context, AllStarSudokuGameData.DIFFICULTY_EASY);
		int[] empty = firstEmptyCell(data);
		char right = data.solutionGrid[empty[0]][empty[1]];
		// Any digit other than the solution's is an error. 9 wraps to 1 and others add one, for
		// example 4 gives 5.
		char wrong = right == '9' ? '1' : (char) (right + 1);
		assertFalse(data.hasErrors());
		play(data, empty[0], empty[1], wrong);
		assertTrue(data.hasErrors());
		// removeErrors returns the number of cells it cleared and also empties the undo list, so
		// udLoc is back at -1.
		assertEquals(1, data.removeErrors());
		assertEquals('0', data.workGrid[empty[0]][empty[1]]);
		assertEquals(-1, data.udLoc);
		assertEquals(0, data.undoList.size());
		assertFalse(data.hasErrors());
		// solve writes the solution into the work grid.
		data.solve();
		assertTrue(Arrays.deepEquals(data.solutionGrid, data.workGrid));

		// In blank grids mode the solution grid is empty: an entered digit is no error, and solve
		// leaves the work grid as it was.
		AllStarSudokuGameData blank = loaded(context, AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS);
		blank.workGrid[0][0] = '1';
		assertFalse(blank.hasErrors());
		assertEquals(0, blank.removeErrors());
		blank.solve();
		assertEquals('1', blank.workGrid[0][0]);
		assertEquals('0', blank.workGrid[0][1]);
	}

	static int[] firstEmptyCell(AllStarSudokuGameData data) {
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 9; c++)
				if (data.workGrid[r][c] == '0')
					return new int[] { r, c };
		throw new AssertionError("no empty cell");
	}

	@Test
	public void computeSolutionStatuses() {
		AllStarSudokuGameData puzzle = loaded(context, AllStarSudokuGameData.DIFFICULTY_EASY);
		// An easy puzzle gets -2, and the same value is kept in computeSolutionStatus.
		assertEquals(-2, puzzle.computeSolution(null, 250, 60000, 5000));
		assertEquals(-2, puzzle.computeSolutionStatus);

		AllStarSudokuGameData blank = loaded(context, AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS);
		// Eight digits in row 0 give -1. After one more entry that leads to a contradiction the
		// result is 0, and the open cell (0,8) stays empty.
		for (int c = 0; c < 8; c++)
			blank.workGrid[0][c] = (char) ('1' + c);
		assertEquals(-1, blank.computeSolution(null, 250, 60000, 5000));
		// Row 0 lacks only 9, which column 8 already holds: a contradiction
		blank.workGrid[5][8] = '9';
		assertEquals(0, blank.computeSolution(null, 250, 60000, 5000));
		assertEquals('0', blank.workGrid[0][8]);

		blank = loaded(context, AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS);
		// The givens of the easy puzzle, entered on a blank grid, give status 1, and the work grid
		// then holds the solution.
		for (int r = 0; r < 9; r++)
			blank.workGrid[r] = puzzle.gameGrid[r].clone();
		assertEquals(1, blank.computeSolution(null, 250, 60000, 5000));
		assertEquals(1, blank.computeSolutionStatus);
		// The puzzle has one solution only, so the computed one is the stored one
		assertTrue(Arrays.deepEquals(puzzle.solutionGrid, blank.workGrid));

		// The same digit entered twice in row 0 leaves no solution, though each open cell has a digit
		blank.workGrid[0][0] = blank.workGrid[0][1];
		blank.workGrid[8][8] = '0';
		assertEquals(0, blank.computeSolution(null, 250, 60000, 5000));
	}

	@Test
	public void computeSolutionFillsEveryOpenCellAfterAReshuffle() {
		// Each row is 1 to 9 shifted by 3r + r/3: row 1 starts with 4, row 2 with 7, and row 3
		// shifts by 10 and starts with 2. Rows, columns and boxes therefore each hold every digit
		// once.
		char[][] full = new char[9][9];
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 9; c++)
				full[r][c] = (char) ('1' + (r * 3 + r / 3 + c) % 9);
		// One solution; givens stand between the second and third open cells, and the first open
		// cell has two candidates, so most runs meet a dead end
		int[] open = { 1, 5, 11, 13, 14, 20, 21, 24, 30, 37, 52, 53, 57, 73, 77, 79 };
		// Ten runs, because the solver's path may differ between runs. Every run must end with
		// status 1 and the original grid.
		for (int run = 0; run < 10; run++) {
			AllStarSudokuGameData blank = loaded(context, AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS);
			for (int r = 0; r < 9; r++)
				blank.workGrid[r] = full[r].clone();
			for (int cell : open)
				blank.workGrid[cell / 9][cell % 9] = '0';
			// The clock stands still here, so an interval of -1 reshuffles at every dead end
			assertEquals(1, blank.computeSolution(null, 250, 60000, -1));
			assertTrue(Arrays.deepEquals(full, blank.workGrid));
		}
	}

	@Test
	public void storeFinalElapsedTimeRanksAndKeepsDatesWithTimes() {
		// An unfinished hard puzzle ranks 11, past the ten places kept. After solve, 5000 ms takes
		// place 1 in an empty table, and 8000 takes place 2.
		AllStarSudokuGameData data = loaded(context, AllStarSudokuGameData.DIFFICULTY_HARD);
		assertEquals(11, data.storeFinalElapsedTime());
		data.solve();
		data.elapsedTime = 5000;
		assertEquals(1, data.storeFinalElapsedTime());
		// Dates are set by hand so the test can see them move with their times. Inserting 6000 at
		// place 2 moves 8000 and its date 333 to place 3, keeps 111 with 5000, and gives place 2 a
		// new date.
		data.bestTimesDate[2][0] = 111;
		data.elapsedTime = 8000;
		assertEquals(2, data.storeFinalElapsedTime());
		data.bestTimesDate[2][1] = 333;
		data.elapsedTime = 6000;
		assertEquals(2, data.storeFinalElapsedTime());
		assertArrayEquals(new long[] { 5000, 6000, 8000 }, Arrays.copyOf(data.bestTimes[2], 3));
		assertEquals(111, data.bestTimesDate[2][0]);
		assertTrue(data.bestTimesDate[2][1] != 111 && data.bestTimesDate[2][1] != 333);
		assertEquals(333, data.bestTimesDate[2][2]);
		// Places not yet used hold TOO_MUCH_TIME, and the medium table stays empty.
		assertEquals(AllStarSudokuGameData.TOO_MUCH_TIME, data.bestTimes[2][3]);
		assertFalse(data.hasSavedTimes(1));

		// With all ten places holding 1000 to 10000, a time equal to the slowest ranks 11; one ms
		// less takes place 10.
		for (int i = 0; i < 10; i++)
			data.bestTimes[2][i] = 1000 * (i + 1);
		data.elapsedTime = 10000;
		assertEquals(11, data.storeFinalElapsedTime());
		data.elapsedTime = 9999;
		assertEquals(10, data.storeFinalElapsedTime());

		// A blank grid filled with '1' everywhere counts as over, and its time ranks 11.
		AllStarSudokuGameData blank = loaded(context, AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS);
		for (char[] row : blank.workGrid)
			Arrays.fill(row, '1');
		assertTrue(blank.gameOver());
		assertEquals(11, blank.storeFinalElapsedTime());
	}

	@Test
	public void savedTimesAreFoundAndClearedPerLevelOrAll() {
		AllStarSudokuGameData data = new AllStarSudokuGameData();
		// DIFFICULTY_LEVELS as the argument means every level, for both hasSavedTimes and
		// clearSavedTimes.
		assertFalse(data.hasSavedTimes(AllStarSudokuGameData.DIFFICULTY_LEVELS));
		data.bestTimes[1][0] = 1000;
		data.bestTimes[3][0] = 2000;
		assertTrue(data.hasSavedTimes(1));
		assertFalse(data.hasSavedTimes(2));
		assertTrue(data.hasSavedTimes(AllStarSudokuGameData.DIFFICULTY_LEVELS));

		data.clearSavedTimes(1);
		assertFalse(data.hasSavedTimes(1));
		assertTrue(data.hasSavedTimes(3));
		data.clearSavedTimes(AllStarSudokuGameData.DIFFICULTY_LEVELS);
		assertFalse(data.hasSavedTimes(AllStarSudokuGameData.DIFFICULTY_LEVELS));
	}

	@Test
	public void gameOverAndGameStarted() {
		AllStarSudokuGameData data = loaded(context, AllStarSudokuGameData.DIFFICULTY_MEDIUM);
		assertFalse(data.gameOver());
		assertFalse(data.gameStarted());
		int[] empty = firstEmptyCell(data);
		// Filling one empty cell is enough for gameStarted.
		data.workGrid[empty[0]][empty[1]] = '1';
		assertTrue(data.gameStarted());
		// With the selected mode different from the puzzle's mode, gameOver is true though the
		// grid is not full.
		data.difficultyMode = AllStarSudokuGameData.DIFFICULTY_EASY;
		assertTrue(data.gameOver());
		data.difficultyMode = AllStarSudokuGameData.DIFFICULTY_MEDIUM;
		data.solve();
		assertTrue(data.gameOver());

		// On a blank grid any filled cell counts as started.
		AllStarSudokuGameData blank = loaded(context, AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS);
		assertFalse(blank.gameStarted());
		blank.workGrid[8][8] = '4';
		assertTrue(blank.gameStarted());
	}

	/** Game data with a value in every stored field. */
	static AllStarSudokuGameData sample(Context context) {
		// An extreme puzzle plus one move and one removed candidate, with nonzero values in the
		// other stored fields, so a round trip that drops a field shows up as a mismatch.
		AllStarSudokuGameData data = loaded(context, AllStarSudokuGameData.DIFFICULTY_EXTREME);
		int[] empty = firstEmptyCell(data);
		play(data, empty[0], empty[1], '7');
		data.addRemovedCandidate(2, 3, '4');
		data.elapsedTime = 4321;
		data.bestTimes[3][0] = 60000;
		data.bestTimesDate[3][0] = 1700000000000L;
		data.showCandidates = 1;
		data.currentNumber = 7;
		data.gotCandidatesInstructions = 1;
		data.solveStateSaved = 1;
		data.gamesCompleted = -5;
		data.rateShareDialogViewed = 1;
		return data;
	}

	static void assertSameData(AllStarSudokuGameData expected, AllStarSudokuGameData actual) {
		assertTrue(Arrays.deepEquals(expected.gameGrid, actual.gameGrid));
		assertTrue(Arrays.deepEquals(expected.solutionGrid, actual.solutionGrid));
		assertTrue(Arrays.deepEquals(expected.workGrid, actual.workGrid));
		assertTrue(Arrays.deepEquals(expected.bestTimes, actual.bestTimes));
		assertTrue(Arrays.deepEquals(expected.bestTimesDate, actual.bestTimesDate));
		// Scalar fields are packed into arrays so one assertion compares them all. elapsedTime is
		// cast to int, which holds for the small values used here.
		int[] e = { (int) expected.elapsedTime, expected.difficultyMode, expected.currentPuzzleDifficultyMode, expected.showCandidates,
				expected.currentNumber, expected.udLoc, expected.udCount, expected.gotCandidatesInstructions, expected.solveStateSaved,
				expected.gamesCompleted, expected.rateShareDialogViewed };
		int[] a = { (int) actual.elapsedTime, actual.difficultyMode, actual.currentPuzzleDifficultyMode, actual.showCandidates,
				actual.currentNumber, actual.udLoc, actual.udCount, actual.gotCandidatesInstructions, actual.solveStateSaved,
				actual.gamesCompleted, actual.rateShareDialogViewed };
		assertArrayEquals(e, a);
		// Only the first undo entry is compared, since sample() records one move.
		assertEquals(expected.undoList.get(0).contents, actual.undoList.get(0).contents);
		assertTrue(actual.isARemovedCandidate(2, 3, '4'));
	}

	@Test
	public void parcelAndFileRoundTrips() {
		AllStarSudokuGameData data = sample(context);

		Parcel parcel = Parcel.obtain();
		data.writeToParcel(parcel, 0);
		// Rewound before CREATOR reads, for the same reason as in the activity test's parcel
		// helper.
		parcel.setDataPosition(0);
		assertSameData(data, AllStarSudokuGameData.CREATOR.createFromParcel(parcel));
		parcel.recycle();

		assertTrue(data.saveGameData(context, "roundTrip.bin"));
		AllStarSudokuGameData read = new AllStarSudokuGameData();
		assertTrue(read.readGameData(context, "roundTrip.bin"));
		assertSameData(data, read);
		// Reading a file that does not exist returns false.
		assertFalse(new AllStarSudokuGameData().readGameData(context, "missing.bin"));
	}

	@Test
	public void readGameDataOfAnOlderFileKeepsTheDefaultsOfWhatItLacks() throws Exception {
		AllStarSudokuGameData old = sample(context);
		// Writes the leading fields in the order readGameData reads them: the three grids
		// interleaved cell by cell, then elapsed time, every best time and four ints. The file
		// ends after currentNumber.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("old.bin", Context.MODE_PRIVATE))) {
			for (int i = 0; i < 9; i++)
				for (int j = 0; j < 9; j++) {
					out.writeChar(old.gameGrid[i][j]);
					out.writeChar(old.solutionGrid[i][j]);
					out.writeChar(old.workGrid[i][j]);
				}
			out.writeLong(old.elapsedTime);
			for (long[] level : old.bestTimes)
				for (long time : level)
					out.writeLong(time);
			out.writeInt(old.difficultyMode);
			out.writeInt(old.currentPuzzleDifficultyMode);
			out.writeInt(old.showCandidates);
			out.writeInt(old.currentNumber);
		}

		AllStarSudokuGameData read = new AllStarSudokuGameData();
		// Set before reading so the test can see that a file without this field leaves it
		// unchanged.
		read.gotCandidatesInstructions = 1;
		assertTrue(read.readGameData(context, "old.bin"));
		assertTrue(Arrays.deepEquals(old.workGrid, read.workGrid));
		assertEquals(4321, read.elapsedTime);
		assertEquals(7, read.currentNumber);
		// Fields the file lacks keep their defaults: udLoc -1, udCount 0, no removed candidates
		// and counters at 0.
		assertEquals(-1, read.udLoc);
		assertEquals(0, read.udCount);
		// Times without dates are kept, with date 0
		assertEquals(60000, read.bestTimes[3][0]);
		assertEquals(0, read.bestTimesDate[3][0]);
		assertEquals(1, read.gotCandidatesInstructions);
		assertEquals(0, read.removedCandidatesList.size());
		assertEquals(0, read.gamesCompleted);
		assertEquals(0, read.rateShareDialogViewed);
	}
}
