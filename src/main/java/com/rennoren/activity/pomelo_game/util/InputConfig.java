package com.rennoren.activity.pomelo_game.util;

/** Which optional panels InputActivity shows besides the text box. */
public class InputConfig {
	public final boolean audioSwitch;
	public final boolean moreFunction;
	public final boolean emoji;

	public InputConfig(boolean audioSwitch, boolean moreFunction, boolean emoji) {
		this.audioSwitch = audioSwitch;
		this.moreFunction = moreFunction;
		this.emoji = emoji;
	}
}
