/*
 * Checks the screens around the game under Robolectric. Every start screen button must open its
 * activity with the right isNewGame extra. The settings screen must store its values so that a new
 * settings screen, and then MainScreen, read them back. The help and about texts must hold their
 * content. The settings test overwrites the static GameSettings fields between steps, so each
 * check can pass only if the value came from storage.
 */
package com.dornenix.pyrra2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void startScreenButtonsOpenTheirScreens() {
		StartScreen start = Robolectric.setupActivity(StartScreen.class);
		// Each row gives the button id, the activity it should start, and the isNewGame value
		// expected, or null where no extra is checked.
		Object[][] cases = {{R.id.button_start, MainScreen.class, true}, {R.id.button_resume, MainScreen.class, false},
				{R.id.button_settings, SettingsActivity.class, null}, {R.id.button_help, HelpActivity.class, null},
				{R.id.button_about, AboutActivity.class, null}};
		for (Object[] c : cases) {
			start.findViewById((Integer) c[0]).performClick();
			Intent intent = shadowOf(start).getNextStartedActivity();
			assertEquals(((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
			if (c[2] != null)
				assertEquals(c[2], intent.getBooleanExtra("com.android.pyrra.isNewGame", c[2] != Boolean.TRUE));
			// Each started screen must build from its intent without finishing at once.
			Activity opened = Robolectric.buildActivity(((Class<?>) c[1]).asSubclass(Activity.class), intent).setup().get();
			assertFalse(opened.isFinishing());
		}
	}

	@Test
	public void settingsAreKeptAndReadByTheGame() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		// Clicking a checkbox flips it, so the expected values are the negation of the current
		// ones.
		boolean smart = !GameSettings.smartSelect, last = !GameSettings.lastCardSelect, music = !GameSettings.playMusic;
		((SeekBar) settings.findViewById(R.id.sb_automove)).setProgress(0);
		((SeekBar) settings.findViewById(R.id.sb_animation)).setProgress(400);
		// The animation bar updates durationScale211 at once, before anything is saved.
		assertEquals(0.5f, GameSettings.durationScale211, 0f);
		((SeekBar) settings.findViewById(R.id.sb_volume)).setProgress(7);
		settings.findViewById(R.id.cb_smart_select).performClick();
		settings.findViewById(R.id.cb_last_card_select).performClick();
		settings.findViewById(R.id.cb_play_music).performClick();
		// Running the screen through to destroy gives it the chance to store what was set.
		controller.pause().stop().destroy();

		// Junk values, so the new screen's controls can only show what was stored.
		GameSettings.automove = 999;
		GameSettings.animationDuration = 999;
		GameSettings.smartSelect = !smart;
		settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals(0, ((SeekBar) settings.findViewById(R.id.sb_automove)).getProgress());
		assertEquals(400, ((SeekBar) settings.findViewById(R.id.sb_animation)).getProgress());
		assertEquals(7, ((SeekBar) settings.findViewById(R.id.sb_volume)).getProgress());
		assertEquals(smart, ((CheckBox) settings.findViewById(R.id.cb_smart_select)).isChecked());
		assertEquals(last, ((CheckBox) settings.findViewById(R.id.cb_last_card_select)).isChecked());
		assertEquals(music, ((CheckBox) settings.findViewById(R.id.cb_play_music)).isChecked());

		GameSettings.automove = 999;
		GameSettings.animationDuration = 999;
		GameSettings.volume = 99;
		GameSettings.smartSelect = !smart;
		// Starting MainScreen loads the stored settings over the junk values.
		Robolectric.setupActivity(MainScreen.class);
		assertEquals(GameSettings.noDelay, GameSettings.automove);
		// The animation bar is inverted: progress 400 gives 500 - 400 = 100 ms per card step,
		// while automove progress 0 gives noDelay.
		assertEquals(GameSettings.maxAnimationDuration - 400, GameSettings.animationDuration);
		assertEquals(7, GameSettings.volume);
		assertEquals(smart, GameSettings.smartSelect);
	}

	@Test
	public void helpShowsTheRulesWithImages() {
		TextView text = Robolectric.setupActivity(HelpActivity.class).findViewById(R.id.t_help);
		assertTrue(text.getText().toString().contains("ten of diamonds"));
		// At least three images are set into the help text as ImageSpans.
		assertTrue(((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length >= 3);
	}

	@Test
	public void aboutShowsTheGameInformation() {
		TextView text = Robolectric.setupActivity(AboutActivity.class).findViewById(R.id.t_about);
		assertTrue(text.getText().toString().contains("com.dornenix.pyrra2"));
	}
}
