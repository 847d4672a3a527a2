/*
 * Runs the main menu of the sudoku app. At creation it loads saved game data from a file, scales
 * the title image to the screen, sizes the title text to fit the width, picks a random background,
 * and sets up a banner ad and interstitial ads. The gameData object is the shared state: it is
 * sent by intent extra to the play and best-times screens, replaced by the parcel they return in
 * onActivityResult, kept across re-creation through the instance-state bundle, and written back to
 * the same file in onDestroy. After a game that returns show_ad, an interstitial is shown at most
 * once per 15 minutes, and a new one is loaded when it is dismissed.
 */
package com.quarilix.allstarsudoku;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class AllStarSudokuActivity extends AppCompatActivity
{
	final static String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	final static boolean kindleVersion = false;
	final static int activityResultCodePlayGame = 1;
	final static int activityResultCodeViewBestTimes = 2;
	final static int backgroundCount = 90;
	/**
	 * 1000 * 60 * 15 = 900,000 ms, compared against the time since adTimeViewed.
	 */
	private static final long tooSoonForAnotherAd = 1000 * 60 * 15;// 15 minutes
	private AdView adView;
	private FrameLayout adContainerView;	
    private InterstitialAd interstitial = null;
    private boolean useInterstitialAds = true;
    /**
     * -1 is outside the 0..89 range that setBackgroundImage draws from, so the first draw is
     * always accepted.
     */
    int backgroundNumber = -1;

    
	/**
	 * Set when the activity is constructed, so no interstitial can show in the first 15 minutes
	 * after the menu is created.
	 */
	private long adTimeViewed = System.currentTimeMillis();
	
	Bitmap rsTitleGraphic;
	/**
	 * Replaced wholesale by parcels returned from child activities and by restored instance state,
	 * so code must not hold on to an older reference.
	 */
	public AllStarSudokuGameData gameData = new AllStarSudokuGameData();	 
    

	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_star_sudoku);
               
        ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			actionbar.setDisplayUseLogoEnabled(true);
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setIcon(R.mipmap.ic_launcher);			        
	        actionbar.setSubtitle(getResources().getString(R.string.string_version) + " " + BuildConfig.VERSION_NAME);
		}
        
 		
	    if (useInterstitialAds)
	    {
	 		getNewInterstitialAd();
		}
	    
       	// Must run before setResumeGameButtonState, because the button state is derived from
       	// gameData.gameOver().
       	gameData.readGameData(this, "savedGameData.bin");
	    
       	setResumeGameButtonState();
    
       	prepareAdViewAdaptiveBannerAds();
       	
		int[] widthPixels = new int[1];
		int[] heightPixels = new int[1];
				
		getScreenSizePixels(widthPixels, heightPixels);			

		// 95% of the screen width; e.g. 1080 px gives 1026 px, which bounds both the title image
		// and the text.
		int maxWidth = (int) (widthPixels[0] * 0.95f);

       	setBackgroundImage();

       	// Prepare graphics
		Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ass_title);		
		int rawWidth = rawBitmap.getWidth();
		int rawHeight = rawBitmap.getHeight();
		// Height is scaled by the same factor as width to keep the aspect ratio; e.g. a 800x200
		// image with maxWidth 1026 gives scale 1.2825 and scaledHeight 256.
		double scale = (double) maxWidth / rawWidth;
		int scaledHeight = (int) (rawHeight * scale);
		rsTitleGraphic = getResizedBitmap(rawBitmap, scaledHeight, maxWidth);		
		rawBitmap.recycle();


		// Place graphics
		ImageView iv = findViewById(R.id.imageView1);

		iv.setImageBitmap(rsTitleGraphic);
		
				
		// Adjust text size so it fills width
		int maxTextWidth = (int) (maxWidth * 0.9);

		TextView tv = findViewById(R.id.textView1);
		
		tv.setTypeface(null, Typeface.BOLD);
		// Starting at 15, the first loop grows the size until the measured width reaches
		// maxTextWidth, and the second shrinks it until the width fits again. If 15 is already too
		// wide, only the second loop runs. measure(0, 0) uses unspecified specs, so the width
		// measured is the text's natural width and is not limited by the layout.
		int textSize = 15;
		tv.setTextSize(textSize);
		tv.measure(0, 0);
		while (tv.getMeasuredWidth() < maxTextWidth)
		{
			textSize++;
			tv.setTextSize(textSize);
			tv.measure(0, 0);
		}
		while (tv.getMeasuredWidth() > maxTextWidth)
		{
			textSize--;
			tv.setTextSize(textSize);
			tv.measure(0, 0);
		}		

		// Set backgrounds of buttons so they're easier to read and set buttons to bigger size
		Button btn = findViewById(R.id.buttonStartNewGame);
		btn.setTextSize(textSize);// Use same text size as for main title
		// ARGB colour with partial alpha, so the background image shows through behind the button.
		btn.setBackgroundColor(0xaabbbbbb);

        btn = findViewById(R.id.buttonResumeGame);
        btn.setBackgroundColor(0xaabbbbbb);
        btn.setTextSize(textSize);// Use same text size as for main title
        
        // Prompt user to rate and/or share app if enough games have been completed since last time prompt was issued
        if (gameData.gamesCompleted >= gameData.askForRateShareOnOrAfter)
          showRateShareDialog();   
        
    }
          
  	/**
  	 * The dialog is not cancelable, so it can only be closed through its own controls. The tag
  	 * check keeps a restored instance from being stacked with a new one.
  	 */
  	private void showRateShareDialog()
  	{
        FragmentManager fm = getSupportFragmentManager();
        // After a rotation the restored dialog is still shown.
        if (fm.findFragmentByTag("rate_share") != null)
            return;
  	    
  		// Create and show the dialog.
  		RateShareDialog dialogFragment = RateShareDialog.newInstance();
  		dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
	    dialogFragment.setCancelable(false);
  		dialogFragment.show(fm, "rate_share");
  	}
    
    
	/**
	 * The AdView is created in code and placed in the container before the SDK is ready. Sizing
	 * and loading wait for the initialization callback, which runs after the earlier interstitial
	 * setup in onCreate. Its request configuration therefore replaces the one set by
	 * getNewInterstitialAd, since the configuration is global to the SDK.
	 */
	private void prepareAdViewAdaptiveBannerAds()
	{
		// Don't need to worry about width of ad here - just fill the parent when it comes back

		// Get  container for adaptive banner ad
		adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		
		adContainerView.addView(adView);

		// Initialize test device list
		
	   	MobileAds.initialize(this, new OnInitializationCompleteListener(){
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
    		   	// Ad requests from the emulator and from the listed device ids are served as test
    		   	// ads.
    		   	List<String> testDeviceIds = Arrays.asList(AdRequest.DEVICE_ID_EMULATOR, "304CC1B655C85B1C1428C3A723A150DF", "7E90B19225A6213052E63596E7256597", "56CEB87F04CB5CD97627D613A806A563", "EC444DA699484BBEC97DB63D268CE436");
        		RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        		MobileAds.setRequestConfiguration(configuration);
	        
                if (adView != null)
                {
        			AdRequest adRequest = new AdRequest.Builder().build();

        		  	// Get the Ad view size
        		  	AdSize adSize = getAdSize();

        		  	// Set the adaptive ad size to the ad view.
        			adView.setAdSize(adSize);
        			
                	adView.loadAd(adRequest);
                }	        	        	
            }
        });	        				
	    		
	}

	/**
	 * The adaptive banner takes its width in dp, so pixels are divided by density; e.g. 1080 px at
	 * density 2.625 gives 411 dp.
	 */
	private AdSize getAdSize()
	{
		//Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		//Return a properly sized AdSize object based on the adWidth.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
		       
    
	/**
	 * Draws a random index from 0 to backgroundCount - 1 and resolves the drawable named
	 * "background" plus that index by name; e.g. 37 gives "background37".
	 */
	private void setBackgroundImage()
	{
        Random rng = new Random();
		int lastBackgroundNumber = backgroundNumber;
		
		// Redraws until the index differs from the previous one, so two consecutive backgrounds
		// are never the same.
		while (backgroundNumber == lastBackgroundNumber)
		{
			backgroundNumber = rng.nextInt(AllStarSudokuActivity.backgroundCount);
		}
        
        
        StringBuilder sb = new StringBuilder();
        sb.append("background");		                       
        sb.append(backgroundNumber);

        String ids = sb.toString();

        int resid = getResources().getIdentifier(ids, "drawable", getPackageName());//background0, background1, background2, etc.

        RelativeLayout rl = findViewById(R.id.mainActivityLayout);
        rl.setBackgroundResource(resid);

	}
	
	
	
    /**
     * Both request codes replace gameData with the copy edited by the child screen. The extras are
     * parcels, so changes made in the child are only seen here through this result.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{		       
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == activityResultCodePlayGame)
		{			
			gameData = data.getParcelableExtra("game_data");
			
			setResumeGameButtonState();
			
			// Show ad if needed
			boolean showAd = data.getBooleanExtra("show_ad", false);
			if (showAd)
			{				
			    // Moves the count one step away from zero and keeps its sign: 0 becomes 1, 4
			    // becomes 5, and -3 becomes -4.
			    if (gameData.gamesCompleted >= 0)
			      gameData.gamesCompleted++;
			    else
				  gameData.gamesCompleted--;
			    
				// Show interstitial ad, but limit frequency of ads shown to no more than one every 15 minutes
				if (System.currentTimeMillis() - adTimeViewed > tooSoonForAnotherAd)
				{
       				if (interstitial != null)
	   		  		{
 	   		  			// The timestamp is reset only when an ad was actually ready, so a game
 	   		  			// finished while no ad is loaded does not restart the 15-minute wait.
 	   		  			adTimeViewed = System.currentTimeMillis();
		   		  		interstitial.show(AllStarSudokuActivity.this);
	   		  		}
				}				
				// A finished game also brings a new background for the menu and for the next
				// screens, which receive backgroundNumber.
				setBackgroundImage();
			}
		}
		else if (requestCode == activityResultCodeViewBestTimes)
		{
			gameData = data.getParcelableExtra("game_data");
		}		
	}
    
    /**
     * Single-element arrays act as output parameters for the width and height, which are read from
     * the resource display metrics.
     */
    public void getScreenSizePixels(int[] widthOut, int[] heightOut)
    {
		Resources resources = getResources();

		DisplayMetrics metrics = resources.getDisplayMetrics();
		
		widthOut[0] = metrics.widthPixels;
		heightOut[0] = metrics.heightPixels;
    }
        
    /**
     * The parameter order is height before width. Each axis is scaled on its own, so the caller
     * must pick a matching height to avoid stretching.
     */
    public Bitmap getResizedBitmap(Bitmap bitmapToResize, int newHeight, int newWidth)
    {
		int origWidth = bitmapToResize.getWidth();
		int origHeight = bitmapToResize.getHeight();
		float scaleWidth = (float)newWidth / (float)origWidth;
		float scaleHeight = (float)newHeight / (float)origHeight;
		
		//create a matrix for the manipulation
		Matrix matrix = new Matrix();
		
		//resize the bitmap
		matrix.postScale(scaleWidth, scaleHeight);
		
		//recreate the new Bitmap
		return Bitmap.createBitmap(bitmapToResize, 0, 0, origWidth, origHeight, matrix, false);
    }
        
    /**
     * Sets the global test-device configuration before the first interstitial request is sent.
     */
    private void getNewInterstitialAd()
    {
    	List<String> testDeviceIds = Arrays.asList(AdRequest.DEVICE_ID_EMULATOR, "304CC1B655C85B1C1428C3A723A150DF", "7E90B19225A6213052E63596E7256597", "56CEB87F04CB5CD97627D613A806A563");
		RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);
     
    	loadInterstitialAd();
    }

    
    /**
     * A loaded ad is stored and given the shared dismissal callback. On a failed load the field
     * keeps whatever it held before, which is null before any ad has loaded, and the show step in
     * onActivityResult then skips.
     */
    private void loadInterstitialAd()
    {    
        // Load an ad.
    	InterstitialAd.load(this,INTERSTITIAL_AD_UNIT_ID,
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                      interstitial = interstitialAd;
                      interstitial.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    }
                  });
    }
      

    
   /**
    * Shared by every loaded interstitial. Dismissal starts the next load, so an ad can be ready
    * for the next finished game.
    */
   final FullScreenContentCallback fullScreenContentCallback =
   new FullScreenContentCallback() {
     @Override
     public void onAdDismissedFullScreenContent() {
       // Called when fullscreen content is dismissed.
       loadInterstitialAd();// reload it so it's ready next time it's needed


     }

	 };
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu_all_star_sudoku, menu);
	    return true;
	}
	 
	/**
	 * Each difficulty item stores the mode and recomputes the resume button, because the button's
	 * state is derived from gameData. Reset alerts clears the flag that GotItDialogFragment sets
	 * to 1. Every case then falls through to the superclass call.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    int id = item.getItemId();
	    switch (id)
	    {
	        case R.id.action_view_best_times:
	        {	        	
				// The result comes back under activityResultCodeViewBestTimes, and its game_data
				// replaces gameData.
				Intent intent = new Intent(this, ViewBestTimesActivity.class);

				intent.putExtra("game_data", gameData);
				intent.putExtra("background", backgroundNumber);
				
				startActivityForResult(intent, activityResultCodeViewBestTimes);
				        	
	            break;
	        }
	        
	        case R.id.action_difficulty_easy:
	            gameData.difficultyMode = AllStarSudokuGameData.DIFFICULTY_EASY;
	            setResumeGameButtonState();
	            
	            item.setChecked(true);
	            	            
	            break;

	        case R.id.action_difficulty_medium:
	            gameData.difficultyMode = AllStarSudokuGameData.DIFFICULTY_MEDIUM;
	            setResumeGameButtonState();

               	item.setChecked(true);
	            
	            break;
	        case R.id.action_difficulty_hard:
	            gameData.difficultyMode = AllStarSudokuGameData.DIFFICULTY_HARD;
	            setResumeGameButtonState();
	            
               	item.setChecked(true);
	            
	            break;

	        case R.id.action_difficulty_extreme:
	            gameData.difficultyMode = AllStarSudokuGameData.DIFFICULTY_EXTREME;
	            setResumeGameButtonState();
	            
               	item.setChecked(true);
	            
	            break;
	          	         
	        case R.id.action_difficulty_blank_grids:
	            gameData.difficultyMode = AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS;
	            setResumeGameButtonState();
	            
               	item.setChecked(true);
	            
	            break;

	            
	        case R.id.action_reset_alerts:
	        {	            
	            gameData.gotCandidatesInstructions = 0;
				String message = getString(R.string.string_alerts_reset);
				
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				
	            break;
	        }
	            
	        case R.id.action_share:
	        {
	            share();
	        	
	            break;	        	
	        }
	        
	        case R.id.action_rate:
	        {	        	
	            rate();
	        	
	            break;	        	
	        }
	        
		    default:
				break;    
	    }	    
	    
	    return super.onOptionsItemSelected(item);
	}
	 	 	 	
	public void rate()
	{
	    Intent intent = new Intent(android.content.Intent.ACTION_VIEW); 
	    // The market scheme opens the app's store listing in whichever app the user picks from the
	    // chooser.
	    intent.setData(Uri.parse("market://details?id=com.quarilix.allstarsudoku")); 
	    startActivity(Intent.createChooser(intent, "Rate via..."));
	}	
	
	public void share()
	{
	    // Plain-text share, with the app name as subject and the share string as body.
	    Intent i = new Intent(Intent.ACTION_SEND);
	    
	    i.setType("text/plain");
	    
	    String msg = getResources().getString(R.string.share_string);	    	    	   
	    
	    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));	    
	    i.putExtra(Intent.EXTRA_TEXT,msg);
	    
	    startActivity(Intent.createChooser(i, getString(R.string.share_via_string)));
	    
	}	

    /**
     * Called before the menu shows. It marks the checked item from difficultyMode, and any mode
     * other than the first four checks blank grids. It disables the image-courtesy item every
     * time. Reset alerts is enabled only when gotCandidatesInstructions is non-zero, and best
     * times only when some difficulty level has saved times.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
    {
    	super.onPrepareOptionsMenu(menu);
    	
    	final MenuItem mi = menu.findItem(R.id.action_image_courtesy);
    	
    	mi.setEnabled(false);
    	
    	if (gameData.difficultyMode == AllStarSudokuGameData.DIFFICULTY_EASY)
    	{
        	menu.findItem(R.id.action_difficulty_easy).setChecked(true);    		    		
    	}
    	else if (gameData.difficultyMode == AllStarSudokuGameData.DIFFICULTY_MEDIUM)
    	{
        	menu.findItem(R.id.action_difficulty_medium).setChecked(true);    		    		    		
    	}
    	else if (gameData.difficultyMode == AllStarSudokuGameData.DIFFICULTY_HARD)
    	{
        	menu.findItem(R.id.action_difficulty_hard).setChecked(true);    		    		    		    		
    	}
    	else if (gameData.difficultyMode == AllStarSudokuGameData.DIFFICULTY_EXTREME)
    	{
        	menu.findItem(R.id.action_difficulty_extreme).setChecked(true);    		    		    		    		
    	}
    	else
    	{
        	menu.findItem(R.id.action_difficulty_blank_grids).setChecked(true);    		    		    		    		
    	}

    	if (gameData.gotCandidatesInstructions == 0)
    	{
        	menu.findItem(R.id.action_reset_alerts).setEnabled(false);    		    		    		    		
    	}
    	else
    	{
        	menu.findItem(R.id.action_reset_alerts).setEnabled(true);    		    		    		    		    		
    	}
    	
    	// Best times can only be opened when some level has saved times.
    	if (gameData.hasSavedTimes(AllStarSudokuGameData.DIFFICULTY_LEVELS))
    	{
        	menu.findItem(R.id.action_view_best_times).setEnabled(true);
    	}
    	else
    	{
        	menu.findItem(R.id.action_view_best_times).setEnabled(false);    		
    	}
        	
    	
    	return true;
    }	
		
    
	public void onNewGame(View view)
	{
		Intent intent = new Intent(this, PlayAllStarSudokuActivity.class);
		
		// The grid is loaded before gameData is put into the intent, so the parcel carries the new
		// puzzle.
		gameData.loadGrid(this);

		intent.putExtra("game_data", gameData);
		intent.putExtra("background", backgroundNumber);
		
		startActivityForResult(intent, activityResultCodePlayGame);
	}

	
	/**
	 * Sends the current gameData unchanged, so play resumes from the stored grid.
	 */
	public void onContinueCurrentGame(View view)
	{
		Intent intent = new Intent(this, PlayAllStarSudokuActivity.class);
		
		intent.putExtra("game_data", gameData);
		intent.putExtra("background", backgroundNumber);
		
		startActivityForResult(intent, activityResultCodePlayGame);
	}
	
	
	private void setResumeGameButtonState()
	{
		Button btn = findViewById(R.id.buttonResumeGame);
	    // The button is enabled only while the stored game is not over.
	    btn.setEnabled(!gameData.gameOver());
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	  super.onSaveInstanceState(outState);
	  
	  // Save the state of the game
	  outState.putParcelable("game_data", gameData);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
	  super.onRestoreInstanceState(savedInstanceState);
	  
	  // Restore the state of the game
	  gameData = savedInstanceState.getParcelable("game_data");
	  setResumeGameButtonState();
	}

	
	@Override
	protected void onStart()
	{
		super.onStart();

	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Ad lifecycle calls are forwarded to the banner view.
		adView.resume();
	
	}

	
	@Override
	protected void onPause()
	{
		super.onPause();
		adView.pause();
	}

	
	@Override
	protected void onStop()
	{
		super.onStop();
		
	}

	
	@Override
	protected void onRestart()
	{
		super.onRestart();

	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		adView.destroy();

		// Written to the same file that onCreate reads, so the next launch resumes from this
		// state.
		gameData.saveGameData(this, "savedGameData.bin");
	}

	
	@Override 
	public void onBackPressed()
	{
		super.onBackPressed();
	}

}
