package com.quarilix.allstarsudoku;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

// PlayAllStarSudokuActivity
//	The game screen: shows AllStarSudokuGameView for the puzzle in gameData and counts the time.
//
//  The local gameData and whether an ad is due are returned to the caller when the activity is closed.
//
public class PlayAllStarSudokuActivity extends AppCompatActivity {

	/** Compute solution: minimum time between redraws, time limit and reshuffle interval (ms). */
	static final long SOLVE_REFRESH_INTERVAL = 250;
	static final long SOLVE_TIME_LIMIT = 1000 * 60;
	static final long SOLVE_RESHUFFLE_INTERVAL = 1000 * 5;

	AllStarSudokuGameData gameData = new AllStarSudokuGameData();
	AllStarSudokuGameView allStarSudokuGameView;
	/** Set by the view once the game is over. */
	boolean showAd = false;
	/** True while Compute solution runs; wasSolving stays set until the view reports status. */
	volatile boolean solving = false;
	boolean wasSolving = false;
	int status = 0;
	/** When the time now being counted started. */
	long startTime;

    //*************************************************************************************************************
    // Lifecycle methods
    //*************************************************************************************************************

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		int backgroundNumber = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			gameData = extras.getParcelable("game_data");
			backgroundNumber = extras.getInt("background");
		}

		allStarSudokuGameView = new AllStarSudokuGameView(this, this, gameData);
		setContentView(allStarSudokuGameView);
		allStarSudokuGameView.setBackgroundResource(getResources().getIdentifier("background" + backgroundNumber, "drawable", getPackageName()));
	}

	/**
	 * Returns gameData and showAd to the caller with RESULT_OK. A running Compute solution is
	 * asked to stop first.
	 */
	@Override
	public void onBackPressed() {
		gameData.stopComputeSolutionThread = true;
		countTime();
		Intent intent = new Intent();
		intent.putExtra("game_data", gameData);
		intent.putExtra("show_ad", showAd);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		countTime();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("game_data", gameData);
	}

	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		if(inState != null) {
			gameData = inState.getParcelable("game_data");
		}
	}

	/**
	 * Adds the time since startTime to the game while it is not over. The view adds the last
	 * stretch itself when the last digit goes in.
	 */
	private void countTime() {
		long now = System.currentTimeMillis();
		if (!gameData.gameOver())
			gameData.elapsedTime += now - startTime;
		startTime = now;
	}

	//*************************************************************************************************************
	// Options Menu
	//*************************************************************************************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_play_all_star_sudoku, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean blankGrids = gameData.difficultyMode == AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS;
		boolean over = gameData.gameOver();

		menu.findItem(R.id.action_show_solution).setEnabled(!blankGrids && !over);
		menu.findItem(R.id.action_remove_errors).setEnabled(!blankGrids && !over && gameData.hasErrors());
		menu.findItem(R.id.action_compute_solution).setEnabled(blankGrids && gameData.gameStarted() && !over && !solving);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_show_solution:
			gameData.solve();
			allStarSudokuGameView.invalidate();
			break;
		case R.id.action_remove_errors:
			int removed = gameData.removeErrors();
			Toast.makeText(this, getString(R.string.string_errors_removed, removed), Toast.LENGTH_LONG).show();
			allStarSudokuGameView.invalidate();
			break;
		case R.id.action_compute_solution:
			solving = true;
			wasSolving = true;
			allStarSudokuGameView.invalidate();
			new Thread(new Runnable() {
				@Override
				public void run() {
					status = gameData.computeSolution(allStarSudokuGameView, SOLVE_REFRESH_INTERVAL, SOLVE_TIME_LIMIT, SOLVE_RESHUFFLE_INTERVAL);
					solving = false;
					allStarSudokuGameView.postInvalidate();
				}
			}).start();
			break;
		}
		return true;
	}
}
