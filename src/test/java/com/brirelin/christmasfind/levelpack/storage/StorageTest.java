/*
 * Plain unit tests, with no Robolectric runner, for the storage classes: LevelSD's found flags and
 * progress, Level's found count, GameData's initial flag across a Gson round trip, and
 * RewardData's move from waiting to rewarded.
 */
package com.brirelin.christmasfind.levelpack.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirelin.coins.RewardData;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageTest {
	@Test
	public void levelProgressCountsTheFoundItems() {
		LevelSD sd = new LevelSD(4);
		assertEquals(0, sd.getProgress(), 0);
		sd.setDifferenceFound(0);
		sd.setDifferenceFound(1);
		sd.setDifferenceFound(3);
		// Three of four items found gives 0.75, and the fourth finishes the level.
		assertEquals(0.75F, sd.getProgress(), 0);
		assertFalse(sd.isFinnished());
		sd.setDifferenceFound(2);
		assertTrue(sd.isFinnished());
		// Replay clears the found count but leaves the level downloaded.
		sd.replay();
		assertEquals(0, sd.getFoundDiff());
		assertFalse(sd.isNotDownloaded());

		// A level with zero items counts as not downloaded and reports progress 0.
		LevelSD empty = new LevelSD(0);
		assertTrue(empty.isNotDownloaded());
		assertEquals(0, empty.getProgress(), 0);
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void anItemOutOfTheLevelThrows() {
		// Index 3 is one past the last of three items.
		new LevelSD(3).setDifferenceFound(3);
	}

	@Test
	public void aLevelIsFoundWholeWhenEveryItemIs() {
		Level level = new Level();
		// An empty item list counts as all found.
		level.setItems(Collections.<LevelItem>emptyList());
		assertTrue(level.isAllItemsFound());

		List<LevelItem> items = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			items.add(new LevelItem());
			// Only item 1 starts as found.
			items.get(i).init(i, i == 1);
		}
		level.setItems(items);
		assertEquals(1, level.getFoundCount());
		assertFalse(level.isAllItemsFound());
		items.get(0).setFound(true);
		items.get(2).setFound(true);
		assertTrue(level.isAllItemsFound());
	}

	@Test
	public void gameDataReadBackIsNotInitialAndKeepsItsValues() {
		GameData initial = GameData.createInitial(true, 10, 20, 30, 5, null, true);
		assertTrue(initial.isInitial());

		// After a Gson round trip the initial flag is not restored, while the other values are
		// kept.
		GameData read = new Gson().fromJson(new Gson().toJson(initial), GameData.class);
		assertFalse(read.isInitial());
		assertTrue(read.isUseAdFree());
		assertEquals(20, read.getAdFreePCost());
		assertEquals(30, read.getAdFreePPCost());
		assertEquals(5, read.getContBttnDelay());
		assertTrue(read.isShowVGLogo());
	}

	@Test
	public void aRewardWaitsThenMovesToRewardedReplacingAnOlderOne() {
		RewardData data = new RewardData();
		// Moving a key that was never waiting rewards nothing.
		data.moveToRewarded("install");
		assertTrue(data.getRewarded().isEmpty());

		data.waitForReward("install", 50, "Snowball Fight", "Install it");
		// revertWait drops the waiting entry without rewarding it.
		data.revertWait("install");
		assertTrue(data.getWaiting().isEmpty());

		data.waitForReward("install", 50, "Snowball Fight", "Install it");
		data.moveToRewarded("install");
		// A second reward under the same key replaces the first: one entry is left, with the
		// amount 70 and the newer label.
		data.waitForReward("install", 70, "Sleigh Ride", "Install it");
		data.moveToRewarded("install");
		assertTrue(data.getWaiting().isEmpty());
		assertEquals(1, data.getRewarded().size());
		assertEquals(70, data.getRewarded().get("install").getAmount());
		assertEquals("Sleigh Ride", data.getRewarded().get("install").getLabel());
		assertNull(data.getWaiting().get("install"));
	}
}
