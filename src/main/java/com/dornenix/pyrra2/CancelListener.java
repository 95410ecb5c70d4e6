package com.dornenix.pyrra2;

import android.content.DialogInterface;

/** The click listener that does nothing; the dialog just closes. */
final class CancelListener implements DialogInterface.OnClickListener {
	final MainScreen ms;

	CancelListener(MainScreen owner) {
		super();
		ms = owner;
	}

	/**
	 * Nothing to do; the dialog dismisses itself after a button click.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
