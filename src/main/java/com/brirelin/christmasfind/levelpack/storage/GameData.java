/*
 * Holds game settings: an ad-free flag with three cost values, a continue-button delay, a list of
 * stat servers and a logo flag. Callers get instances only from createInitial, which also marks
 * them as initial. The values are fixed at creation, since the class has getters and no setters.
 */
package com.brirelin.christmasfind.levelpack.storage;

import com.brirelin.common.storage.IGameData;
import com.brirelin.common.storage.ServerInfo;

import java.util.List;

public class GameData implements IGameData {

	/**
	 * Transient, so serializers that skip transient fields never store it. An instance such a
	 * serializer rebuilds keeps the default false, while one built by createInitial reads true.
	 */
	private transient boolean isInitial = false;

	private boolean useAdFree;
	private int adFreeCost;
	private int adFreePCost;
	private int adFreePPCost;
	private int contBttnDelay;
	private List<ServerInfo> statServers;
	private boolean showVGLogo;

	/**
	 * Private, so createInitial is the only way to build an instance. That guarantees every
	 * instance made in code has isInitial set.
	 */
	private GameData(boolean useAdFree, int adFreeCost, int adFreePCost, int adFreePPCost,
					 int contBttnDelay, List<ServerInfo> statServers, boolean showVGLogo) {
		isInitial = true;

		this.useAdFree = useAdFree;
		this.adFreeCost = adFreeCost;
		this.adFreePCost = adFreePCost;
		this.adFreePPCost = adFreePPCost;
		this.contBttnDelay = contBttnDelay;
		this.statServers = statServers;
		this.showVGLogo = showVGLogo;
	}

	public static GameData createInitial(boolean useAdFree, int adFreeCost, int adFreePCost, int adFreePPCost,
										 int contBttnDelay, List<ServerInfo> statServers, boolean showVGLogo) {
		return new GameData(useAdFree, adFreeCost, adFreePCost, adFreePPCost, contBttnDelay, statServers,
				showVGLogo);
	}

	public boolean isShowVGLogo() {
		return showVGLogo;
	}

	@Override
	public boolean isInitial() {
		return isInitial;
	}

	public boolean isUseAdFree() {
		return useAdFree;
	}

	public int getAdFreeCost() {
		return adFreeCost;
	}

	public int getAdFreePCost() {
		return adFreePCost;
	}

	public int getAdFreePPCost() {
		return adFreePPCost;
	}

	public int getContBttnDelay() {
		return contBttnDelay;
	}

	/**
	 * Returns the stored list reference as given to the factory, which may be null.
	 */
	public List<ServerInfo> getStatServers() {
		return statServers;
	}
}
