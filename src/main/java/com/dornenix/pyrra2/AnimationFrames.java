package com.dornenix.pyrra2;

import android.widget.ImageView;

import java.util.ArrayList;

/** An animation step holding a list of source and target view pairs.
 */
public final class AnimationFrames {
	int type, duration, followUp;
	ArrayList frames;
	/**
	 * The type (see GameSettings.typeNames), the duration in ms and the follow-up code (-1 for
	 * none) apply to every frame in this step.
	 */
	public AnimationFrames(int type, int duration, int followUp) {
		this.type = type;
		this.duration = duration;
		this.followUp = followUp;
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
