/*
 * Tracks coin rewards in two maps keyed by action. An entry enters the waiting map, then is either
 * dropped or moved to the rewarded map once confirmed.
 */
package com.brirelin.coins;

import java.util.HashMap;
import java.util.Map;

public class RewardData{
	private Map<String, Reward> rewarded = new HashMap<>();
	private Map<String, Reward> waiting = new HashMap<>();

	/**
	 * A repeated action replaces the earlier pending reward.
	 */
	public void waitForReward(String action, int coins, String sourceTitle, String sourceDescription){
		waiting.put(action, new Reward(coins, sourceTitle, sourceDescription));
	}

	public void revertWait(String action){
		waiting.remove(action);
	}

	/**
	 * Does nothing if the action is not waiting. An existing rewarded entry for the same action is
	 * overwritten.
	 */
	public void moveToRewarded(String action){
		Reward reward = waiting.remove(action);
		if(reward != null) rewarded.put(action, reward);
	}

	public Map<String, Reward> getRewarded() {
		return rewarded;
	}
	public Map<String, Reward> getWaiting() {
		return waiting;
	}

	public static class Reward{
		int amount;
		String label;
		String detail;

		public Reward(int amount, String label, String detail) {
			this.amount = amount;
			this.label = label;
			this.detail = detail;
		}

		public int getAmount() {
			return amount;
		}
		public String getLabel() {
			return label;
		}

		public String getDetail() {
			return detail;
		}

		public void setLabel(String label) {
			this.label = label;
		}
	}
}
