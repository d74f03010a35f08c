/*
 * Plays the first levels with taps on the device's scene and checks what each game action does to
 * items, marks, sounds, coins, saved progress and the hint and area views. Most tests call
 * start(), which waits until the background is visible and the scene loop is running. Each tap
 * then waits for the loop to run again, so the assertions see the state after the tap has been
 * handled. The scene controller is read from the activity's field by reflection.
 */
package com.brirelin.christmasfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brirelin.christmasfind.levelpack.storage.LevelItem;
import com.brirelin.template.ftclike.FTCGameLikeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import host.Device;

public class GameTest extends AppTest {
	private ChristmasFindActivity game;

	/**
	 * Every test that plays calls this first; it sets the game field that the helpers below read.
	 */
	private void start() throws Exception {
		game = startGame();
		waitForScene();
	}

	/**
	 * Fails the test if the wait gives up before the background is visible and the scene loop is
	 * running.
	 */
	private void waitForScene() throws Exception {
		assertTrue(device.waitFor(() -> game.findViewById(R.id.image_bg).getVisibility() == View.VISIBLE
				&& sceneRunning(), 5000));
	}

	private boolean sceneRunning() {
		return sceneView().getLoop().getState() == GameDefaults.SceneState.SCENE_STATE_RUNNING;
	}

	/**
	 * Reads the activity's sceneController field. If the field can't be read, the reflection error
	 * is wrapped in an IllegalStateException, which fails the calling test.
	 */
	private SceneView sceneView() {
		try {
			java.lang.reflect.Field field = ChristmasFindActivity.class.getDeclaredField("sceneController");
			field.setAccessible(true);
			return (SceneView) field.get(game);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private LevelItem item(int index) {
		return game.getRound().getLevel().getItems().get(index);
	}

	/**
	 * Waits for the loop to be running again, so the caller sees the effects of the tap.
	 */
	private void tap(float x, float y) throws Exception {
		device.tapScene(x, y);
		device.waitFor(() -> sceneRunning(), 5000);
	}

	/**
	 * Taps each item of the current level at its own coordinates. The final wait lets a level
	 * change after the last find settle before the caller checks coins or the round.
	 */
	private void findAll() throws Exception {
		for (LevelItem item : game.getRound().getLevel().getItems())
			tap(item.getX(), item.getY());
		waitForScene();
	}

	/**
	 * A result of 0 means no item is marked, and the first mark is child 4.
	 */
	private int marks() {
		// the scene's views after the background and the three zones
		return ((ViewGroup) game.findViewById(R.id.image_bg).getParent()).getChildCount() - 4;
	}

	/**
	 * True if the activity's SoundPool played this raw resource at any point in the test.
	 */
	private boolean played(int rawId) {
		return shadowOf(Device.soundPool(game)).wasResourcePlayed(rawId);
	}

	/**
	 * Presses the dialog button with this text, then moves the device clock on by 300 so the
	 * action it starts can run.
	 */
	private void press(String text) {
		device.press(text);
		Device.advance(300);
	}

	@Test
	public void aTapOnAnItemFindsItMarksItAndSavesIt() throws Exception {
		start();
		// A tap at (120, 200) is expected to hit item 0 of the first level.
		tap(120, 200);

		assertTrue(item(0).isFound());
		assertTrue(played(R.raw.bonus));
		assertEquals(1, marks());
		assertEquals(View.VISIBLE, game.findViewById(R.id.check_tree).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.check_snow).getVisibility());
		View mark = ((ViewGroup) game.findViewById(R.id.image_bg).getParent()).getChildAt(4);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mark.getLayoutParams();
		// This is the mark's centre in display pixels. The expected value scales scene x 120 by
		// the display width over 480, so a display rect 960 wide gives 240, within 2.
		float centreX = params.leftMargin + params.width / 2f;
		assertEquals(game.getAttacher().getDisplayRect().width() * 120 / 480, centreX, 2);
		// The saved value for round 0 must hold [1,0,0]: item 0 set and the other two not.
		assertTrue(game.getSharedPreferences("christmasfind", Context.MODE_PRIVATE)
				.getString("level_sd_0", "").contains("[1,0,0]"));

		// A tap on an item already found counts as a miss: there is no second find and no new
		// mark, and the wrong sound plays.
		tap(120, 200);
		assertEquals(1, game.getRound().getLevelSD().getFoundDiff());
		assertEquals(1, marks());
		assertTrue(played(R.raw.wrong));
	}

	@Test
	public void twoQuickMissesOfferAHint() throws Exception {
		start();
		// One miss alone shows no dialog. The second miss, right after it, offers a hint.
		tap(10, 10);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tap(10, 10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(game.getString(R.string.use_hint), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void theItemButtonsSayTheItemsNames() throws Exception {
		start();
		int[] buttons = { R.id.item_tree, R.id.item_snow, R.id.item_santa };
		int[] names = { R.string.item_name_tree, R.string.item_name_snow, R.string.item_name_santa };
		for (int i = 0; i < 3; i++) {
			game.findViewById(buttons[i]).performClick();
			assertEquals(game.getString(names[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void showItemCostsThePackCostAndShowsTheHintUntilTheNextFind() throws Exception {
		start();
		game.findViewById(R.id.bttn_help).performClick();
		press("Yes");
		// The hint takes 20 of the 100 coins, and the counter on screen follows.
		assertEquals(80, app().getCoins());
		assertEquals("80", ((android.widget.TextView) game.findViewById(R.id.coins)).getText().toString());
		ImageView hint = game.getHintView();
		assertEquals(View.VISIBLE, hint.getVisibility());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hint.getLayoutParams();
		// The hint is over an item when its centre (left margin plus half the drawable's width) is
		// within 2 of some item's x, scaled by the display width over 480.
		float hintX = params.leftMargin + hint.getDrawable().getIntrinsicWidth() / 2f;
		boolean overAnItem = false;
		for (int i = 0; i < 3; i++)
			overAnItem |= Math.abs(item(i).getX() * game.getAttacher().getDisplayRect().width() / 480 - hintX) < 2;
		assertTrue(overAnItem);

		// Finding item 0 hides the hint, and the extra 300 lets the hide run.
		tap(120, 200);
		Device.advance(300);
		assertEquals(View.INVISIBLE, hint.getVisibility());
	}

	@Test
	public void showAreaCostsTenAndShowsTheItemsZoneUntilTheNextFind() throws Exception {
		start();
		game.findViewById(R.id.bttn_area).performClick();
		press("Yes");
		// The area costs 10 of the 100 coins.
		assertEquals(90, app().getCoins());
		ImageView area = game.getAreaView();
		assertEquals(View.VISIBLE, area.getVisibility());

		tap(120, 200);
		// Items 0 and 1 are both found, item 1 at (360, 330), before the zone is checked as
		// hidden.
		tap(360, 330);
		Device.advance(300);
		assertEquals(View.INVISIBLE, area.getVisibility());
	}

	@Test
	public void zoomGoesThroughAFreeDialogOnceThenZoomsStraightAway() throws Exception {
		start();
		game.findViewById(R.id.bttn_zoom).performClick();
		press("Yes");
		Device.advance(1000);
		// The first press goes through a dialog whose Yes zooms from 1.0 to 1.5 without spending
		// coins.
		assertEquals(1.5F, game.getAttacher().getScale(), 0.01F);
		assertEquals(100, app().getCoins());

		// Kept so the test can show that later presses open no new dialog.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// as a pinch leaves it, exactly
		game.getAttacher().setScale(1.0F);
		game.findViewById(R.id.bttn_zoom).performClick();
		Device.advance(1000);
		assertEquals(1.5F, game.getAttacher().getScale(), 0.01F);
		game.getAttacher().setScale(1.5F);
		game.findViewById(R.id.bttn_zoom).performClick();
		Device.advance(1000);
		// Without a dialog, presses step the scale 1.0 to 1.5 and then 1.5 to 2.0.
		assertEquals(2.0F, game.getAttacher().getScale(), 0.01F);
		assertEquals(first, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void skipCostsThePackCostAndGoesOnWithoutAReward() throws Exception {
		start();
		game.findViewById(R.id.bttn_next).performClick();
		press("Yes");
		waitForScene();
		// Skipping takes 50 of the 100 coins and adds none, then round 1 loads level2.png.
		assertEquals(50, app().getCoins());
		assertEquals(1, app().getCurrentRound());
		assertEquals("level2.png", game.getRound().getLevel().getBg());
	}

	@Test
	public void aLevelFoundWholeRewardsOnceAndTheGameStartsOverAfterTheLast() throws Exception {
		start();
		findAll();
		// Each level found whole adds 10 coins, 100 to 110 here, and the new level starts with no
		// marks.
		assertEquals(110, app().getCoins());
		assertEquals(1, app().getCurrentRound());
		assertEquals(0, marks());

		findAll();
		assertEquals(120, app().getCoins());
		// After the last level a notice shows, the round goes back to 0 and its progress is
		// cleared.
		assertEquals(game.getString(R.string.new_levels_coming_soon), ShadowToast.getTextOfLatestToast());
		assertEquals(0, app().getCurrentRound());
		assertEquals(0, game.getRound().getLevelSD().getFoundDiff());
		assertFalse(item(0).isFound());

		findAll();
		// Finding level 1 again adds nothing, so the coins stay at 120.
		assertEquals(120, app().getCoins());
	}

	@Test
	public void aLevelLeftAndOpenedAgainShowsItsFoundItems() throws Exception {
		start();
		// Finds item 1. Back then closes the game, so no activity is left on top.
		tap(360, 330);
		device.back();
		device.settle();
		assertNull(device.top());

		game = (ChristmasFindActivity) device.start();
		// The new start must restore item 1 from saved progress, with its mark and its snow check.
		waitForScene();
		assertTrue(item(1).isFound());
		assertFalse(item(0).isFound());
		assertEquals(1, marks());
		assertEquals(View.VISIBLE, game.findViewById(R.id.check_snow).getVisibility());
	}

	@Test
	public void theSceneLoopFollowsTheScreen() throws Exception {
		start();
		game.findViewById(R.id.bttn_help).performClick();
		press("Yes");
		ImageView hint = game.getHintView();
		assertEquals(View.VISIBLE, hint.getVisibility());

		app().openCoinsScreen(game);
		device.settle();
		// hideFirst is called while the coins screen covers the game, and the hint must still be
		// visible.
		sceneView().getLoop().hideFirst();
		Device.advance(500);
		assertEquals(View.VISIBLE, hint.getVisibility());

		device.back();
		device.settle();
		assertEquals(game, device.top());
		// Once the game is back on top, the hint is gone.
		assertEquals(View.INVISIBLE, hint.getVisibility());

		device.back();
		device.settle();
		// After the game is left, showFirst does not bring the hint back.
		sceneView().getLoop().showFirst();
		Device.advance(500);
		assertEquals(View.INVISIBLE, hint.getVisibility());
	}

	@Test
	public void aLevelPackOnTheDeviceIsPlayedInsteadOfTheAssetsAndOverlappingZonesGoToTheNearest()
			throws Exception {
		// A pack file in the app's files directory replaces the bundled levels. level2.png is
		// copied in as the pack's only background.
		File dir = new File(app().getFilesDir(), FTCGameLikeActivity.LEVEL_PACK_DIR);
		dir.mkdirs();
		try (InputStream bg = app().getAssets().open("levels/level2.png")) {
			Files.copy(bg, new File(dir, "scene.png").toPath());
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, FTCGameLikeActivity.LEVEL_PACK_FILE))) {
			// Single quotes keep the JSON readable and are turned into double quotes before
			// writing. Both zones have a radius of 100 and sit 60 apart, so a tap at (250, 300) is
			// inside both: 50 from the tree and 10 from the snow, and the nearer snow item must be
			// the one found.
			out.write(("{'skipLevelCost':5,'showItemCost':5,'packValue':1,'levels':[{'bg':'scene.png',"
					+ "'author':'On the device','items':["
					+ "{'type':'tree','x':200,'y':300,'zone':1,'zones':[{'x':200,'y':300,'r':100}]},"
					+ "{'type':'snow','x':260,'y':300,'zone':2,'zones':[{'x':260,'y':300,'r':100}]}]}]}")
					.replace('\'', '"').getBytes("UTF-8"));
		}
		start();
		// The round reports it came from the pack, and the pack's author fills the author link.
		assertTrue(game.getRound().isExternal());
		assertEquals("On the device", ((android.widget.TextView) game.findViewById(R.id.author_link)).getText());
		assertNotNull(((ImageView) game.findViewById(R.id.image_bg)).getDrawable());

		tap(250, 300);
		assertTrue(item(1).isFound());
		assertFalse(item(0).isFound());
	}
}
