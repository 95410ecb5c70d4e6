/*
 * Shows the round and total scores passed in the launching Intent's extras, and returns the
 * player's choice to the caller as a result code. onCreate fills the fixed text views from the
 * extras, builds one table row per round from two strings of hexadecimal digits, and sets the
 * title and the resume button from the winner. When music is on and the player (winner 0) has won,
 * a MediaPlayer plays from onCreate until onPause stops it, and onDestroy releases it.
 */
package com.dornenix.pyrra2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/** Score board showing the current score. The values are passed here using Intent.
 * When the player has won, a sound is played - if this option is turned on.
 */
public class ScoreBoard extends Activity implements View.OnClickListener {
	private TextView cardsPlayerText, cardsPlayerAllText;
	private TextView cardsAndroidText, cardsAndroidAllText;
	private TextView clubsPlayerText, clubsPlayerAllText;
	private TextView clubsAndroidText, clubsAndroidAllText;
	private TextView twoClubsPlayerText, twoClubsAndroidText;
	private TextView tenDiamondsPlayerText, tenDiamondsAndroidText;
	private TextView totalCardsPlayerText, totalCardsAndroidText;
	private TextView totalGamesPlayerText, totalGamesAndroidText;
	private TableLayout scoreTable;
	private Button resumeButton, newGameButton, exitButton;
	private CharSequence playerWinsTitle;
	private CharSequence androidWinsTitle;
	private CharSequence noWinnerTitle;
	private int winner;
	/**
	 * Stays null unless the player won with music on, so onPause and onDestroy check for null
	 * before using it.
	 */
	private MediaPlayer musicPlayer = null;
	
	/**
	 * A missing extra makes getCharSequenceExtra return null, which is passed straight to the
	 * view.
	 */
	private static void setTextFromExtra(Intent caller, String key, TextView tv) {
		tv.setText(caller.getCharSequenceExtra(key));
	}
	
	/**
	 * The extra names the side that took a point: -1 or a missing extra hides both views, 0 shows
	 * only the player's view and 1 only Android's. Any other value leaves the visibility as it is.
	 */
	private static void setVisibilityFromExtra(Intent caller, String key, TextView playerTv, TextView androidTv) {
		switch (caller.getIntExtra(key, -1)) {
		case -1:
			playerTv.setVisibility(View.INVISIBLE);
			androidTv.setVisibility(View.INVISIBLE);
			break;
		case 0:
			playerTv.setVisibility(View.VISIBLE);
			androidTv.setVisibility(View.INVISIBLE);
			break;
		case 1:
			playerTv.setVisibility(View.INVISIBLE);
			androidTv.setVisibility(View.VISIBLE);
			break;
		}	
	}
	
	@Override
	public void onBackPressed() {
		// Result codes are RESULT_OK to resume, RESULT_FIRST_USER for a new game and
		// RESULT_CANCELED to exit. Back resumes while the game can go on, and asks for a new game
		// once resume has been disabled by a win.
		if (resumeButton.isEnabled())
			setResult(RESULT_OK);
		else
			setResult(RESULT_FIRST_USER);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Each button ends the screen with a result code for the caller. Exit always asks for
		// confirmation first. New game asks only while resume is still enabled.
		switch (v.getId()) {
		case R.id.bResume:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.bNewGame:
			// Resume stays enabled only while there is no winner, so abandoning a game that can
			// still go on needs confirmation.
			if (resumeButton.isEnabled()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.new_game_dialog_title))
				.setMessage(getString(R.string.new_game_dialog_text))
				.setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						setResult(RESULT_FIRST_USER);
						finish();
					}
				})
				.setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Answering no just closes the dialog and leaves the score board open with
						// no result set.
						dialog.cancel();
					}
				})
				.show();
				
			} else {
				setResult(RESULT_FIRST_USER);
				finish();
			}
			break;
		case R.id.bExit:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.exit_desk_dialog_title))
			.setMessage(getString(R.string.exit_desk_dialog_text))
			.setPositiveButton(getString(R.string.string_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					setResult(RESULT_CANCELED);
					finish();
				}
			})
			.setNegativeButton(getString(R.string.string_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.show();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_board);
		
		// The three titles are loaded once here, and the switch on winner near the end of onCreate
		// picks one.
		playerWinsTitle = getResources().getString(R.string.playerWins);
		androidWinsTitle = getResources().getString(R.string.androidWins);
		noWinnerTitle = getResources().getString(R.string.noWinnerYet);		
		
		scoreTable = (TableLayout) findViewById(R.id.tableScore);
		cardsPlayerText = (TextView) findViewById(R.id.tCardsPlayer);
		cardsPlayerAllText = (TextView) findViewById(R.id.tCardsPlayerAll);
		cardsAndroidText = (TextView) findViewById(R.id.tCardsAndroid);
		cardsAndroidAllText = (TextView) findViewById(R.id.tCardsAndroidAll);
		clubsPlayerText = (TextView) findViewById(R.id.tClubsPlayer);
		clubsPlayerAllText = (TextView) findViewById(R.id.tClubsPlayerAll);
		clubsAndroidText = (TextView) findViewById(R.id.tClubsAndroid);
		clubsAndroidAllText = (TextView) findViewById(R.id.tClubsAndroidAll);
		twoClubsPlayerText = (TextView) findViewById(R.id.t2CPlayer);
		twoClubsAndroidText = (TextView) findViewById(R.id.t2CAndroid);
		tenDiamondsPlayerText = (TextView) findViewById(R.id.t10DPlayer);
		tenDiamondsAndroidText = (TextView) findViewById(R.id.t10DAndroid);
		totalCardsPlayerText = (TextView) findViewById(R.id.tMTotalPlayer);
		totalCardsAndroidText = (TextView) findViewById(R.id.tMtotalAndroid);
		totalGamesPlayerText = (TextView) findViewById(R.id.tGTotalPlayer);
		totalGamesAndroidText = (TextView) findViewById(R.id.tGTotalAndroid);
		resumeButton = (Button) findViewById(R.id.bResume);
		newGameButton = (Button) findViewById(R.id.bNewGame);
		exitButton = (Button) findViewById(R.id.bExit);
		resumeButton.setOnClickListener(this);
		newGameButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		final Intent caller = getIntent();
		// The winner is -1 for none, 0 for the player and 1 for Android, the same side coding that
		// setVisibilityFromExtra reads.
		winner = caller.getIntExtra("com.android.pyrra.winner", -1);
		// The sound is only prepared for a player win with music on. If creation fails, musicPlayer
		// stays null and the screen works silently.
		if (GameSettings.playMusic && winner == 0)
			try {
				musicPlayer = MediaPlayer.create(this, R.raw.ap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		// The pointCards, pointClubs, point2C and point10D extras are side codes for the
		// visibility pairs. The four count extras are shown as they were sent.
		setVisibilityFromExtra(caller, "com.android.pyrra.pointCards", cardsPlayerText, cardsAndroidText);
		setTextFromExtra(caller, "com.android.pyrra.cardsPlayer", cardsPlayerAllText);
		setTextFromExtra(caller, "com.android.pyrra.cardsAndroid", cardsAndroidAllText);
		setVisibilityFromExtra(caller, "com.android.pyrra.pointClubs", clubsPlayerText, clubsAndroidText);
		setTextFromExtra(caller, "com.android.pyrra.clubsPlayer", clubsPlayerAllText);
		setTextFromExtra(caller, "com.android.pyrra.clubsAndroid", clubsAndroidAllText);
		setVisibilityFromExtra(caller, "com.android.pyrra.point2C", twoClubsPlayerText, twoClubsAndroidText);
		setVisibilityFromExtra(caller, "com.android.pyrra.point10D", tenDiamondsPlayerText, tenDiamondsAndroidText);

		// Each score string holds one hexadecimal digit per entry. Index 0 is the games total and
		// each later index is a round, so androidScore must be at least as long as playerScore.
		// Example: "2A3" gives 2 games, then round 1 with 10 and round 2 with 3.
		String playerScore = caller.getStringExtra("com.android.pyrra.playerScore");
		String androidScore = caller.getStringExtra("com.android.pyrra.androidScore");
		int length = playerScore.length();
		for (int i = 0; i < length; i++) {
			// Each character is parsed on its own, so every entry is limited to 0 to 15.
			int p = Integer.parseInt(String.valueOf(playerScore.charAt(i)), 16);
			int a = Integer.parseInt(String.valueOf(androidScore.charAt(i)), 16);
			if (i == 0) {
				totalGamesPlayerText.setText(String.valueOf(p));
				totalGamesAndroidText.setText(String.valueOf(a));
			} else {
				// Each round gets a row with its number, the player's score and Android's score,
				// weighted 3.5, 2.7 and 3.3 out of a weight sum of 10.
				TableRow tr = new TableRow(this);
				tr.setWeightSum(10);
				TextView roundCell = new TextView(this);
				roundCell.setGravity(Gravity.CENTER_HORIZONTAL);
				roundCell.setTextAppearance(this, android.R.style.TextAppearance_Large);
				roundCell.setLayoutParams(new TableRow.LayoutParams(0,
						TableRow.LayoutParams.WRAP_CONTENT, 3.5f));
				roundCell.setText(String.valueOf(i));
				TextView playerCell = new TextView(this);
				playerCell.setGravity(Gravity.CENTER_HORIZONTAL);
				playerCell.setTextAppearance(this, android.R.style.TextAppearance_Large);
				playerCell.setTypeface(null,Typeface.BOLD);
				playerCell.setLayoutParams(new TableRow.LayoutParams(0,
						TableRow.LayoutParams.WRAP_CONTENT, 2.7f));
				playerCell.setText(String.valueOf(p));
				TextView androidCell = new TextView(this);
				androidCell.setGravity(Gravity.CENTER_HORIZONTAL);
				androidCell.setTextAppearance(this, android.R.style.TextAppearance_Large);
				androidCell.setTypeface(null,Typeface.BOLD);
				androidCell.setLayoutParams(new TableRow.LayoutParams(0,
						TableRow.LayoutParams.WRAP_CONTENT, 3.3f));
				androidCell.setText(String.valueOf(a));
				tr.addView(roundCell);
				tr.addView(playerCell);
				tr.addView(androidCell);
				scoreTable.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
				// The digits of the last entry are also copied into the two total views below the
				// table.
				if (i == length-1) {
					totalCardsPlayerText.setText(String.valueOf(p));
					totalCardsAndroidText.setText(String.valueOf(a));
				}
			}
		}
		// A finished game disables resume. onBackPressed and the new game button check that state
		// to choose what they do.
		switch (winner) {
		case -1:
			setTitle(noWinnerTitle);
			break;
		case 0:
			setTitle(playerWinsTitle);
			resumeButton.setEnabled(false);
			break;
		case 1:
			setTitle(androidWinsTitle);
			resumeButton.setEnabled(false);
			break;
		}
		// Only plays if musicPlayer was created above.
		if (GameSettings.playMusic && musicPlayer != null && winner == 0)
			musicPlayer.start();
	}
	
	@Override
	protected void onPause() {
		// Stopping on pause ends the sound when the screen is left. start is only called in
		// onCreate, so nothing starts it again.
		if (musicPlayer != null)
			musicPlayer.stop();
		// The transition is set on every pause, including the pause that comes before finish.
		overridePendingTransition(R.anim.from_left, R.anim.to_right);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// release frees the player's resources, which stop in onPause does not do.
		if (musicPlayer != null)
			musicPlayer.release();
		super.onDestroy();
	}
}
