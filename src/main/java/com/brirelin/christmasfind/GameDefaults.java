package com.brirelin.christmasfind;

public class GameDefaults {
	public enum SceneState {
		/** A level's scene is loading; taps are ignored and its progress is not restored yet. */
		SCENE_STATE_RESTARTING,
		SCENE_STATE_RUNNING
	}
}
