package com.brirelin.christmasfind;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * The scene image and the loop that follows it. While active, the loop ticks on the main looper:
 * it holds the scene in SCENE_STATE_RESTARTING while the image is hidden (a level loading), restores
 * the level's progress once a new image shows, and shows or hides the hint and the area view.
 */
public class SceneView {
	private static final long TICK_MS = 100;

	private final ImageView imageView;
	private Loop loop;

	public SceneView(ImageView imageView) {
		this.imageView = imageView;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void startLoop(ChristmasFindActivity activity) {
		loop = new Loop(activity);
		loop.setActive(true);
	}

	public Loop getLoop() {
		return loop;
	}

	/** The screen shows again. */
	public void reset() {
		setActive(true);
	}

	public void setActive(boolean active) {
		if (loop != null)
			loop.setActive(active);
	}

	/** The screen comes back after it was stopped. */
	public void resume() {
		setActive(true);
	}

	/** The screen is stopped. */
	public void pause() {
		setActive(false);
	}

	/** The game is closed; the loop never runs again. */
	public void stop() {
		if (loop != null)
			loop.stopped = true;
		setActive(false);
	}

	public class Loop implements Runnable {
		private final ChristmasFindActivity activity;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private GameDefaults.SceneState state = GameDefaults.SceneState.SCENE_STATE_RESTARTING;
		private boolean active;
		private boolean stopped;
		private boolean first;
		private boolean second;
		private Drawable shownScene;

		Loop(ChristmasFindActivity activity) {
			this.activity = activity;
		}

		void setActive(boolean active) {
			handler.removeCallbacks(this);
			this.active = active && !stopped;
			if (this.active)
				handler.post(this);
		}

		public GameDefaults.SceneState getState() {
			return state;
		}

		/** A new scene is loading: its progress is restored once its image shows. */
		public void reloadLoading() {
			state = GameDefaults.SceneState.SCENE_STATE_RESTARTING;
		}

		public void showFirst() {
			first = true;
		}

		public void hideFirst() {
			first = false;
		}

		public void showSecond() {
			second = true;
		}

		public void hideSecond() {
			second = false;
		}

		@Override
		public void run() {
			// A level's image can load and show between two ticks (always so from the cache), so a
			// new image restarts the scene as well as a hidden one does.
			Drawable scene = imageView.getVisibility() == View.VISIBLE ? imageView.getDrawable() : null;
			if (scene == null) {
				state = GameDefaults.SceneState.SCENE_STATE_RESTARTING;
			} else if (state == GameDefaults.SceneState.SCENE_STATE_RESTARTING || scene != shownScene) {
				state = GameDefaults.SceneState.SCENE_STATE_RUNNING;
				activity.postMessage(1);
			}
			shownScene = scene;
			activity.setHintVisibility(first ? View.VISIBLE : View.INVISIBLE);
			View areaView = activity.getAreaView();
			if (areaView != null)
				areaView.setVisibility(second ? View.VISIBLE : View.INVISIBLE);
			handler.postDelayed(this, TICK_MS);
		}
	}
}
