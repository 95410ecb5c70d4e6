package com.dornenix.pyrra2;

/** Runnable that clicks the move button of the main screen. */
final class ReplayClickTask implements Runnable {
	final MainScreen ms;

	ReplayClickTask(MainScreen owner) {
		super();
		ms = owner;
	}

	@Override
	public final void run() {
		// Acts exactly as if the user had tapped the move button.
		ms.onClick(ms.moveButton);
	}
}
