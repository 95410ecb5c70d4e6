package com.dornenix.pyrra2;

/** Runnable that restores the board of a loaded game on the main screen. */
final class RefreshTask implements Runnable {
	final MainScreen ms;

	/**
	 * Keeps the owning screen to call back when the task runs.
	 */
	RefreshTask(MainScreen owner) {
		super();
		ms = owner;
	}

	@Override
	public final void run() {
		MainScreen.restoreBoard(ms);
	}
}
