package com.quarilix.allstarsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.ImageView;


import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AllStarSudokuActivityTest {

	/** Starts the launcher activity that the manifest names. */
	static ActivityController<AllStarSudokuActivity> launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.quarilix.allstarsudoku");
		assertEquals(AllStarSudokuActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AllStarSudokuActivity.class, intent).setup();
	}

	/** The options menu as the activity fills and prepares it. */
	static Menu menu(Activity activity) {
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void mainScreenShowsTitleVersionButtonsAndBanner() {
		AllStarSudokuActivity activity = launch().get();

		assertNotNull(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable());
		assertTrue(activity.getSupportActionBar().getSubtitle().toString().endsWith(" 2.13"));
		assertTrue(activity.findViewById(R.id.buttonStartNewGame).isEnabled());
		assertFalse(activity.findViewById(R.id.buttonResumeGame).isEnabled());
		FrameLayout container = activity.findViewById(R.id.ad_view_container);
		assertTrue(container.getChildAt(0) instanceof AdView);
	}
}
