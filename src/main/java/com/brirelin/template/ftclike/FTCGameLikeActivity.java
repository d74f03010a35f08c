package com.brirelin.template.ftclike;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravaren.template.BaseActivity;
import com.bravaren.template.EventLogger;
import com.bravaren.template.TemplateApplication;
import com.brirelin.template.R;
import com.brirelin.template.levelpack.storage.ILevel;
import com.brirelin.template.levelpack.storage.ILevelSD;
import com.brirelin.template.levelpack.storage.LevelPack;
import com.brirelin.template.levelpack.storage.Round;
import com.fentezo.library.DialogAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A find-the-things game over a level pack. It plays the levels in order, keeps each level's
 * progress, sells helps for coins, rewards a finished level, and shows ads between levels while ads
 * are on. The game supplies the scene and the level start.
 */
public abstract class FTCGameLikeActivity<L extends ILevel, SD extends ILevelSD> extends BaseActivity
		implements View.OnClickListener, ImageLoadingListener {

	/** The level pack in the assets, and the directory in the app's files that replaces it. */
	public static final String LEVEL_PACK_FILE = "levelpack.json";
	public static final String LEVEL_PACK_DIR = "levelpack";
	private static final String LEVEL_SD_KEY = "level_sd_";

	protected View rootView;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions displayOptions;
	protected SoundPool soundPool;
	protected int wrongSoundId;
	protected int bonusSoundId;
	protected boolean wrongSoundLoaded;
	protected boolean bonusSoundLoaded;
	/** Screen pixels per scene unit, set once the scene shows. */
	protected float scaleX;
	protected float scaleY;
	protected int loadedCount;

	private final Gson gson = new Gson();
	private LevelPack<L> levelPack;
	private File levelPackDir;
	private Round<L, SD> round;
	private DialogAd dialogAd;

	public abstract int getSceneWidth();

	public abstract int getSceneHeight();

	/** Adds the game's views to root; rootView holds them. */
	protected abstract void createGameView(ViewGroup root);

	protected abstract void startLevel(int levelIndex, Round<L, SD> round, boolean playAd);

	public abstract boolean isZoomed();

	/** The player leaves the game. */
	public abstract void closeGame();

	/** How many art pixels make one scene unit. */
	public abstract float getFactor();

	protected abstract int getPackValue();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

		RelativeLayout root = new RelativeLayout(this);
		setContentView(root);
		createGameView(root);

		final TemplateApplication app = TemplateApplication.getInstance();
		if (!isAdsOn()) {
			rootView.findViewById(R.id.adview_root).setVisibility(View.GONE);
		}
		final TextView coins = rootView.findViewById(R.id.coins);
		coins.setText(String.valueOf(app.getCoins()));
		app.setCoinsListener(new TemplateApplication.CoinsListener() {
			@Override
			public void onCoinsChanged(int newCoinsCount) {
				coins.setText(String.valueOf(newCoinsCount));
			}
		});

		levelPack = loadLevelPack();
		startRound(false);
	}

	@Override
	public void onBackPressed() {
		closeGame();
	}

	public Context getContext() {
		return this;
	}

	public LevelPack<L> getLevelPack() {
		return levelPack;
	}

	public Round<L, SD> getRound() {
		return round;
	}

	private boolean isAdsOn() {
		TemplateApplication app = TemplateApplication.getInstance();
		return app.isAdsEnabled() && app.isAdsFreeBelow(1);
	}

	private Type[] getTypeArguments() {
		return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
	}

	@SuppressWarnings("unchecked")
	private Class<SD> getLevelSDClass() {
		return (Class<SD>) getTypeArguments()[1];
	}

	/**
	 * A level pack directory in the app's files, when one is there, is read instead of the assets.
	 */
	private LevelPack<L> loadLevelPack() {
		File dir = new File(getFilesDir(), LEVEL_PACK_DIR);
		File file = new File(dir, LEVEL_PACK_FILE);
		levelPackDir = file.isFile() ? dir : null;
		Type packType = TypeToken.getParameterized(LevelPack.class, getTypeArguments()[0]).getType();
		try {
			InputStream in = levelPackDir != null ? new FileInputStream(file) : getAssets().open(LEVEL_PACK_FILE);
			try {
				return gson.fromJson(new InputStreamReader(in, "UTF-8"), packType);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Unable to read the level pack", e);
		}
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences(TemplateApplication.getInstance().getPrefsName(), MODE_PRIVATE);
	}

	private Round<L, SD> loadRound(int index) {
		L level = levelPack.getLevels().get(index);
		String saved = getPrefs().getString(LEVEL_SD_KEY + index, null);
		SD levelSD;
		if (saved != null) {
			levelSD = gson.fromJson(saved, getLevelSDClass());
		} else {
			try {
				levelSD = getLevelSDClass().getConstructor(int.class).newInstance(level.getItems().size());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return new Round<L, SD>(level, levelSD, levelPackDir);
	}

	private void saveLevelSD(int index, SD levelSD) {
		getPrefs().edit().putString(LEVEL_SD_KEY + index, gson.toJson(levelSD)).commit();
	}

	private void startRound(boolean playAd) {
		int index = TemplateApplication.getInstance().getCurrentRound();
		round = loadRound(index);
		startLevel(index, round, playAd);
		if (playAd) {
			if (dialogAd == null)
				dialogAd = new DialogAd(this);
			dialogAd.loadAndShow(false);
		}
	}

	/**
	 * Saves the level's progress after a tap. A level found whole or skipped ends here: the first
	 * finish of a level pays its reward, then the next level starts. After the last level the game
	 * starts over from the first, with every level's progress replayed.
	 */
	protected void finishTap() {
		TemplateApplication app = TemplateApplication.getInstance();
		int index = app.getCurrentRound();
		saveLevelSD(index, round.getLevelSD());
		if (!round.isFinishedOrSkipped())
			return;

		if (round.getLevelSD().isFinnished() && !app.isRoundCompleted()) {
			app.markRoundCompleted();
			if (app.isCoinsRewardEnabled())
				app.changeCoins(app.getCoinsPerRound());
		}
		if (index + 1 < levelPack.getLevels().size()) {
			app.nextRound();
		} else {
			Toast.makeText(this, R.string.new_levels_coming_soon, Toast.LENGTH_LONG).show();
			for (int i = 0; i < levelPack.getLevels().size(); i++) {
				SD levelSD = loadRound(i).getLevelSD();
				levelSD.replay();
				saveLevelSD(i, levelSD);
			}
			app.resetRound();
		}
		startRound(isAdsOn());
	}

	/**
	 * Offers a help for cost coins. Yes spends them, logs event and runs action. A player who can't
	 * afford it is told so and offered the coins screen.
	 */
	protected void showDialog(int cost, String message, String event, Runnable action) {
		showDialog(cost, message, event, action, false);
	}

	/**
	 * As showDialog, and the level then ends as skipped.
	 */
	protected void showSkipDialog(int cost, String message, String event, Runnable action) {
		showDialog(cost, message, event, action, true);
	}

	private void showDialog(final int cost, String message, final String event, final Runnable action,
			final boolean skip) {
		final TemplateApplication app = TemplateApplication.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (!app.canAfford(-cost)) {
			builder.setTitle(R.string.not_enough_coins)
					.setMessage(skip ? R.string.you_do_not_have_enough_coins_for_skip_level
							: R.string.you_do_not_have_enough_coins_for_tips)
					.setPositiveButton(R.string.get_coins, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							app.openCoinsScreen(FTCGameLikeActivity.this);
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
			return;
		}
		if (cost > 0)
			builder.setTitle(getString(R.string.n_coins, cost));
		builder.setMessage(message)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.changeCoins(-cost);
						EventLogger.logEvent(event, "Level", String.valueOf(app.getCurrentRound()));
						action.run();
						if (skip) {
							round.setFinishedOrSkipped(true);
							finishTap();
						}
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	/**
	 * The drawable resId scaled by sx and sy from its art, which is drawn at getFactor() pixels a
	 * scene unit; null when it would be empty.
	 */
	protected Bitmap loadScaledBitmap(int resId, float sx, float sy) {
		Bitmap art = BitmapFactory.decodeResource(getResources(), resId);
		int width = Math.round(art.getWidth() * sx / getFactor());
		int height = Math.round(art.getHeight() * sy / getFactor());
		if (width < 1 || height < 1)
			return null;
		return Bitmap.createScaledBitmap(art, width, height, true);
	}

	protected void playSound(int soundId) {
		if (soundId == wrongSoundId && wrongSoundLoaded || soundId == bonusSoundId && bonusSoundLoaded)
			soundPool.play(soundId, 1.0F, 1.0F, 1, 0, 1.0F);
	}

	/**
	 * Shows the level's author; a tap opens the author's link.
	 */
	protected void showAuthor(String name, final String link) {
		TextView author = rootView.findViewById(R.id.author_link);
		author.setText(name);
		author.setOnClickListener(link == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			}
		});
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		Log.e("FTCGameLike", "Unable to load " + imageUri + ": " + failReason.getType());
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	/**
	 * A tap in scene units, with the scene's screen pixels per unit.
	 */
	public static class ClickInfo {
		public final int x;
		public final int y;
		public final float scaleX;
		public final float scaleY;

		public ClickInfo(int x, int y, float scaleX, float scaleY) {
			this.x = x;
			this.y = y;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
		}

		@Override
		public String toString() {
			return "ClickInfo{x=" + x + ", y=" + y + ", scaleX=" + scaleX + ", scaleY=" + scaleY + '}';
		}
	}
}
