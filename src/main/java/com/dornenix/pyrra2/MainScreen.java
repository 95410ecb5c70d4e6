/*
 * Runs a two-player card game screen in which the player faces an Android opponent. Four-card
 * hands are dealt from a 52-card pack onto a desk of up to 12 cards, and a side captures desk
 * cards whose ranks sum to its hand card, or takes a single high card that matches it. All rules
 * state lives in the shared GameState, whose piles 0 and 1 are the hands, 2 and 3 the taken piles,
 * 4 the pack and 5 the desk. Every visual change goes through animationQueue, where steps run one
 * at a time and each step's follow-up code, handled in onAnimationEnd, drives the game on:
 * runAndroidTurn, queueAndroidPlay, the move handler in onClick, finishMove, then checkRoundEnd.
 * Game state is written to preferences in onPause and read back on the first window focus.
 */
package com.dornenix.pyrra2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Receives both the end of its own animator sets and clicks on its buttons, hand views and desk
 * views, so the game advances from these two callbacks.
 */
public class MainScreen extends Activity implements Animator.AnimatorListener, View.OnClickListener {

	/**
	 * Display width plus 10 pixels, set in onCreate; removal animations send cards to this x so
	 * they end beyond the right edge.
	 */
	private int screenWidth;

	/**
	 * Number of desk slot views: 12 in rotations 0 and 180, and 9 in rotations 90 and 270. It
	 * sizes deskSlotViews and bounds the desk binding loops, and being static it is shared by
	 * every instance of the screen.
	 */
	private static int maxDeskSlots;

	/**
	 * checkRoundEnd names a winner only once a running total is above this value, so a side needs
	 * at least 11 points.
	 */
	private final int targetScore = 10;

	/**
	 * Holds the piles, counts, scores and turn data; every method here reads and writes it
	 * directly.
	 */
	GameState gameState = new GameState();

	/**
	 * Chooses Android's card. It is built over gameState, and runAndroidTurn reads its results
	 * through savedBest and bestMoves.
	 */
	private MoveEvaluator androidPlayer = new MoveEvaluator(gameState);
	/**
	 * Set when settings, help or the score board is started, and cleared only through
	 * clearChildActivityFlag. While it is set, onPause and the loader skip their saved and loaded
	 * toasts.
	 */
	static boolean childActivityOpen = false;

	/* Buttons */
	ImageButton moveButton;
	private ImageButton settingsButton, helpButton;

	/* Desk and hand card slots */
	private RelativeLayout boardLayout;
	/**
	 * Selection highlight views, indexed by side and hand index, with row 0 for the player and row
	 * 1 for Android. Each slot's tag names the id carried by the card image currently in that
	 * slot, and parseViewTag reads that id back.
	 */
	private ImageView[][] handSlotViews = new ImageView[2][4];
	/**
	 * Desk highlight views, one per desk position; onCreate allocates the array once maxDeskSlots
	 * is known, before bindViews fills it.
	 */
	private ImageView[] deskSlotViews;
	private TextView scoreText;
	/**
	 * The first three views show which scoring goals the current game mode counts; deckView shows
	 * the remaining pack.
	 */
	private ImageView cardsOnlyView, clubsOnlyView, twoClubsTenDiamondsView, deckView;

	/* Sound samples */
	private int soundDeal, soundMoveAndroid, soundMovePlayer, soundShuffle;
	/**
	 * Up to four samples can play at once on the music stream.
	 */
	private SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

	/* Cleared once the window gains focus for the 1st time */
	private boolean firstFocusPending = true;
	/**
	 * True when the activity was recreated from a saved bundle. While it is true, checkRoundEnd
	 * does not open the score board; a player move clears it.
	 */
	private boolean restoredFromBundle;
	/**
	 * Read from the launching intent and true when the extra is absent. When it is false, or when
	 * the activity was restored, the saved game is loaded on first focus.
	 */
	private boolean isNewGameIntent;

	/* Posts delayed tasks on the UI thread */
	private Handler handler = new Handler();

	/**
	 * Display height plus 10 pixels; player-side removals and new cards dealt by dealer 0 use it
	 * as the bottom edge.
	 */
	private int screenHeight;

	/**
	 * Filled from resources in bindViews. gameModeNames is indexed by gameState.gameMode() and
	 * playerNames by side.
	 */
	private CharSequence[] gameModeNames = new CharSequence[3], playerNames = new CharSequence[2];
	private CharSequence gameModeTitle;

	/* Animation queue to ensure callback sequence */
	private ArrayList animationQueue = new ArrayList();
	/**
	 * True from the start of the head step until its onAnimationEnd; it is read and written only
	 * through the synchronized accessors.
	 */
	private boolean animating = false;

	/**
	 * Turns a view's tag into a view id by dropping the first character and parsing the rest as a
	 * decimal integer, so tag "x5" gives 5. A view without a tag gives -1, and the callers check
	 * the resulting lookup for null.
	 */
	private static int parseViewTag(ImageView view) {
		Object tag = view.getTag();
		return tag == null ? -1 : Integer.parseInt(tag.toString()
				.substring(1));
	}

	/**
	 * Static, so code without a reference to the screen can clear the flag, after which later
	 * saves and loads show their toasts again.
	 */
	static void clearChildActivityFlag() {
		childActivityOpen = false;
	}

	/**
	 * Starts a fresh game on the given screen: it clears the scores, redraws the score, disables
	 * the move button and then begins a round, which deals and hands out the first turn.
	 */
	static void restartGame(MainScreen screen) {
		screen.gameState.clearScores();
		screen.refreshScore();
		screen.setMoveButtonState(false);
		screen.startNewRound();
	}

	/**
	 * Redraws the board from gameState, as after loading. Input is locked, both hands and the desk
	 * are queued as fly-ins, and the pack and score are shown; checkRoundEnd then continues play
	 * from the restored state.
	 */
	static void restoreBoard(MainScreen screen) {
		screen.setInputEnabled(false);
		screen.showPlayerHand();
		screen.showAndroidHand();
		screen.showDeskCards();
		screen.refreshDeckView();
		screen.refreshScore();
		screen.setMoveButtonState(false);
		screen.checkRoundEnd();
	}

	/** Queues an empty step that runs the given follow-up once the earlier animations are done. */
	private void queueFollowUp(int followUp) {
		// Follow-up codes sit one place later in followUpNames: -1 (no follow-up) is at index 0.
		AnimationFrames waitFrames = new AnimationFrames(6, 0, followUp);
		// Type 6 moves deckView to its own layout x in zero time, so this step changes nothing on
		// screen. It only waits its turn in the queue, and its follow-up runs in onAnimationEnd.
		CardFrame frame = new CardFrame();
		frame.fromView = deckView;
		waitFrames.frames.add(frame);
		animationQueue.add(waitFrames);
		Log.d("Pyrra", "added zero with "
				+ GameSettings.followUpNames[followUp + 1]);
		// Starts the step only if nothing is running; otherwise onAnimationEnd starts it once the
		// earlier steps finish.
		runNextAnimation();
	}

	/**
	 * A type 0 step: a new card image with drawable cardImage flies in from off screen to
	 * imageView, with no follow-up.
	 */
	private void queueNewCard(ImageView imageView, int cardImage) {
		AnimationFrames newCardFrames = new AnimationFrames(0,
				GameSettings.animationDuration, -1);
		CardFrame frame = new CardFrame();
		frame.toView = imageView;
		frame.imageResource = cardImage;
		newCardFrames.frames.add(frame);
		animationQueue.add(newCardFrames);
		Log.d("Pyrra", "added new card");
		runNextAnimation();
	}

	/**
	 * Synchronized together with isAnimating, so the flag is always read and written under the
	 * screen's lock.
	 */
	private synchronized void setAnimating(boolean b) {
		animating = b;
	}

	/**
	 * Appends each score entry, entry 0 first, as Integer.toHexString of its value: player values
	 * to sbs[0] and Android values to sbs[1]. With entries {3,5} and {1,2}, the results are "31"
	 * and "52".
	 */
	private void appendScoreHex(StringBuilder[] sbs) {
		for (int[] score : (ArrayList<int[]>) gameState.scores) {
			sbs[0].append(Integer.toHexString(score[0])); // player score
			sbs[1].append(Integer.toHexString(score[1])); // android score
		}
	}

	/**
	 * Looks up every view the screen uses. Hand and desk highlight views are found by composed
	 * resource names and start invisible, so a card shows as selected only after a click makes its
	 * highlight visible.
	 */
	private void bindViews() {
		boardLayout = (RelativeLayout) findViewById(R.id.rl_main);
		moveButton = (ImageButton) findViewById(R.id.ib_move);
		settingsButton = (ImageButton) findViewById(R.id.ib_settings);
		helpButton = (ImageButton) findViewById(R.id.ib_help);

		for (int i = 0; i < 4; ++i) {
			handSlotViews[0][i] = (ImageView) findViewById(getResources()
					.getIdentifier("i_player_sel" + i, "id", getPackageName()));
			handSlotViews[0][i].setVisibility(View.INVISIBLE);
			handSlotViews[1][i] = (ImageView) findViewById(getResources()
					.getIdentifier("i_android_sel" + i, "id", getPackageName()));
			handSlotViews[1][i].setVisibility(View.INVISIBLE);
		}

		cardsOnlyView = (ImageView) findViewById(R.id.i_cards_only);
		clubsOnlyView = (ImageView) findViewById(R.id.i_clubs_only);
		twoClubsTenDiamondsView = (ImageView) findViewById(R.id.i_2C_10D);
		deckView = (ImageView) findViewById(R.id.i_pack);
		scoreText = (TextView) findViewById(R.id.t_total_score);

		// Binds only maxDeskSlots desk highlights, so deskSlotViews must already be allocated at
		// this length.
		for (int i = 0; i < maxDeskSlots; ++i) {
			deskSlotViews[i] = (ImageView) findViewById(getResources()
					.getIdentifier("i_sel" + i, "id", getPackageName()));
			deskSlotViews[i].setVisibility(View.INVISIBLE);
		}

		gameModeTitle = getResources().getString(R.string.gameModeString);
		gameModeNames = getResources().getStringArray(R.array.gameMode);
		playerNames = getResources().getStringArray(R.array.playerName);

	}

	/**
	 * Toggles desk position i in deskSelection, which insertionIndex keeps sorted. With
	 * smartSelect, a high-rank card clears all others, and a low-rank card drops any selected
	 * high-rank ones, because canCollectWithHand accepts a high-rank card only alone.
	 */
	private void onDeskCardSelected(int i) {
		// The volume setting is a percentage; at 0 the sound is skipped.
		float soundVolume = GameSettings.volume / 100f;
		if (soundVolume > 0) {
			soundPool.play(soundDeal, soundVolume, soundVolume, 0, 0,
					GameSettings.soundRate);
		}
		if (gameState.deskSelection.contains(i)) {
			// The cast makes this remove the value i rather than the element at index i.
			gameState.deskSelection.remove((Integer) i);
			deskSlotViews[i].setVisibility(View.INVISIBLE);
		} else {
			if (GameSettings.smartSelect) {
				int[] cardDesk = (int[]) gameState.piles[5]
						.get(i);
				if (GameState.isHighRank(cardDesk[0])) {
					for (int j : (ArrayList<Integer>) gameState.deskSelection) {
						deskSlotViews[j].setVisibility(View.INVISIBLE);
					}
					gameState.deskSelection.clear();
				} else {
					// Walks backwards so that removing entry j does not shift entries not yet
					// visited.
					for (int j = gameState.deskSelection.size() - 1; j >= 0; --j) {
						int jj = (Integer) gameState.deskSelection.get(j);
						cardDesk = (int[]) gameState.piles[5]
								.get(jj);
						if (GameState.isHighRank(cardDesk[0])) {
							deskSlotViews[jj]
									.setVisibility(View.INVISIBLE);
							gameState.deskSelection.remove(j);
						}
					}
				}
			}
			// Inserting at insertionIndex keeps deskSelection in ascending order, which the move
			// handler's removal loop depends on.
			gameState.deskSelection.add(GameState.insertionIndex(gameState.deskSelection, i),
					i);
			deskSlotViews[i].setVisibility(View.VISIBLE);
		}
		// Every toggle rechecks whether the chosen hand card can take the selection, and the move
		// button is enabled only then.
		setMoveButtonState(canCollectWithHand());
	}

	/**
	 * Queues a step that slides a captured card off screen, type 2 toward the bottom right for
	 * side 0 and type 3 toward the top right otherwise. onAnimationEnd then removes the view from
	 * the layout.
	 */
	private void queueRemoveCard(ImageView imageView, int side) {
		AnimationFrames removeFrames = new AnimationFrames(
				side == 0 ? 2 : 3,
				GameSettings.animationDuration, -1);
		CardFrame frame = new CardFrame();
		frame.fromView = imageView;
		removeFrames.frames.add(frame);
		animationQueue.add(removeFrames);
		Log.d("Pyrra", "added remove card");
		runNextAnimation();
	}

	/**
	 * Locks or unlocks clicks on the player's hand and the desk, on each highlight view and on the
	 * card image its tag points to, plus the help and settings buttons. The move button is left to
	 * setMoveButtonState.
	 */
	private void setInputEnabled(boolean enabled) {
		for (ImageView view : handSlotViews[0]) {
			view.setClickable(enabled);
			View blankView = findViewById(parseViewTag(view));
			if (blankView != null) {
				blankView.setClickable(enabled);
			}
		}
		for (ImageView view : deskSlotViews) {
			view.setClickable(enabled);
			View blankView = findViewById(parseViewTag(view));
			if (blankView != null) {
				blankView.setClickable(enabled);
			}
		}
		helpButton.setEnabled(enabled);
		settingsButton.setEnabled(enabled);
	}

	/**
	 * Card image views get this listener when runNextAnimation creates them, so only the fixed
	 * views are wired here.
	 */
	private void bindClickListeners() {
		moveButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);

		for (int i = 0; i < 4; ++i) {
			handSlotViews[0][i].setOnClickListener(this);
		}

		for (int i = 0; i < maxDeskSlots; ++i) {
			deskSlotViews[i].setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		// Each index is reached through the highlight view and through the card image, whose id
		// was copied from that highlight's tag, so either view selects the same position.
		switch (v.getId()) {
		case R.id.i_player_view0:
		case R.id.i_player_sel0:
			onHandCardSelected(0);
			break;
		case R.id.i_player_view1:
		case R.id.i_player_sel1:
			onHandCardSelected(1);
			break;
		case R.id.i_player_view2:
		case R.id.i_player_sel2:
			onHandCardSelected(2);
			break;
		case R.id.i_player_view3:
		case R.id.i_player_sel3:
			onHandCardSelected(3);
			break;
		case R.id.i_desk_view0:
		case R.id.i_sel0:
			onDeskCardSelected(0);
			break;
		case R.id.i_desk_view1:
		case R.id.i_sel1:
			onDeskCardSelected(1);
			break;
		case R.id.i_desk_view2:
		case R.id.i_sel2:
			onDeskCardSelected(2);
			break;
		case R.id.i_desk_view3:
		case R.id.i_sel3:
			onDeskCardSelected(3);
			break;
		case R.id.i_desk_view4:
		case R.id.i_sel4:
			onDeskCardSelected(4);
			break;
		case R.id.i_desk_view5:
		case R.id.i_sel5:
			onDeskCardSelected(5);
			break;
		case R.id.i_desk_view6:
		case R.id.i_sel6:
			onDeskCardSelected(6);
			break;
		case R.id.i_desk_view7:
		case R.id.i_sel7:
			onDeskCardSelected(7);
			break;
		case R.id.i_desk_view8:
		case R.id.i_sel8:
			onDeskCardSelected(8);
			break;
		case R.id.i_desk_view9:
		case R.id.i_sel9:
			onDeskCardSelected(9);
			break;
		case R.id.i_desk_view10:
		case R.id.i_sel10:
			onDeskCardSelected(10);
			break;
		case R.id.i_desk_view11:
		case R.id.i_sel11:
			onDeskCardSelected(11);
			break;

		case R.id.ib_move:
			// Locking input first keeps the selection and the chosen card fixed while the move's
			// animations run.
			setMoveButtonState(false);
			setInputEnabled(false);
			restoredFromBundle = false;
			// Both sizes are taken before any card moves, so the index arithmetic below uses the
			// desk layout from before the move.
			int moveSize = gameState.deskSelection.size();
			int deskSize = gameState.piles[5].size();
			// currentTurn is the side to move (0 player, 1 Android). It picks the hand row,
			// piles[currentTurn] as the hand and piles[currentTurn + 2] as that side's taken pile;
			// chosenCard[currentTurn] is the chosen hand index.
			handSlotViews[gameState.currentTurn][gameState.chosenCard[gameState.currentTurn]]
					.setVisibility(View.INVISIBLE);
			// The card and its image view are fetched before the hand pile changes, while the
			// chosen index still points at them.
			int[] card = (int[]) gameState.piles[gameState.currentTurn]
					.get(gameState.chosenCard[gameState.currentTurn]);
			ImageView viewFrom = (ImageView) findViewById(parseViewTag(handSlotViews[gameState.currentTurn][gameState.chosenCard[gameState.currentTurn]]));
			// A non-empty selection means a capture: the hand card and each selected desk card
			// slide off toward the mover's side.
			if (!gameState.deskSelection.isEmpty()) {
				queueRemoveCard(viewFrom, gameState.currentTurn);
				Log.d("Pyrra", "added hand to stack");
				for (int i : (ArrayList<Integer>) gameState.deskSelection) {
					deskSlotViews[i].setVisibility(View.INVISIBLE);
					queueRemoveCard(
							(ImageView) findViewById(parseViewTag(deskSlotViews[i])),
							gameState.currentTurn);
				}
				Log.d("Pyrra", "added desk to stack");
				// The hand card goes to the mover's taken pile, index currentTurn + 2.
				gameState.moveCard(gameState.currentTurn,
						gameState.currentTurn + 2, card);
				// lastTaker records the last side that took cards; finishMove gives it the desk
				// leftovers.
				gameState.lastTaker = gameState.currentTurn;
				int cardDesk[];
				// Positions are visited from highest to lowest, so taking a card off the desk
				// never shifts a position still to be read.
				for (int i = moveSize - 1; i >= 0; --i) {
					int position = (Integer) gameState.deskSelection.get(i);
					cardDesk = (int[]) gameState.piles[5]
							.get(position);
					gameState.moveCard(5,
							gameState.currentTurn + 2, cardDesk);
				}
			} else {
				// Otherwise the card is dropped. pos is its place in the desk order, and the cards
				// from pos onwards move one slot right, starting from the last. With deskSize 3
				// and pos 1, card 2 goes to slot 3, card 1 to slot 2, and the hand card lands in
				// slot 1.
				int pos = GameState.insertionIndexForCard(
						gameState.piles[5], card);
				if (pos < deskSize) {
					AnimationFrames shiftFrames = new AnimationFrames(
							1,
							GameSettings.animationDuration, -1);
					for (int i = deskSize - 1; i >= pos; --i) {
						shiftFrames.addFrame(
								(ImageView) findViewById(parseViewTag(deskSlotViews[i])),
								deskSlotViews[i + 1]);
					}
					animationQueue.add(shiftFrames);
					Log.d("Pyrra", "added desk shift right");
					runNextAnimation();
				}

				ImageView viewTo = deskSlotViews[pos];
				animationQueue.add(new AnimationFrames(1,
						GameSettings.animationDuration, -1).addFrame(viewFrom, viewTo));
				Log.d("Pyrra", "added move card");
				runNextAnimation();

				Log.d("Pyrra", "added hand to desk");

				// The model changes after the animations are queued; the queued frames already
				// hold their views, so the pile change does not alter them.
				gameState.moveCard(gameState.currentTurn, 5, card);
			}

			// This is the hand size after the played card has left. Cards to its right each move
			// one slot left: with four cards and index 1 played, cards 2 and 3 move to slots 1 and
			// 2.
			int handSize = gameState.piles[gameState.currentTurn].size();

			// Nothing shifts when the last card of the hand was played, since its index then
			// equals the new size.
			if (gameState.chosenCard[gameState.currentTurn] < handSize) {
				AnimationFrames shiftFrames = new AnimationFrames(
						1,
						GameSettings.animationDuration, -1);
				for (int i = gameState.chosenCard[gameState.currentTurn]; i < handSize; ++i) {
					shiftFrames.addFrame(
							(ImageView) findViewById(parseViewTag(handSlotViews[gameState.currentTurn][i + 1])),
							handSlotViews[gameState.currentTurn][i]);
				}
				animationQueue.add(shiftFrames);
				Log.d("Pyrra", "added hand shift left");
				runNextAnimation();
			}

			// Clearing the choice lets that side's next selection start without a chosen card.
			gameState.chosenCard[gameState.currentTurn] = -1;
			// This reads deskSelection before the clear below, and deskSize is the size before the
			// capture, so the indices still refer to the old desk layout.
			if (!gameState.deskSelection.isEmpty()) {
				AnimationFrames shiftFrames = new AnimationFrames(
						1,
						GameSettings.animationDuration, -1);
				int freeCount = 0;
				// freeCount is the number of taken positions to the left, and each remaining card
				// moves left by that count. With deskSize 5 and deskSelection {1, 3}, card 2 goes to
				// slot 1 and card 4 to slot 2.
				for (int i = 0; i < deskSize; ++i) {
					if (gameState.deskSelection.contains(i)) {
						++freeCount;
					} else if (freeCount > 0) {
						shiftFrames.addFrame(
								(ImageView) findViewById(parseViewTag(deskSlotViews[i])),
								deskSlotViews[i - freeCount]);
					}
				}
				// Frames exist only when a card lies to the right of a taken position; taking the
				// rightmost cards leaves nothing to move.
				if (!shiftFrames.frames.isEmpty()) {
					animationQueue.add(shiftFrames);
					Log.d("Pyrra", "added desk shift left");
					runNextAnimation();
				}
			}
			gameState.deskSelection.clear();
			// This passes the turn. Follow-up 4 runs finishMove only after every animation queued
			// above has ended.
			gameState.currentTurn = (gameState.currentTurn + 1) % 2;
			queueFollowUp(4);
			break;

		case R.id.ib_settings:
			// Marking a child as open suppresses the save toast in the onPause that follows.
			childActivityOpen = true;
			startActivity(new Intent(this, SettingsActivity.class));
			overridePendingTransition(R.anim.from_left, R.anim.to_right);
			break;

		case R.id.ib_help:
			childActivityOpen = true;
			startActivity(new Intent(this, HelpActivity.class));
			overridePendingTransition(R.anim.from_bottom, R.anim.to_top);
			break;

		}
	}

	/**
	 * Moves the highlight from the previously chosen hand card to card i; choosing the same card
	 * again changes no selection.
	 */
	private void onHandCardSelected(int i) {
		float soundVolume = GameSettings.volume / 100f;
		soundPool.play(soundDeal, soundVolume, soundVolume, 0, 0,
				GameSettings.soundRate);
		if (i != gameState.chosenCard[0]) {
			if (gameState.chosenCard[0] != -1) {
				handSlotViews[0][gameState.chosenCard[0]]
						.setVisibility(View.INVISIBLE);
			}
			handSlotViews[0][i].setVisibility(View.VISIBLE);
			gameState.chosenCard[0] = i;
		}
		setMoveButtonState(canCollectWithHand());
	}

	/**
	 * Second half of a flip. The new face is set while the view is edge-on after the type 4 step,
	 * then type 5 turns it back from 90 to 0 degrees. Its follow-up 2 then readies the move.
	 */
	private void queueFaceChange(ImageView imageView, int cardImage) {
		imageView.setImageResource(cardImage);
		AnimationFrames revertFrames = new AnimationFrames(5,
				GameSettings.animationDuration, 2);
		CardFrame frame = new CardFrame();
		frame.fromView = imageView;
		revertFrames.frames.add(frame);
		animationQueue.add(revertFrames);
		Log.d("Pyrra", "added rotate 2");
		runNextAnimation();
		runNextAnimation();
	}

	/**
	 * Enables or disables the move button and shows the matching icon.
	 */
	private void setMoveButtonState(boolean state) {
		moveButton
				.setImageResource(state ? R.drawable.check_sel : R.drawable.check_disabled);
		moveButton.setEnabled(state);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_screen);

		// SoundPool loads samples asynchronously; the returned ids are used by runNextAnimation
		// and by the selection handlers.
		soundDeal = soundPool.load(this, R.raw.d1, 0);
		soundMoveAndroid = soundPool.load(this, R.raw.m1, 0);
		soundMovePlayer = soundPool.load(this, R.raw.m2, 0);
		soundShuffle = soundPool.load(this, R.raw.s1, 0);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The 10 pixel margin places the off-screen targets beyond the display edges.
		screenHeight = metrics.heightPixels + 10;
		screenWidth = metrics.widthPixels + 10;

		switch (((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation()) {
		// Rotations 0 and 180 give 12 desk slots, and 90 and 270 give 9; onClick handles slots up
		// to 11.
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			maxDeskSlots = 12;
			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			maxDeskSlots = 9;
			break;
		}
		// Allocated here because its length depends on rotation and bindViews fills it.
		deskSlotViews = new ImageView[maxDeskSlots];

		bindViews();
		bindClickListeners();
		// The model is reset before the settings load and before any saved state is read on first
		// focus.
		gameState.reset();

		// GameSettings keeps the preferences statically, and loadSettings reads from them.
		GameSettings.preferences = getSharedPreferences("pyrra_settings", Context.MODE_PRIVATE);
		GameSettings.loadSettings();

		restoredFromBundle = savedInstanceState != null;
		isNewGameIntent = getIntent().getBooleanExtra(
				"com.android.pyrra.isNewGame", true);

	}

	/**
	 * Reveals Android's chosen card with type 4 and follow-up 1, which turns it face up through
	 * queueFaceChange. It also selects the desk cards in bestMoves, matched by rank and suit, so
	 * the move handler takes them from deskSelection.
	 */
	private void queueAndroidPlay() {
		ImageView viewFrom = (ImageView) findViewById(parseViewTag(handSlotViews[1][androidPlayer.savedBest]));
		int[] card = (int[]) gameState.piles[1]
				.get(androidPlayer.savedBest);
		int cardImage = getResources().getIdentifier(
				GameSettings.cardResourceName(card), "drawable", getPackageName());

		AnimationFrames revealFrames = new AnimationFrames(4,
				GameSettings.animationDuration, 1);
		CardFrame frame = new CardFrame();
		frame.fromView = viewFrom;
		frame.imageResource = cardImage;
		revealFrames.frames.add(frame);
		animationQueue.add(revealFrames);
		Log.d("Pyrra", "added rotate 1");
		runNextAnimation();

		// Select the desk cards Android is going to take
		for (int[] bestMove : (ArrayList<int[]>) androidPlayer.bestMoves) {
			int deskSize = gameState.piles[5].size();
			for (int i = 0; i < deskSize; ++i) {
				int[] deskCard = (int[]) gameState.piles[5]
						.get(i);
				// Every desk card matching a bestMoves entry in both rank and suit is selected and
				// highlighted, and insertionIndex keeps the selection ascending.
				if (bestMove[0] == deskCard[0]
						&& bestMove[1] == deskCard[1]) {
					gameState.deskSelection.add(GameState.insertionIndex(
							gameState.deskSelection, i), i);
					deskSlotViews[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void dealCards() {
		// The dealer deals to the other side first.
		if (gameState.dealer == 1) {
			gameState.drawCards(0);
			showPlayerHand();
			gameState.drawCards(1);
			showAndroidHand();
		} else {
			gameState.drawCards(1);
			showAndroidHand();
			gameState.drawCards(0);
			showPlayerHand();
		}
		// Refreshing after both hands are drawn makes the pack image match the remaining count.
		refreshDeckView();
	}

	/**
	 * Queues a face-up fly-in for each player card into the hand slot of the same index; the
	 * fly-ins run in hand order.
	 */
	final void showPlayerHand() {
		int handSize = gameState.piles[0].size();
		for (int i = 0; i < handSize; ++i) {
			int[] card = (int[]) gameState.piles[0].get(i);
			int cardImage = getResources().getIdentifier(
					GameSettings.cardResourceName(card), "drawable",
					getPackageName());
			queueNewCard(handSlotViews[0][i], cardImage);
		}
	}

	/**
	 * Android's cards fly in face down with the cover image; a face appears only when that card is
	 * played.
	 */
	final void showAndroidHand() {
		int handSize = gameState.piles[1].size();
		for (int i = 0; i < handSize; ++i) {
			queueNewCard(handSlotViews[1][i],
					R.drawable.cover);
		}
	}

	/**
	 * Queues a face-up fly-in for each desk card into the desk slot of the same position.
	 */
	final void showDeskCards() {
		int deskSize = gameState.piles[5].size();
		for (int i = 0; i < deskSize; ++i) {
			int[] card = (int[]) gameState.piles[5].get(i);
			int cardImage = getResources().getIdentifier(
					GameSettings.cardResourceName(card), "drawable",
					getPackageName());
			queueNewCard(deskSlotViews[i], cardImage);
		}
	}

	private synchronized boolean isAnimating() {
		return animating;
	}

	/**
	 * Shows the running total, which is score entry 0. It then shows only the goal images the
	 * current mode counts and puts the mode name in the title. A mode outside 0 to 2 leaves the
	 * goal images unchanged.
	 */
	final void refreshScore() {
		// Refresh scores
		int[] totalScore = (int[]) gameState.scores.get(0);
		scoreText.setText(String.valueOf(totalScore[0]) + ":"
				+ String.valueOf(totalScore[1]));

		// Check winnable modes
		switch (gameState.gameMode()) {
		case 0:
			cardsOnlyView.setVisibility(View.VISIBLE);
			clubsOnlyView.setVisibility(View.VISIBLE);
			twoClubsTenDiamondsView.setVisibility(View.VISIBLE);
			break;
		case 1:
			cardsOnlyView.setVisibility(View.VISIBLE);
			clubsOnlyView.setVisibility(View.INVISIBLE);
			twoClubsTenDiamondsView.setVisibility(View.INVISIBLE);
			break;
		case 2:
			cardsOnlyView.setVisibility(View.INVISIBLE);
			clubsOnlyView.setVisibility(View.VISIBLE);
			twoClubsTenDiamondsView.setVisibility(View.INVISIBLE);
			break;
		}

		// Refresh title
		setTitle(gameModeTitle + ": "
				+ gameModeNames[gameState.gameMode()]);

	}

	/**
	 * Hides the pack image when the pack is empty, shows the single cover when exactly 8 cards
	 * remain, and shows the stacked covers otherwise.
	 */
	final void refreshDeckView() {
		switch (gameState.piles[4].size()) {
		case 0:
			deckView.setVisibility(View.INVISIBLE);
			break;
		case 8:
			deckView.setImageResource(R.drawable.i_cover);
			deckView.setVisibility(View.VISIBLE);
			break;
		default:
			deckView.setImageResource(R.drawable.i_covers);
			deckView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Runs as follow-up 0 after every move and after restoring. When both hands are empty, it
	 * either deals the next hands or, if the pack is empty too, reports the round. Otherwise, and
	 * after a deal, play continues through runAndroidTurn.
	 */
	final void checkRoundEnd() {
		if (gameState.piles[1].isEmpty()
				&& gameState.piles[0].isEmpty()) { // No cards in hands
			if (gameState.piles[4].isEmpty()) { // No cards in pack; process results
				if (!restoredFromBundle) {
					Intent intent = new Intent(this, ScoreBoard.class);
					// pointCards carries mostCardsTaker and pointClubs carries mostClubsTaker (see
					// finishMove).
					intent.putExtra(
							"com.android.pyrra.pointCards",
							gameState.mostCardsTaker);
					intent.putExtra(
							"com.android.pyrra.cardsPlayer",
							"(" + gameState.piles[2].size()
									+ ")");
					intent.putExtra(
							"com.android.pyrra.cardsAndroid",
							"("
									+ gameState.piles[3].size()
									+ ")");
					intent.putExtra(
							"com.android.pyrra.pointClubs",
							gameState.mostClubsTaker);
					intent.putExtra(
							"com.android.pyrra.clubsPlayer",
							"("
									+ gameState.suitCounts[0][2]
									+ ")");
					intent.putExtra(
							"com.android.pyrra.clubsAndroid",
							"("
									+ gameState.suitCounts[0][3]
									+ ")");
					intent.putExtra("com.android.pyrra.point2C",
							gameState.twoClubsTaker);
					intent.putExtra("com.android.pyrra.point10D",
							gameState.tenDiamondsTaker);
					StringBuilder[] sb = { new StringBuilder(),
							new StringBuilder() };
					appendScoreHex(sb);
					intent.putExtra(
							"com.android.pyrra.playerScore",
							sb[0].toString());
					intent.putExtra(
							"com.android.pyrra.androidScore",
							sb[1].toString());

					int[] lastScore = (int[]) gameState.scores
							.get(0);
					// A winner exists only once a total passes targetScore. With totals 12 and 9
					// the player wins; with 11 and 11 the result stays -1, as when no total is
					// above 10.
					int winner = -1;
					if (lastScore[0] > targetScore
							|| lastScore[1] > targetScore) {
						if (lastScore[0] > lastScore[1]) {
							winner = 0; // Player
						} else {
							if (lastScore[0] < lastScore[1]) {
								winner = 1; // Android
							} else {
								winner = -1; // Draw
							}
						}
					}
					intent.putExtra("com.android.pyrra.winner",
							winner);
					childActivityOpen = true;
					// Request code 0 routes the score board's result to onActivityResult.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.from_right, R.anim.to_left);
				}
				// The round ends here without runAndroidTurn; play resumes from the score board's
				// result.
				return;
			} else {
				dealCards();
			}
		}
		runAndroidTurn();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK and RESULT_FIRST_USER post ReloadTask or UpdateTask one second later, and
		// RESULT_CANCELED closes the screen.
		if (requestCode == 0) { // Score board
			childActivityOpen = true;
			switch (resultCode) {
			case RESULT_OK:
				handler.postDelayed(new ReloadTask(this), 1000);
				break;
			case RESULT_CANCELED:
				finish();
				break;
			case RESULT_FIRST_USER:
				handler.postDelayed(new UpdateTask(this), 1000);
				break;
			}
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The head of the queue is the step whose animator set just ended, since only one set runs
		// at a time.
		AnimationFrames animationFrame = (AnimationFrames) animationQueue
				.get(0);
		int jSize = animationFrame.frames.size();
		int followUp = animationFrame.followUp;
		Log.d("Pyrra",
				"onAnimEnd: type="
						+ GameSettings.typeNames[animationFrame.type]
						+ ",followUp=" + GameSettings.followUpNames[followUp + 1]
						+ ",items=" + jSize);

		// Types 0 and 1 bring each target highlight in front of the card that landed under it;
		// types 2 and 3 remove the departed card views from the layout.
		switch (animationFrame.type) {
		case 0:
		case 1:
			for (int j = 0; j < jSize; ++j) {
				CardFrame frame = (CardFrame) animationFrame.frames
						.get(j);
				frame.toView.bringToFront();
			}
			boardLayout.invalidate();
			break;
		case 2:
		case 3:
			for (int j = 0; j < jSize; ++j) {
				CardFrame frame = (CardFrame) animationFrame.frames.get(j);
				boardLayout.removeView(frame.fromView);
			}
			break;
		}

		// The follow-up runs before the head is removed. Any step it queues therefore goes behind
		// the head, and its runNextAnimation calls return at once because animating is still true.
		switch (followUp) {
		case 0:
			checkRoundEnd();
			break;
		case 3:
			queueAndroidPlay();
			break;
		case 2:
			// With automatic play set, ReplayClickTask is posted after the automove delay;
			// otherwise the move button is enabled for a manual confirm.
			if (GameSettings.automove != GameSettings.noDelay) {
				handler.postDelayed(new ReplayClickTask(this),
						GameSettings.automove);
			} else {
				setMoveButtonState(true);
			}
			break;
		case 4:
			finishMove();
			break;
		case 1:
			for (int j = 0; j < jSize; ++j) {
				CardFrame frame = (CardFrame) animationFrame.frames.get(j);
				queueFaceChange(frame.fromView, frame.imageResource);
			}
			break;
		case 5:
			setInputEnabled(true);
			break;
		}

		// Only after the head is removed and the flag cleared can the next step start.
		animationFrame.frames.clear();
		animationQueue.remove(0);

		setAnimating(false);

		if (!animationQueue.isEmpty()) {
			runNextAnimation();
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onBackPressed() {
		// The exit dialog is offered only between animations.
		if (!isAnimating()) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.exit_desk_dialog_title))
					.setMessage(getString(R.string.exit_desk_dialog_text))
					.setPositiveButton(getString(R.string.string_yes),
							new ExitConfirmListener(this))
					.setNegativeButton(getString(R.string.string_no),
							new CancelListener(this)).setCancelable(true)
					.show();
		}
	}

	/**
	 * Saves the game. Each card gets one decimal digit for its pile (0–5), ranks outer and suits
	 * inner, giving 52 characters that are read back in the same order. Scores are saved as hex
	 * strings, along with the side to move, the dealer and the last taker.
	 */
	@Override
	protected void onPause() {
		// commit writes synchronously, so the state is stored before super.onPause completes.
		SharedPreferences.Editor editor = this
				.getSharedPreferences("pyrra_state",
						MODE_PRIVATE).edit();

		StringBuilder sb = new StringBuilder();

		for (int[] suitPiles : gameState.cardLocation) {
			for (int pile : suitPiles) {
				sb.append(pile);
			}
		}

		editor.putString("pyrra_deck", sb.toString());
		StringBuilder[] sbs = new StringBuilder[2];
		sbs[0] = new StringBuilder();
		sbs[1] = new StringBuilder();
		appendScoreHex(sbs);
		editor.putString("pyrra_score_p", sbs[0].toString());
		editor.putString("pyrra_score_a", sbs[1].toString());
		// Turn, dealer and last taker are stored as ints; the loader supplies defaults when they
		// are absent.
		editor.putInt("pyrra_current_turn",
				gameState.currentTurn);
		editor.putInt("pyrra_current_dealer",
				gameState.dealer);
		editor.putInt("pyrra_last_taker",
				gameState.lastTaker);
		editor.commit();
		if (!childActivityOpen)
			Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.game_saved),
				Toast.LENGTH_SHORT).show();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the loaded samples when the screen is destroyed.
		soundPool.release();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks the saved bundle as not being a new game.
		outState.putBoolean("com.android.pyrra.isNewGame", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Everything below runs once, on the first focus, when the slot views have been laid out
		// and report their positions to the fly-in targets.
		if (firstFocusPending) {
			firstFocusPending = false;
			int kickstartID = -1;
			// A saved game is loaded when the intent is not for a new game or when the activity
			// was recreated; otherwise a fresh deal is scheduled.
			if (!isNewGameIntent || restoredFromBundle) {

				SharedPreferences sPrefs = this.getSharedPreferences(
						"pyrra_state", MODE_PRIVATE);
				boolean loadOK = false;

				String tempDeck = "";
				String tempScorePlayer = "";
				String tempScoreAndroid = "";
				tempDeck = sPrefs
						.getString("pyrra_deck", tempDeck);
				tempScorePlayer = sPrefs.getString("pyrra_score_p",
						tempScorePlayer);
				if (tempScorePlayer != "") {
					tempScoreAndroid = sPrefs.getString("pyrra_score_a",
							tempScoreAndroid);

					// Scores are read one character per entry, each as a hex digit, from the
					// player and Android strings side by side, so entry i gets the i-th character
					// of each.
					gameState.scores.clear();
					int scoreLength = tempScorePlayer.length();
					for (int i = 0; i < scoreLength; i++) {
						gameState.scores.add(new int[] {
								Integer.parseInt(
										String.valueOf(
												tempScorePlayer.charAt(i)),
										16),
								Integer.parseInt(
										String.valueOf(
												tempScoreAndroid.charAt(i)),
										16) });
					}

					// All piles, counts, selections and choices are cleared, then rebuilt from the
					// deck string.
					for (ArrayList<int[]> pile : gameState.piles) {
						pile.clear();
					}
					for (int s = 0; s < 6; s++) {
						for (int r = 0; r < 13; r++) {
							gameState.rankCounts[r][s] = 0;
						}
						for (int r = 0; r < 4; r++) {
							gameState.suitCounts[r][s] = 0;
						}
					}
					gameState.chosenCard[0] = -1;
					gameState.chosenCard[1] = -1;
					gameState.deskSelection.clear();
					// deckPosition walks the string in the order onPause wrote it, rank outer and
					// suit inner.
					int deckPosition = -1;
					int[] clubTrack = new int[2];
					int[] cardTrack = new int[2];

					gameState.twoClubsTaker = gameState.tenDiamondsTaker = -1;

					// Piles are rebuilt in rank, then suit order, together with their counts. The
					// round trackers are recomputed from the same cards and thresholds finishMove
					// uses.
					for (int i = 0; i < 13; ++i) {
						for (int j = 0; j < 4; ++j) {
							++deckPosition;
							int[] newCard = new int[2];
							int owner = Integer.parseInt(
									String.valueOf(
											tempDeck.charAt(deckPosition)));
							gameState.cardLocation[i][j] = owner;

							// Cards in taken piles 2 and 3 feed the round trackers, with owner - 2
							// as the side. Rank 9 suit 2 sets tenDiamondsTaker, suit 0 counts as a
							// club, and rank 1 suit 0 sets twoClubsTaker.
							if (owner == 2
									|| owner == 3) {
								if (i == 9
										&& j == 2) {
									gameState.tenDiamondsTaker = owner - 2;
								}
								if (j == 0) {
									clubTrack[owner - 2]++;
									if (i == 1) {
										gameState.twoClubsTaker = owner - 2;
									}
								}
								cardTrack[owner - 2]++;
							}

							newCard[0] = i;
							newCard[1] = j;
							// Each card is appended to its owner's pile in string order, so the
							// restored piles are sorted by rank, then suit.
							gameState.piles[owner].add(newCard);
							gameState.rankCounts[i][owner]++;
							gameState.suitCounts[j][owner]++;
						}
					}

					// More than 6 of the 13 clubs, or more than 26 of the 52 cards, already
					// secures that goal; these are the thresholds finishMove scores with.
					if (clubTrack[0] > 6) {
						gameState.mostClubsTaker = 0;
					} else {
						if (clubTrack[1] > 6) {
							gameState.mostClubsTaker = 1;
						} else {
							gameState.mostClubsTaker = -1;
						}
					}

					if (cardTrack[0] > 26) {
						gameState.mostCardsTaker = 0;
					} else {
						if (cardTrack[1] > 26) {
							gameState.mostCardsTaker = 1;
						} else {
							gameState.mostCardsTaker = -1;
						}
					}

					// When a value is missing, the player moves, there is no last taker, and
					// Android is the dealer.
					gameState.currentTurn = sPrefs.getInt(
							"pyrra_current_turn",
							0);
					gameState.lastTaker = sPrefs.getInt(
							"pyrra_last_taker", -1);
					gameState.dealer = sPrefs
							.getInt("pyrra_current_dealer",
									1);

					if (!childActivityOpen)
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.game_loaded),
							Toast.LENGTH_SHORT).show();
					loadOK = true;

				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.game_no_data),
							Toast.LENGTH_SHORT).show();
				}

				// kickstartID stays -1 unless the load succeeded, in which case RefreshTask is
				// posted and DealTask is not.
				if (loadOK) {
					kickstartID = 1;
					handler.postDelayed(new RefreshTask(this), 1000);
				}
			}
			if (kickstartID == -1) {
				handler.postDelayed(new DealTask(this), 1000);
			}
		}
	}

	/**
	 * Starts the queue head if nothing is running. It builds one AnimatorSet for all frames of the
	 * step, with this screen as listener, plays the step's sound and starts the set, so
	 * onAnimationEnd fires once for the whole step.
	 */
	private void runNextAnimation() {
		if (!animationQueue.isEmpty() && !isAnimating()) {
			setAnimating(true);

			float playbackRate;
			int soundID = 0;
			float volume = GameSettings.volume / 100f;

			AnimatorSet animSet = new AnimatorSet();
			AnimationFrames animationFrame = (AnimationFrames) animationQueue
					.get(0);
			int jSize = animationFrame.frames.size();
			int[] targetX = new int[jSize];
			int[] targetY = new int[jSize];
			ObjectAnimator[] objectAnimatorsX = new ObjectAnimator[jSize];
			ObjectAnimator[] objectAnimatorsY = new ObjectAnimator[jSize];

			Log.d("Pyrra",
					"startnextAnimation: type="
							+ GameSettings.typeNames[animationFrame.type]
							+ ",followUp="
							+ GameSettings.followUpNames[animationFrame.followUp
									+ 1] + ",items=" + jSize);

			// Types 5 and 6 play no sound, since soundID stays 0.
			switch (animationFrame.type) {
			case 0:
				soundID = soundMoveAndroid;
				playbackRate = GameSettings.androidMoveRate;
				break;
			case 1:
			case 2:
			case 3:
				soundID = soundMovePlayer;
				playbackRate = GameSettings.playerMoveRate;
				break;
			case 4:
				soundID = soundShuffle;
				playbackRate = GameSettings.shuffleRate;
				break;
			default:
				playbackRate = 0;
				break;
			}

			int delay = 0;
			for (int j = 0; j < jSize; ++j) {
				CardFrame frame = (CardFrame) animationFrame.frames
						.get(j);

				// New cards start off screen on the dealer's side
				if (animationFrame.type == 0) {
					// A view made here is not yet laid out and reports width and height 0. It
					// therefore starts at x = -10, and with dealer 0 at y = screenHeight - 10.
					ImageView iv = new ImageView(this);
					iv.setImageResource(frame.imageResource);
					frame.fromView = iv;
					frame.fromView.setOnClickListener(this);
					frame.fromView
							.setX(-10 - frame.fromView.getWidth());
					frame.fromView
							.setY(gameState.dealer == 0 ? screenHeight
									- 10
									- frame.fromView.getHeight()
									: -10);
					boardLayout.addView(frame.fromView);
				}

				switch (animationFrame.type) {
				case 0:
				case 1:
					// The moving card takes the id stored in the target slot's tag, so lookups
					// through that slot and clicks on the card both resolve to this position from
					// now on.
					frame.fromView.setId(parseViewTag(frame.toView));
					targetX[j] = frame.toView.getLeft();
					targetY[j] = frame.toView.getTop();
					break;
				case 2:
					// Type 2 ends beyond the bottom right corner of the screen; type 3 ends beyond
					// the top right.
					targetX[j] = screenWidth;
					targetY[j] = screenHeight;
					break;
				case 3:
					targetX[j] = screenWidth;
					targetY[j] = -frame.fromView.getWidth()
							- 10;
					break;
				case 6:
					// Type 6 keeps the view at its layout x, so nothing visibly moves.
					targetX[j] = frame.fromView.getLeft();
					break;
				}

				switch (animationFrame.type) {
				case 0:
				case 1:
				case 2:
				case 3:
					objectAnimatorsX[j] = ObjectAnimator.ofFloat(
							frame.fromView, "x",
							new float[] { targetX[j] });
					objectAnimatorsX[j].setDuration(animationFrame.duration);
					objectAnimatorsX[j].setStartDelay(delay);
					objectAnimatorsY[j] = ObjectAnimator.ofFloat(
							frame.fromView, "y", new float[] { targetY[j] });
					objectAnimatorsY[j].setDuration(animationFrame.duration);
					objectAnimatorsY[j].setStartDelay(delay);
					// Each frame starts 50 ms after the previous one, so three cards start at 0,
					// 50 and 100 ms.
					delay += 50;
					break;
				// Type 4 turns the card from flat to edge-on; its follow-up 1 then swaps the face
				// and queues type 5.
				case 4:
					objectAnimatorsX[j] = ObjectAnimator.ofFloat(
							frame.fromView, "rotationX", new float[] { 0f, 90f });
					// Types 4 and 5 are the two halves of a flip, each taking half of the duration.
					objectAnimatorsX[j].setDuration(animationFrame.duration / 2);
					break;
				case 5:
					objectAnimatorsX[j] = ObjectAnimator.ofFloat(
							frame.fromView, "rotationX", new float[] { 90f, 0f });
					objectAnimatorsX[j].setDuration(animationFrame.duration / 2);
					break;
				case 6:
					objectAnimatorsX[j] = ObjectAnimator.ofFloat(
							frame.fromView, "x", new float[] { targetX[j] });
					// A zero duration makes the wait step end as soon as it starts.
					objectAnimatorsX[j].setDuration(0);
					break;
				}
			}

			animSet.addListener(this);

			// Set animation
			AnimatorSet.Builder builder = animSet.play(objectAnimatorsX[0]);
			switch (animationFrame.type) {
			case 0:
			case 1:
			case 2:
			case 3:
				builder = builder.with(objectAnimatorsY[0]);
			}

			for (int j = 1; j < jSize; ++j) {
				builder = builder.with(objectAnimatorsX[j]);
				switch (animationFrame.type) {
				case 0:
				case 1:
				case 2:
				case 3:
					builder = builder.with(objectAnimatorsY[j]);
				}
			}

			// The sound plays once per step, not once per card.
			if (soundID != 0 && volume > 0) {
				soundPool.play(soundID, volume, volume, 0, 0,
						playbackRate);
			}
			animSet.start();
		}
	}

	/**
	 * Checks the player's chosen card against the desk selection; an empty selection is a drop and
	 * is always allowed. Low desk cards add rank + 1 each, and the sum must equal the hand rank +
	 * 1, so ranks 2 and 3 give 3 + 4 = 7 and are taken by hand rank 6. A high card must be alone
	 * and match the hand rank exactly; deskRank holds its negated rank, and -1 marks an invalid
	 * mix.
	 */
	private boolean canCollectWithHand() {
		boolean canCollect = false;
		if (gameState.chosenCard[0] != -1) {
			if (gameState.deskSelection.isEmpty()) { // if no desk cards are selected
				canCollect = true;
			} else {
				int deskRank = 0;
				for (int i : (ArrayList<Integer>) gameState.deskSelection) {
					int[] deskCard = (int[]) gameState.piles[5].get(i);
					if (GameState.isHighRank(deskCard[0])) {
						if (deskRank == 0) {
							deskRank = -deskCard[0]; // high rank taken alone
						} else {
							deskRank = -1; // high rank mixed with other cards
							break;
						}
					} else {
						if (deskRank < -1) {
							deskRank = -1; // high rank mixed with other cards
							break;
						} else {
							deskRank += deskCard[0] + 1;
						}
					}
				}
				if (deskRank != -1) {
					int[] handCard = (int[]) gameState.piles[0].get(gameState.chosenCard[0]);
					if (deskRank < -1) {
						if (handCard[0] == -deskRank) {
							canCollect = true;
						}
					} else {
						if (handCard[0] + 1 == deskRank) {
							canCollect = true;
						}
					}
				}
			}
		}
		return canCollect;
	}

	/**
	 * Runs as follow-up 4 after a move's animations. At round end the last taker gets any desk
	 * leftovers. Goals not yet awarded are then scored into the last score entry, and at round end
	 * that entry is added to the total. It always ends by queueing follow-up 0 for checkRoundEnd.
	 */
	private void finishMove() {
		int deskSize = gameState.piles[5].size();

		// The round is over only when both hands and the pack are empty.
		boolean roundOver = gameState.piles[1].isEmpty()
				&& gameState.piles[0].isEmpty()
				&& gameState.piles[4].isEmpty();

		if (roundOver) {
			if (deskSize > 0) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getQuantityString(R.plurals.lastCardsTaker, deskSize,
								playerNames[gameState.lastTaker], deskSize),
						Toast.LENGTH_SHORT).show();
				// Desk cards go from the last position down, so each position still names the card
				// read from it.
				for (int i = deskSize-1; i >= 0; --i) {
					queueRemoveCard((ImageView) findViewById(parseViewTag(deskSlotViews[i])),
							gameState.lastTaker);

					int[] card = (int[]) gameState.piles[5].get(i);
					gameState.moveCard(5, gameState.lastTaker + 2, card);
				}
			}
		}

		// score is the current round's entry, the last one in the list.
		int[] score = (int[]) gameState.scores
				.get(gameState.scores
						.size() - 1);
		int[] takenCards = new int[2];
		// Mode 0 scores the two single cards, the clubs and the card count; mode 1 scores only the
		// card count; mode 2 scores only the clubs.
		int mode = gameState.gameMode();

		// 2♣ 10♦
		if (mode == 0) {

			// A card is awarded when it sits in taken pile 2 or 3 and was not awarded before, and
			// the point goes to side foundCard - 2.
			int foundCard = gameState.cardLocation[1][0];
			if (gameState.twoClubsTaker == -1
					&& (foundCard == 2 || foundCard == 3)) {
				score[foundCard - 2]++;
				gameState.twoClubsTaker = foundCard - 2;
			}
			foundCard = gameState.cardLocation[9][2];
			if (gameState.tenDiamondsTaker == -1
					&& (foundCard == 2 || foundCard == 3)) {
				score[foundCard - 2]++;
				gameState.tenDiamondsTaker = foundCard - 2;
			}
		}
		// Most clubs
		if (mode != 1 && gameState.mostClubsTaker == -1) {
			// Goals are checked after every move, so a side is credited as soon as its count
			// passes half: 7 clubs for 1 point, or 27 cards for 2 points.
			if (gameState.suitCounts[0][2] > 6) {
				score[0]++;
				gameState.mostClubsTaker = 0;
			}
			if (gameState.suitCounts[0][3] > 6) {
				score[1]++;
				gameState.mostClubsTaker = 1;
			}
		}
		// Most cards
		if (mode != 2) {
			if (gameState.mostCardsTaker == -1) {
				for (int i = 0; i < 4; ++i) {
					takenCards[0] += gameState.suitCounts[i][2];
					takenCards[1] += gameState.suitCounts[i][3];
				}
				if (takenCards[0] > 26) {
					score[0] += 2;
					gameState.mostCardsTaker = 0;
				}
				if (takenCards[1] > 26) {
					score[1] += 2;
					gameState.mostCardsTaker = 1;
				}
			}
		}

		// At round end the round's points are added once to the running total in entry 0 and
		// shown.
		if (roundOver) {
			score = (int[]) gameState.scores
					.get(gameState.scores
							.size() - 1);
			int[] totalScore = (int[]) gameState.scores
					.get(0);
			totalScore[0] += score[0];
			totalScore[1] += score[1];

			refreshScore();
		}

		queueFollowUp(0);
	}

	/**
	 * On Android's turn picks the card to play and queues it, otherwise hands
	 * the move to the player.
	 */

	private void runAndroidTurn() {
		// On Android's turn, candidate plays are evaluated, the choice is left in savedBest,
		// copied into chosenCard[1] and followed by follow-up 3. On the player's turn, only
		// follow-up 5 is queued to unlock input.
		if (gameState.currentTurn == 1) {
			androidPlayer.resetBest();
			// Captures are scored only when the desk has cards: each low card through scoreMove,
			// and each high card, outside the endgame, by taking the desk card of its own rank.
			if (!androidPlayer.state.piles[5].isEmpty()) {
				boolean endgame = androidPlayer.isEndgame();
				for (int i = 0; i < androidPlayer.state.piles[1].size(); i++) {
					androidPlayer.curBest = i;
					int[] handCard = (int[]) androidPlayer.state.piles[1].get(i);
					if (!GameState.isHighRank(handCard[0])) {
						androidPlayer.scoreMove(handCard);
					} else if (!endgame) {
						// A high card takes the card of the same rank from the desk
						int[] captured = new int[2];
						androidPlayer.clearCounts();
						// rankCounts[rank][5] counts cards of that rank on the desk. The club of
						// that rank is preferred; otherwise the search starts at suit 1, since the
						// club is known to be elsewhere, and stops at the first suit found on the
						// desk.
						if (androidPlayer.state.rankCounts[handCard[0]][5] != 0) {
							if (androidPlayer.state.cardLocation[handCard[0]][0] == 5) {
								androidPlayer.curMatches += 2;
								androidPlayer.curClubs++;
								androidPlayer.curDeskClubs++;
								captured[0] = handCard[0];
								captured[1] = 0;
							} else {
								int suit = 0;
								int[] locations;
								do {
									locations = androidPlayer.state.cardLocation[handCard[0]];
									suit++;
								} while (locations[suit] != 5);
								androidPlayer.curMatches += 2;
								if (handCard[1] == 0) {
									androidPlayer.curClubs++;
								}
								captured[0] = handCard[0];
								captured[1] = suit;
							}
							// The capture is recorded as a candidate with two matched cards and
							// compared with earlier ones through updateBest.
							androidPlayer.candidateMoves.add(captured);
							androidPlayer.updateBest();
						}
					}
				}
			}
			// Nothing to take: choose the card to drop on the desk
			if (androidPlayer.savedBest == -1) {
				int size = androidPlayer.state.piles[1].size();
				// With one card left, index 0 is played. With more cards, a drop is chosen in
				// stages, and each stage runs only when the earlier ones found nothing.
				if (size != 1) {
					androidPlayer.savedBest = -1;
					androidPlayer.savedClubs = 0;
					// Stage one looks for a pair of equal high ranks and drops the non-club when
					// one of them is a club. Only pairs containing a club can be chosen here,
					// because a choice needs curClubs above savedClubs, which starts at 0.
					for (int i = 0; i < size - 1; i++) {
						int[] card = (int[]) androidPlayer.state.piles[1].get(i);
						if (GameState.isHighRank(card[0])) {
							for (int j = i + 1; j < size; j++) {
								int[] other = (int[]) androidPlayer.state.piles[1].get(j);
								if (card[0] == other[0]) {
									if (card[1] == 0) {
										androidPlayer.curBest = j;
										androidPlayer.curClubs = 1;
									} else {
										androidPlayer.curBest = i;
										if (other[1] == 0) {
											androidPlayer.curClubs = 1;
										} else {
											androidPlayer.curClubs = 0;
										}
									}
									if (androidPlayer.curClubs > androidPlayer.savedClubs) {
										androidPlayer.savedBest = androidPlayer.curBest;
										androidPlayer.savedClubs = androidPlayer.curClubs;
									}
								}
							}
						}
					}
					// Stage two looks for a pair of equal low ranks, preferring pairs with a club
					// or with the rank 9 suit 2 card. Card j is dropped when card i is a club and
					// card j is not rank 9 suit 2; otherwise card i is dropped.
					if (androidPlayer.savedBest == -1) {
						androidPlayer.savedCards = 0;
						for (int i = 0; i < size - 1; i++) {
							int[] card = (int[]) androidPlayer.state.piles[1].get(i);
							if (!GameState.isHighRank(card[0])) {
								for (int j = i + 1; j < size; j++) {
									int[] other = (int[]) androidPlayer.state.piles[1].get(j);
									if (card[0] == other[0]) {
										if (card[1] != 0 && other[1] != 0) {
											androidPlayer.curClubs = 0;
										} else {
											androidPlayer.curClubs = 1;
										}
										if (card[0] == 9 && card[1] == 2 || other[0] == 9 && other[1] == 2) {
											androidPlayer.curCards = 1;
										} else {
											androidPlayer.curCards = 0;
										}
										if (card[1] == 0 && (other[0] != 9 || other[1] != 2)) {
											androidPlayer.curBest = j;
										} else {
											androidPlayer.curBest = i;
										}
										if (androidPlayer.curClubs > androidPlayer.savedClubs
												|| androidPlayer.curCards > androidPlayer.savedCards
												|| androidPlayer.savedBest == -1) {
											androidPlayer.savedBest = androidPlayer.curBest;
											androidPlayer.savedClubs = androidPlayer.curClubs;
											androidPlayer.savedCards = androidPlayer.curCards;
										}
									}
								}
							}
						}
						// Stage three, outside the endgame, picks a lone high card: the last
						// non-club one, or failing that the first high club.
						if (androidPlayer.savedBest == -1) {
							if (!androidPlayer.isEndgame()) {
								for (int i = 0; i < size; i++) {
									int[] card = (int[]) androidPlayer.state.piles[1].get(i);
									if (GameState.isHighRank(card[0]) && (card[1] != 0 || androidPlayer.savedBest == -1)) {
										androidPlayer.savedBest = i;
									}
								}
							}
							// Stage four tries each low card as a drop by moving it onto the desk,
							// scoring the remaining low cards against it and moving it back. The
							// last card that lets a capture be found is dropped, and bestMoves is
							// cleared because those captures were only trials; if none is found,
							// index 0 is dropped.
							if (androidPlayer.savedBest == -1) {
								androidPlayer.resetBest();
								int bestDrop = -1;
								for (int i = 0; i < size - 1; i++) {
									androidPlayer.savedBest = -1;
									int[] card = (int[]) androidPlayer.state.piles[1].get(i);
									if (!GameState.isHighRank(card[0])) {
										// Put the card on the desk for a moment and evaluate the rest of the hand against it
										androidPlayer.state.moveCard(1, 5, card);
										for (int j = i; j < size - 1; j++) {
											androidPlayer.curBest = j;
											int[] other = (int[]) androidPlayer.state.piles[1].get(j);
											if (!GameState.isHighRank(other[0])) {
												androidPlayer.scoreMove(other);
											}
										}
										androidPlayer.state.moveCard(5, 1, card);
									}
									bestDrop = androidPlayer.savedBest != -1 ? i : bestDrop;
								}
								if (bestDrop == -1) {
									androidPlayer.savedBest = 0;
								} else {
									androidPlayer.savedBest = bestDrop;
									androidPlayer.bestMoves.clear();
								}
							}
						}
					}
				} else {
					androidPlayer.savedBest = 0;
				}
			}
			// The move handler plays chosenCard[currentTurn], so Android's choice goes there.
			// Follow-up 3 reveals it after the queued animations end.
			gameState.chosenCard[1] = androidPlayer.savedBest;
			queueFollowUp(3);
		} else {
			queueFollowUp(5);
			// With lastCardSelect on and one card left, the player's card is chosen automatically.
			if (GameSettings.lastCardSelect && gameState.piles[0].size() == 1) {
				onHandCardSelected(0);
			}
		}
	}

	/** Starts a new round. */

	final void startNewRound() {
		// Adds this round's score entry; finishMove adds to the last entry.
		int[] roundScore = new int[2];
		// Each round opens a new score entry, and every goal tracker is cleared so finishMove can
		// award the goals again.
		gameState.scores.add(roundScore);
		gameState.mostCardsTaker = gameState.mostClubsTaker = -1;
		gameState.tenDiamondsTaker = gameState.twoClubsTaker = -1;
		gameState.piles[2].clear();
		gameState.piles[3].clear();
		// The pack is rebuilt in rank-then-suit order with every card in pile 4, so each rank
		// counts 4 and each suit 13 in the pack column of the counts.
		for (int i = 0; i < 13; ++i) {
			for (int j = 0; j < 4; ++j) {
				gameState.cardLocation[i][j] = 4;
				int[] card = { i, j };
				gameState.piles[4].add(card);
			}
		}
		for (int i = 0; i < 13; ++i) {
			for (int j = 0; j < 6; ++j) {
				gameState.rankCounts[i][j] = j == 4 ? 4
						: 0;
			}
		}
		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 6; ++j) {
				gameState.suitCounts[i][j] = j == 4 ? 13
						: 0;
			}
		}
		// The first mover alternates each round, and the other side deals.
		gameState.currentTurn = (gameState.currentTurn + 1) % 2;
		gameState.dealer = (gameState.currentTurn + 1) % 2;
		gameState.lastTaker = -1;

		// Input stays locked during dealing; follow-up 5 unlocks it on the player's turn.
		setInputEnabled(false);

		// Hands are dealt before the desk cards, so both hands are drawn from the full pack.
		dealCards();

		// Put four random cards from the pack on the desk
		for (int i = 0; i < 4; ++i) {
			int[] card;
			// A drawn card is redrawn while isPointCard holds, so no point card starts on the
			// desk; this loop ends only while a non-point card remains in the pack.
			do {
				int randomCard = gameState.random
						.nextInt(gameState.piles[4].size());
				card = (int[]) gameState.piles[4].get(randomCard);
			} while (GameState.isPointCard(card));
			gameState.moveCard(4, 5, card);
		}

		showDeskCards();

		// Starts the first turn, which queues behind the deal animations.
		runAndroidTurn();
	}

}
