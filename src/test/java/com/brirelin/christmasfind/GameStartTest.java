/*
 * Starts the game from the launcher on the shared device and checks its first screen: round 0, the
 * level1.png background drawn, the four action buttons enabled and the coin counter showing 100.
 */
package com.brirelin.christmasfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class GameStartTest extends AppTest {
	@Test
	public void theLauncherOpensTheGameOnLevelOneWithItsBackground() throws Exception {
		ChristmasFindActivity game = startGame();
		// The background only turns visible once the level has loaded, so the checks below wait
		// for it.
		device.waitFor(() -> game.findViewById(R.id.image_bg).getVisibility() == View.VISIBLE, 5000);

		assertEquals(0, app().getCurrentRound());
		assertEquals("level1.png", game.getRound().getLevel().getBg());
		ImageView scene = game.findViewById(R.id.image_bg);
		assertEquals(View.VISIBLE, scene.getVisibility());
		assertNotNull(scene.getDrawable());
		for (int id : new int[] { R.id.bttn_next, R.id.bttn_help, R.id.bttn_area, R.id.bttn_zoom })
			assertTrue(game.findViewById(id).isEnabled());
		assertEquals("100", ((TextView) game.findViewById(R.id.coins)).getText().toString());
	}
}
