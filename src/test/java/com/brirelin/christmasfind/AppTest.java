package com.brirelin.christmasfind;

import com.bravaren.template.TemplateApplication;
import com.bravaren.template.billing.IabHelper;
import com.fentezo.library.BackgroundLoader;
import com.fentezo.library.Fentezo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import host.AdServer;
import host.Device;

/**
 * Runs the app on the device stand-in, with the ad server stand-in up before the app starts. The
 * libraries' process-wide singletons are cleared after each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final Device device = new Device();

	@BeforeClass
	public static void startServer() throws Exception {
		AdServer.start();
	}

	/** The next app's start sends its requests before the next test's @Before. */
	@After
	public void endProcess() throws Exception {
		AdServer.requests.clear();
		setStatic(Fentezo.class, "singletone", null);
		setStatic(BackgroundLoader.class, "singletone", null);
		setStatic(BackgroundLoader.class, "initialized", false);
		IabHelper.store = sku -> false;
		IabHelper.owned.clear();
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static TemplateApplication app() {
		return TemplateApplication.getInstance();
	}

	protected ChristmasFindActivity startGame() throws Exception {
		return (ChristmasFindActivity) device.start();
	}

	/** How many requests the ad server got whose line starts with prefix. */
	protected static long requests(String prefix) {
		synchronized (AdServer.requests) {
			return AdServer.requests.stream().filter(r -> r.startsWith(prefix)).count();
		}
	}
}
