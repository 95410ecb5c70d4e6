/*
 * Edits the static values kept in GameSettings. onCreate points GameSettings at the pyrra_settings
 * preferences, loads them, derives the animation scale factors and shows the values in three seek
 * bars and three check boxes. Each click or bar move writes straight into GameSettings, and
 * onPause saves the values back through saveSettings.
 */
package com.dornenix.pyrra2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

/** Activity to provide settings for the game.
 * The settings themselves are stored in the GameSettings class. 
 */
public class SettingsActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	SeekBar automoveSeek, animationSeek, volumeSeek;
	CheckBox smartSelectBox, lastCardSelectBox, playMusicBox;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_smart_select:
			GameSettings.smartSelect = smartSelectBox.isChecked();
			break;
		case R.id.cb_last_card_select:
			GameSettings.lastCardSelect = lastCardSelectBox.isChecked();
			break;
		case R.id.cb_play_music:
			GameSettings.playMusic = playMusicBox.isChecked();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
        
		automoveSeek = (SeekBar) findViewById(R.id.sb_automove);
		animationSeek = (SeekBar) findViewById(R.id.sb_animation);
		volumeSeek = (SeekBar) findViewById(R.id.sb_volume);
		smartSelectBox = (CheckBox) findViewById(R.id.cb_smart_select);
		lastCardSelectBox = (CheckBox) findViewById(R.id.cb_last_card_select);
		playMusicBox = (CheckBox) findViewById(R.id.cb_play_music);
		automoveSeek.setOnSeekBarChangeListener(this);
		animationSeek.setOnSeekBarChangeListener(this);
		volumeSeek.setOnSeekBarChangeListener(this);
		smartSelectBox.setOnClickListener(this);
		lastCardSelectBox.setOnClickListener(this);
		playMusicBox.setOnClickListener(this);
		
		GameSettings.preferences = getSharedPreferences("pyrra_settings", MODE_PRIVATE);
		GameSettings.loadSettings();
		// Each scale is animationDuration divided by a reference length, capped at 1 and floored
		// at 0.5. Example: a duration of 47 gives 47/94 = 0.5 and 47/58 ≈ 0.81, while a duration
		// of 20 gives 0.5 for all four. onProgressChanged computes them again when the bar moves.
		if (GameSettings.animationDuration >= 94) {
			GameSettings.durationScale94 = 1f;
		} else {
			GameSettings.durationScale94 = GameSettings.animationDuration / 94f;
			if (GameSettings.durationScale94 < 0.5f)
				GameSettings.durationScale94 = 0.5f;
		}
		if (GameSettings.animationDuration >= 211) {
			GameSettings.durationScale211 = 1f;
		} else {
			GameSettings.durationScale211 = GameSettings.animationDuration / 211f;
			if (GameSettings.durationScale211 < 0.5f)
				GameSettings.durationScale211 = 0.5f;
		}
		if (GameSettings.animationDuration >= 58) {
			GameSettings.durationScale58 = 1f;
		} else {
			GameSettings.durationScale58 = GameSettings.animationDuration / 58f;
			if (GameSettings.durationScale58 < 0.5f)
				GameSettings.durationScale58 = 0.5f;
		}
		if (GameSettings.animationDuration >= 228) {
			GameSettings.durationScale228 = 1f;
		} else {
			GameSettings.durationScale228 = GameSettings.animationDuration / 228f;
			if (GameSettings.durationScale228 < 0.5f)
				GameSettings.durationScale228 = 0.5f;
		}
		// The listeners are already attached, so setProgress below can call onProgressChanged,
		// which writes the same values back into GameSettings.
		smartSelectBox.setChecked(GameSettings.smartSelect);
		lastCardSelectBox.setChecked(GameSettings.lastCardSelect);
		automoveSeek.setProgress(GameSettings.automove);
		// The animation bar is inverted: its progress is maxAnimationDuration minus the duration,
		// so a larger progress means shorter animations. Example: a duration equal to the maximum
		// shows progress 0.
		animationSeek.setProgress(GameSettings.maxAnimationDuration - GameSettings.animationDuration);
		volumeSeek.setProgress(GameSettings.volume);
		playMusicBox.setChecked(GameSettings.playMusic);
    }

	@Override
	protected void onPause() {
		// Saving on every pause keeps the changes even if the activity is then destroyed without
		// returning.
		GameSettings.saveSettings();
		overridePendingTransition(R.anim.from_right, R.anim.to_left);
		super.onPause();
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.sb_automove:
			GameSettings.automove = automoveSeek.getProgress();
			break;
		case R.id.sb_animation:
			// Uses the same clamping as onCreate, written with min and max. Example: a duration of
			// 150 gives 1 for 94 and 58, 150/211 ≈ 0.71 and 150/228 ≈ 0.66.
			GameSettings.animationDuration = GameSettings.maxAnimationDuration - animationSeek.getProgress();
			GameSettings.durationScale94 = Math.max(0.5f, Math.min(1f, GameSettings.animationDuration / 94f));
			GameSettings.durationScale211 = Math.max(0.5f, Math.min(1f, GameSettings.animationDuration / 211f));
			GameSettings.durationScale58 = Math.max(0.5f, Math.min(1f, GameSettings.animationDuration / 58f));
			GameSettings.durationScale228 = Math.max(0.5f, Math.min(1f, GameSettings.animationDuration / 228f));
			break;
		case R.id.sb_volume:
			GameSettings.volume = volumeSeek.getProgress();
			break;
		}
		
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Implemented just because it's required.
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Implemented just because it's required.
	}
}
