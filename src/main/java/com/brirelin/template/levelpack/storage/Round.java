package com.brirelin.template.levelpack.storage;

import java.io.File;

/**
 * One level as it is played: the level, its saved progress, and the pack directory on disk when
 * the level comes from one rather than from the assets.
 */
public class Round<L extends ILevel, SD extends ILevelSD> {
	private final L level;
	private final SD levelSD;
	private final File levelPackDir;
	private boolean finishedOrSkipped;

	public Round(L level, SD levelSD, File levelPackDir) {
		this.level = level;
		this.levelSD = levelSD;
		this.levelPackDir = levelPackDir;
	}

	public L getLevel() {
		return level;
	}

	public SD getLevelSD() {
		return levelSD;
	}

	public boolean isExternal() {
		return levelPackDir != null;
	}

	public File getLevelPackDir() {
		return levelPackDir;
	}

	public boolean isFinishedOrSkipped() {
		return finishedOrSkipped;
	}

	public void setFinishedOrSkipped(boolean finishedOrSkipped) {
		this.finishedOrSkipped = finishedOrSkipped;
	}
}
