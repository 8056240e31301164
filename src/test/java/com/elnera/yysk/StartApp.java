package com.elnera.yysk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrozo.vj.activity.QdiActivity;
import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.stub.TaskWallServer;
import com.elnera.receiver.TaskWatchService;
import com.elnera.stub.AppServer;
import com.elnera.ui.MainActivity;
import com.solsatia.YoS;
import com.solsatia.stub.WallServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric (its host here), with the stand-in servers from stubs/server:
 * -Dentry=app (the launcher), tasks (a host opening the task wall) or wall (the offer wall).
 * Prints the texts on the screen and writes target/start-ENTRY.png. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		// Any value other than wall or tasks takes the launcher branch.
		String entry = System.getProperty("entry", "app");
		Activity shown;
		if (entry.equals("wall")) {
			WallServer.start();
			// YoS opens the wall itself; follow(null) picks up the activity it starts, and shown
			// stays null if none was started.
			Robolectric.buildService(YoS.class).create().startCommand(0, 1);
			shown = follow(null);
			WebView web = find(shown.getWindow().getDecorView(), WebView.class);
			web.getWebViewClient().onPageFinished(web, web.getUrl()); // as a real WebView would, once the page is in
			idle(500);
			// Robolectric's WebView neither fetches nor draws a page: print the texts of the page it was given
			String page = new String(new java.net.URL(web.getUrl()).openStream().readAllBytes(), "UTF-8");
			// Script blocks and tags become newlines, then whitespace around newlines collapses to
			// one newline: "<p>a</p> <b>b</b>" gives "a\nb".
			System.out.println("page " + web.getUrl() + ":\n" + page.replaceAll("(?s)<script.*?</script>|<[^>]*>", "\n").replaceAll("\\s*\n\\s*", "\n").trim());
		} else if (entry.equals("tasks")) {
			TaskWallServer.start();
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			IVJAPI api = new IVJAPI();
			api.setAppid(TaskWallServer.VALID_APPID);
			// The task wall is started only on VJ_SUCCESS; any other status starts nothing, and
			// follow(null) then returns null.
			api.init(app, status -> {
				if (status == IVJAPI.VJ_SUCCESS)
					app.startActivity(new Intent(app, QdiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			});
			// Gives init time to finish and run its callback before the started activities are
			// followed.
			idle(3000);
			shown = follow(null);
		} else {
			AppServer.start();
			AppServer.addTask(1, "分享任务示例", "分享到朋友圈，好友阅读得收益");
			AppServer.addTask(8, "系统任务示例", "下载安装并试玩");
			// The service is created here and its binder is returned to any bindService for this
			// intent, so MainActivity binds to this instance.
			TaskWatchService service = Robolectric.setupService(TaskWatchService.class);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TaskWatchService.class),
					new ComponentName(app, TaskWatchService.class), service.onBind(null));
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
			shown = follow(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
		}
		View screen = shown.getWindow().getDecorView();
		System.out.println("== " + shown.getClass().getName());
		printTexts(screen);
		screenshot(screen, new File("target/start-" + entry + ".png"));
	}

	/** Opens each activity the shown one starts, as the system would, until none is started. */
	private Activity follow(Activity shown) throws Exception {
		// At most five hops, so activities that keep starting one another cannot loop forever.
		for (int i = 0; i < 5; i++) {
			// Idling first lets activity starts posted to the main looper be issued before the
			// next one is read.
			idle(2000);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null)
				break;
			// Each started intent must name its component; getComponent is null for an implicit
			// intent.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			shown = Robolectric.buildActivity(cls, next).setup().get();
		}
		idle(1000);
		return shown;
	}

	private static void idle(long ms) throws InterruptedException {
		// Runs in 20 ms steps so work from background threads can post back in between; ms is
		// rounded up to a multiple of 20.
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		// Depth-first, so the first match in child order wins; null if there is none.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void printTexts(View v) {
		// A hidden view is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}

	private static void screenshot(View screen, File file) throws Exception {
		// Measured and laid out at a fixed 480×800 before drawing, so the view fills the bitmap of
		// the same size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
