/*
 * Tracks which differences in a level have been found, as one integer status per difference index.
 * The constructor fills every slot with not-found. Setters flip single slots, and the counting
 * methods derive progress and completion from the list. replay resets all slots, and a zero-length
 * list doubles as the not-downloaded state.
 */
package com.brirelin.christmasfind.levelpack.storage;

import com.brirelin.template.levelpack.storage.ILevelSD;

import java.util.ArrayList;
import java.util.List;

public class LevelSD implements ILevelSD {

	public static final int DIFF_STATUS_NOT_FOUND = 0;
	public static final int DIFF_STATUS_FOUND = 1;

	/**
	 * Index is the difference id, and each value is DIFF_STATUS_NOT_FOUND or DIFF_STATUS_FOUND.
	 */
	private List<Integer> differenceStatus = new ArrayList<Integer>();

	public LevelSD(int differencesCount) {
		for (int i = 0; i < differencesCount; i++) {
			differenceStatus.add(DIFF_STATUS_NOT_FOUND);
		}
	}

	/**
	 * The id must lie between 0 and size minus 1, or ArrayList throws IndexOutOfBoundsException.
	 */
	public void setDifferenceFound(int id) {
		differenceStatus.set(id, DIFF_STATUS_FOUND);
	}

	public void setDifferenceNotFound(int id) {
		differenceStatus.set(id, DIFF_STATUS_NOT_FOUND);
	}

	public boolean isDifferenceFound(int id) {
		// The stored Integer is unboxed before comparing, so this compares values and not
		// references.
		return differenceStatus.get(id) == DIFF_STATUS_FOUND;
	}

	public List<Integer> getDifferenceStatus() {
		return differenceStatus;
	}

	@Override
	public boolean isFinnished() {
		for (Integer diff : differenceStatus) {
			if (diff.intValue() == DIFF_STATUS_NOT_FOUND) {
				return false;
			}
		}
		return true;
	}

	public int getFoundDiff() {
		int result = 0;
		for (Integer diff : differenceStatus) {
			result = diff.intValue() == DIFF_STATUS_FOUND ? result + 1 : result;
		}
		return result;
	}

	public int getMaxDiff() {
		return differenceStatus.size();
	}

	@Override
	public float getProgress() {
		// The guard avoids dividing by zero. For example, 3 found of 4 gives 0.75.
		return getMaxDiff() == 0 ? 0 : (float) getFoundDiff() / getMaxDiff();
	}

	@Override
	public void replay() {
		for (int i = 0; i < differenceStatus.size(); i++) {
			setDifferenceNotFound(i);
		}
	}

	@Override
	public boolean isNotDownloaded() {
		return getMaxDiff() == 0;
	}
}
