package com.dornenix.pyrra2;

import java.util.ArrayList;
import java.util.Random;

/** Entity representing the state of the game.
 */
public final class GameState {
	/** For each card - number of the pile it is currently located in. */
	int[][] cardLocation = new int[13][4];
	/** For each rank - a number of the card in each pile.*/
	int[][] rankCounts = new int[13][6];
	/** For each suit - a number of the card in each pile. */
	int[][] suitCounts = new int[4][6];
	/** Cards of each pile, kept sorted. */
	ArrayList[] piles = new ArrayList[6];
	/** The side (0 player, 1 Android) that took each bonus this round, -1 while nobody has. */
	int twoClubsTaker, mostCardsTaker;
	/** Positions of the desk cards selected for the move, kept sorted. */
	ArrayList deskSelection = new ArrayList();
	int tenDiamondsTaker, mostClubsTaker;
	/** Scores {player, Android}: entry 0 holds the totals, each later one a round. */
	ArrayList scores = new ArrayList();
	/** For each side - the index of its hand card chosen to play, -1 for none. */
	int[] chosenCard = new int[] {-1, -1};
	int currentTurn = -1, lastTaker = -1;
	int dealer = -1;
	/** Random number generator for drawing cards. */
	public Random random;

	public GameState() {
	}
	
	/**
	 * Returns the index before the first greater element, so equal values go after existing ones
	 * and the list stays sorted ascending.
	 */
	public static int insertionIndex(ArrayList aList, int element) {
		for(int i = 0; i < aList.size(); i++) {
		    if (element < ((Integer) aList.get(i)).intValue()) {
		        return i;
		    }
		}
		return aList.size(); 
	}
	
	/**
	 * Cards are {rank, suit} and sort by rank*10+suit, so rank decides first. Example: {9,2} has
	 * key 92 and goes after {9,0} (90) and before {10,0} (100).
	 */
	public static int insertionIndexForCard(ArrayList aList, int[] element) {
		for(int i = 0; i < aList.size(); i++) {
		    if (element[0]*10 + element[1] < ((int[]) aList.get(i))[0] * 10 +
		    		((int[]) aList.get(i))[1]) {
		        return i;
		    }
		}
		return aList.size(); 
	}
	
	public static boolean isPointCard(int[] card) {
		// The two of clubs and the ten of diamonds, the two single cards that add to curCards in
		// MoveEvaluator.
		return (card[0] == 1 && card[1] == 0) || (card[0] == 9 && card[1] == 2);
	}
	
	public static boolean isHighRank(int rank) {
		return rank >= 10;
	}

	/** Make a new random generator, reset the scores and clear all piles. */
	public final void reset() {
		// Seeded with the clock, so each reset deals a different game.
		random = new Random(System.currentTimeMillis());
		clearScores();
		for (int i = 0; i < piles.length; i++) {
			piles[i] = new ArrayList();
		}
	}
	
	/** Select four random cards from the deck and place them on the given pile.
	 */
	public final void drawCards(int targetPile) {
		// Pile 4 is the source. Each move removes the drawn card, so the next index comes from the
		// smaller pile. With fewer than four cards left, nextInt(0) throws.
		for (int i = 0; i < 4; i++) {
			int randomIndex = random.nextInt(piles[4].size());
			moveCard(4, targetPile, (int[]) piles[4].get(randomIndex));
		}
	}
	
	/** Move a card from one pile to another and update all necessary data. 
	 */
	public final void moveCard(int source, int target, int[] card) {
		// remove(card) matches arrays by reference, so card must be the very array held in the
		// source pile. Counts, piles and locations change together to stay consistent.
		rankCounts[card[0]][source]--;
		suitCounts[card[1]][source]--;
		piles[source].remove(card);
		rankCounts[card[0]][target]++;
		suitCounts[card[1]][target]++;
		piles[target].add(insertionIndexForCard(piles[target], card),card);
		cardLocation[card[0]][card[1]] = target;
	}
	
	/** Reset the scores to a single {0, 0} entry. */
	public final void clearScores() {
		// After this the scores are never empty, which gameMode relies on.
		scores.clear();
		scores.add(new int[] {0, 0});
	}
	
	/** Classify the totals: 1 (cards only) if both are 9,
	 * 2 (clubs only) if both are equal and above 9, otherwise 0.
	 */
	public final int gameMode() {
		int[] totals = (int[]) scores.get(0);
		if (totals[0] == 9 && totals[1] == 9)
			return 1;
		else if (totals[0] == totals[1] && totals[0] > 9)
			return 2;
		else
    		return 0;
	}
}
