/*
 * Draws a 9x9 Sudoku board with its controls on an Android canvas and turns touches into moves,
 * reading and writing the state the activity keeps in game.gameData (workGrid, gameGrid,
 * currentNumber, undo counters, candidate settings) and the activity's solving and status flags.
 * onSizeChanged must run before drawing or hit-testing, because it computes the cell and button
 * sizes, the grid origin, the button positions and the scaled bitmaps that onDraw and the hit-test
 * helpers read. A press on an editable cell is remembered on ACTION_DOWN, and a release on the
 * same cell places the selected number if okayToPlace finds no clash in its row, column or box;
 * presses elsewhere select a number, undo, redo or toggle candidate marks. Long presses come
 * through the gesture detector and open a candidates dialog, and once a solve run ends onDraw
 * reports its status in a toast.
 */
package com.quarilix.allstarsudoku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentManager;

public class AllStarSudokuGameView extends View implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener{
    /**
     * Fed only while the game is running and not solving; its only effective callback here is
     * onLongPress.
     */
    private GestureDetectorCompat mDetector;
    private Paint textPaint; //used for text
    /**
     * Small gray digits for candidate marks, set to a quarter of blockSize in onSizeChanged.
     */
    private Paint candidatePaint;
    private Context context;
    private PlayAllStarSudokuActivity game;
    /**
     * Character compared with each workGrid cell to pick the cells to fill yellow; a space when
     * nothing should match.
     */
    private char currentNumberChar;
    /**
     * Side of one grid cell in pixels; the grid is 9 blocks square.
     */
    private int blockSize;
    /**
     * Side of each of the ten number buttons, 9/10 of blockSize, so the ten buttons are as wide as
     * the nine-cell grid.
     */
    private int controlBlockSize;
    /**
     * Star icon width, half a block; also the gap between the number panel and the grid.
     */
    private int starSize;
    /**
     * Baseline offset for candidate digits, measured with candidatePaint; onDraw declares a local
     * of the same name for the main digits and reaches this one through this.canYBottomOffset.
     */
    private int canYBottomOffset;
    float thinLine;
    float thickLine;
    private int titleSize;
    /**
     * Top-left of the grid in view pixels; gridStartY is moved up one block at the end of
     * onSizeChanged.
     */
    private int gridStartX;
    private int gridStartY;
    private int numSelectStartX; //start x for the select number panel
    private int screenHeight;
    private int screenWidth;
    Bitmap undoGraphic;
    Bitmap redoGraphic;
    Bitmap starGraphic;
    Bitmap candidatesGraphic;
    Bitmap candidates_x_Graphic;
    private long wl; //working long
    /**
     * Cell chosen on ACTION_DOWN and kept until ACTION_UP; -1 means none, which is also used for
     * given cells and after a long press.
     */
    private int touchedRow = -1;
    private int touchedCol = -1;
    /**
     * Top-left corners of the undo, redo and candidates buttons, each blockSize square; the
     * candidates button shares undoY.
     */
    int undoX,undoY;
    int redoX,redoY;
    int candidatesX;
    /**
     * Cell holding the digit that blocked the last placement, set by inRow, inCol or inBox when
     * their duplicate flag is true; onDraw fills it cyan once and resets it, so the highlight
     * lasts for one redraw.
     */
    private int duplicateRow = -1;
    private int duplicateCol = -1;
    /**
     * Reused buffer for the timer text and the top-time message.
     */
    private StringBuilder sb = new StringBuilder();
    private boolean wasSolving = false;

    /**
     * Sets only the context and line widths; the game, paints and gesture detector are set up by
     * the three-argument constructor.
     */
    public AllStarSudokuGameView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Keeps the activity, through which every access to game data and the solving and status flags
     * goes.
     */
    public AllStarSudokuGameView(Context context, PlayAllStarSudokuActivity game, AllStarSudokuGameData gameData) {
        super(context);
        this.context = context;
        this.game = game;
        // Instantiate the gesture detector with the
        // context and an implementation of
        // GestureDetector.OnGestureListener
        mDetector = new GestureDetectorCompat(context, this);

        // Set the gesture detector as the double tap
        // listener.
        mDetector.setOnDoubleTapListener(this);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        candidatePaint = new Paint();
        candidatePaint.setAntiAlias(true);
        //keep the screen on while the game is shown
        setKeepScreenOn(true);
        init();
    }

    /**
     * Converts the grid line widths from density-independent pixels to screen pixels.
     */
    private void init(){
        // At density 2.0 the thick line is 6 px wide.
        thinLine = dipToPixels(0.75f);
        thickLine = dipToPixels(3);
    }

    /**
     * Opens a dialog that cannot be dismissed by tapping outside, handing it the activity and the
     * cell to list candidates for.
     */
    private void showValidCandidatesDialog(int row, int col) {

        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.

        // Create and show the dialog.
        FragmentManager fm = game.getSupportFragmentManager();

        ValidCandidatesDialogFragment newFragment = new ValidCandidatesDialogFragment();
        newFragment.setCancelable(false);
        newFragment.setGame(game, row,col);
        newFragment.setDialogTitle(context.getString(R.string.string_valid_candidates));
        newFragment.show(fm, "candidates dialog");
    }

    /**
     * One-button message dialog; it shows the long-press hint when candidates are switched on
     * while gotCandidatesInstructions is 0.
     */
    private void showGotItDialog(String title, String message) {

        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.

        // Create and show the dialog.
        FragmentManager fm = game.getSupportFragmentManager();

        GotItDialogFragment newFragment = new GotItDialogFragment();
        newFragment.setCancelable(false);
        newFragment.setGame(game);
        newFragment.setDialogTitle(title);
        newFragment.setDialogMessage(message);
        newFragment.show(fm, "got it dialog");
    }


    /**
     * Paints, in order, the grid background, each cell with its digit or candidate marks, the
     * thick box lines, the difficulty stars, then either the solving bar, the number panel with
     * buttons, or the game-over bar with time, and finally the solve-result toast.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(!game.gameData.gameOver()){
            // Turns the selected number into its digit, so currentNumber 5 becomes '5'; 0, the
            // erase button, gives a space, and -1, no selection, gives '-'.
            if(game.gameData.currentNumber !=0)
                currentNumberChar = (""+game.gameData.currentNumber).charAt(0);
            else
                currentNumberChar = ' ';
        }
        else{
            currentNumberChar = ' ';
            // Set on every redraw once the game is over.
            game.showAd = true;
        }
        int tempX;
        tempX = gridStartX;
        int tempY;
        tempY = gridStartY;
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Digit size a little under the cell size; the text is centered horizontally on the cell's
        // middle.
        textPaint.setTextSize(blockSize-2);
        Rect bounds = new Rect();
        String sampleText = "W";
        textPaint.getTextBounds(sampleText, 0, sampleText.length(), bounds);
        // Vertical margin that centers a capital glyph in a cell: with blockSize 100 and a glyph
        // 70 high it is 15, so the baseline sits 85 px below the cell top.
        int canYBottomOffset = (blockSize - (bounds.bottom-bounds.top))/2; //adjust for bottom
        //draw black grid
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        // Black rectangle enlarged by thickLine on every side; the white one drawn next leaves
        // this margin as the outer border.
        canvas.drawRect(tempX-thickLine, tempY-thickLine, tempX + blockSize*9+thickLine, tempY + blockSize*9+thickLine, textPaint);
        //draw white background in case the recent rectangles didn't fill up all of the background
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(tempX, tempY, tempX + blockSize*9, tempY + blockSize*9, textPaint);
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(thinLine);
        //draw the game grid cells
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                // The blocking cell wins over the yellow highlight, and clearing it here means the
                // next redraw no longer marks it.
                if(row==duplicateRow && col==duplicateCol){
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setColor(Color.CYAN);
                    duplicateRow=-1;
                    duplicateCol=-1;
                }
                else{
                    // Cells holding the selected digit are filled yellow; all other cells get only
                    // a black outline.
                    if(game.gameData.workGrid[row][col] == currentNumberChar){
                        textPaint.setStyle(Paint.Style.FILL); //only fill selected, not outline
                        textPaint.setColor(Color.YELLOW); //this will be the selected color
                    }
                    else {
                        textPaint.setStyle(Paint.Style.STROKE);
                        textPaint.setColor(Color.BLACK); //this will be the outside rectangle color
                    }
                }
                // Once the game is over the cell rectangles are drawn black.
                if(game.gameData.gameOver())
                    textPaint.setColor(Color.BLACK); //this will be the outside rectangle color
                canvas.drawRect(tempX, tempY, tempX + blockSize, tempY+blockSize, textPaint);
                // && binds tighter than ||: while solving the gameGrid digit is shown, otherwise
                // the workGrid digit, and a '0' cell shows no digit.
                if(!game.solving && game.gameData.workGrid[row][col] != '0' || game.solving && game.gameData.gameGrid[row][col] != '0') {
                    // A digit equal in both grids is drawn black; one entered by the player,
                    // differing from gameGrid, is drawn blue.
                    if(game.gameData.workGrid[row][col] == game.gameData.gameGrid[row][col]) //it's original that we don't check
                        textPaint.setColor(Color.BLACK);
                    else
                        textPaint.setColor(Color.BLUE);
                    if(game.gameData.gameOver())
                        textPaint.setColor(Color.BLACK);
                    textPaint.setStyle(Paint.Style.FILL); //only fill selected, not outline
                    if(game.solving){
                        canvas.drawText("" + game.gameData.gameGrid[row][col], (blockSize / 2) + tempX, (blockSize + tempY) - canYBottomOffset, textPaint);
                    }
                    else{
                        canvas.drawText("" + game.gameData.workGrid[row][col], (blockSize / 2) + tempX, (blockSize + tempY) - canYBottomOffset, textPaint);
                        textPaint.setColor(Color.BLACK);
                    }
                }
                else if(!game.solving && game.gameData.showCandidates == 1){
                    // Digits are laid out as a 3x3 pattern inside the cell: tracing c, '1' to '3'
                    // fill the top row, '4' starts the second row at tempX, so '5' is centered at
                    // tempX + blockSize/3 + blockSize/6.
                    int canvasX = tempX;
                    int canvasY = tempY + blockSize / 3;
                    int canvasI,canvasJ;
                    canvasJ = 0; //we'll increment it below
                    for (char c = '1'; c <= '9'; c++) {
                        canvasJ++;
                        // The false flag keeps this check from setting the cyan duplicate cell.
                        if (okayToPlace(row, col, c, false)) {
                            //check if removed
                            for (canvasI = 0; canvasI < game.gameData.removedCandidatesList.size(); canvasI++) {
                                if (game.gameData.removedCandidatesList.get(canvasI).x == row && game.gameData.removedCandidatesList.get(canvasI).y == col
                                        && game.gameData.removedCandidatesList.get(canvasI).contents == c) { //it was removed
                                    break;
                                }
                            }
                            if (canvasI == game.gameData.removedCandidatesList.size())
                                canvas.drawText("" + c, canvasX + ((blockSize / 3) / 2), ((blockSize / 3) + canvasY) - this.canYBottomOffset, candidatePaint);
                        }
                        canvasX = canvasX + blockSize / 3;
                        // After the third and sixth digits the next digit starts a new row back at
                        // the cell's left edge.
                        if (canvasJ==3 || canvasJ==6) { //start next row
                            canvasY = canvasY + (blockSize / 3);
                            canvasX = tempX;
                        }
                    }
               }
                tempX = tempX + blockSize;
           }
            tempX = gridStartX;
            tempY = tempY + blockSize;
        }
        //draw the bolder lines for boxes
        textPaint.setStrokeWidth(thickLine);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.BLACK);
        //draw vertical bolder lines
        tempX = gridStartX + (blockSize * 3);
        canvas.drawLine(tempX, gridStartY, tempX, gridStartY + (blockSize * 9), textPaint); //1st line
        tempX = gridStartX + (blockSize * 6);
        canvas.drawLine(tempX, gridStartY, tempX, gridStartY + (blockSize * 9), textPaint); //2nd line
        //now horizontal
        tempX = gridStartX;
        tempY = gridStartY + (blockSize * 3);
        canvas.drawLine(tempX, tempY, tempX + (blockSize * 9), tempY, textPaint); //1st line
        tempY = gridStartY + (blockSize * 6);
        canvas.drawLine(tempX, tempY, tempX + (blockSize * 9), tempY, textPaint); //2nd line
        //print stars for difficulty
        if(!game.gameData.gameOver()) {
            tempX = gridStartX;
            tempY = gridStartY+(blockSize*9)+(starSize/2);
            // The loop runs from 0 to difficultyMode inclusive, so it draws difficultyMode + 1
            // stars, e.g. 3 stars for mode 2; blank-grid mode draws none.
            if (game.gameData.difficultyMode != AllStarSudokuGameData.DIFFICULTY_BLANK_GRIDS) {
                for (int i = 0; i <= game.gameData.difficultyMode; i++) {
                    canvas.drawBitmap(starGraphic, tempX, tempY, null);
                    tempX += starSize;
                }
            }
        }
        //draw number selection buttons and Computing Solution bar
        if(game.solving){
            //draw the solving bar, only cancel is allowed
            tempX = gridStartX;
            // Same band as the number panel, ten control blocks wide, so a touch on it reaches the
            // cancel check in onTouchEvent.
            tempY = gridStartY - controlBlockSize-starSize;
            textPaint.setStrokeWidth(thinLine);
            // Integer division comes first: controlBlockSize 97 gives 97/5 = 19, times 2 is 38.
            textPaint.setTextSize(controlBlockSize/5*2);
            textPaint.getTextBounds(sampleText, 0, sampleText.length(), bounds);
            canYBottomOffset = (controlBlockSize - (bounds.bottom-bounds.top))/2;
            //used to fill controlBlock
            textPaint.setColor(Color.WHITE);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(tempX, tempY, tempX+(controlBlockSize*10), tempY+controlBlockSize, textPaint);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(tempX, tempY, tempX+(controlBlockSize*10), tempY+controlBlockSize, textPaint);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(context.getString(R.string.name_solving), tempX + (controlBlockSize*10) / 2, tempY + controlBlockSize - canYBottomOffset, textPaint);
        }
        else {
            if(!game.gameData.gameOver()) {
                if (game.gameData.showCandidates == 0)
                    canvas.drawBitmap(candidatesGraphic, candidatesX, undoY, null);
                else
                    canvas.drawBitmap(candidates_x_Graphic, candidatesX, undoY, null);
                // udLoc of -1 means nothing to undo; redo is available while udCount differs from
                // udLoc + 1, e.g. udCount 3 with udLoc 1 leaves one step to redo.
                if (game.gameData.udLoc != -1) //something to undo
                    canvas.drawBitmap(undoGraphic, undoX, undoY, null);
                if (game.gameData.udCount != game.gameData.udLoc + 1) //something to redo
                    canvas.drawBitmap(redoGraphic, redoX, redoY, null);
                textPaint.setStrokeWidth(thinLine);
                textPaint.setTextSize(controlBlockSize - 2);
                textPaint.getTextBounds(sampleText, 0, sampleText.length(), bounds);
                canYBottomOffset = (controlBlockSize - (bounds.bottom - bounds.top)) / 2;
                textPaint.setTextAlign(Paint.Align.CENTER);
                tempX = numSelectStartX;
                tempY = gridStartY - controlBlockSize-starSize;
                // Ten buttons: index 0 is drawn as "-" and selects 0, the erase value; indexes 1
                // to 9 select those digits.
                for (int i = 0; i <= 9; i++) {
                    //used to fill controlBlock
                    textPaint.setColor(Color.WHITE);
                    textPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(tempX, tempY, tempX + controlBlockSize, tempY + controlBlockSize, textPaint);
                    //the color is reset in the if statement, but add it below for ease of coding
                    textPaint.setColor(Color.BLACK);
                    textPaint.setStyle(Paint.Style.FILL);
                    // A digit already placed nine times is greyed out, and if it was selected the
                    // selection becomes -1, so drawing itself changes state and the next ACTION_UP
                    // places nothing.
                    if (i > 0 && numberUsedCount(i) == 9) { //all of this number have been placed, so grey it out
                        textPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(tempX, tempY, tempX + controlBlockSize, tempY + controlBlockSize, textPaint);
                        if (game.gameData.currentNumber == i) {
                            game.gameData.currentNumber = -1;
                        }
                        textPaint.setColor(Color.LTGRAY);
                    } else if (game.gameData.currentNumber == i) {
                        textPaint.setStyle(Paint.Style.FILL); //only fill selected, not outline
                        textPaint.setColor(Color.YELLOW); //this will be the inside rectangle color
                        canvas.drawRect(tempX, tempY, tempX + controlBlockSize, tempY + controlBlockSize, textPaint);
                        textPaint.setColor(Color.BLACK);
                    } else {
                        textPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(tempX, tempY, tempX + controlBlockSize, tempY + controlBlockSize, textPaint);
                        textPaint.setColor(Color.BLACK); //this will be the outside rectangle color
                    }
                    textPaint.setStyle(Paint.Style.FILL);
                    if (i == 0) {
                        canvas.drawText("-", tempX + (controlBlockSize / 2), (controlBlockSize + tempY) - canYBottomOffset, textPaint);
                    } else {
                        canvas.drawText("" + i, tempX + (controlBlockSize / 2), (controlBlockSize + tempY) - canYBottomOffset, textPaint);
                    }
                    textPaint.setColor(Color.BLACK);
                    tempX = tempX + controlBlockSize;
                }
            }
            else {
                tempX = gridStartX;
                tempY = gridStartY - controlBlockSize-starSize;
                textPaint.setStrokeWidth(thinLine);
                textPaint.setTextSize(controlBlockSize/5*2);
                textPaint.getTextBounds(sampleText, 0, sampleText.length(), bounds);
                canYBottomOffset = (controlBlockSize - (bounds.bottom-bounds.top))/2;
                //used to fill controlBlock
                textPaint.setColor(Color.WHITE);
                textPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(tempX, tempY, tempX+(controlBlockSize*10), tempY+controlBlockSize, textPaint);
                textPaint.setColor(Color.BLACK);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(tempX, tempY, tempX+(controlBlockSize*10), tempY+controlBlockSize, textPaint);
                textPaint.setStyle(Paint.Style.FILL);
                canvas.drawText(context.getString(R.string.name_game_over), tempX + (controlBlockSize * 10) / 2, tempY + controlBlockSize - canYBottomOffset, textPaint);
                // The time line is drawn only while elapsedTime is under TOO_MUCH_TIME.
                if(game.gameData.elapsedTime < AllStarSudokuGameData.TOO_MUCH_TIME){
                    tempX = gridStartX;
                    tempY = gridStartY+(blockSize*9)+(starSize/2)+starSize; //print under stars
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(starSize);
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setColor(Color.YELLOW);
                    //draw timer
                    wl = game.gameData.elapsedTime;
                    sb.setLength(0);
                    if (wl/60000 < 10)
                        sb.append("0");
                    sb.append(wl / 60000+":");
                    while(wl>=60000)
                        wl -= 60000;
                    wl /= 1000;
                    if(wl<10)
                        sb.append("0");
                    sb.append(""+wl);
                    canvas.drawText(context.getString(R.string.title_time)+" "+sb.toString(), tempX, tempY, textPaint);
                }
            }
        }

        // Fires once after a solve run ends, clearing the activity's flag; status 0, -4, -3, -1
        // and 1 each pick a message and other values show no toast.
        if(game.wasSolving && !game.solving){
            game.wasSolving=false;
            if(game.status == 0)
                Toast.makeText(context, context.getString(R.string.string_no_solution), Toast.LENGTH_LONG).show();
            else if(game.status == -4)
                Toast.makeText(context, context.getString(R.string.string_timed_out), Toast.LENGTH_LONG).show();
            else if(game.status == -3)
                Toast.makeText(context, context.getString(R.string.string_canceled_compute_solution), Toast.LENGTH_LONG).show();
            else if(game.status == -1)
                Toast.makeText(context, context.getString(R.string.string_need_more_numbers), Toast.LENGTH_LONG).show();
            else if(game.status == 1)
                Toast.makeText(context, context.getString(R.string.string_computed_solution), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //pass gestures on only if the game hasn't ended and isn't in solving mode
        if(!game.gameData.gameOver() && !game.solving) {
            // The detector's return value is not used; feeding it here only lets onLongPress fire
            // during normal play.
            mDetector.onTouchEvent(ev); //anywhere
        }
        int tempX;
        int tempY;
        boolean update = false;
        String tempS;
        final int action = ev.getAction();
        tempX = (int) ev.getX();
        tempY = (int) ev.getY();
        // After the game ends, a touch inside the number-panel bounds, where the game-over bar is
        // drawn, leaves the screen.
        if(game.gameData.gameOver()){ //if game has ended, touching the bar exits
            //check for number selection buttons, there's no other place to touch
            if (numberControlPressed(tempX, tempY) != -1) {
                game.onBackPressed();
            }
            return true;
        }
        else if(game.solving){ //check to see if they touched the Cancel button and if so, set flag
            //check for number selection buttons, there's no other place to touch
            if (numberControlPressed(tempX, tempY) != -1) {
                // The solver reads this flag to stop; the view only requests it.
                game.gameData.stopComputeSolutionThread = true;
            }
            return true;
        }
        //see if they touched a game square, if not, check the boxes
        switch (action) {
            // ACTION_DOWN records the cell under the finger, or falls through to the controls when
            // the touch is off the grid.
            case MotionEvent.ACTION_DOWN: {
                touchedRow = getRowAtY(tempY);
                if (touchedRow != -1) { //if we touched a row, check which column
                    touchedCol = getColAtX(tempX);
                    if (touchedCol != -1) { //check if original no need to overwrite
                        // A cell counts as given when both grids agree and it is not '0'; such
                        // cells are dropped so they can never be overwritten, while empty cells
                        // ('0' in both) stay editable.
                        if (game.gameData.gameGrid[touchedRow][touchedCol] == game.gameData.workGrid[touchedRow][touchedCol]) {
                            if (game.gameData.workGrid[touchedRow][touchedCol] != '0') {
                                touchedRow = -1;
                                touchedCol = -1;
                            }
                        }
                    } else
                        touchedRow = -1; //no need to look further
                }
                // Controls are checked in order number panel, undo, redo, candidates toggle, and
                // only the first hit acts.
                if (touchedRow == -1) { //then we did NOT touch a grid cell so maybe we touched a number
                    if (numberControlPressed(tempX, tempY) != -1) {
                        //put number in the selection box
                        game.gameData.currentNumber = numberControlPressed(tempX, tempY);
                        update = true;
                    }
                    else if (undoPressed(tempX, tempY)) {
                        game.gameData.useUndo();
                        update = true;
                    }
                    else if (redoPressed(tempX, tempY)) {
                        game.gameData.useRedo();
                        update = true;
                    } else if (canButtonPressed(tempX, tempY)) {
                        if(game.gameData.showCandidates==1)
                            game.gameData.showCandidates=0;
                        else{
                            game.gameData.showCandidates=1;
                            // The hint dialog appears only when candidates are being switched on
                            // and gotCandidatesInstructions is still 0.
                            if(game.gameData.gotCandidatesInstructions == 0)
                                showGotItDialog(context.getString(R.string.string_valid_candidates), context.getString(R.string.string_long_press_empty_block));
                        }
                        update=true;
                    }

                }
                break;
            }
            // ACTION_UP places the number only when the finger lifts over the same cell it went
            // down on, so dragging off a cell cancels the move.
            case MotionEvent.ACTION_UP: {
                if(touchedRow == -1 || touchedCol == -1) //touched an invalid or original location
                {
                    break; //this is probably from a long press
                }
                else if(game.gameData.currentNumber==-1){ //no number is selected
                    touchedRow=-1;
                    touchedCol=-1;
                    break;
                }
                else if(touchedRow == getRowAtY(tempY) && touchedCol == getColAtX(tempX)){
                    // currentNumber 0 becomes '0', which inRow, inCol and inBox treat as outside
                    // '1'-'9', so erasing is always allowed.
                    tempS = "" + game.gameData.currentNumber;
                    //okayToPlace checks for duplicates so no need to call it before
                    if(okayToPlace(touchedRow, touchedCol, tempS.charAt(0), true)){
                        // The move is given to the undo state before workGrid is changed, then
                        // candidate removals for the cell are cleared.
                        game.gameData.addUndo(touchedRow, touchedCol, tempS.charAt(0));
                        game.gameData.workGrid[touchedRow][touchedCol] = tempS.charAt(0);
                        game.gameData.deleteRemovedCandidates(touchedRow, touchedCol);

                        // A finished board adds the time since startTime to elapsedTime and stores
                        // it; a returned place within MAX_BEST_TIMES shows a toast with the
                        // difficulty word and the rank.
                        if (game.gameData.gameOver()) { //the last number was placed, so end of game
                            game.gameData.elapsedTime += (System.currentTimeMillis() - game.startTime);
                            int place;
                            place = game.gameData.storeFinalElapsedTime();
                            if (place <= AllStarSudokuGameData.MAX_BEST_TIMES) {
                                sb.setLength(0);
                                sb.append(context.getString(R.string.string_top_time));
                                sb.append("\n");
                                if (game.gameData.difficultyMode == AllStarSudokuGameData.DIFFICULTY_EASY)
                                    sb.append(context.getString(R.string.string_one)+" ");
                                else if (game.gameData.difficultyMode == AllStarSudokuGameData.DIFFICULTY_MEDIUM)
                                    sb.append(context.getString(R.string.string_two)+" ");
                                else if (game.gameData.difficultyMode == AllStarSudokuGameData.DIFFICULTY_HARD)
                                    sb.append(context.getString(R.string.string_three)+" ");
                                else if (game.gameData.difficultyMode == AllStarSudokuGameData.DIFFICULTY_EXTREME)
                                    sb.append(context.getString(R.string.string_four)+" ");
                                sb.append(context.getString(R.string.string_top__rank));
                                sb.append(" "+place);
                                Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // The cell is released and a redraw requested even when the placement is
                    // rejected, which is what shows the cyan clashing cell.
                    touchedRow = -1;
                    touchedCol = -1;
                    update = true;
                }
                break;
            }
        }
        // Redraws only when something changed; returning true keeps the later events of the
        // gesture coming to this view.
        if(update)
            invalidate();
        //If handled is true, the rest of the gesture will be dispatched.
        return true; //handled
    }

    /**
     * Scans the nine columns from gridStartX with both edges inclusive, so a shared edge belongs
     * to the left cell: with gridStartX 10 and blockSize 100, x 110 is column 0 and x 111 is
     * column 1; outside the grid it returns -1.
     */
    int getColAtX(int x){
        int i;
        int tempX;
        tempX = gridStartX;
        for (i = 0; i < 9; i++) {
            if (x >= tempX && x <= (tempX + blockSize)) {
                return i;
            }
            tempX = tempX + blockSize;
        }
        return -1;
    }

    /**
     * Same scan for rows from gridStartY, with the shared edge going to the upper cell.
     */
    int getRowAtY(int y){
        int i;
        int tempY;
        tempY = gridStartY;
        for (i = 0; i < 9; i++) {
            if (y >= tempY && y <= (tempY + blockSize)) {
                return i;
            }
            tempY = tempY + blockSize;
        }
        return -1;
    }

    //return the number select button that was pressed -1 when number not found
    int numberControlPressed(int touchedX, int touchedY){
        //first find if a row was selected
        int tempX;
        int tempY;
        // The button band runs from gridStartY - controlBlockSize - starSize down to gridStartY -
        // starSize, and the ten buttons start at numSelectStartX, so a touch at numSelectStartX +
        // 2.5 buttons returns 2.
        tempY = gridStartY-controlBlockSize-starSize;
        if(touchedY < tempY)
            return -1;
        tempY = gridStartY-starSize;
        if(touchedY > tempY)
            return -1;
        tempX= numSelectStartX;
        for(int i=0;i<=9; i++){
            if (touchedX >= tempX && touchedX <= (tempX + controlBlockSize)) {
                return i;
            }
            tempX = tempX + controlBlockSize;
        }
        return -1;
    }

    /**
     * Hit test for the undo button, refused when nothing can be undone so it matches onDraw hiding
     * the button; the blockSize square at undoX, undoY includes its edges.
     */
    private boolean undoPressed(int touchedX, int touchedY){
        if(game.gameData.udLoc==-1) //nothing to undo
            return false;
        int tempX;
        int tempY;
        //first find if a row was selected
        tempY = undoY;
        if(touchedY < tempY)
            return false;
        tempY = undoY+blockSize;
        if(touchedY > tempY)
            return false;
        tempX= undoX;
        if (touchedX < tempX){
            return false;
        }
        if (touchedX > (tempX + blockSize)) {
            return false;
        }
        return true;
    }

    /**
     * Same test for redo, refused when udCount equals udLoc + 1, the case in which onDraw hides
     * the redo button.
     */
    private boolean redoPressed(int touchedX, int touchedY){
        if(game.gameData.udCount==game.gameData.udLoc+1) //nothing to redo
            return false;
        int tempX;
        int tempY;
        //first find if a row was selected
        tempY = redoY;
        if(touchedY < tempY)
            return false;
        tempY = redoY+blockSize;
        if(touchedY > tempY)
            return false;
        tempX= redoX;
        if (touchedX < tempX){
            return false;
        }
        if (touchedX > (tempX + blockSize)) {
            return false;
        }
        return true;
    }





    /**
     * Hit test for the candidates toggle; it uses redoY, equal to undoY where this button is
     * drawn, and has no availability check.
     */
    private boolean canButtonPressed(int touchedX, int touchedY){
        int tempX;
        int tempY;
        //first find if a row was selected
        tempY = redoY;
        if(touchedY < tempY)
            return false;
        tempY = redoY+blockSize;
        if(touchedY > tempY)
            return false;
        tempX= candidatesX;
        if (touchedX < tempX){
            return false;
        }
        if (touchedX > (tempX + blockSize)) {
            return false;
        }
        return true;
    }

    /**
     * Detector callbacks other than onLongPress have no effect, since onTouchEvent ignores what
     * the detector returns.
     */
    @Override
    public boolean onDown(MotionEvent ev) {
        return false; //so gesture works
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev){
        return true; //so gesture works
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true; //so gesture works
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false; //so gesture works
    }

    /**
     * A long press on an empty cell opens the candidates dialog while candidates are shown;
     * clearing touchedRow and touchedCol afterwards makes the following ACTION_UP place nothing.
     */
    @Override
    public void onLongPress(MotionEvent ev) {
        //long press only matters when candidates are shown
        if(game.gameData.showCandidates==0)
            return;
        int tempX;
        int tempY;
        tempY = (int) ev.getY();
        tempX = (int) ev.getX();
        touchedRow = getRowAtY(tempY);
        touchedCol = getColAtX(tempX);
        if (touchedRow != -1 && touchedCol != -1) { //touched a cell
            if (game.gameData.workGrid[touchedRow][touchedCol] == '0') { // can use this cell
                //show list of possible candidates
                showValidCandidatesDialog(touchedRow, touchedCol);
                touchedRow=-1;
                touchedCol=-1;
            }
            else {
                touchedRow=-1;
                touchedCol=-1;
            }

        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false; //so gesture works
    }

    @Override
    public void onShowPress(MotionEvent ev) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        return false; //so gesture works
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return true; //so gesture works
    }

    /**
     * Lays out everything from the view size; it must run before onDraw and the hit tests, which
     * read every value set here.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int i;
        screenWidth = w;
        screenHeight = h;
        // Blocks start at a tenth of the width and shrink until twelve fit in the height: a 1080 x
        // 1920 view keeps 108, since 1296 fits, while 1920 x 1080 shrinks from 192 to 90.
        blockSize = screenWidth / 10;

        //shrink the blocks until 12 of them fit the height
        i=blockSize;
        while(i*12>h){
            i--;
        }
        blockSize=i;
        controlBlockSize = (blockSize*9/10);
        // With width 1080 and blockSize 108 the grid is 972 wide, so gridStartX is 54 and
        // gridStartY is 1920 - 972 - 54 = 894 before the final shift.
        gridStartX = (screenWidth - (blockSize * 9)) / 2;
        gridStartY = screenHeight-(blockSize*9)-(blockSize/2); //subtract off bottom portion
        numSelectStartX = gridStartX;
        // Centers the ten buttons under the grid when they are narrower: 972 against 10 * 97 = 970
        // moves the panel 1 px right.
        if(9*blockSize > controlBlockSize*10){ //center the number panel under the grid
            numSelectStartX = numSelectStartX + ((9*blockSize)-(controlBlockSize*10))/2;
        }

        //set up candidatePaint
        candidatePaint.setTypeface(Typeface.MONOSPACE);
        candidatePaint.setTextAlign(Paint.Align.CENTER);
        candidatePaint.setTextSize(blockSize/4);
        candidatePaint.setColor(Color.GRAY);
        candidatePaint.setStyle(Paint.Style.FILL);

        Rect bounds = new Rect();
        String sampleText = "W";
        candidatePaint.getTextBounds(sampleText, 0, sampleText.length(), bounds);
        canYBottomOffset = (blockSize - (bounds.bottom-bounds.top))/2; //adjust for bottom

        // The star is scaled to half a block wide keeping its aspect ratio: a 200 x 180 source
        // with starSize 54 becomes 54 x 48.
        final int starSizeNew = (blockSize / 2);

        Bitmap bigPic = BitmapFactory.decodeResource(this.getResources(), R.drawable.star);
        double starWidth = bigPic.getWidth();
        double starHeight = bigPic.getHeight();
        starHeight = starHeight * (starSizeNew / starWidth);
        starWidth = starSizeNew;
        starGraphic = getResizedBitmap(bigPic, (int) starHeight, (int) starWidth);
        // Each decoded full-size image is recycled once its resized bitmap has been made.
        bigPic.recycle();
        starSize = starSizeNew;
        bigPic = BitmapFactory.decodeResource(this.getResources(), R.drawable.undo_button);
        undoGraphic = getResizedBitmap(bigPic, blockSize, blockSize);
        bigPic.recycle();
        bigPic = BitmapFactory.decodeResource(this.getResources(), R.drawable.redo_button);
        redoGraphic = getResizedBitmap(bigPic, blockSize, blockSize);
        bigPic.recycle();
        bigPic = BitmapFactory.decodeResource(this.getResources(), R.drawable.pen_up_button);
        candidatesGraphic = getResizedBitmap(bigPic, blockSize, blockSize);
        bigPic.recycle();
        bigPic = BitmapFactory.decodeResource(this.getResources(), R.drawable.pen_down_button);
        candidates_x_Graphic = getResizedBitmap(bigPic, blockSize, blockSize);
        bigPic.recycle();
        // Buttons sit 1.5 blocks apart along the bottom: with gridStartX 54 and blockSize 108,
        // candidates at 594, undo at 756 and redo at 918, all at y 1920 - 108 - 27 = 1785.
        undoX = gridStartX + blockSize * 8 - blockSize-blockSize/2;
        redoX = undoX + blockSize+blockSize/2;
        candidatesX = undoX - blockSize-blockSize/2;
        undoY = screenHeight-blockSize-blockSize/4;
        redoY = undoY;
        // Done last, so the grid and the number panel, whose y is derived from gridStartY in
        // onDraw, move up one block while the bottom buttons keep their place.
        gridStartY -= blockSize;
    }

    /**
     * Scales through a Matrix to the requested size with filtering off; note the height parameter
     * comes before the width.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Rejects the digit if it already appears in the row, column or 3x3 box; the checks stop at
     * the first clash, so at most one blocking cell is recorded, and characters outside '1'-'9'
     * always pass.
     */
    private boolean okayToPlace(int row, int col, char number, boolean duplicate){
        if(inRow(row,col,number,duplicate))
            return false;
        if(inCol(row,col,number,duplicate))
            return false;
        if(inBox(row,col,number,duplicate))
            return false;
        return true;
    }


    /**
     * Picks the box by thirds, e.g. row 4 and column 7 give rows 3 to 5 and columns 6 to 8, then
     * scans its nine cells.
     */
    private boolean inBox(int row, int col, char number, boolean duplicate){
        if(number < '1' || number > '9') //number invalid
            return false;
        int i,j;
        int startRow, stopRow, startCol, stopCol;
        if(row>5){
            startRow = 6;
            stopRow = 8;
        }
        else if(row>2){
            startRow = 3;
            stopRow = 5;
        }
        else{
            startRow = 0;
            stopRow = 2;
        }
        //we have row start and stop now for column
        if(col>5){
            startCol = 6;
            stopCol = 8;
        }
        else if(col>2){
            startCol = 3;
            stopCol = 5;
        }
        else{
            startCol = 0;
            stopCol = 2;
        }
        for(i=startRow;i<=stopRow;i++){
            for(j=startCol;j<=stopCol;j++){
                if(game.gameData.workGrid[i][j]==number) {
                    if(duplicate){
                        duplicateRow=i;
                        duplicateCol=j;
                    }
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Scans the nine cells of the row for the digit, recording the first match when duplicate is
     * true.
     */
    private boolean inRow(int numRow, int numCol, char number, boolean duplicate) {
        if(number < '1' || number > '9') //number invalid
            return false;
        for(int j = 0; j< 9; j++){
            if(game.gameData.workGrid[numRow][j]==number) {
                if(duplicate){
                    duplicateRow = numRow;
                    duplicateCol = j;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the nine cells of the column for the digit, recording the first match when duplicate
     * is true.
     */
    private boolean inCol(int numRow, int numCol, char number, boolean duplicate) {
        if(number < '1' || number > '9') //number invalid
            return false;
        for(int j=0;j<9;j++){
            if(game.gameData.workGrid[j][numCol]== number) {
                if(duplicate){
                    duplicateRow = j;
                    duplicateCol = numCol;
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Counts cells in workGrid holding the digit n; onDraw uses a count of 9 to grey out a button,
     * so n is expected to be a single digit.
     */
    private int numberUsedCount(int n){
        int count;
        count = 0;
        String tempS;
        tempS = "" + n;
        for(int row = 0; row < 9; row++){
            for(int col = 0; col < 9; col++){
                if(game.gameData.workGrid[row][col] == tempS.charAt(0)){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Converts density-independent pixels with the display's metrics, e.g. 3 dp is 6 px at density
     * 2.0.
     */
    private float dipToPixels(float dip){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, this.getResources().getDisplayMetrics());
    }

    /**
     * Writes the display's pixel size, not the view's, into index 0 of each array.
     */
    public void getScreenSizePixels(int [] width, int [] height){    //returns the sizes through the arrays
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width[0] = metrics.widthPixels;
        //actual pixels, not density independent ones
        height[0] = metrics.heightPixels;
    }
}
