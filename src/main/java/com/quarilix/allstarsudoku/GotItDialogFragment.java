/*
 * Shows a one-button notice with a "got it" checkbox. The title and message are static, so the
 * setters must be called before the dialog is shown, and they stay shared by later instances. When
 * the button is pressed with the box checked and the title is the valid-candidates string, the
 * game's gotCandidatesInstructions is set to 1. The main menu reads that flag to enable its reset
 * option.
 */
package com.quarilix.allstarsudoku;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class GotItDialogFragment extends DialogFragment
{
	/**
	 * Static, so a re-created dialog still shows the same title and message.
	 */
	static String dialogTitle;
	static String dialogMessage;
	Button gotItButton;
	private PlayAllStarSudokuActivity game = null;

	public void setDialogTitle(String title)
	{
		dialogTitle = title;
	}

	public void setDialogMessage(String message)
	{
		dialogMessage = message;
	}
	
	public void setGame(PlayAllStarSudokuActivity act)
	{
		game = act;
	}
	
	
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
 {  

	  View view = inflater.inflate(R.layout.got_it_dialog, container);
	  
	  if (dialogTitle != null)
		  getDialog().setTitle(dialogTitle);
	  
      if (dialogMessage != null)
      {
	      TextView tv = view.findViewById(R.id.messageTextView);
	      tv.setText(dialogMessage);
      }
      
      gotItButton = view.findViewById(R.id.okayButton);
      gotItButton.setOnClickListener(new View.OnClickListener()
      {
		@Override
		public void onClick(View v)
		{
			// The checkbox is looked up through the button's parent, so it must sit in the same
			// view group as the button.
			CheckBox checkBox = ((View)v.getParent()).findViewById(R.id.gotItCheckBox);
			
			if (checkBox.isChecked())
			{	
				if (getActivity().getString(R.string.string_valid_candidates).equals(dialogTitle))
				{
					// Requires setGame to have been called first. Only the candidates dialog
					// changes this flag.
					game.gameData.gotCandidatesInstructions = 1;
				}
			}
			
			dismiss();
		}
  });
             
  return view;

 }
}
