package com.brirelin.christmasfind.levelpack.storage;

/**
 * A circle in scene units: a tap within r of (x, y) hits it.
 */
public class LevelItemZone {
	private float x;
	private float y;
	private float r;

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getR() {
		return r;
	}
}
