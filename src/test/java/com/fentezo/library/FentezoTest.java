/*
 * Checks the Fentezo singleton: after a fresh onCreate it holds device data read from the
 * settings, the telephony service and the app, and a listener it holds receives each earned reward
 * amount. The first test waits for the app's own session POST before clearing the instance, so its
 * rebuild reads the values the test stores.
 */
package com.fentezo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brirelin.christmasfind.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FentezoTest extends AppTest {
	@Test
	public void theAppStartFillsTheDeviceData() throws Exception {
		// the app's own start first: its session reads the device data
		device.waitFor(() -> requests("POST /session") == 1, 3000);
		// Nulling the static singletone field makes the next onCreate build a new instance instead
		// of keeping the one from the app start.
		setStatic(Fentezo.class, "singletone", null);
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "ab");
		// The operator string "310260" comes back split as mcc "310", its first three digits, and
		// mnc "260", the rest.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
		Fentezo.onCreate(app(), app().getFentezoKey());

		Fentezo fentezo = Fentezo.getInstance();
		assertEquals("christmasfind", fentezo.getAppId());
		assertEquals("5957493d", fentezo.getAndroidId());
		assertEquals("310", fentezo.getMcc());
		assertEquals("260", fentezo.getMnc());
		assertEquals(35, fentezo.getOsVersionCode());
		assertNotNull(fentezo.getDeviceModel());
		assertNotNull(fentezo.getLanguage());
		// Polled for up to 3000 ms rather than read once, since the advertising id may be set
		// after onCreate returns.
		assertTrue(device.waitFor(() -> "".equals(fentezo.getAdvertisingId()), 3000));
	}

	@Test
	public void theRewardListenerGetsTheAmount() {
		List<Integer> amounts = new ArrayList<>();
		Fentezo.getInstance().setOnRewardEarnedListener(amounts::add);
		Fentezo.getInstance().rewardEarned(25);
		// Exactly one delivery, carrying 25, shows the listener got the amount once.
		assertEquals(List.of(25), amounts);
	}
}
