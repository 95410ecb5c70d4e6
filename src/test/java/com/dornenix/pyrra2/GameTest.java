/*
 * Drives MainScreen as a player would, under Robolectric. open presses Start or Resume on
 * StartScreen, hands the intent it started to MainScreen, and runs the main looper until the game
 * waits. Most tests first write a known position into the "pyrra_state" preferences with save,
 * deck or saveLastMove, so Resume loads it; they then tap cards, press the move button and check
 * piles, card faces, toasts and the score board's intent and result. As the tests use them, pile 0
 * is the player's hand, 1 Android's hand, 2 the player's taken cards, 3 Android's, 4 the stock and
 * 5 the desk. GameSettings fields are static and outlive a test, so defaults resets them before
 * each one.
 */
package com.dornenix.pyrra2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A game on the main screen, reached from the start screen as a player reaches it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ActivityController<MainScreen> controller;
	private MainScreen ms;

	@Before
	public void defaults() {
		GameSettings.automove = 1000;
		GameSettings.animationDuration = 250;
		GameSettings.smartSelect = GameSettings.lastCardSelect = GameSettings.playMusic = true;
		MainScreen.clearChildActivityFlag();
	}

	/**
	 * Ten seconds of looper time covers the 1000 ms automove and the card animation steps, so the
	 * game stops where it needs a tap.
	 */
	private static void idle() {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	/** Opens the main screen with Start or Resume of the start screen and lets it play until it waits. */
	private MainScreen open(boolean newGame) {
		StartScreen start = Robolectric.setupActivity(StartScreen.class);
		start.findViewById(newGame ? R.id.button_start : R.id.button_resume).performClick();
		// The started intent carries the Start or Resume choice; setup runs create, start and
		// resume, and windowFocusChanged then reports focus as a shown window would.
		controller = Robolectric.buildActivity(MainScreen.class, shadowOf(start).getNextStartedActivity()).setup();
		controller.windowFocusChanged(true);
		idle();
		return ms = controller.get();
	}

	/** Saves a game whose cards lie in the piles the deck string names, as the main screen saves one. */
	private static void save(String deck, String scorePlayer, String scoreAndroid, int turn, int lastTaker) {
		// The keys are the ones the main screen saves under; the dealer is always written as 1.
		RuntimeEnvironment.getApplication().getSharedPreferences("pyrra_state", 0).edit()
				.putString("pyrra_deck", deck).putString("pyrra_score_p", scorePlayer)
				.putString("pyrra_score_a", scoreAndroid).putInt("pyrra_current_turn", turn)
				.putInt("pyrra_current_dealer", 1).putInt("pyrra_last_taker", lastTaker).commit();
	}

	/** A deck string: every card in pile rest but the {rank, suit, pile} triples given. */
	private static String deck(char rest, int... cards) {
		// Holds one character per card at index rank * 4 + suit, naming its pile; for example, the
		// triple 10, 1, 0 puts '0' at index 41, in the player's hand.
		char[] deck = new char[52];
		Arrays.fill(deck, rest);
		// Reads three ints per card; a length that is not a multiple of three runs past the end of
		// the array.
		for (int i = 0; i < cards.length; i += 3)
			deck[cards[i] * 4 + cards[i + 1]] = (char) ('0' + cards[i + 2]);
		return new String(deck);
	}

	/**
	 * The last move of a round: the player holds the ace of spades, Android the two of spades, the
	 * desk the two and four of clubs and the ten of diamonds; Android's pile holds 22 cards, 5 of them
	 * clubs. Mirrored, the sides change places and Android moves first.
	 */
	private static void saveLastMove(boolean mirrored, String scorePlayer, String scoreAndroid) {
		// The five triples place the named cards (suit 0 is clubs, 1 spades, 2 diamonds). The
		// loops below send all 13 cards of suit 3, the clubs of ranks 4 to 8 and the spades of
		// ranks 2 to 5 to pile 3: 13 + 5 + 4 = 22 cards. The other 25 cards stay in pile 2.
		char[] d = deck('2', 0, 1, 0, 1, 1, 1, 1, 0, 5, 3, 0, 5, 9, 2, 5).toCharArray();
		for (int r = 0; r < 13; r++)
			d[r * 4 + 3] = '3';
		for (int r = 4; r <= 8; r++)
			d[r * 4] = '3';
		for (int r = 2; r <= 5; r++)
			d[r * 4 + 1] = '3';
		String s = new String(d);
		// Swaps piles 0 and 1, and piles 2 and 3, through the spare 'x'; replacing '1' with '0'
		// straight after '0' with '1' would leave every such card in one pile.
		if (mirrored)
			s = s.replace('0', 'x').replace('1', '0').replace('x', '1').replace('2', 'x').replace('3', '2').replace('x', '3');
		// Turn 0 lets the player move first, turn 1 Android.
		save(s, scorePlayer, scoreAndroid, mirrored ? 1 : 0, -1);
	}

	private void tap(String name) {
		View v = ms.findViewById(ms.getResources().getIdentifier(name, "id", ms.getPackageName()));
		// The view name is the failure message, so a view that could not take a real tap fails
		// here instead of being clicked anyway.
		assertTrue(name, v.isClickable() && v.isEnabled());
		v.performClick();
	}

	private void move() {
		// Fails unless the move is allowed; idle then lets the move and its animation finish,
		// along with Android's answer unless automove is noDelay.
		assertTrue(ms.moveButton.isEnabled());
		ms.moveButton.performClick();
		idle();
	}

	/** The card image a slot's tag names, checked to stand on that slot. */
	private ImageView cardOn(String slotName) {
		View slot = ms.findViewById(ms.getResources().getIdentifier(slotName, "id", ms.getPackageName()));
		// The slot's tag is a string whose first character is dropped and the rest parsed as the
		// card view's id. A card must lie within half a pixel of the slot's left edge; for an
		// empty slot, null comes back unchecked.
		ImageView card = ms.findViewById(Integer.parseInt(slot.getTag().toString().substring(1)));
		if (card != null)
			assertEquals(slot.getLeft(), card.getX(), 0.5f);
		return card;
	}

	private int face(String slotName) {
		// This is the resource id the drawable was made from, compared with face(rank, suit) or
		// R.drawable.cover.
		return shadowOf(cardOn(slotName).getDrawable()).getCreatedFromResId();
	}

	private static int face(int rank, int suit) {
		// getIdentifier gives 0 when no drawable has that name.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(
				GameSettings.cardResourceName(new int[] {rank, suit}), "drawable", "com.dornenix.pyrra2");
	}

	/**
	 * Pile entries are int[] {rank, suit}; the result reads like "[1, 1][2, 2]", in pile order.
	 */
	private static String cards(ArrayList pile) {
		StringBuilder sb = new StringBuilder();
		for (Object card : pile)
			sb.append(Arrays.toString((int[]) card));
		return sb.toString();
	}

	private boolean shown(int id) {
		return ms.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void newGameDealsAndThePlayerMovesFirst() {
		open(true);
		GameState g = ms.gameState;
		// The 4 + 4 cards in the hands, 40 in the stock and 4 on the desk make up the 52; both
		// taken piles start empty.
		assertEquals(Arrays.asList(4, 4, 0, 0, 40, 4), Arrays.asList(g.piles[0].size(), g.piles[1].size(),
				g.piles[2].size(), g.piles[3].size(), g.piles[4].size(), g.piles[5].size()));
		assertEquals("0:0", ((TextView) ms.findViewById(R.id.t_total_score)).getText().toString());
		assertEquals("Game mode: all points", ms.getTitle().toString());
		assertEquals(0, g.currentTurn);
		for (int i = 0; i < 4; i++) {
			int[] card = (int[]) g.piles[0].get(i);
			assertEquals(face(card[0], card[1]), face("i_player_sel" + i));
			assertEquals(R.drawable.cover, face("i_android_sel" + i));
			tap("i_player_sel" + i);
		}
		assertTrue(ms.moveButton.isEnabled());
	}

	@Test
	public void playerCapturesAndDrops() {
		GameSettings.automove = GameSettings.noDelay;
		// With noDelay, Android's move waits for the move button, so each move() plays one side.
		// The player holds {0,3}, {4,1} and {10,1}; Android {6,1}, {7,1} and {8,1}; the desk
		// {1,1}, {2,2}, {5,3} and {10,3}.
		save(deck('4', 0, 3, 0, 4, 1, 0, 10, 1, 0, 6, 1, 1, 7, 1, 1, 8, 1, 1, 1, 1, 5, 2, 2, 5, 5, 3, 5, 10, 3, 5),
				"00", "00", 0, -1);
		open(false);
		tap("i_player_view1");
		assertTrue(shown(R.id.i_player_sel1));
		tap("i_desk_view0");
		// {4,1} is worth 5. {1,1} alone is worth 2, so the button goes off; adding {2,2}, worth 3,
		// makes 5 and turns it back on.
		assertFalse(ms.moveButton.isEnabled());
		tap("i_sel1");
		move();
		// The two desk cards and the played card went to the player's taken pile, and the hand and
		// the desk closed up to the left.
		assertEquals("[1, 1][2, 2][4, 1]", cards(ms.gameState.piles[2]));
		assertEquals(face(0, 3), face("i_player_sel0"));
		assertEquals(face(10, 1), face("i_player_sel1"));
		assertNull(cardOn("i_player_sel2"));
		assertEquals(face(5, 3), face("i_sel0"));
		assertEquals(face(10, 3), face("i_sel1"));
		assertNull(cardOn("i_sel2"));

		move(); // Android drops its seven of spades
		tap("i_player_view0");
		// The ace {0,3} matches nothing on the desk, so it is dropped there.
		move();
		assertEquals("[0, 3][5, 3][6, 1][10, 3]", cards(ms.gameState.piles[5]));
		assertEquals(face(0, 3), face("i_sel0"));
		assertEquals(face(10, 3), face("i_sel3"));
		assertEquals(face(10, 1), face("i_player_sel0"));
		assertNull(cardOn("i_player_sel1"));
	}

	@Test
	public void androidFlipsItsCardMarksTheDeskAndMoves() {
		// The same position runs twice. With noDelay, Android's chosen card shows face up and
		// waits for the move button; with 1000 ms, the idle in open lets Android move by itself.
		// Both runs end with the tens {9,1} and {9,2} in Android's pile and the turn back at 0.
		for (int delay : new int[] {GameSettings.noDelay, 1000}) {
			GameSettings.automove = delay;
			save(deck('4', 9, 1, 1, 4, 1, 1, 7, 3, 1, 9, 2, 5, 1, 1, 5, 2, 1, 5, 0, 3, 0, 11, 3, 0), "00", "00", 1, -1);
			open(false);
			if (delay == GameSettings.noDelay) {
				assertEquals(face(9, 1), face("i_android_sel2"));
				assertTrue(shown(R.id.i_sel2));
				assertFalse(shown(R.id.i_sel0));
				move();
			}
			assertEquals("[9, 1][9, 2]", cards(ms.gameState.piles[3]));
			assertEquals(2, ms.gameState.piles[1].size());
			assertEquals(0, ms.gameState.currentTurn);
		}
	}

	@Test
	public void handsAreDealtAgainAndTheRoundEnds() {
		// Each side holds one card, and the stock holds the 8 cards of ranks 5 and 6: exactly one
		// more deal of four each.
		save(deck('2', 0, 1, 0, 1, 1, 1, 12, 3, 5, 5, 0, 4, 5, 1, 4, 5, 2, 4, 5, 3, 4, 6, 0, 4, 6, 1, 4, 6, 2, 4, 6, 3, 4),
				"00", "00", 0, 0);
		open(false);
		assertEquals(R.drawable.i_cover, shadowOf(((ImageView) ms.findViewById(R.id.i_pack)).getDrawable()).getCreatedFromResId());
		tap("i_player_view0");
		move();
		// Both hands were refilled once the two single cards were played; that empties the stock,
		// so the pack image is hidden.
		assertEquals(4, ms.gameState.piles[0].size());
		assertEquals(4, ms.gameState.piles[1].size());
		assertFalse(shown(R.id.i_pack));
		assertEquals(face(((int[]) ms.gameState.piles[0].get(3))[0], ((int[]) ms.gameState.piles[0].get(3))[1]),
				face("i_player_sel3"));

		saveLastMove(false, "90", "40");
		open(false);
		tap("i_player_view0");
		move();
		assertEquals("Android takes the last 3 cards", ShadowToast.getTextOfLatestToast());
		// Android's pile now holds its 22 cards, the two of spades and the two of clubs it took,
		// and the 3 left on the desk: 22 + 2 + 3 = 27. Its clubs rise from 5 to 7.
		assertEquals(27, ms.gameState.piles[3].size());
		// Android's saved 4 plus the 5 points of this round give 9, level with the player's 9, and
		// the title then shows cards only.
		assertEquals("9:9", ((TextView) ms.findViewById(R.id.t_total_score)).getText().toString());
		assertEquals("Game mode: cards only", ms.getTitle().toString());
		assertTrue(shown(R.id.i_cards_only));
		assertFalse(shown(R.id.i_clubs_only) || shown(R.id.i_2C_10D));
		// The round end opens the score board for a result; its extras carry both score strings
		// and each bonus.
		Intent board = shadowOf(ms).getNextStartedActivityForResult().intent;
		assertEquals(ScoreBoard.class.getName(), board.getComponent().getClassName());
		assertEquals("90", board.getStringExtra("com.android.pyrra.playerScore"));
		assertEquals("95", board.getStringExtra("com.android.pyrra.androidScore"));
		for (String point : new String[] {"pointCards", "pointClubs", "point2C", "point10D"})
			assertEquals(point, 1, board.getIntExtra("com.android.pyrra." + point, -1));
		assertEquals("(27)", board.getStringExtra("com.android.pyrra.cardsAndroid"));
		assertEquals("(7)", board.getStringExtra("com.android.pyrra.clubsAndroid"));
		assertEquals(-1, board.getIntExtra("com.android.pyrra.winner", 0));
	}

	@Test
	public void bonusesFollowTheGameMode() {
		// Each case gives the first characters of the two saved score strings and the game mode
		// expected.
		String[][] cases = {{"9", "9", "1"}, {"a", "a", "2"}};
		for (String[] c : cases) {
			saveLastMove(false, c[0] + "0", c[1] + "0");
			open(false);
			assertEquals(Integer.parseInt(c[2]), ms.gameState.gameMode());
			move();
			// Cards only: the 2 points of more than 26 cards; clubs only: the 1 point of more than 6 clubs.
			assertEquals(c[2].equals("1") ? 2 : 1, ((int[]) ms.gameState.scores.get(1))[1]);
		}
		// A bare GameState with one total pair in scores shows the rule: level totals of 9 give 1,
		// level 10 or 12 give 2, and unequal totals or level 8 give 0.
		GameState g = new GameState();
		int[][] totals = {{9, 9}, {10, 10}, {12, 12}, {9, 8}, {8, 8}, {10, 9}};
		int[] modes = {1, 2, 2, 0, 0, 0};
		for (int i = 0; i < totals.length; i++) {
			g.scores.clear();
			g.scores.add(totals[i]);
			assertEquals(modes[i], g.gameMode());
		}
	}

	@Test
	public void deskSelectionFollowsCanCollectAndSmartSelect() {
		// The player holds {4,1} and {10,1}, and the desk {1,1}, {2,2}, {10,3} and {11,3}; each
		// tap string is a view name followed by the expected move button state.
		save(deck('4', 4, 1, 0, 10, 1, 0, 0, 0, 1, 1, 1, 5, 2, 2, 5, 10, 3, 5, 11, 3, 5), "00", "00", 0, -1);
		open(false);
		// Each tap and whether the move button is on after it; "-" turns smart select off.
		String[] taps = {"i_player_view1 1", "i_desk_view2 1", "i_desk_view3 0", "i_player_view0 0", "i_desk_view0 0",
				"i_desk_view1 1", "i_sel1 0", "-", "i_desk_view1 1", "i_desk_view2 0", "i_sel0 0", "i_sel1 0",
				"i_player_view1 1", "i_desk_view3 0"};
		for (String t : taps) {
			// Smart select stays off for the remaining taps; defaults turns it back on for the
			// next test.
			if (t.equals("-")) {
				GameSettings.smartSelect = false;
				continue;
			}
			tap(t.split(" ")[0]);
			assertEquals(t, t.endsWith("1"), ms.moveButton.isEnabled());
		}
		// The final selection holds desk indexes 2 and 3, in that order.
		assertEquals(Arrays.asList(2, 3), ms.gameState.deskSelection);
	}

	@Test
	public void androidTakesScoringCardsThenClubsThenMatchesThenDeskClubs() {
		// Android's hand and the desk, and what Android's pile or the desk holds after its move.
		int[][] positions = {{2, 0, 1, 3, 1, 1, 2, 2, 5, 3, 0, 5}, {4, 1, 1, 5, 2, 1, 1, 1, 5, 2, 1, 5, 5, 0, 5},
				{11, 0, 1, 11, 2, 1, 4, 3, 1, 12, 1, 5}};
		String[] taken = {"[3, 0][3, 1]", "[5, 0][5, 2]", "[11, 2][12, 1]"};
		for (int i = 0; i < positions.length; i++) {
			save(deck('4', positions[i]), "00", "00", 1, -1);
			open(false);
			// Android moves first each time. The first two results are read from Android's taken
			// pile; in the third, where it takes nothing, they are read from the desk, which shows
			// the card it dropped.
			assertEquals(taken[i], cards(ms.gameState.piles[i < 2 ? 3 : 5]));
		}
	}

	/** Plays the mirrored last move: the player takes the two of clubs and wins 11:0. */
	@Test
	public void scoreBoardShowsTheWinnerAndStartsANewGame() {
		// Every media source reports 1000 ms and no prepare delay, so the score board's
		// MediaPlayer can play; the create listener keeps the player it makes.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		android.media.MediaPlayer[] sound = new android.media.MediaPlayer[1];
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = player);
		// Mirrored, the player holds the two of spades and Android moves first; the saved 6 plus
		// this round's 5 give the 11 checked below.
		saveLastMove(true, "60", "00");
		open(false);
		tap("i_desk_view1");
		move();
		assertEquals("Player takes the last 3 cards", ShadowToast.getTextOfLatestToast());
		Intent request = shadowOf(ms).getNextStartedActivityForResult().intent;
		ScoreBoard board = Robolectric.buildActivity(ScoreBoard.class, request).setup().get();
		assertEquals("You win!", board.getTitle().toString());
		assertFalse(board.findViewById(R.id.bResume).isEnabled());
		assertTrue(sound[0].isPlaying());
		assertEquals("11", ((TextView) board.findViewById(R.id.tGTotalPlayer)).getText().toString());
		assertEquals("5", ((TextView) board.findViewById(R.id.tMTotalPlayer)).getText().toString());
		assertEquals("(27)", ((TextView) board.findViewById(R.id.tCardsPlayerAll)).getText().toString());
		assertEquals(View.VISIBLE, board.findViewById(R.id.t10DPlayer).getVisibility());
		assertEquals(View.INVISIBLE, board.findViewById(R.id.t10DAndroid).getVisibility());
		android.widget.TableLayout rows = board.findViewById(R.id.tableScore);
		assertEquals(1, rows.getChildCount());
		board.findViewById(R.id.bNewGame).performClick();
		// A won game asks nothing, and New game ends the board at once. receiveResult then passes
		// the board's result to the main screen, since the two activities were built apart.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(ms).receiveResult(request, shadowOf(board).getResultCode(), null);
		idle();
		assertEquals("0:0", ((TextView) ms.findViewById(R.id.t_total_score)).getText().toString());
		assertEquals(2, ms.gameState.scores.size());
		assertEquals(40, ms.gameState.piles[4].size());
	}

	@Test
	public void scoreBoardResumesAsksAndExits() {
		// Result codes follow Activity: -1 is RESULT_OK, 0 RESULT_CANCELED and 1
		// RESULT_FIRST_USER. Resume and back end the board at once; New game and Exit end it only
		// after the confirming dialog.
		String[] buttons = {"resume", "back", "new", "exit"};
		int[] results = {-1, -1, 1, 0};
		for (int i = 0; i < buttons.length; i++) {
			saveLastMove(false, "00", "00");
			open(false);
			// With scores 00 and 00 this move ends the round with 5 points to Android. OK then
			// shows 0:5 with three score entries; New game resets to 0:0 with two.
			move();
			Intent request = shadowOf(ms).getNextStartedActivityForResult().intent;
			ScoreBoard board = Robolectric.buildActivity(ScoreBoard.class, request).setup().get();
			assertEquals("Score: no winner yet", board.getTitle().toString());
			if (buttons[i].equals("back"))
				board.onBackPressed();
			else
				board.findViewById(buttons[i].equals("resume") ? R.id.bResume
						: buttons[i].equals("new") ? R.id.bNewGame : R.id.bExit).performClick();
			if (results[i] >= 0) {
				assertFalse(board.isFinishing());
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
			}
			assertTrue(board.isFinishing());
			assertEquals(results[i], shadowOf(board).getResultCode());
			shadowOf(ms).receiveResult(request, results[i], null);
			idle();
			// Only Exit's result closes the main screen.
			assertEquals(results[i] == 0, ms.isFinishing());
			if (results[i] != 0) {
				assertEquals(results[i] == -1 ? "0:5" : "0:0", ((TextView) ms.findViewById(R.id.t_total_score)).getText().toString());
				assertEquals(results[i] == -1 ? 3 : 2, ms.gameState.scores.size());
				assertEquals(40, ms.gameState.piles[4].size());
			}
		}
	}

	@Test
	public void leavingSavesAndResumeGoesOn() {
		// Two player moves, each answered by Android after the automove delay, before leaving.
		open(true);
		tap("i_player_view0");
		move();
		tap("i_player_view0");
		move();
		GameState played = ms.gameState;
		// Pausing saves the game, and Resume reads it back below.
		controller.pause();
		assertEquals("Game saved", ShadowToast.getTextOfLatestToast());

		open(false);
		assertEquals("Game loaded", ShadowToast.getTextOfLatestToast());
		for (int r = 0; r < 13; r++)
			assertArrayEquals(played.cardLocation[r], ms.gameState.cardLocation[r]);
		assertEquals(cards(played.scores), cards(ms.gameState.scores));
		assertEquals(played.lastTaker, ms.gameState.lastTaker);
		// The saved turn is the player's, and the desk faces are redrawn in pile order.
		assertEquals(0, ms.gameState.currentTurn);
		for (int i = 0; i < ms.gameState.piles[5].size(); i++) {
			int[] card = (int[]) ms.gameState.piles[5].get(i);
			assertEquals(face(card[0], card[1]), face("i_sel" + i));
		}
		tap("i_player_view0");
		move();
		assertEquals(0, ms.gameState.currentTurn);
		assertEquals(played.piles[0].size() - 1, ms.gameState.piles[0].size());
	}

	@Test
	public void resumeWithNothingSavedDealsANewGame() {
		open(false);
		assertEquals("No saved game: a new game starts", ShadowToast.getTextOfLatestToast());
		assertEquals(40, ms.gameState.piles[4].size());
	}

	@Test
	public void backAsksToExit() {
		open(true);
		tap("i_player_view0");
		// Pressed without idling, so the move is still running and the back press during it shows
		// no dialog.
		ms.moveButton.performClick();
		ms.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idle();
		ms.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ms.isFinishing());
		ms.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ms.isFinishing());
		// Pausing still saves the game after Exit was confirmed.
		controller.pause();
		assertEquals("Game saved", ShadowToast.getTextOfLatestToast());
		assertNotNull(ms.getSharedPreferences("pyrra_state", 0).getString("pyrra_deck", null));
	}

	@Test
	public void settingsAndHelpButtonsOpenTheirScreens() {
		open(true);
		tap("ib_settings");
		assertEquals(SettingsActivity.class.getName(), shadowOf(ms).getNextStartedActivity().getComponent().getClassName());
		tap("ib_help");
		assertEquals(HelpActivity.class.getName(), shadowOf(ms).getNextStartedActivity().getComponent().getClassName());
		// After settings or help has been opened, pausing shows no toast.
		controller.pause();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
