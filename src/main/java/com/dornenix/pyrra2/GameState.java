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
	int selectedClub, lastClub;
	ArrayList moves = new ArrayList();
	int selectedCard, lastCardTarget;
	ArrayList selection = new ArrayList();
	int[] lastCard = new int[] {-1, -1};
	int bestRank = -1, bestSuit = -1;
	int turnPhase = -1;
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
	
	public static boolean isSpecialPair(int[] cards) {
		// These are the two single cards that add to curCards in MoveEvaluator.
		return (cards[0] == 1 && cards[1] == 0) || (cards[0] == 9 && cards[1] == 2);
	}
	
	public static boolean isHighRank(int rank) {
		return rank >= 10;
	}

	/** Make a new random generator, reset the selection and clear all piles. */
	public final void reset() {
		// Seeded with the clock, so each reset deals a different game.
		random = new Random(System.currentTimeMillis());
		clearSelection();
		for (int i = 0; i < piles.length; i++) {
			piles[i] = new ArrayList();
		}
	}
	
	/** Select four random cards from the deck and place them on the given pile.
	 */
	public final void drawCards(int targetPile) {
		// Pile 4 is the source. Each move removes the drawn card, so the next index comes from the
		// smaller pile. With fewer than four cards left, nextInt(0) throws.
		int currentSource = 4;
		int currentTarget = targetPile;
		for (int i = 0; i < 4; i++) {
			int randomIndex = random.nextInt(piles[currentSource].size());
			moveCard(currentSource, currentTarget, (int[]) piles[currentSource].get(randomIndex));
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
	
	/** Reset the selection to a single {0, 0} entry. */
	public final void clearSelection() {
		// After this the selection is never empty, which checkWin relies on.
		int[] dummy;
		dummy = new int[] {0, 0};
		selection.clear();
		selection.add(dummy);
	}
	
	/** Classify the first selection entry: 1 if both values are 9,
	 * 2 if both are equal and above 9, otherwise 0.
	 */
	public final int checkWin() {
		int[] card;
		card = ((int[]) selection.get(0));
		if (card[0] == 9 && card[1] == 9)
			return 1;
		else if (card[0] == card[1] && card[0] > 9)
			return 2;
		else
    		return 0;
	}
}
