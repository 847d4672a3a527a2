package com.quarilix.allstarsudoku;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * A game data class for All Star Sudoku.
 *
 */
public class AllStarSudokuGameData implements Parcelable {

	/* Constants */
	
	public static final int GRID_SIZE = 9;
	public static final int DIFFICULTY_EASY = 0;
	public static final int DIFFICULTY_MEDIUM = 1;
	public static final int DIFFICULTY_HARD = 2;
	public static final int DIFFICULTY_EXTREME = 3;
	/**
	 * Equal to DIFFICULTY_LEVELS, so it lies outside the bestTimes and bestTimesDate rows.
	 */
	public static final int DIFFICULTY_BLANK_GRIDS = 4;
	/**
	 * The number of modes with best-time tables. In hasSavedTimes and clearSavedTimes it also
	 * means "all levels".
	 */
	public static final int DIFFICULTY_LEVELS = 4;
	public static final int MAX_BEST_TIMES = 10;
	/**
	 * 6,000,000 ms. It marks an empty best-time slot, and any time at or above it counts as no
	 * time.
	 */
	public static long TOO_MUCH_TIME = (1000 * 60 * 100); //100 minutes
	
	/**
	 * Every grid byte in the raw resources is XORed with this value.
	 */
	public static final char FILE_CODE = (char)0x76;
	
	public static final Creator<AllStarSudokuGameData> CREATOR = new Parcelable.Creator<AllStarSudokuGameData>() {
		public AllStarSudokuGameData createFromParcel(Parcel in) {
			return new AllStarSudokuGameData(in);
		}

		public AllStarSudokuGameData[] newArray(int size) {
			return new AllStarSudokuGameData[size];
		}
	};
	
	/**
	 * One cell and one character. Undo entries hold the previous contents; removed-candidate
	 * entries hold the candidate digit. As a non-static inner class it needs an enclosing
	 * instance.
	 */
	public class undo
	{
		public int x;
		public int y;
		public char contents;
	}

    /* Stored Data */
    
	/** The elapsed time gone by in a game, as of the last save. */
	public long elapsedTime;

	/** Best play times (in milliseconds) for each difficulty mode. */
	public long[][] bestTimes;
    
	/** Best play time dates (in milliseconds) for each difficulty mode. */
	public long[][] bestTimesDate;
    
	/** The current playing grid, as selected when a puzzle was started. The game
	 * can just abandoned and restarted at this point. */
    public char[][] gameGrid;
	
	/** The solution for the current playing grid. */
    public char[][] solutionGrid;

    /** The player work grid, reflecting the position as of the last save. */
    public char[][] workGrid;

	/** The current difficulty mode. */
	public int difficultyMode = DIFFICULTY_MEDIUM;

	/** The difficulty mode pertaining to the puzzle currently being shown. */
	public int currentPuzzleDifficultyMode = DIFFICULTY_MEDIUM;
    
	/** 
	 * Controls whether the candidates are shown or not. The value is the number of 
	 * the candidate to be shown, 0, 1-9.
	 */
	public int showCandidates = 0;

	/** 
	 * Status of the Compute solution function 0=never run. -2=no game running, 
	 * -1=not enough digits, 0=no solution, -3=cancelled, -4=timeout, 1=solution found
	 */
	public int computeSolutionStatus = 0;
    
	/** Currently selected number, or -1 for none. */
	public int currentNumber;

	/** Undo list of user digit placement. */
	public ArrayList <undo> undoList = new ArrayList <undo>();

	/** Location in the undo list of the next undo item. */
	public int udLoc;

	/** Count of items in the undo list. */
	public int udCount;

	/** List of candidates explicitly removed from the back of a number. */
	public ArrayList <undo> removedCandidatesList = new ArrayList <undo>();

	/** Instructions for getting candidates has been displayed and should not be again. */
	public int gotCandidatesInstructions = 0;

	/** Flag (0/1) indicating that a game in progress has been stored. */
	public int solveStateSaved = 0;
    
	/** Count of completed games. */
	public int gamesCompleted = 0;

	/** Flag (0/1) indicating that the Rate/Share dialog has already been viewed. */
	public int rateShareDialogViewed = 0;

	/** Games completed on or after which the Rate/Share dialog should first be prompted. */
	public int askForRateShareOnOrAfter = 20;

	/* Operating Data */

	/** Memory grid used for manipulating the game grid. */
    public char[][] transformGameGrid;
	
	/** Memory grid used for manipulating the Solution grid. */
    public char[][] transformSolutionGrid;

	/**
	 * The minimum count of given digits before computeSolution will search.
	 */
	public static final int MIN_NEEDED_FOR_COMPUTE_SOLUTION = 9;

	/**
	 * Constructor to initialize the class. 
	 */
	public AllStarSudokuGameData() {
		init();
    }

	//Constructor for Parcel object, which rebuilds a game data object.
	//Once the Parcel is read in, the data must be unpacked in the exact same order as it was packed.
	public AllStarSudokuGameData(Parcel in) {

		// The arrays must exist before the reads, because readCharArray fills arrays that are
		// already allocated.
		init();
		
		// The order must match writeToParcel exactly: per row, game, then solution, then work.
		for(int i = 0; i < GRID_SIZE; i++) {
			in.readCharArray(gameGrid[i]);
			in.readCharArray(solutionGrid[i]);
			in.readCharArray(workGrid[i]);
		}
		
		elapsedTime = in.readLong();
		
		for(int j = 0; j < DIFFICULTY_LEVELS; j++)
			for(int i = 0; i < MAX_BEST_TIMES; i++) {
				bestTimes[j][i] = in.readLong();
				if(bestTimes[j][i] == 0)
					bestTimes[j][i] = TOO_MUCH_TIME;
			}
		
		difficultyMode = in.readInt();
		currentPuzzleDifficultyMode = in.readInt();
		showCandidates = in.readInt();
		currentNumber = in.readInt();
		
		// The trailing sections are optional. A shorter parcel leaves the undo history empty and
		// keeps the defaults for the fields after it.
		try
		{
			udLoc = in.readInt();
			udCount = in.readInt();
			for(int i = 0; i < udCount; i++) {
				undo u = new undo();
				undoList.add(i, u);
				undoList.get(i).x = in.readInt();
				undoList.get(i).y = in.readInt();
				undoList.get(i).contents = (char) in.readInt();
			}
		}
		catch (Exception e) {
			//Keep going if this is missing
			udLoc = -1;
			udCount = 0;
		}
		
		try
		{
			for(int j = 0; j < DIFFICULTY_LEVELS; j++)
				for(int i = 0; i < MAX_BEST_TIMES; i++) {
					// A zero date marks an empty slot, so its time is cleared. A cleared time
					// likewise gets a zero date, which keeps times and dates paired.
					bestTimesDate[j][i] = in.readLong();
					if(bestTimesDate[j][i] == 0)
						bestTimes[j][i] = TOO_MUCH_TIME;
					else if(bestTimes[j][i] == TOO_MUCH_TIME)
						bestTimesDate[j][i] = 0;
				}
		}
		catch (Exception e) {
			// Without dates, the times are kept and all dates become 0.
			for(int j = 0; j < DIFFICULTY_LEVELS; j++)
				for(int i = 0; i < MAX_BEST_TIMES; i++) {
					bestTimesDate[j][i] = 0;
				}
		}
		
		try
		{
			int removedCandidatesCount = in.readInt();
			for(int i = 0; i < removedCandidatesCount; i++) {
				undo u = new undo();
				removedCandidatesList.add(i, u);
				removedCandidatesList.get(i).x = in.readInt();
				removedCandidatesList.get(i).y = in.readInt();
				removedCandidatesList.get(i).contents = (char) in.readInt();
			}
			gotCandidatesInstructions = in.readInt();
		}
		catch (Exception e) {
			//Keep going if this is missing
		}
		
		try
		{
			solveStateSaved = in.readInt();
		}
		catch (Exception e) {
			//Keep going if this is missing
		}
		
		try
		{
			gamesCompleted = in.readInt();
		}
		catch (Exception e) {
			gamesCompleted = 0;
		}
		
		try
		{
			rateShareDialogViewed = in.readInt();
		}
		catch (Exception e) {
			rateShareDialogViewed = 0;
			
		}

	}

	/**
	 * Method to initialize the class. This is a separate method because two
	 * constructors need to do the same thing.
	 */
	private void init() {

		// The grids are fixed at GRID_SIZE square. The parcel and file readers fill them in place.
		gameGrid = new char[GRID_SIZE][GRID_SIZE];
		solutionGrid = new char[GRID_SIZE][GRID_SIZE];
		workGrid = new char[GRID_SIZE][GRID_SIZE];

		transformGameGrid = new char[GRID_SIZE][GRID_SIZE];
		transformSolutionGrid = new char[GRID_SIZE][GRID_SIZE];
		
		bestTimes = new long[DIFFICULTY_LEVELS][MAX_BEST_TIMES];

		bestTimesDate = new long[DIFFICULTY_LEVELS][MAX_BEST_TIMES];

		//Load default times
		for(int j = 0; j < DIFFICULTY_LEVELS; j++)
			for(int i = 0; i < MAX_BEST_TIMES; i++) {
				bestTimes[j][i] = TOO_MUCH_TIME;
				bestTimesDate[j][i] = 0;
			}

		reset();
		
    }
	
	/**
	 * Method to reset the game data to initial settings, but not change the 
	 * currently loaded puzzle.
	 */
	public void reset() {
		elapsedTime = 0;
		currentNumber = -1;
		udCount = 0;
		udLoc = -1;
		undoList.clear();
		removedCandidatesList.clear();
		showCandidates = 0;
		solveStateSaved = 0;
    }

	/**
	 * Method to tell the calling activity if the game in progress is completed.
	 * This is done by checking whether there are any zero elements in the working grid.
	 * @return True if game is complete/over.
	 */
	public boolean gameOver() {
	
	    int row;
	    int col;

		// A puzzle loaded under another mode is treated as over.
		if(difficultyMode != currentPuzzleDifficultyMode)
			return true;
		
	    for (row = 0; row < GRID_SIZE; ++row) {
	        for (col = 0; col < GRID_SIZE; ++col) {
		        // '0' marks an empty cell. Only emptiness is checked, not correctness against
		        // solutionGrid.
		        if(workGrid[row][col] == '0')
			        return false;
			    }
		}

	    return true;		
    }
	
	/**
	 * Method to determine whether the user has started a game.
	 * @return True if the game is considered started.
	 */
	public boolean gameStarted() {

	    int row;
	    int col;

		for (row = 0; row < GRID_SIZE; ++row) {
	        for (col = 0; col < GRID_SIZE; ++col) {
	        	// In blank-grid mode gameGrid is used as scratch by computeSolution, so any digit
	        	// counts as a start.
	        	if(difficultyMode == DIFFICULTY_BLANK_GRIDS) {
	        		//Count any digit for the Blank Grid puzzle
	        		if(workGrid[row][col] != '0')
	        			return true;
	        	} else {
	        		if(workGrid[row][col] != gameGrid[row][col])
	        			return true;
	        	}
	        }
		}

		return false;
	}
	
	/**
	 * Method to read in a grid and load in the grid used for solving and later
	 * displaying a solution.
	 * @param c The application level context. Can be referenced any time.
	 * @return True if a puzzle was successfully loaded.
	 */
	public boolean loadGrid(Context c) {
		
		// The undo, candidate and timer state is cleared before a new puzzle is chosen.
		reset();
		
		int i;
		int j;
	    InputStream stream = null;
	    InputStream solution = null;
	    int gridCount = 0;
	    int offset = 0;
	    
		// Blank grids read no resource. All three grids become empty '0' cells.
		if(difficultyMode == DIFFICULTY_BLANK_GRIDS) {
			for (i = 0; i < GRID_SIZE; ++i) {
		        for (j = 0; j < GRID_SIZE; ++j) {
		        	gameGrid[i][j] = '0';
		            workGrid[i][j] = '0';
		            solutionGrid[i][j] = '0';
		        }
			}
			
		    currentPuzzleDifficultyMode = difficultyMode;
		    
			return true;
		}
		
		switch (difficultyMode) {
		case DIFFICULTY_EASY:
			stream = c.getResources().openRawResource (R.raw.g_grids0);
			if(stream == null)
				return false;
			solution = c.getResources().openRawResource (R.raw.s_grids0);
			if(solution == null)
				return false;
			break;
		case DIFFICULTY_MEDIUM:
			stream = c.getResources().openRawResource (R.raw.g_grids1);
			if(stream == null)
				return false;
			solution = c.getResources().openRawResource (R.raw.s_grids1);
			if(solution == null)
				return false;
			break;
		case DIFFICULTY_HARD:
			stream = c.getResources().openRawResource (R.raw.g_grids2);
			if(stream == null)
				return false;
			solution = c.getResources().openRawResource (R.raw.s_grids2);
			if(solution == null)
				return false;
			break;
		case DIFFICULTY_EXTREME:
			stream = c.getResources().openRawResource (R.raw.g_grids3);
			if(stream == null)
				return false;
			solution = c.getResources().openRawResource (R.raw.s_grids3);
			if(solution == null)
				return false;
			break;
			
		default:
			return false;
		}
		
		//Use the file size to calculate how many grids are in it.
		try { gridCount = stream.available(); } catch (IOException e1) {};
		if(gridCount != 0) {
			gridCount /= GRID_SIZE;
			gridCount /= GRID_SIZE;
			}
		
		// Byte offset of a randomly chosen grid. Example: grid 37 starts at 2997.
		offset = new Random().nextInt(gridCount) * (GRID_SIZE * GRID_SIZE);
		
		try {
			// The same offset is used in both resources, so the puzzle and solution files must
			// list their grids in the same order.
			stream.skip(offset);
			solution.skip(offset);
			for(i = 0; i < GRID_SIZE; i++) {
				for(j = 0; j < GRID_SIZE; j++) {
					// Each stored byte is XORed with FILE_CODE to give the cell character. Both
					// resources use the same code.
					gameGrid[i][j] = (char)(stream.read()^FILE_CODE);
					solutionGrid[i][j] = (char)(solution.read()^FILE_CODE);
				}
			}
		    stream.close();
		    solution.close();
		} catch (IOException e) {
			e.printStackTrace();
		    return false;
		}
	    
		// The random transforms are applied before the copy into workGrid, so the player sees the
		// transformed puzzle.
		transitionGrids();
		for(i = 0; i < GRID_SIZE; i++) {
			for(j = 0; j < GRID_SIZE; j++) {
				workGrid[i][j] = gameGrid[i][j];
			}
		}
	    
	    currentPuzzleDifficultyMode = difficultyMode;

		return true;
    }

	/**
	 * Method to transition a grid and solution via the permitted changes.
	 */
	private void transitionGrids() {

	    Random r = new Random();
		
		//Randomly exchange rows
		if(r.nextInt(2) != 0) {
			exchangeRows(0, 2);
			exchangeRows(6, 8);
		}
	    
		if(r.nextInt(2) != 0) {
			exchangeRows(3, 5);
		}
		
		//Rotate the game grid a random number of times
	    rotateGrids();
	    
		//Randomly exchange rows again
		if(r.nextInt(2) != 0) {
			exchangeRows(0, 2);
			exchangeRows(6, 8);
		}
	    
		if(r.nextInt(2) != 0) {
			exchangeRows(3, 5);
		}
	    
		//Exchange numbers, if wanted
		int exch = r.nextInt(4);
		for(int m = 0 ; m < exch; ++m) {
				// pick1 is 1 to 9. pick2 is drawn as 0 to 8 and raised by one on every test, so it
				// also ends up 1 to 9 and different from pick1. Example: pick1=4 and a draw of 3
				// gives 4, so the loop draws again.
				int pick1 = r.nextInt(9) + 1;
				int pick2 = r.nextInt(9);
				while(pick1 == ++pick2)
					pick2 = r.nextInt(9);
				
				// Converting a value from 1 to 9 to a string gives one character, '1' to '9'.
				String conv1 = "" + pick1;
				String conv2 = "" + pick2;
				swapNumbersInGrids(conv1.charAt(0), conv2.charAt(0));
	    }
		
	}

	/**
	 * Method to rotate the grid and solution 90 degrees a random number of times (0 to 3).
	 */
	private void rotateGrids() {

	    int x;
	    int y;
	    int y2;
		int rotations;
		
		// Each pass moves cell (x,y) to (y, 8-x), a quarter turn. Example: (0,0) goes to (0,8).
		// The transform grids are needed because this mapping cannot be done in place.
		rotations = new Random().nextInt(4);
		
		for(int j = 0; j < rotations; j++) {
		
		    for (x = 0; x < GRID_SIZE; ++x) {
		    	// 9 - 1 - (whatever to make it rotate)
		        y2 = GRID_SIZE - x - 1;
		        for (y = 0; y < GRID_SIZE; ++y) {
		            transformGameGrid[y][y2] = gameGrid[x][y];
		            transformSolutionGrid[y][y2] = solutionGrid[x][y];
		        }
		    }
		    
		    for (x = 0; x < GRID_SIZE; ++x) {
		        for (y = 0; y < GRID_SIZE; ++y) {
		            gameGrid[x][y] = transformGameGrid[x][y];
		            solutionGrid[x][y] = transformSolutionGrid[x][y];
		        }
		    }
		}
	    
	}

	/**
	 * Method to exchange rows in the game grids.
	 * @param a Grid row to exchange.
	 * @param b Grid row to exchange.
	 */
	private void exchangeRows(int a, int b) {

		char tmp;
		int i;
		
		for(i = 0; i < GRID_SIZE; i++) {
			// Both grids are swapped together so the solution keeps matching the puzzle.
			tmp = gameGrid[a][i];
			gameGrid[a][i] = gameGrid[b][i];
			gameGrid[b][i] = tmp;
			
			tmp = solutionGrid[a][i];
			solutionGrid[a][i] = solutionGrid[b][i];
			solutionGrid[b][i] = tmp;
		}
		
	}

	/**
	 * Method to exchange digits in the game grids.
	 * @param a Digit to exchange (1 through 9).
	 * @param b Digit to exchange (1 through 9).
	 */
	private void swapNumbersInGrids(char a, char b) {
		int x;
		int y;
		
	    for (x = 0; x < GRID_SIZE; ++x) {
	        for (y = 0; y < GRID_SIZE; ++y) {
	        	// Driven by solutionGrid. gameGrid is changed only where it holds the same digit,
	        	// so its empty '0' cells are left alone.
	        	if(solutionGrid[x][y] == a) {
	        		solutionGrid[x][y] = b;
	        		if(gameGrid[x][y] == a)
		        		gameGrid[x][y] = b;
	        	} else if(solutionGrid[x][y] == b) {
	        		solutionGrid[x][y] = a;
	        		if(gameGrid[x][y] == b)
		        		gameGrid[x][y] = a;
	        	}
	        }
	    }
	}
	
	/**
	 * Method to add an undo entry, if it requires one.
	 * @param x X location necessitating an undo entry.
	 * @param y Y location necessitating an undo entry.
	 * @param contents New contents of the x, y location; no entry is added if unchanged.
	 */
	public void addUndo(int x, int y, char contents) {

		//Don't add for no change
		if(workGrid[x][y] == contents)
			return;
		
		//Remove top entries
		udCount = udLoc + 1;
		
		//Add the new entry, remembering the previous contents
		undo u = new undo();
		undoList.add(udCount, u);
		undoList.get(udCount).x = x;
		undoList.get(udCount).y = y;
		undoList.get(udCount).contents = workGrid[x][y];
		
	    // udLoc now points at the new entry, and udCount is one past it. Example: with udLoc=2,
	    // the entry goes to 3, udLoc becomes 3 and udCount becomes 4.
	    udLoc = udCount;
		udCount++;
	}
    
	/**
	 * Method to Undo a user digit placement.
	 */
    public void useUndo() {
    
    	char tmp;
    	
    	// udLoc of -1 means there is nothing left to undo.
    	if(udLoc == -1)
    		return;
    	
    	// The cell and the stored contents are exchanged, so the same entry can be replayed by
    	// redo.
    	tmp = workGrid[undoList.get(udLoc).x][undoList.get(udLoc).y];
    	workGrid[undoList.get(udLoc).x][undoList.get(udLoc).y] =
    		undoList.get(udLoc).contents;
    	undoList.get(udLoc).contents = tmp;
    	
    	udLoc--;
	}
    
    /**
     * Method to perform a redo.
     */
    public void useRedo() {

    	char tmp;
    	
    	// When udLoc is the last entry, there is nothing to redo.
    	if(udLoc == (udCount-1))
    		return;
    	
    	tmp = workGrid[undoList.get(udLoc+1).x][undoList.get(udLoc+1).y];
    	workGrid[undoList.get(udLoc+1).x][undoList.get(udLoc+1).y] =
    		undoList.get(udLoc+1).contents;
    	undoList.get(udLoc+1).contents = tmp;
    	
    	udLoc++;
	}
    
	/**
	 * Method to remember a candidate being explicitly removed. Removal from the 
	 * back of a spot for a candidate does not count.
	 * @param x X location that was removed.
	 * @param y Y location that was removed.
	 * @param contents Water mark candidate erased.
	 */
	public void addRemovedCandidate(int x, int y, char contents) {

		int i;
		
		undo u;

		//First see if it already exists. Don't store duplicates.
		for(i = 0; i < removedCandidatesList.size(); i++) {
			u = removedCandidatesList.get(i);
			if(u.x == x && u.y == y && u.contents == contents)
				break;
		}
		// i reaches the list size only when no matching entry was found.
		if(i != removedCandidatesList.size())
			return;
		
		//Add the new entry
		undo u2 = new undo();
		u2.x = x;
		u2.y = y;
		u2.contents = contents;
		removedCandidatesList.add(u2);
		
	}

	/**
	 * Method to remove a candidate from the list of explicitly-erased candidates.
	 * @param x X location of erased candidate in undo list.
	 * @param y Y location of erased candidate in undo list.
	 * @param contents Water mark candidate erased.
	 */
	public void deleteRemovedCandidate(int x, int y, char contents) {

		int i;
		
		//Find the entry
		for(i = 0; i < removedCandidatesList.size(); i++) {
			undo u = removedCandidatesList.get(i);
			if(u.x == x && u.y == y && u.contents == contents) {
				removedCandidatesList.remove(i);
				break;
			}
		}
		
	}

	/**
	 * Method to remove candidate views from everywhere in a given grid location.
	 * @param x X location of erased candidates.
	 * @param y Y location of erased candidates.
	 */
	public void deleteRemovedCandidates(int x, int y) {

		int i;
		
		//Find the entries
		for(i = 0; i < removedCandidatesList.size(); i++) {
			undo u = removedCandidatesList.get(i);
			if(u.x == x && u.y == y) {
				removedCandidatesList.remove(i);
				// A removal shifts later items down. Setting i to -1 restarts the scan at 0 after
				// the loop increment.
				i = -1;
			}
		}
		
	}

	/**
	 * Method to see if a candidate has been erased before and remembered.
	 * @param x X location of erased candidate in undo list.
	 * @param y Y location of erased candidate in undo list.
	 * @param contents Water mark candidate erased.
	 * @return True if it was explicitly erased and remembered.
	 */
	public boolean isARemovedCandidate(int x, int y, char contents) {

		int i;
		
		//Find the entry
		for(i = 0; i < removedCandidatesList.size(); i++) {
			undo u = removedCandidatesList.get(i);
			if(u.x == x && u.y == y && u.contents == contents)
				return true;
		}

		return false;
		
	}

	/**
	 * Method to solve a puzzle by placing the solution digits in the grid.
	 */
	public void solve() {
		int i;
		int j;
		
		// Blank grids have no stored solution.
		if(difficultyMode == DIFFICULTY_BLANK_GRIDS)
			return;

		for(i = 0; i < GRID_SIZE; i++) {
			for(j = 0; j < GRID_SIZE; j++) {
				workGrid[i][j] = solutionGrid[i][j];
			}
		}
	}

	/**
	 * Method to remove all incorrect digits.
	 * @return Count of digits removed.
	 */
	public int removeErrors() {

		int i;
		int j;
		int r=0;
		
		if(difficultyMode == DIFFICULTY_BLANK_GRIDS)
			return 0;
		
		for(i = 0; i < GRID_SIZE; i++) {
			for(j = 0; j < GRID_SIZE; j++) {
				if(workGrid[i][j] != '0') {
					if(workGrid[i][j] != solutionGrid[i][j]) {
						workGrid[i][j] = '0';
						r++;
					}
				}
			}
		}
		
		// The undo history is cleared because its entries may refer to digits that were just
		// removed.
		udCount = 0;
		udLoc = -1;
		undoList.clear();
		
		return r;
	}

	/**
	 * Method to determine whether there is any incorrect digit placement.
	 * @return True if any placed digit is wrong.
	 */
	public boolean hasErrors() {

		int i;
		int j;
		
		if(difficultyMode == DIFFICULTY_BLANK_GRIDS)
			return false;
		
		for(i = 0; i < GRID_SIZE; i++) {
			for(j = 0; j < GRID_SIZE; j++) {
				if(workGrid[i][j] != '0')
					if(workGrid[i][j] != solutionGrid[i][j]) {
						return true;
					}
			}
		}
		
		return false;
	}

	/**
	 * Method to compute a solution for the digits entered in a blank grid and
	 * place it in the work grid, if possible.
	 * 
	 * @param view View, used to tell the screen to update.
	 * @param millisecondsBetweenRefreshes Minimum time between screen updates.
	 * @param maxMillisecondsPermitted Maximum time to spend calculating the solution before giving up.
	 * @param reshuffleInterval Time after which a new random digit order is tried.
	 * @return The resulting computeSolutionStatus.
	 */
	public int computeSolution(View view, long millisecondsBetweenRefreshes,
			long maxMillisecondsPermitted, long reshuffleInterval) {

		if(difficultyMode != DIFFICULTY_BLANK_GRIDS) {
			computeSolutionStatus = -2;
			return -2;
		}
		
		// Cleared on entry. Setting it to true while the search runs makes it stop with status -3
		// and clear the grids.
		stopComputeSolutionThread = false;
		
        boolean done;
        boolean error;
        int row, restartRow = -1;
        int col, restartCol = -1;
        int digit;
        int digitCount;
        int digitChoice;
        char unique = 0;
        int total = 0;
        
    	// See if there are enough digits to consider solving.

        total = 0;
        digitCount = 0;
    	for (row = 0; row < GRID_SIZE; ++row)
            for (col = 0; col < GRID_SIZE; ++col) {
            	if(workGrid[row][col] != '0')
            		total++;
            	else
            		digitCount++;
            	
            	// restartRow and restartCol record the second empty cell in row-major order. A
            	// reshuffle uses it as the restart point.
            	if(digitCount == 2 && restartRow == -1) {
            		restartRow = row;
            		restartCol = col;
            	}
            	
            	// solutionGrid and gameGrid serve as scratch space during the search and start as
            	// copies of the player's entries.
            	solutionGrid[row][col] = workGrid[row][col];
            	gameGrid[row][col] = workGrid[row][col];
            	
            }

    	// Fewer than MIN_NEEDED_FOR_COMPUTE_SOLUTION givens is refused with status -1, and the
    	// scratch grids are cleared.
    	if(total < MIN_NEEDED_FOR_COMPUTE_SOLUTION) {
    		for (row = 0; row < GRID_SIZE; ++row)
                for (col = 0; col < GRID_SIZE; ++col) {
                	solutionGrid[row][col] = gameGrid[row][col] = '0';
                }

    		computeSolutionStatus = -1;
    		return -1;
    	}

        done = (total == (GRID_SIZE * GRID_SIZE));
        error = false;

        // A given that repeats a digit of its row, column or box is a contradiction.
        for (row = 0; !error && row < GRID_SIZE; ++row)
            for (col = 0; !error && col < GRID_SIZE; ++col)
            	if(workGrid[row][col] != '0') {
            		solutionGrid[row][col] = '0';
            		error = !okayToPlace(row, col, workGrid[row][col], true);
            		solutionGrid[row][col] = workGrid[row][col];
            	}

        // Fill in cells with a single possible digit to check for contradictions.
        while(!done) {

            done = true;
            
        	// Repeat until a full pass fills nothing. A cell with exactly one legal digit is
        	// filled. A cell with none is a contradiction. The break leaves only the column loop;
        	// the !error test stops the row loop.
        	for (row = 0; !error && row < GRID_SIZE; ++row)
                for (col = 0; col < GRID_SIZE; ++col) {
                    if(solutionGrid[row][col] == '0') {
                    	digitCount = 0;
                    	for(digitChoice = 1; digitChoice <= 9; digitChoice++) {
                    		String conv1 = "" + digitChoice;
                    		if(okayToPlace(row, col, conv1.charAt(0), true)) {
                    			digitCount++;
                    			unique = conv1.charAt(0);
                    		}
                    	}
                    	if(digitCount == 1) {
                    		solutionGrid[row][col] = gameGrid[row][col] = unique;
                    		done = false;
                    	} else if(digitCount == 0) {
                    		error = true;
                    		break;
                    	}
                    }
            	}
        }
        
        if(error ) {
    		for (row = 0; row < GRID_SIZE; ++row)
                for (col = 0; col < GRID_SIZE; ++col) {
                	solutionGrid[row][col] = gameGrid[row][col] = '0';
                }
    		
    		computeSolutionStatus = 0;
    		return 0;
        }
        
        // Try again and try to find a solution in a reasonable time - that is.

        for (row = 0; row < GRID_SIZE; ++row)
            for (col = 0; col < GRID_SIZE; ++col) {
            		// The cells filled by the single-candidate pass are thrown away. The
            		// backtracking search starts again from the givens only, so that pass serves
            		// only to find a contradiction early.
            		solutionGrid[row][col] = gameGrid[row][col] = workGrid[row][col];
            }

        if(view != null)
   	    	view.postInvalidate();

        // Create a random list of number placements to try.

        Random digitRandom = new Random();
        // A random order of '1' to '9', built by redrawing any digit already taken. The search
        // tries digits in this order.
        char digitChoices[] = new char[GRID_SIZE];
        
        for (digitChoice = 0; digitChoice < GRID_SIZE; ++digitChoice) {
        	done = true;
        	while(done) {
        		digitChoices[digitChoice] = ("" + (digitRandom.nextInt(9)+1)).charAt(0);
        		done = false;
        		for(int j = 0; j < digitChoice; j++) {
        			if(digitChoices[j] == digitChoices[digitChoice])
        				done = true;
        		}
        	}
        }
        
		long startTime = System.currentTimeMillis();
		long refreshTime = startTime;
		long reshuffleTime = startTime;
		boolean timedOut = false;

        // Backtracking search over the open cells.
        row = 0;
        col = 0;
        while (row < GRID_SIZE) {
            while (col < GRID_SIZE) {

                boolean placed;

                // If a preprogrammed cell, no need to do anything.

                if (workGrid[row][col] != '0') {
                    placed = true;
                } else {
                    // Continue with the digit after the one last tried here.
                    digit = solutionGrid[row][col];
                    digitCount = 0;
                    
                    if (digit != '0') {
                    		for(digitChoice = 0; digitChoice < GRID_SIZE; digitChoice++) {
                    			if(digit == digitChoices[digitChoice]) {
                    				digitCount = digitChoice + 1;
                    				break;
                    			}
                    		}
                   		if(digitChoice == GRID_SIZE)
                   			digitCount = GRID_SIZE;
                    }

                    // Reset this cell so a placement can be tried.

                    solutionGrid[row][col] = '0';

                    placed = false;
                    if(digitCount != GRID_SIZE) {
	                    for (digit = digitCount; digit < GRID_SIZE; ++digit) {
	                        if (okayToPlace(row, col, digitChoices[digit], true)) {
	                            // Found a spot for this number, store and move on.
	
	                            solutionGrid[row][col] = digitChoices[digit];
	                            break;
	                        }
	                    }
	
	                    placed = (digit != GRID_SIZE);
                    }
                }

                long now = System.currentTimeMillis();
                if(now - startTime > maxMillisecondsPermitted)
                	timedOut = true;

                if(!timedOut && !stopComputeSolutionThread) {

					// Is it time to update the screen?
					if (now - refreshTime > millisecondsBetweenRefreshes && view != null) {
						// Progress is copied into gameGrid before the view is asked to redraw.
						// This happens at most once per millisecondsBetweenRefreshes.
						for (int lr = 0; lr < GRID_SIZE; ++lr) {
							for (int lc = 0; lc < GRID_SIZE; ++lc) {
								gameGrid[lr][lc] = solutionGrid[lr][lc];
							}
						}
						view.postInvalidate();
						refreshTime = now;
					}

					if (placed) {
						col++;
						continue;
					}
                
					// On a reshuffle every cell goes back to the givens and a new digit order is
					// drawn. Row and column jump to the second open cell, so the step back below
					// lands on the first open cell and the search starts over. With fewer than two
					// open cells the jump is to the last cell instead.
					if(now - reshuffleTime > reshuffleInterval) {

						// Time to choose a new set of random placements.
						for (int lr = 0; lr < GRID_SIZE; ++lr) {
							for (int lc = 0; lc < GRID_SIZE; ++lc) {
								solutionGrid[lr][lc] = gameGrid[lr][lc] = workGrid[lr][lc];
							}
						}
						Random lDigitRandom = new Random();
						for (digit = 0; digit < GRID_SIZE; ++digit) {
							done = true;
							while (done) {
								digitChoices[digit] = ("" + (lDigitRandom
										.nextInt(9) + 1)).charAt(0);
								done = false;
								for (int lj = 0; lj < digit; lj++) {
									if (digitChoices[lj] == digitChoices[digit])
										done = true;
								}
							}
						}
						
						if(restartRow != -1) {
							row = restartRow;
							col = restartCol;
						} else
							row = col = GRID_SIZE-1;
						reshuffleTime = now;
					}

					// Step back to the previous open cell.
					do {
						col--;
						if(col < 0) {
							row--;
							if(row < 0) {
			                    for (row = 0; row < GRID_SIZE; ++row)
			                        for (col = 0; col < GRID_SIZE; ++col) {
			                        	solutionGrid[row][col] = gameGrid[row][col] = '0';
			                        }
								computeSolutionStatus = 0;
								return 0;
							}
							col = GRID_SIZE-1;
						}
					} while(workGrid[row][col] != '0');
					continue;
                }

        		//Timed out or cancelled
                for (int lr = 0; lr < GRID_SIZE; ++lr)
                    for (int lc = 0; lc < GRID_SIZE; ++lc) {
                    	solutionGrid[lr][lc] = gameGrid[lr][lc] = '0';
                    }

                // A timeout takes priority over a cancel when both apply.
                if(timedOut) {
                	computeSolutionStatus = -4;
                	return -4;
                }
                
				computeSolutionStatus = -3;
				return -3;
            }
            row++;
            col = 0;
        }

    	//Success
        for (row = 0; row < GRID_SIZE; ++row)
            for (col = 0; col < GRID_SIZE; ++col) {
            	// The result goes into workGrid, and both scratch grids are cleared to '0'.
            	workGrid[row][col] = solutionGrid[row][col];
            	solutionGrid[row][col] = gameGrid[row][col] = '0';
            }
                
        computeSolutionStatus = 1;
        
        return 1;
	}

	/** Method to determine the validity of a given location and digit placement in
	 * the solutions grid.
	 * @param x Location X to test.
	 * @param y Location Y to test.
	 * @param contents Character representation of the number to be tested ('1' through '9').
	 * @return True if the number can successfully be played there.
	 */
	public boolean okayToPlace(int x, int y, char contents, boolean checkAllWork) {
	
		// The tested cell is included in the scan, so the caller must make sure it does not
		// already hold contents. A contents value outside '1' to '9' never conflicts. checkAllWork
		// chooses between solutionGrid and workGrid as the grid checked.
		if(inRow(x, y, contents, checkAllWork)) {
			return false;
		} else if(inCol(x, y, contents, checkAllWork)) {
			return false;
		} else if(inBox(x, y, contents, checkAllWork)) {
			return false;
		} 
		
		return true;
	}

	/** Method to determine the validity of a given location and digit placement relative
	 * to the current work in the solution in the given number's box.
	 * @param x Location X to test.
	 * @param y Location Y to test.
	 * @param contents Character representation of the number being sought.
	 * @return True if the number can successfully be played there.
	 */
	private boolean inBox(int x, int y, char contents, boolean checkAllWork) {

		int yStart;
		int yEnd;
		int xStart;
		int xEnd;
		int xBox;
		int yBox;
		
		// Returns true when contents already appears in the box, which means the placement is
		// blocked.
		if(contents < '1' || contents > '9')
			return false;
		
		// Box bounds: indices 0-2, 3-5 and 6-8 for each axis. Example: x=4 gives rows 3 to 5.
		if(x > 5) {
			xStart = 6;
			xEnd = 8;
		} else if(x > 2) {
			xStart = 3;
			xEnd = 5;
		} else {
			xStart = 0;
			xEnd = 2;
		}
			
		if(y > 5) {
			yStart = 6;
			yEnd = 8;
		} else if(y > 2) {
			yStart = 3;
			yEnd = 5;
		} else {
			yStart = 0;
			yEnd = 2;
		}
			
		for(xBox = xStart; xBox <= xEnd; xBox++) {
			for(yBox = yStart; yBox <= yEnd; yBox++) {
				
				if(checkAllWork) {
					if(solutionGrid[xBox][yBox] == contents)
						return true;
				}
				else {
					if(workGrid[xBox][yBox] == contents)
						return true;
				}
				
			}
}

		return false;
	}

	/** Method to determine the validity of a given location and digit placement relative
	 * to the current work in the solution in the given number's row.
	 * @param x Location X to test.
	 * @param y Location Y to test.
	 * @param contents Character representation of the number being sought.
	 * @return True if the number can successfully be played there.
	 */
	private boolean inRow(int x, int y, char contents, boolean checkAllWork) {

		int i;
		
		if(contents < '1' || contents > '9')
			return false;
		
		// Returns true when contents already appears in row x.
		for(i = 0; i < GRID_SIZE; i++) {
			
			if(checkAllWork) {
				if(solutionGrid[x][i] == contents)
					return true;
			}
			else {
				if(workGrid[x][i] == contents)
					return true;
			}
		}
		
		return false;
	}

	/** Method to determine the validity of a given location and digit placement relative
	 * to the current work in the solution in the given number's column.
	 * @param x Location X to test.
	 * @param y Location Y to test.
	 * @param contents Character representation of the number being sought.
	 * @return True if the number can successfully be played there.
	 */
	private boolean inCol(int x, int y, char contents, boolean checkAllWork) {

		int i;
		
		if(contents < '1' || contents > '9')
			return false;

		// Returns true when contents already appears in column y.
		for(i = 0; i < GRID_SIZE; i++) {
			
			if(checkAllWork) {
				if(solutionGrid[i][y] == contents)
					return true;
			}
			else {
				if(workGrid[i][y] == contents)
					return true;
			}
		}
		
		return false;
	}

	public volatile boolean stopComputeSolutionThread = false;
	
	/**
	 * If the mode at which the game was played had a completed game, store it
	 * if it has a chance to be one of the best ten times for that mode.
	 * Times must be in non-decreasing order.
	 * @return Rank of best completed time, or 11 if none.
	 */
	public int storeFinalElapsedTime() {
		
		// Only a puzzle with no empty cell is recorded.
		if(!gameOver())
			return 11;
		
		// Blank grids have no row in bestTimes, because their index equals DIFFICULTY_LEVELS. This
		// return must come before any indexing.
		if(difficultyMode == DIFFICULTY_BLANK_GRIDS)
			return 11;
		
		//Find where the time should go (no duplicates are stored)
		int i;
		int j;
		int r = 11;
		for(i = 0; i < MAX_BEST_TIMES; i++) {
			// The strict comparison ranks a time equal to a stored one after it. r is 1 to
			// MAX_BEST_TIMES, or 11 when the time does not qualify.
			if(elapsedTime < bestTimes[difficultyMode][i]) {
				r = i + 1;
				break;
			}
		}
		
		if(r <= MAX_BEST_TIMES) {
			
			// The new time overwrites the last slot, and a bubble sort moves it into place with
			// its date. Example: times 5, 8, then empty slots; with elapsed 6, r=2 and the list
			// becomes 5, 6, 8.
			bestTimes[difficultyMode][MAX_BEST_TIMES-1] = elapsedTime;
			bestTimesDate[difficultyMode][MAX_BEST_TIMES-1] = System.currentTimeMillis();
			i = 1;
			while(i != 0) {
				i = 0;
				for(j = 0; j < MAX_BEST_TIMES-1; j++) {
					if(bestTimes[difficultyMode][j] > bestTimes[difficultyMode][j+1]) {
						long lTmp = bestTimes[difficultyMode][j];
						long lDate = bestTimesDate[difficultyMode][j];
						bestTimes[difficultyMode][j] = bestTimes[difficultyMode][j+1];
						bestTimes[difficultyMode][j + 1] = lTmp;
						bestTimesDate[difficultyMode][j] = bestTimesDate[difficultyMode][j+1];
						bestTimesDate[difficultyMode][j + 1] = lDate;
						i = 1;
					}
				}
			}
			
		}
		
		return r;
	}

    /**
     * Method to tell if there are any saved times in any difficulty level
     * or a particular level selected.
     * @param level DIFFICULTY_EASY through DIFFICULTY_EXTREME (or 
     * DIFFICULTY_LEVELS for all).
     * @return True if there are saved times for a mode.
     */
    public boolean hasSavedTimes(int level) {
    	int startMode = 0;
    	int endMode = DIFFICULTY_LEVELS;
    	
    	// Any level at or above DIFFICULTY_LEVELS, including DIFFICULTY_BLANK_GRIDS, checks all
    	// levels.
    	if(level < DIFFICULTY_LEVELS) {
        	startMode = level;
        	endMode = level + 1;
    	}
    	
    	for(int j = startMode; j < endMode; j++) {
	    	for(int i = 0; i < MAX_BEST_TIMES; i++) {
	    		if(bestTimes[j][i] < TOO_MUCH_TIME)
	    			return true;
	    	}
	    }
    	return false;
    }
	
    /**
     * Method to delete any saved times in any difficulty level or a particular level.
     * @param level DIFFICULTY_EASY through DIFFICULTY_EXTREME (or 
     * DIFFICULTY_LEVELS for all).
     */
    public void clearSavedTimes(int level) {
    	int startMode = 0;
    	int endMode = DIFFICULTY_LEVELS;
    	
    	if(level < DIFFICULTY_LEVELS) {
        	startMode = level;
        	endMode = level + 1;
    	}
    	
    	for(int j = startMode; j < endMode; j++) {
	    	for(int i = 0; i < MAX_BEST_TIMES; i++) {
	    		// Dates are left as they are. On the next load a slot holding TOO_MUCH_TIME has
	    		// its date reset to 0.
	    		bestTimes[j][i] = TOO_MUCH_TIME;
	    	}
	    }
    }
	
    /* Methods that make this parcelable. */
    
	public int describeContents() {
		return 0; //Nothing special about this data.
	}
	
	//Flatten this object in to a Parcel.
	public void writeToParcel(Parcel out, int flags) {
		int i;
		int j;
		
		// writeCharArray stores the length as well. The reader's row arrays must have the same
		// GRID_SIZE length.
		for(i = 0; i < GRID_SIZE; i++) {
			out.writeCharArray(gameGrid[i]);
			out.writeCharArray(solutionGrid[i]);
			out.writeCharArray(workGrid[i]);
		}

		out.writeLong(elapsedTime);
		
		for(i = 0; i < DIFFICULTY_LEVELS; i++)
			for(j = 0; j < MAX_BEST_TIMES; j++)
				out.writeLong(bestTimes[i][j]);

		out.writeInt(difficultyMode);
		out.writeInt(currentPuzzleDifficultyMode);
		out.writeInt(showCandidates);
		out.writeInt(currentNumber);

		out.writeInt(udLoc);
		out.writeInt(udCount);
		// Only the first udCount entries are written, matching what the readers expect.
		for(i = 0; i < udCount; i++) {
			out.writeInt(undoList.get(i).x);
			out.writeInt(undoList.get(i).y);
			out.writeInt(undoList.get(i).contents);
		}
		
		for(i = 0; i < DIFFICULTY_LEVELS; i++)
			for(j = 0; j < MAX_BEST_TIMES; j++)
				out.writeLong(bestTimesDate[i][j]);

		out.writeInt(removedCandidatesList.size());
		for(i = 0; i < removedCandidatesList.size(); i++) {
			out.writeInt(removedCandidatesList.get(i).x);
			out.writeInt(removedCandidatesList.get(i).y);
			out.writeInt(removedCandidatesList.get(i).contents);
		}
		
		out.writeInt(gotCandidatesInstructions);
		out.writeInt(solveStateSaved);
		out.writeInt(gamesCompleted);
		out.writeInt(rateShareDialogViewed);
	}

	/**
	 * Method to read previously-saved game data from a file.
	 * @param c Context in which this is happening. 
	 * @param filename Name of the private file to read.
	 * @return Whether the read was successful.
	 */
	public boolean readGameData(Context c, String filename) {
		FileInputStream raw_input_stream = null;
		ObjectInputStream input_stream = null;
		int i;
		int j;
		
		try
		{
			raw_input_stream = c.openFileInput(filename);
			input_stream = new ObjectInputStream(raw_input_stream);

			// The file stores the three grids interleaved per cell, unlike the per-row layout of
			// the parcel. The order must match saveGameData.
			for(i = 0; i < GRID_SIZE; i++) {
				for(j = 0; j < GRID_SIZE; j++) {
					gameGrid[i][j] = input_stream.readChar();
					solutionGrid[i][j] = input_stream.readChar();
					workGrid[i][j] = input_stream.readChar();
				}
			}

			elapsedTime = input_stream.readLong();
			
			for(i = 0; i < DIFFICULTY_LEVELS; i++)
				for(j = 0; j < MAX_BEST_TIMES; j++) {
					bestTimes[i][j] = input_stream.readLong();
					if(bestTimes[i][j] == 0)
						bestTimes[i][j] = TOO_MUCH_TIME;
				}

			difficultyMode = input_stream.readInt();
			currentPuzzleDifficultyMode = input_stream.readInt();
			showCandidates = input_stream.readInt();
			currentNumber = input_stream.readInt();
			
			// The trailing sections are read in their own try blocks, so a shorter file still
			// loads with defaults.
			try
			{
				udLoc = input_stream.readInt();
				udCount = input_stream.readInt();
				for(i = 0; i < udCount; i++) {
					undo u = new undo();
					undoList.add(i, u);
					undoList.get(i).x = input_stream.readInt();
					undoList.get(i).y = input_stream.readInt();
					undoList.get(i).contents = (char) input_stream.readInt();
				}
			}
			catch (Exception e) {
				//Keep going if this is missing
				udLoc = -1;
				udCount = 0;
			}
			
			try {
				for(i = 0; i < DIFFICULTY_LEVELS; i++)
					for(j = 0; j < MAX_BEST_TIMES; j++) {
						bestTimesDate[i][j] = input_stream.readLong();
						if(bestTimesDate[i][j] == 0)
							bestTimes[i][j] = TOO_MUCH_TIME;
						else if(bestTimes[i][j] == TOO_MUCH_TIME)
							bestTimesDate[i][j] = 0;
					}
			}
			catch (Exception e) {
				for(i = 0; i < DIFFICULTY_LEVELS; i++)
					for(j = 0; j < MAX_BEST_TIMES; j++) {
						bestTimesDate[i][j] = 0;
					}
			}
			
			try
			{
				int removedCandidatesCount = input_stream.readInt();
				for(i = 0; i < removedCandidatesCount; i++) {
					undo u = new undo();
					removedCandidatesList.add(i, u);
					removedCandidatesList.get(i).x = input_stream.readInt();
					removedCandidatesList.get(i).y = input_stream.readInt();
					removedCandidatesList.get(i).contents = (char) input_stream.readInt();
				}
				gotCandidatesInstructions = input_stream.readInt();
			}
			catch (Exception e) {
				//Keep going if this is missing
			}
			
			try
			{
				solveStateSaved = input_stream.readInt();
			}
			catch (Exception e) {
				//Keep going if this is missing
			}
			
			try
			{
				gamesCompleted = input_stream.readInt();
			}
			catch (Exception e) {
				gamesCompleted = 0;
			}
			
			try
			{
				rateShareDialogViewed = input_stream.readInt();
			}
			catch (Exception e) {
				rateShareDialogViewed = 0;
			}
			
		}
		catch (Exception e) {
		    return false;
		} finally {
		    // A failure while closing, including a null stream after a failed open, makes the
		    // result false even after a complete read. The file stream is closed even when no
		    // object stream could be made on it.
		    try {
				if(input_stream != null)
					input_stream.close();
			    raw_input_stream.close();
			} catch (Exception e) { return false; }
		}
		
		return true;
	}

	/**
	 * Method to save game data to a file.
	 * @param c Context in which this is happening. 
	 * @param filename Name of the private file to write.
	 * @return Whether the write was successful.
	 */
	public boolean saveGameData(Context c, String filename) {
		FileOutputStream raw_output_stream = null;
		ObjectOutputStream output_stream = null;
		int i;
		int j;
		
		try
		{
			// MODE_PRIVATE replaces any existing file. The field order must match readGameData.
			raw_output_stream = c.openFileOutput(filename, Context.MODE_PRIVATE);
			output_stream = new ObjectOutputStream(raw_output_stream);
	
		    for(i = 0; i < GRID_SIZE; i++) {
				for(j = 0; j < GRID_SIZE; j++) {
					output_stream.writeChar(gameGrid[i][j]);
					output_stream.writeChar(solutionGrid[i][j]);
					output_stream.writeChar(workGrid[i][j]);
				}
			}

			output_stream.writeLong(elapsedTime);
			
			for(i = 0; i < DIFFICULTY_LEVELS; i++)
				for(j = 0; j < MAX_BEST_TIMES; j++)
					output_stream.writeLong(bestTimes[i][j]);

			output_stream.writeInt(difficultyMode);
			output_stream.writeInt(currentPuzzleDifficultyMode);
			output_stream.writeInt(showCandidates);
			output_stream.writeInt(currentNumber);

			output_stream.writeInt(udLoc);
			output_stream.writeInt(udCount);
			for(i = 0; i < udCount; i++) {
				output_stream.writeInt(undoList.get(i).x);
				output_stream.writeInt(undoList.get(i).y);
				output_stream.writeInt(undoList.get(i).contents);
			}
			
			for(i = 0; i < DIFFICULTY_LEVELS; i++)
				for(j = 0; j < MAX_BEST_TIMES; j++)
					output_stream.writeLong(bestTimesDate[i][j]);

			output_stream.writeInt(removedCandidatesList.size());
			for(i = 0; i < removedCandidatesList.size(); i++) {
				output_stream.writeInt(removedCandidatesList.get(i).x);
				output_stream.writeInt(removedCandidatesList.get(i).y);
				output_stream.writeInt(removedCandidatesList.get(i).contents);
			}
			
			output_stream.writeInt(gotCandidatesInstructions);
			output_stream.writeInt(solveStateSaved);
			
			output_stream.writeInt(gamesCompleted);
			output_stream.writeInt(rateShareDialogViewed);

			// Flushed before the streams are closed in the finally block.
			output_stream.flush();   
		
		}
		catch (Exception e) {
		    return false;
		} finally {
		    try {
				output_stream.close();
			    raw_output_stream.close();
			} catch (Exception e) { return false; }
		}
		
		return true;
	}

}
