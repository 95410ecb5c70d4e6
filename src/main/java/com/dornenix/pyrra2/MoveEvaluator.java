/*
 * Searches the desk for the best capture with a played card. scoreMove tries each rank combination
 * listed for the card's rank in GameSettings.combinations. It counts the desk cards (pile 5) that
 * the combination takes in the cur counters and candidateMoves, then calls updateBest. updateBest
 * compares that result with the saved best and, when it wins, copies the counters and the move
 * list through saveBest. resetBest zeroes the saved values before a new search. All counts read
 * the GameState passed to the constructor.
 */
package com.dornenix.pyrra2;

import java.util.ArrayList;

/** Class to find the best move. 
 */
public final class MoveEvaluator {
	int curMatches, curClubs, curCards, curBest, curDeskClubs;
	int savedMatches, savedClubs, savedCards, savedBest, savedDeskClubs;
	ArrayList candidateMoves = new ArrayList();
	ArrayList bestMoves = new ArrayList();
	GameState state;
	
	/**
	 * bestMoves becomes a shallow copy of candidateMoves, so the next clearCounts cannot empty the
	 * saved list.
	 */
	private void saveBest() {
		savedMatches = curMatches;
		savedClubs = curClubs;
		savedCards = curCards;
		savedBest = curBest;
		savedDeskClubs = curDeskClubs;
		bestMoves.clear();
		bestMoves = (ArrayList) candidateMoves.clone();
	}
	
	final void resetBest() {
		savedDeskClubs = savedCards = savedClubs = savedMatches = 0;
		curBest = -1;
		savedBest = -1;
		bestMoves.clear();
	}
	
	MoveEvaluator(GameState theState) {
		super();
		state = theState;
	}
	
	/**
	 * cards is the {rank, suit} of the played card. In a combination, entry i is how many desk
	 * cards of rank i it needs, and the combination is dropped as soon as one rank has too few on
	 * pile 5. Cards of a rank are taken in this order: the ten of diamonds, then the club, then
	 * suits 1 to 3, with suit 2 skipped if the ten of diamonds was already taken.
	 */
	final void scoreMove(int[] cards) {
		rootLoop:
		for (int j = 0; j < GameSettings.combinations[cards[0]].length; j++) {
			// Counters and candidateMoves are reset for every combination, which also discards
			// whatever a dropped combination had collected.
			clearCounts();
			for (int i = 0; i < GameSettings.combinations[cards[0]][j].length; i++) {
				if (GameSettings.combinations[cards[0]][j][i] != 0) {
					if (GameSettings.combinations[cards[0]][j][i] > state.rankCounts[i][5]) {
						continue rootLoop;
					}
					int tenDiamonds = 0;
					int needed = GameSettings.combinations[cards[0]][j][i];
					// The ten of diamonds is taken first when it lies on pile 5. tenDiamonds then
					// skips suit 2 in the loop below, so it is not taken twice.
					if ((i == 9) && (state.cardLocation[9][2] == 5)) {
						curMatches++;
						curCards++;
						tenDiamonds++;
						int[] card = {9,2}; // Ten of diamonds.
						candidateMoves.add(card);
						needed--;
						if (needed == 0)
							continue;
					}
					if (state.cardLocation[i][0] == 5) {
						curMatches++;
						curClubs++;
						curDeskClubs++;
						if (i == 1)
							curCards++;
						int[] card = {i,0};
						candidateMoves.add(card);
						needed--;
						if (needed == 0)
							continue;
					}
					for (int k = 1; k <= 3; k++) {
						if ((k != 2) || (tenDiamonds == 0)) {
							if (state.cardLocation[i][k] == 5) {
								curMatches++;
								int[] card = {i,k};
								candidateMoves.add(card);
								needed--;
								if (needed == 0)
									break;
							}
						}
					}
				}
			}
			// The played card also counts as one match, and as a club or a point card when it is
			// one.
			curMatches++;
			if (cards[1] == 0)
				curClubs++;
			if (GameState.isPointCard(cards))
				curCards++;
			updateBest();
			
		}
	}
	
	final void clearCounts() {
		curDeskClubs = curCards = curClubs = curMatches = 0;
		candidateMoves.clear();
	}
	
	/**
	 * True when pile 1 holds other than one card, exactly one of those cards has rank 10 to 12,
	 * the deck (pile 4) is empty, and either side 1 deals or the desk holds a card of rank 10 to
	 * 12.
	 */
	final boolean isEndgame() {
		return (state.piles[1].size() != 1)
				&& (state.rankCounts[10][1] + state.rankCounts[11][1] + state.rankCounts[12][1] == 1)
				&& (state.piles[4].size() == 0)
				&& ((state.dealer == 1) || (state.rankCounts[10][5] + state.rankCounts[11][5] + state.rankCounts[12][5] > 0));
	}
	
	/**
	 * Compares with the saved best by scoring cards, then clubs, then matches, then desk clubs.
	 * The game mode, mostClubsTaker and mostCardsTaker switch levels off. If nothing decides,
	 * only the first candidate is saved.
	 */
	final void updateBest() {
		int mode = state.gameMode();
		if (mode == 0) {
			if (curCards < savedCards)
				return;
			if (curCards > savedCards) {
				saveBest();
				return;
			}
		}
		if ((mode != 1) && (state.mostClubsTaker == -1)) {
			if (curClubs < savedClubs)
				return;
			if (curClubs > savedClubs) {
				saveBest();
				return;
			}
		}
		if ((mode != 2) && (state.mostCardsTaker == -1)) {
			if (curMatches < savedMatches)
				return;
			if (curMatches > savedMatches) {
				saveBest();
				return;
			}
		}
		if ((mode != 1) && (state.mostClubsTaker == -1)) {
			if (curDeskClubs < savedDeskClubs)
				return;
			if (curDeskClubs > savedDeskClubs) {
				saveBest();
				return;
			}
		}
		if (savedBest == -1)
			saveBest();
	}
}
