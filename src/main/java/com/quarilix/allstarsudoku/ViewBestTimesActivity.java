/*
 * Lists the best solve times for each difficulty level, built anew as TextViews every time the
 * activity resumes. The game data and a background number arrive as intent extras and are kept
 * across instance-state saves under the same "game_data" key. The options menu enables a clear
 * item only for levels that hold saved times, and each clear redraws the list at once. One text
 * size, fitted to 80% of the screen width from a sample string, is used for every line.
 */
package com.quarilix.allstarsudoku;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;

// ViewBestTimesActivity
//	Display the saved best times for each star level.
//
//  The local gameData is returned to the caller when the activity is closed.
//
public class ViewBestTimesActivity extends AppCompatActivity {

	/**
	 * Used only if no extras arrive; otherwise the parcel from the intent replaces it, so callers
	 * must supply "game_data" or this becomes null.
	 */
	AllStarSudokuGameData gameData = new AllStarSudokuGameData();
    /**
     * Defaults to 0 when absent, which selects the drawable named "background0".
     */
    private int backgroundNumber = 0;

    //*************************************************************************************************************
    // Lifecycle methods
    //*************************************************************************************************************

    @Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_view_best_times);
		
	    // Set the Action Bar
	    ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
		    actionBar.setDisplayUseLogoEnabled(true);
		    actionBar.setDisplayShowHomeEnabled(true);
		    actionBar.setIcon(R.mipmap.ic_launcher);
		    actionBar.setSubtitle(getResources().getString(R.string.title_activity_view_best_times));
	    }
	    
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getParcelable returns null for a missing key, and drawBestTimes would then
            // fail on resume.
            gameData = extras.getParcelable("game_data");
            backgroundNumber = extras.getInt("background");
        }
        // Must follow setContentView, because it looks up the scroll view in the inflated layout.
        setBackgroundImage(backgroundNumber);
	}
	
	@Override
	public void onBackPressed() {
		// Passing gameData back is what carries cleared times to the caller; without it the caller
		// keeps its old copy.
		Intent intent = new Intent();
		intent.putExtra("game_data", gameData);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("game_data", gameData);
	}
	
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Get the game data into the gameData structure.
		if(inState != null) {
			// Runs after onCreate and onStart but before onResume, so the restored copy overrides
			// the intent's copy before the list is drawn.
			gameData = inState.getParcelable("game_data");
		}
	}
	
	protected void onResume() {
		super.onResume();
		// Drawing here rather than in onCreate means the list reflects restored or changed data
		// each time the activity returns to the front.
		drawBestTimes();
	}

	//*************************************************************************************************************
	// Options Menu
	//*************************************************************************************************************
    // Prepare the action bar just prior to displaying it.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
    	// Called before the menu is shown, so each clear item's state matches the saved times at
    	// that moment, including after a clear.
    	if(gameData.hasSavedTimes(AllStarSudokuGameData.DIFFICULTY_EASY) == true) {
    		menu.findItem(R.id.action_clear_onestar_times).setEnabled(true);
    	} else {
    		menu.findItem(R.id.action_clear_onestar_times).setEnabled(false);
    	}
    	if(gameData.hasSavedTimes(AllStarSudokuGameData.DIFFICULTY_MEDIUM) == true) {
    		menu.findItem(R.id.action_clear_twostar_times).setEnabled(true);
    	} else {
    		menu.findItem(R.id.action_clear_twostar_times).setEnabled(false);
    	}
    	if(gameData.hasSavedTimes(AllStarSudokuGameData.DIFFICULTY_HARD) == true) {
    		menu.findItem(R.id.action_clear_threestar_times).setEnabled(true);
    	} else {
    		menu.findItem(R.id.action_clear_threestar_times).setEnabled(false);
    	}
    	if(gameData.hasSavedTimes(AllStarSudokuGameData.DIFFICULTY_EXTREME) == true) {
    		menu.findItem(R.id.action_clear_fourstar_times).setEnabled(true);
    	} else {
    		menu.findItem(R.id.action_clear_fourstar_times).setEnabled(false);
    	}
    	// DIFFICULTY_LEVELS covers all star levels
    	if(gameData.hasSavedTimes(AllStarSudokuGameData.DIFFICULTY_LEVELS) == true) {
    		menu.findItem(R.id.action_clear_all_times).setEnabled(true);
    	} else {
    		menu.findItem(R.id.action_clear_all_times).setEnabled(false);
    	}

    	return true;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_view_best_times, menu);
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {        
        // Each case clears the stored times and redraws right away, so the screen and the data
        // stay in step before the activity returns them on back press.
        case R.id.action_clear_onestar_times:
            gameData.clearSavedTimes(AllStarSudokuGameData.DIFFICULTY_EASY);
    		drawBestTimes();
            break;
        case R.id.action_clear_twostar_times:
        	gameData.clearSavedTimes(AllStarSudokuGameData.DIFFICULTY_MEDIUM);
    		drawBestTimes();
            break;
        case R.id.action_clear_threestar_times:
           	gameData.clearSavedTimes(AllStarSudokuGameData.DIFFICULTY_HARD);
    		drawBestTimes();
          break;
        case R.id.action_clear_fourstar_times:
           	gameData.clearSavedTimes(AllStarSudokuGameData.DIFFICULTY_EXTREME);
    		drawBestTimes();
            break;
        case R.id.action_clear_all_times:
           	gameData.clearSavedTimes(AllStarSudokuGameData.DIFFICULTY_LEVELS);
    		drawBestTimes();
            break;
        }
        // Returns true for every item, handled or not, so none is passed on to the superclass.
        return true;
	}

    //*************************************************************************************************************
    // Various methods
    //*************************************************************************************************************
    
    // Set the background image of the best times window.
    private void setBackgroundImage(int backgroundNumber) {
        // Builds the drawable name from the number, e.g. 3 gives "background3"; getIdentifier
        // returns 0 if no such drawable exists, and setBackgroundResource(0) then removes the
        // background.
        String background = "background" + backgroundNumber;
        int resID = getResources().getIdentifier(background, "drawable", getPackageName()); 
        ScrollView sv;
        sv = findViewById(R.id.scrollView); 
        sv.setBackgroundResource(resID);
    }
    
	// Get the width and height in pixels of the current physical screen.
	public void getScreenSizePixels(int[] screenWidthPixels, int[] screenHeightPixels) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The one-element arrays act as output parameters; callers read index 0.
		screenWidthPixels[0] = metrics.widthPixels;
		screenHeightPixels[0] = metrics.heightPixels;
	};

	private void drawBestTimes() {
		StringBuilder sb = new StringBuilder("");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String s;
		long timeValue;
		long min, sec;
		int starCount;
		int[] screenWidthPixels = new int[1];
		int[] screenHeightPixels = new int[1];
		getScreenSizePixels(screenWidthPixels, screenHeightPixels);
		// For example, a 1080-pixel-wide screen gives a limit of 864 pixels.
		int maximumTextWidthPixels = (int) (screenWidthPixels[0] * 0.80f);

		LinearLayout ll;
		ll = findViewById(R.id.bestTimesLinearLayout);
		// Cleared first because this runs on every resume and after each clear; otherwise entries
		// would stack up.
		ll.removeAllViews();
		TextView tv;

		// Figure out the optimal text size for this screen size.
		tv = new TextView(this);
		tv.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
		tv.setText(getString(R.string.string_time_example));
		// Start with an initial text size and adjust as necessary until it barely fits.
		int textSize = 5;
		tv.setTextSize(textSize);
		// measure(0, 0) asks for the text's natural width with no limit, so the loop sees how wide
		// the sample string would be at each size.
		tv.measure(0, 0);
		// Grows the size one step at a time until the sample reaches the limit. If it first
		// reaches 864 pixels at size 21, the decrement below settles on 20, the last size that
		// stayed under.
		while (tv.getMeasuredWidth() < maximumTextWidthPixels) {
			tv.setTextSize(++textSize);
			tv.measure(0, 0);
		}
		// decrement it back a bit so it fits now.
		textSize--;
		tv.setTextSize(textSize);
		// Levels run from index 0 up to DIFFICULTY_LEVELS - 1, and each one gets a header line
		// added at its first slot.
		for (starCount = 0; starCount < AllStarSudokuGameData.DIFFICULTY_LEVELS; starCount++) {
			for (int i = 0; i < AllStarSudokuGameData.MAX_BEST_TIMES; i++) {
				if (i == 0) {
					tv = new TextView(this);
					tv.setTextSize(textSize);
					tv.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(0xff00ff00);
					switch (starCount) {
					case AllStarSudokuGameData.DIFFICULTY_EASY:
						tv.setText(getString(R.string.string_one_star));
						break;
					case AllStarSudokuGameData.DIFFICULTY_MEDIUM:
						tv.setText(getString(R.string.string_two_star));
						break;
					case AllStarSudokuGameData.DIFFICULTY_HARD:
						tv.setText(getString(R.string.string_three_star));
						break;
					case AllStarSudokuGameData.DIFFICULTY_EXTREME:
						tv.setText(getString(R.string.string_four_star));
						break;
					}
					ll.addView(tv);
				}
				// TOO_MUCH_TIME marks an empty slot. At the first one the loop breaks, so times
				// are read as packed from slot 0 and any slots after a gap are not shown.
				if (gameData.bestTimes[starCount][i] != AllStarSudokuGameData.TOO_MUCH_TIME) {
					sb.setLength(0);
					// Pads the rank to two digits: slot 0 prints "01 " and slot 9 prints "10 ".
					if (i < 9)
						sb.append("0");
					sb.append("" + (i + 1) + " ");
					s = sdf.format(gameData.bestTimesDate[starCount][i]);
					sb.append(s + " ");
					timeValue = gameData.bestTimes[starCount][i];
					// Times are in milliseconds. For 754321, min is 12; the subtraction loop
					// leaves 34321, so sec is 34 and the line ends "12:34". Leftover milliseconds
					// are dropped, and minutes above 99 print three or more digits.
					min = timeValue / 60000;
					if (min < 10)
						sb.append("0");
					sb.append((min) + ":");
					while (timeValue >= 60000) { timeValue -= 60000; }
					sec = timeValue / 1000;
					if (sec < 10)
						sb.append("0");
					sb.append("" + sec);

					TextView tv2 = new TextView(this);
					tv2.setTextSize(textSize);
					tv2.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
					tv2.setGravity(Gravity.CENTER);
					tv2.setTextColor(0xffffff00);
					tv2.setText(sb.toString());
					ll.addView(tv2);
				} else {
					// A level whose first slot is empty shows a single no-data line instead of
					// entries.
					if (i == 0) {
						TextView tv2 = new TextView(this);
						tv2.setTextSize(textSize);
						tv2.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
						tv2.setGravity(Gravity.CENTER);
						tv2.setTextColor(0xffffffff);
						tv2.setText(getString(R.string.string_no_data));
						ll.addView(tv2);
					}
					break;
				}
			}
		}
	}
}
