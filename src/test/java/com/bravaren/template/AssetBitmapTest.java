package com.bravaren.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * With real graphics, as a device decodes. Robolectric runs it in a sandbox of its own, so it starts
 * no server (the other tests' sandbox has it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetBitmapTest {
	@Test
	public void anAssetBitmapIsDecodedAndAMissingOneIsNull() {
		Bitmap zone = EventLogger.loadAssetBitmap(RuntimeEnvironment.getApplication(), "zone_1.png");
		assertEquals(48, zone.getWidth());
		assertEquals(63, zone.getHeight());
		assertNull(EventLogger.loadAssetBitmap(RuntimeEnvironment.getApplication(), "missing.png"));
	}
}
