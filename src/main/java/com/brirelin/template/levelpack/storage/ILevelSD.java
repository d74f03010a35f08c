package com.brirelin.template.levelpack.storage;

/**
 * The saved progress of one level.
 */
public interface ILevelSD {
	boolean isFinnished();

	float getProgress();

	void replay();

	boolean isNotDownloaded();
}
