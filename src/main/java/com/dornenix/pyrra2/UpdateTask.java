package com.dornenix.pyrra2;

/** Runnable that makes the main screen deal the cards. */
final class UpdateTask implements Runnable {
	final MainScreen ms;

	UpdateTask(MainScreen owner) {
		super();
		ms = owner;
	}

	@Override
	public final void run() {
		// Same call as DealTask; both start a new game.
		MainScreen.restartGame(ms);
	}
}
