package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * STAND-IN, not the app's code: the host's part of starting the app, under Robolectric. With the
 * bicycle plugged in, a paired heart-rate sensor and the SD card and USB memory mounted (folders
 * under target/media), it starts the manifest's launcher activity in the real App, lets the main
 * looper run for -Dlauncher.seconds (default 6) on its clock, starts each activity that the app
 * starts, then prints the screen shown and writes it to target/screen.png.
 * Run: mvn -B -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = { "jp.co.altenor.bu01a.countdown", "standin" }, qualifiers = "w1280dp-h800dp-land-mdpi")
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		File media = new File("target/media");
		media.mkdirs();
		MediaStandIn.install(media);
		MediaStandIn.mount(app);
		BicycleStandIn.plugIn(app);
		new HeartRateSensorStandIn("Polar H10", "00:11:22:33:44:55", 80).pair();

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		for (long ms = 0; ms < Long.getLong("launcher.seconds", 6) * 1000; ms += 100) {
			if (intent != null) screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
			intent = shadowOf(screen).getNextStartedActivity();
			if (intent != null && (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName()))) intent = null;
		}
		BicycleStandIn.unplug(app);

		System.out.println("Screen shown: " + screen.getClass().getName() + " (" + screen.getTitle() + ")");
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
