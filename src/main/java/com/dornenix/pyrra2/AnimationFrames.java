package com.dornenix.pyrra2;

import android.widget.ImageView;

import java.util.ArrayList;

/** An animation step holding a list of source and target view pairs.
 */
public final class AnimationFrames {
	int frameWidth, frameHeight, frameDuration;
	ArrayList frames;
	/**
	 * Width, height and duration apply to every frame in this step.
	 */
	public AnimationFrames(int frameWidth, int frameHeight, int frameDuration) {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.frameDuration = frameDuration;
		this.frames = new ArrayList();
	}
	/**
	 * Returns this so calls can be chained; frames keep the order they were added in.
	 */
	public final AnimationFrames addFrame(ImageView from, ImageView to) {
		CardFrame f = new CardFrame();
		f.fromView = from;
		f.toView = to;
		frames.add(f);
		return this;
	}
}
