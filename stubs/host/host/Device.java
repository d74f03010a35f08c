// Stand-in for the device: Robolectric is the host. It starts the stand-in server and the app from
// its manifest's launcher activity, does the steps it is given, then shows the screen: the window
// as a PNG, and the texts, dialogs and toasts on it. Tests drive the app through the same steps.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirelin.template.ftclike.FTCGameLikeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private int toastsSeen;
	/** The intents the app sent outside itself, such as to the store. */
	public final List<Intent> outside = new ArrayList<>();

	public static void main(String[] args) {
		System.setProperty("device.steps", String.join("\n", args));
		Result result = JUnitCore.runClasses(Device.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		start();
		for (String step : System.getProperty("device.steps", "").split("\n")) {
			if (step.isEmpty())
				continue;
			System.out.println("> " + step);
			try {
				doStep(step);
			} catch (IllegalArgumentException e) {
				System.out.println("cannot: " + e.getMessage());
			}
			print();
		}
		print();
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			render().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	/** The server runs before the app starts, since the app loads from it at its start. */
	@BeforeClass
	public static void startServer() throws IOException {
		AdServer.start();
	}

	/** Starts the app's launcher activity, and lets it load. */
	public Activity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(intent);
		settle();
		return top();
	}

	public Activity top() {
		return screens.isEmpty() ? null : screens.peek().get();
	}

	private void open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!screens.isEmpty())
			screens.peek().pause().stop();
		screens.push(Robolectric.buildActivity(type, intent).setup());
		loadSounds();
	}

	/** The device's sound pool reports every sample loaded. */
	private void loadSounds() {
		if (top() instanceof FTCGameLikeActivity) {
			FTCGameLikeActivity<?, ?> game = (FTCGameLikeActivity<?, ?>) top();
			for (String name : new String[] { "wrong", "bonus" })
				shadowOf(soundPool(game)).notifyResourceLoaded(id(name, "raw"), true);
		}
	}

	public static SoundPool soundPool(FTCGameLikeActivity<?, ?> game) {
		try {
			java.lang.reflect.Field field = FTCGameLikeActivity.class.getDeclaredField("soundPool");
			field.setAccessible(true);
			return (SoundPool) field.get(game);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void doStep(String step) throws Exception {
		String[] parts = step.split(":", 2);
		String arg = parts.length > 1 ? parts[1] : "";
		switch (parts[0]) {
		case "click":
			int id = id(arg, "id");
			touch(onTop(view -> view.getId() == id, "view " + arg));
			break;
		case "press":
			press(arg);
			break;
		case "tap":
			String[] xy = arg.split(",");
			tapScene(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			break;
		case "install":
			install(arg);
			break;
		case "wait":
			advance(Long.parseLong(arg));
			break;
		case "back":
			back();
			break;
		case "link":
			link(arg);
			break;
		case "launch":
			if (top() == null)
				start();
			break;
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
		settle();
	}

	public static int id(String name, String type) {
		Application app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(name, type, app.getPackageName());
		if (id == 0)
			throw new IllegalArgumentException("no " + type + " " + name);
		return id;
	}

	/** Presses the button or row with this text in the dialog on top, else on the screen. */
	public void press(String text) {
		touch(onTop(view -> view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text),
				"text " + text));
	}

	/** The web page on top follows a link to url, as a tap on that link would. */
	public void link(String url) {
		WebView page = (WebView) onTop(view -> view instanceof WebView, "web page");
		if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url))
			page.loadUrl(url);
	}

	/** The shown view that is what, in the dialog on top, else on the screen. */
	private View onTop(Predicate<View> what, String name) {
		Predicate<View> shown = view -> view.isShown() && what.test(view);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), shown) : null;
		if (view == null && top() != null)
			view = find(top().getWindow().getDecorView(), shown);
		if (view == null)
			throw new IllegalArgumentException("no " + name + " on the screen");
		return view;
	}

	/** The first view in view's tree, itself included, that is what. */
	public static View find(View view, Predicate<View> what) {
		if (what.test(view))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), what);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * A finger's tap on the middle of the view: the touch goes through the window the view is in,
	 * to whatever view is on top at that point.
	 */
	public static void touch(View view) {
		advance(100); // a window just opened is drawn before a finger reaches it
		int[] at = new int[2];
		view.getLocationInWindow(at);
		fingerDownUp(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
		advance(100);
	}

	/** A finger goes down and up at x, y in receiver's coordinates. */
	private static void fingerDownUp(View receiver, float x, float y) {
		long now = SystemClock.uptimeMillis();
		receiver.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		receiver.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger's tap on the game's scene at scene units x, y. */
	public void tapScene(float x, float y) {
		FTCGameLikeActivity<?, ?> game = (FTCGameLikeActivity<?, ?>) top();
		ImageView image = (ImageView) game.findViewById(id("image_bg", "id"));
		RectF rect = new RectF(image.getDrawable().getBounds());
		image.getImageMatrix().mapRect(rect);
		float px = rect.left + rect.width() * x / game.getSceneWidth();
		float py = rect.top + rect.height() * y / game.getSceneHeight();
		fingerDownUp(image, px, py);
		advance(400);
	}

	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The back key: a screen that finishes gives way to the one below it. */
	public void back() {
		top().onBackPressed();
	}

	/** Time on the device goes on by ms. */
	public static void advance(long ms) {
		for (long done = 0; done < ms; done += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Math.min(100, ms - done), java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/** Lets background work (loads, requests) finish and the screens follow the app's intents. */
	public void settle() throws Exception {
		waitFor(() -> false, 1500);
	}

	/** Runs the device as time goes, with real time for background threads, until the condition holds. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMs) throws Exception {
		for (long waited = 0; waited < timeoutMs; waited += 20) {
			advance(20);
			follow();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	private void follow() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			ComponentName component = next.getComponent();
			if (component != null && component.getPackageName().equals(app.getPackageName()))
				open(next);
			else {
				outside.add(next);
				System.out.println("opened outside the app: " + next.getAction() + " " + next.getData());
			}
		}
		while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
			screens.pop().pause().stop().destroy();
			if (!screens.isEmpty())
				screens.peek().restart().resume();
		}
	}

	private void print() {
		if (top() == null) {
			System.out.println("the app is closed");
			return;
		}
		System.out.println("screen: " + top().getClass().getSimpleName());
		printTexts(top().getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.shownToastCount() > toastsSeen)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		toastsSeen = ShadowToast.shownToastCount();
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
			System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
		else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null)
			System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadedUrl());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
		}
	}

	private Bitmap render() {
		View screen = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		return bitmap;
	}
}
