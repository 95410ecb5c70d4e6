package com.dornenix.pyrra2;

import android.widget.ImageView;

/** A data struct to keep both source and target ImageViews.
 */
public final class CardFrame {
	/**
	 * Both views start null; addFrame fills them, and imageResource stays 0 there.
	 */
	ImageView fromView;
	ImageView toView;
	int imageResource;
	public CardFrame() {}
}
