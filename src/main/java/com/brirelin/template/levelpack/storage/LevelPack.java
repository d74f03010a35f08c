package com.brirelin.template.levelpack.storage;

import java.util.List;

/**
 * The game's levels and what its helps cost, as read from the level pack's JSON.
 */
public class LevelPack<L extends ILevel> {
	private String levelsDir;
	private int skipLevelCost;
	private int showItemCost;
	private int packValue;
	private List<L> levels;

	public String getLevelsDir() {
		return levelsDir;
	}

	public int getSkipLevelCost() {
		return skipLevelCost;
	}

	public int getShowItemCost() {
		return showItemCost;
	}

	public int getPackValue() {
		return packValue;
	}

	public List<L> getLevels() {
		return levels;
	}
}
