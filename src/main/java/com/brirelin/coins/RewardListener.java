/*
 * Callback that receives rewards keyed by their action string.
 */
package com.brirelin.coins;

import java.util.Map;

public interface RewardListener {
	void onRewardsReceived(Map<String, RewardData.Reward> rewards);
}
