/*
 * Holds the game's options as static fields that every screen reads, along with fixed lookup
 * tables. loadSettings copies stored values over the fields and saveSettings writes them back,
 * both through preferences, which must be assigned before either is called. A static initializer
 * fills combinations once, when the class loads, by a backtracking search over rank counts.
 */
package com.dornenix.pyrra2;

import android.content.SharedPreferences;

import java.util.ArrayList;

/** The settings of the game, kept in SharedPreferences, and the constant tables the game reads.
 */
public final class GameSettings {
	/** Automove value that makes Android's move wait for a tap on the move button. */
	static final int noDelay = 0;
	/** Longest card animation in ms; the settings' animation bar runs from 0 to this. */
	static final int maxAnimationDuration = 500;

	/**
	 * These are the values on first start: loadSettings keeps a field's current value whenever its
	 * key is absent.
	 */
	static boolean smartSelect = true, lastCardSelect = true, playMusic = true;
	/** Delay in ms before Android's move is made, duration in ms of a card step, volume 0-100. */
	static int automove = 1000, animationDuration = 250, volume = 50;
	/**
	 * Neither loaded nor saved here; the settings screen test expects durationScale211 to read 0.5
	 * right after the animation bar is set to 400.
	 */
	static float durationScale94, durationScale211, durationScale58, durationScale228;
	static SharedPreferences preferences;

	/* SoundPool playback rates of the sounds */
	static final float soundRate = 1f, androidMoveRate = 0.9f, playerMoveRate = 1.1f, shuffleRate = 1f;

	/** Names of the follow-up codes -1..5, read at code + 1. */
	static final String[] followUpNames = {"none", "checkRoundEnd", "faceChange", "reply",
			"androidPlay", "finishMove", "enableInput"};
	/** Names of the animation step types 0..6. */
	static final String[] typeNames = {"newCard", "move", "toPlayer", "toAndroid",
			"flip", "flipBack", "wait"};

	/**
	 * For each low rank r, every multiset of low ranks whose values (rank + 1) add up to r + 1,
	 * as counts indexed by rank.
	 */
	static final int[][][] combinations = new int[10][][];

	static {
		for (int r = 0; r < 10; r++) {
			ArrayList<int[]> found = new ArrayList<int[]>();
			// Example r = 2, value 3: the search finds one rank 2, then ranks 1 and 0, then three
			// rank 0 (3, 2 + 1, 1 + 1 + 1), so a single card of rank r is itself a combination.
			addCombinations(found, new int[10], r + 1, r);
			combinations[r] = found.toArray(new int[0][]);
		}
	}

	/** Adds every way to make up value from ranks no higher than maxRank to the counts so far. */
	private static void addCombinations(ArrayList<int[]> found, int[] counts, int value, int maxRank) {
		// The value was reached exactly; the counts are cloned because the caller keeps changing
		// the same array.
		if (value == 0) {
			found.add(counts.clone());
			return;
		}
		// Ranks only go down the recursion, so each multiset is listed once (as 2 + 1, never also
		// as 1 + 2); a rank is capped at value - 1 because it is worth rank + 1.
		for (int rank = Math.min(maxRank, value - 1); rank >= 0; rank--) {
			counts[rank]++;
			addCombinations(found, counts, value - rank - 1, rank);
			// Undoes the increment so the array is back as the caller gave it for the next rank.
			counts[rank]--;
		}
	}

	/** The drawable name of a card {rank, suit}. */
	static String cardResourceName(int[] card) {
		return "card" + card[0] + "_" + card[1];
	}

	static void loadSettings() {
		smartSelect = preferences.getBoolean("smartSelect", smartSelect);
		lastCardSelect = preferences.getBoolean("lastCardSelect", lastCardSelect);
		playMusic = preferences.getBoolean("playMusic", playMusic);
		automove = preferences.getInt("automove", automove);
		animationDuration = preferences.getInt("animationDuration", animationDuration);
		volume = preferences.getInt("volume", volume);
	}

	static void saveSettings() {
		preferences.edit()
				.putBoolean("smartSelect", smartSelect)
				.putBoolean("lastCardSelect", lastCardSelect)
				.putBoolean("playMusic", playMusic)
				.putInt("automove", automove)
				.putInt("animationDuration", animationDuration)
				.putInt("volume", volume)
				.commit();
	}
}
