/*
 * Main menu whose five buttons share one click handler that opens the game, settings, help or
 * about screen. Start and resume both open MainScreen and differ only in the boolean isNewGame
 * extra. Each launch except about sets its own transition animation.
 */
package com.dornenix.pyrra2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/** Start screen of the game with five buttons.
 */
public class StartScreen extends Activity implements View.OnClickListener {
	private Button startButton, resumeButton, settingsButton, helpButton,  aboutButton;
	
	/**
	 * The start and resume buttons both reach this method, passing true and false.
	 */
	private void launchGame(boolean isNewGame) {
		Intent intent = new Intent(getBaseContext(), MainScreen.class);
		intent.putExtra("com.android.pyrra.isNewGame", isNewGame);
		startActivity(intent);
		// Called right after startActivity so that the rotate animation applies to this launch,
		// with no exit animation for the menu.
		overridePendingTransition(R.anim.rotate, 0);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
		case R.id.button_start:
			launchGame(true);
			break;
		case R.id.button_resume:
			launchGame(false);
			break;
		case R.id.button_settings:
			intent = new Intent(getBaseContext(), SettingsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.from_left, R.anim.to_right);
			break;
		case R.id.button_help:
			intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
			break;
		case R.id.button_about:
			// About opens with the default transition, unlike the other screens.
			intent = new Intent(getBaseContext(), AboutActivity.class);
			startActivity(intent);
			break;
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_screen);
        startButton = (Button) findViewById(R.id.button_start);
        resumeButton = (Button) findViewById(R.id.button_resume);
        settingsButton = (Button) findViewById(R.id.button_settings);
        helpButton = (Button) findViewById(R.id.button_help);
        aboutButton = (Button) findViewById(R.id.button_about);
        startButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
    }
	
}
