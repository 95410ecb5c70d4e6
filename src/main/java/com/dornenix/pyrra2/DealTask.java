package com.dornenix.pyrra2;

/** Runnable that makes the main screen deal the cards. */
final class DealTask implements Runnable {
	final MainScreen ms;

	/**
	 * Keeps the owning screen to call back when the task runs.
	 */
	DealTask(MainScreen owner) {
		super();
		ms = owner;
	}

	@Override
	public final void run() {
		// Same call as UpdateTask; both start a new game.
		MainScreen.restartGame(ms);
	}
}
