package com.brirelin.common.storage;

public interface IGameData {
	/**
	 * True for data made in code as the starting point, false for data read back from storage.
	 */
	boolean isInitial();
}
