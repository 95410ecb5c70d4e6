package com.dornenix.pyrra2;

import android.content.DialogInterface;

/** The click listener that finishes the main screen.*/
final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final MainScreen ms;

	ExitConfirmListener(MainScreen owner) {
		super();
		ms = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Clears the child screen flag before finishing the screen, then sets only an exit animation.
		MainScreen.clearChildActivityFlag();
		ms.finish();
		ms.overridePendingTransition(0, R.anim.rotate_back);
	}
}
