/*
 * Shows a dialog of nine checkboxes, one per digit 1 to 9, that lets the player decide which
 * candidates stay listed for a single cell. setGame must run before the view is built, because
 * onCreateView reads game.gameData at once and game starts as null. While building, each digit's
 * box is enabled only if okayToPlace accepts it, and it is ticked unless the digit is already a
 * removed candidate. On Done, every enabled box is written back to gameData's removed-candidate
 * list, the board view is asked to redraw, and the dialog closes. dialogTitle is static, so every
 * instance shares the last title set.
 */
package com.quarilix.allstarsudoku;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

public class ValidCandidatesDialogFragment extends DialogFragment {
	
	/**
	 * Static, so a title set through any instance applies to every later dialog until it is set
	 * again.
	 */
	static String  dialogTitle;
	private PlayAllStarSudokuActivity game = null;
	private int row;
	private int col;
	Button doneButton;
	private int numberOfCandidates=0;
	
	public void setDialogTitle(String title) {
		dialogTitle = title;
	}

	public void setGame(PlayAllStarSudokuActivity g, int r, int c) {
		game = g;
		row = r;
		col = c;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.remove_candidates_dialog, container);
    	
    	// With no title set, the dialog keeps whatever title it already has.
    	if(dialogTitle != null) {
    		getDialog().setTitle(dialogTitle);
    	}
    	
    	// 1
    	CheckBox cb1 = view.findViewById(R.id.checkBox1);
    	// Cleared first so that a box which is disabled below is always left unticked.
    	cb1.setChecked(false);
    	// A ticked box means the digit is placeable here and has not been removed as a candidate,
    	// so the user can untick it to remove it.
    	if(game.gameData.okayToPlace(row, col, '1', false) == true) {
    		if(game.gameData.isARemovedCandidate(row, col, '1') == true) {
    			cb1.setChecked(false);
    		} else {
    			cb1.setChecked(true);
    		}
    	} else {
    		// A digit that okayToPlace rejects cannot be toggled, and the Done handler skips
    		// disabled boxes, so its removed-candidate state is left as it was.
    		cb1.setEnabled(false);
    		cb1.setTextColor(0xffcccccc);
    	}
       	
    	// 2
    	CheckBox cb2 = view.findViewById(R.id.checkBox2);
    	// Digits 2 to 9 repeat the digit-1 logic exactly; a change to one block must be copied to
    	// the others.
    	cb2.setChecked(false);
    	if(game.gameData.okayToPlace(row, col, '2', false) == true) {
    		if(game.gameData.isARemovedCandidate(row, col, '2') == true) {
    			cb2.setChecked(false);
    		} else {
    			cb2.setChecked(true);
    		}
    	} else {
    		cb2.setEnabled(false);
    		cb2.setTextColor(0xffcccccc);
    	}
       	
    	// 3
    	CheckBox cb3 = view.findViewById(R.id.checkBox3);
    	cb3.setChecked(false);
    	if(game.gameData.okayToPlace(row, col, '3', false) == true) {
    		if(game.gameData.isARemovedCandidate(row, col, '3') == true) {
    			cb3.setChecked(false);
    		} else {
    			cb3.setChecked(true);
    		}
    	} else {
    		cb3.setEnabled(false);
    		cb3.setTextColor(0xffcccccc);
    	}
       	
    	// 4
    	CheckBox cb4 = view.findViewById(R.id.checkBox4);
    	cb4.setChecked(false);
    	if(game.gameData.okayToPlace(row, col, '4', false) == true) {
    		if(game.gameData.isARemovedCandidate(row, col, '4') == true) {
    			cb4.setChecked(false);
    		} else {
    			cb4.setChecked(true);
    		}
    	} else {
    		cb4.setEnabled(false);
    		cb4.setTextColor(0xffcccccc);
    	}
       	
    	// 5
    	CheckBox cb5 = view.findViewById(R.id.checkBox5);
    	cb5.setChecked(false);
    	if(game.gameData.okayToPlace(row, col, '5', false) == true) {
    		if(game.gameData.isARemovedCandidate(row, col, '5') == true) {
    			cb5.setChecked(false);
    		} else {
    			cb5.setChecked(true);
    		}
    	} else {
    		cb5.setEnabled(false);
    		cb5.setTextColor(0xffcccccc);
    	}
       	
    	// 6
    	CheckBox cb6 = view.findViewById(R.id.checkBox6);
    	cb6.setChecked(false);
    	if(game.gameData.okayToPlace(row, col, '6', false) == true) {
    		if(game.gameData.isARemovedCandidate(row, col, '6') == true) {
    			cb6.setChecked(false);
    		} else {
    			cb6.setChecked(true);
    		}
    	} else {
    		cb6.setEnabled(false);
    		cb6.setTextColor(0xffcccccc);
    	}
       	
    	// 7
    	CheckBox cb7 = view.findViewById(R.id.checkBox7);
    	cb7.setChecked(false);
    	if(game.gameData.okayToPlace(row, col, '7', false) == true) {
    		if(game.gameData.isARemovedCandidate(row, col, '7') == true) {
    			cb7.setChecked(false);
    		} else {
    			cb7.setChecked(true);
    		}
    	} else {
    		cb7.setEnabled(false);
    		cb7.setTextColor(0xffcccccc);
    	}
       	
    	// 8
    	CheckBox cb8 = view.findViewById(R.id.checkBox8);
    	cb8.setChecked(false);
    	if(game.gameData.okayToPlace(row, col, '8', false) == true) {
    		if(game.gameData.isARemovedCandidate(row, col, '8') == true) {
    			cb8.setChecked(false);
    		} else {
    			cb8.setChecked(true);
    		}
    	} else {
    		cb8.setEnabled(false);
    		cb8.setTextColor(0xffcccccc);
    	}
       	
    	// 9
    	CheckBox cb9 = view.findViewById(R.id.checkBox9);
    	cb9.setChecked(false);
    	if(game.gameData.okayToPlace(row, col, '9', false) == true) {
    		if(game.gameData.isARemovedCandidate(row, col, '9') == true) {
    			cb9.setChecked(false);
    		} else {
    			cb9.setChecked(true);
    		}
    	} else {
    		cb9.setEnabled(false);
    		cb9.setTextColor(0xffcccccc);
    	}
       	
 	    // Done Button
 	    doneButton = view.findViewById(R.id.button_done);
 	    // Writes the boxes back to gameData only when Done is pressed, so closing the dialog any
 	    // other way discards the user's changes.
 	    doneButton.setOnClickListener(new View.OnClickListener() {
 	        @Override
 	        public void onClick(View v) {
 	        	// The boxes are looked up under the button's parent, so the layout must keep all
 	        	// nine checkboxes inside that parent; otherwise findViewById returns null and the
 	        	// isEnabled call fails.
 	        	View parent = (View) v.getParent();
 	        	CheckBox cb = parent.findViewById(R.id.checkBox1);
 	        	// The write happens for every enabled box whether or not the user toggled it, so
 	        	// an unchanged ticked box still calls deleteRemovedCandidate.
 	        	if(cb.isEnabled() == true) {
	 	            if(cb.isChecked() == true) {
	 	        		// Ticked restores the digit as a candidate by deleting it from the removed
	 	        		// list; unticked adds it. For example, unticking 3 leaves '3' on the
	 	        		// removed list for this row and col.
	 	        		game.gameData.deleteRemovedCandidate(row, col, '1');
	 	            } else {
	 	        		game.gameData.addRemovedCandidate(row, col, '1');
	 	            }
 	        	}
 	        	cb = parent.findViewById(R.id.checkBox2);
 	        	if(cb.isEnabled() == true) {
	 	            if(cb.isChecked() == true) {
	 	        		game.gameData.deleteRemovedCandidate(row, col, '2');
	 	            } else {
	 	        		game.gameData.addRemovedCandidate(row, col, '2');
	 	            }
 	        	}
 	        	cb = parent.findViewById(R.id.checkBox3);
 	        	if(cb.isEnabled() == true) {
	 	            if(cb.isChecked() == true) {
	 	        		game.gameData.deleteRemovedCandidate(row, col, '3');
	 	            } else {
	 	        		game.gameData.addRemovedCandidate(row, col, '3');
	 	            }
 	        	}
 	        	cb = parent.findViewById(R.id.checkBox4);
 	        	if(cb.isEnabled() == true) {
	 	            if(cb.isChecked() == true) {
	 	        		game.gameData.deleteRemovedCandidate(row, col, '4');
	 	            } else {
	 	        		game.gameData.addRemovedCandidate(row, col, '4');
	 	            }
 	        	}
 	        	cb = parent.findViewById(R.id.checkBox5);
 	        	if(cb.isEnabled() == true) {
	 	            if(cb.isChecked() == true) {
	 	        		game.gameData.deleteRemovedCandidate(row, col, '5');
	 	            } else {
	 	        		game.gameData.addRemovedCandidate(row, col, '5');
	 	            }
 	        	}
 	        	cb = parent.findViewById(R.id.checkBox6);
 	        	if(cb.isEnabled() == true) {
	 	            if(cb.isChecked() == true) {
	 	        		game.gameData.deleteRemovedCandidate(row, col, '6');
	 	            } else {
	 	        		game.gameData.addRemovedCandidate(row, col, '6');
	 	            }
 	        	}
 	        	cb = parent.findViewById(R.id.checkBox7);
 	        	if(cb.isEnabled() == true) {
	 	            if(cb.isChecked() == true) {
	 	        		game.gameData.deleteRemovedCandidate(row, col, '7');
	 	            } else {
	 	        		game.gameData.addRemovedCandidate(row, col, '7');
	 	            }
 	        	}
 	        	cb = parent.findViewById(R.id.checkBox8);
 	        	if(cb.isEnabled() == true) {
	 	            if(cb.isChecked() == true) {
	 	        		game.gameData.deleteRemovedCandidate(row, col, '8');
	 	            } else {
	 	        		game.gameData.addRemovedCandidate(row, col, '8');
	 	            }
 	        	}
 	        	cb = parent.findViewById(R.id.checkBox9);
 	        	if(cb.isEnabled() == true) {
	 	            if(cb.isChecked() == true) {
	 	        		game.gameData.deleteRemovedCandidate(row, col, '9');
	 	            } else {
	 	        		game.gameData.addRemovedCandidate(row, col, '9');
	 	            }
 	        	}
 	                    	
 	            // gameData is updated before the redraw is queued, so the next draw of the board
 	            // shows the new candidate set; postInvalidate only schedules the redraw.
 	            game.allStarSudokuGameView.postInvalidate();
 		   	    dismiss();
 	        }
 	    });
    	
    	return view;
    }
}
