package com.quarilix.allstarsudoku;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * Asks the player to rate or share the app. The count of completed games says when to ask again:
 * Not now sets it back to 0, so the dialog returns after that many more games; Rate and Share make
 * it negative, which AllStarSudokuActivity keeps negative, so the dialog is not shown again.
 */
public class RateShareDialog extends DialogFragment
{
	static RateShareDialog newInstance()
	{
		return new RateShareDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.rate_share_dialog, container);
		final AllStarSudokuActivity activity = (AllStarSudokuActivity) getActivity();

		view.findViewById(R.id.rateButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.rate();
				close(activity, false);
			}
		});

		view.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.share();
				close(activity, false);
			}
		});

		view.findViewById(R.id.notNowButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				close(activity, true);
			}
		});

		return view;
	}

	private void close(AllStarSudokuActivity activity, boolean askAgain)
	{
		AllStarSudokuGameData gameData = activity.gameData;
		gameData.rateShareDialogViewed = 1;
		if (askAgain)
			gameData.gamesCompleted = 0;
		else if (gameData.gamesCompleted > 0)
			gameData.gamesCompleted = -gameData.gamesCompleted;
		else if (gameData.gamesCompleted == 0)
			gameData.gamesCompleted = -1;
		dismiss();
	}
}
