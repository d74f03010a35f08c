/*
 * Keeps process-wide app and device data for the library's requests and sends throttled session
 * events. onCreate builds the single instance once and collects version, Android ID, network codes
 * and locale on the calling thread. A background thread fetches the advertising ID and then lets
 * BackgroundLoader start its queued requests. Both IDs are stored only after encode turns them
 * into hex strings. Reward events go to the listener the app sets.
 */
package com.fentezo.library;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fentezo.library.actions.Session;
import com.fentezo.library.utils.Base64;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Locale;

public class Fentezo {
	private static Fentezo singletone = null;

	private long lastSessionEvent = 0;

	/* Application global data */
	private Context applicationContext;
	private String appId;
	private int appVersionCode;
	private String appVersionName;
	private String androidId;
	private String mcc;
	private String mnc;
	private String locale;
	private String language;
	private String deviceBrand;
	private String deviceModel;
	private String deviceHardwareModel;
	private String osVersion;
	private int osVersionCode;
	private OnRewardEarnedListener onRewardEarnedListener;

	private volatile boolean initialized = false;

	/* not use now */
	private String latitude = "unknown";
	private String longitude = "unknown";

	/* slow init */
	private volatile String advertisingId = null;

	private Fentezo() {
		deviceBrand = Build.BRAND;
		deviceModel = Build.MODEL;
		deviceHardwareModel = Build.DEVICE;
		osVersion = Build.VERSION.RELEASE;
		osVersionCode = Build.VERSION.SDK_INT;
		// The constructor registers itself, so getInstance returns the instance as soon as it is
		// built.
		singletone = this;
	}

	public static void onCreate(Context context, String appId) {
		// Only the first call builds the instance and keeps that call's appId; every call counts
		// as a session event.
		if (singletone == null) {
			singletone = new Fentezo();
			singletone.applicationContext = context.getApplicationContext();
			singletone.appId = appId;
			singletone.init();
		}
		singletone.sessionEvent();
	}

	public static Fentezo getInstance() {
		return singletone;
	}

	private void init() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException ex) {
					ex.printStackTrace();
				} catch (GooglePlayServicesRepairableException ex) {
					ex.printStackTrace();
				}

				// When the ID cannot be fetched it is stored as an empty string; either way,
				// queued requests are released afterwards.
				if (adInfo == null) {
					advertisingId = "";
				} else {
					advertisingId = encode(adInfo.getId());
				}
				Logger.info(String.format("advertisingId: %s", advertisingId));

				// Requests wait in BackgroundLoader's queue until this call, after advertisingId
				// has been set.
				BackgroundLoader.setInitialized();

			}
		}).start();

		// Measures how long the rest of the setup takes; the time is logged at the end.
		long start = System.currentTimeMillis();
		/* Fill with application info */

		String packageName = applicationContext.getPackageName();
		try {
			PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(packageName, 0);
			appVersionCode = packageInfo.versionCode;
			appVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		try {
			androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		if (androidId == null) {
			androidId = "";
		} else {
			androidId = encode(androidId);
		}

		/* Add country */
		TelephonyManager manager = null;
		try {
			manager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
		}
		if (manager != null) {
			try {
				String networkOperator = manager.getNetworkOperator();
				if (networkOperator != null) {
					// The operator string starts with the three-digit country code and continues
					// with the network code, e.g. "310260" gives mcc "310" and mnc "260". A
					// shorter string throws inside the try and leaves both null.
					mcc = networkOperator.substring(0, 3);
					mnc = networkOperator.substring(3);
				}
			} catch (Exception e) {
			}
		}
		try {
			Locale currentLocale = Locale.getDefault();
			locale = currentLocale.toString();
			language = currentLocale.getLanguage();
		} catch (Exception e) {
		}

		Logger.info("Time " + (System.currentTimeMillis() - start));
	}

	public void sessionEvent() {
		// A Session(false) is sent only when at least five minutes have passed since the previous
		// call, and every call resets the clock. For example, calls at 0, 4 and 8 minutes send
		// only the first. The first call always sends, since the clock starts at zero.
		if (System.currentTimeMillis() - lastSessionEvent >= 5 * 60 * 1000) {
			BackgroundLoader.doLoad(new Session(false));
		}
		lastSessionEvent = System.currentTimeMillis();
	}

	public void startSession() {
		// Sends a Session(true) at once, without the throttle and without touching the session
		// clock.
		BackgroundLoader.doLoad(new Session(true));
	}

	private String encode(String id) {
		String encodedId = "none";
		try {

			String base64Hash = Base64.encode(id.getBytes("ASCII"));
			// The Base64 text's ASCII bytes are read as one positive number and printed in
			// lowercase hex, e.g. "YWI=" gives 5957493d; any exception leaves "none".
			encodedId = String.format("%x", new BigInteger(base64Hash.getBytes("ASCII")));
		} catch (Exception e) {
		}
		return encodedId;
	}

	public void rewardEarned(int amount) {
		if (onRewardEarnedListener != null)
			onRewardEarnedListener.onRewardEarned(amount);
	}

	public static void setDebug(boolean debug) {
		Logger.setDebug(debug);
	}

	public String getAppId() {
		return appId;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getAdvertisingId() {
		return advertisingId;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public int getAppVersionCode() {
		return appVersionCode;
	}

	public String getDeviceBrand() {
		return deviceBrand;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getDeviceHardwareModel() {
		return deviceHardwareModel;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public int getOsVersionCode() {
		return osVersionCode;
	}

	public String getMcc() {
		return mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public String getLocale() {
		return locale;
	}

	public String getLanguage() {
		return language;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public OnRewardEarnedListener getOnRewardEarnedListener() {
		return onRewardEarnedListener;
	}

	public void setOnRewardEarnedListener(OnRewardEarnedListener onRewardEarnedListener) {
		this.onRewardEarnedListener = onRewardEarnedListener;
	}



	public interface OnRewardEarnedListener {
		public void onRewardEarned(int amount);
	}
}
