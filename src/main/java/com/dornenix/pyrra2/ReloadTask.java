package com.dornenix.pyrra2;

/** Runnable that starts a new round on the main screen. */
final class ReloadTask implements Runnable {
	final MainScreen ms;

	/**
	 * Keeps the owning screen to call back when the task runs.
	 */
	ReloadTask(MainScreen owner) {
		super();
		ms = owner;
	}

	@Override
	public final void run() {
		ms.startNewRound();
	}
}
