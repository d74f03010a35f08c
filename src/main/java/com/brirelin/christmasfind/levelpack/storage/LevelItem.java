package com.brirelin.christmasfind.levelpack.storage;

import java.util.List;

/**
 * An item to find: where it stands in scene units, the zones a tap may hit, the mark drawn once it
 * is found, and which third of the scene (1 to 3) its area hint shows.
 */
public class LevelItem {
	private String type;
	private float x;
	private float y;
	private int zone;
	private int markType;
	private List<LevelItemZone> zones;

	private transient int idx;
	private transient boolean found;

	/**
	 * idx is the item's position in its level, the index its progress is saved under.
	 */
	public void init(int idx, boolean found) {
		this.idx = idx;
		this.found = found;
	}

	public String getType() {
		return type;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getZone() {
		return zone;
	}

	public int getMarkType() {
		return markType;
	}

	public List<LevelItemZone> getZones() {
		return zones;
	}

	public int getIdx() {
		return idx;
	}

	public boolean isFound() {
		return found;
	}

	public void setFound(boolean found) {
		this.found = found;
	}

	@Override
	public String toString() {
		return "LevelItem{type='" + type + "', x=" + x + ", y=" + y + ", idx=" + idx + ", found=" + found + '}';
	}
}
