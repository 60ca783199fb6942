/*
 * Copies the CSV files from the folder named by the data property into the emulated Downloads
 * folder, then starts the plot screen and after it the table screen. For each screen, show() first
 * drains the main looper so the loader's result has arrived, then draws the decor view into a
 * bitmap and writes it as a PNG.
 */
package com.lorrelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The app's start on its Android host, Robolectric: mvn -q test -Dtest=Launch -Ddata=FOLDER copies the *.csv
 * files of FOLDER into the device's Downloads folder, starts both launcher screens, prints their titles and
 * writes each screen to target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class Launch
{
	@Test
	public void start() throws Exception
	{
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		String data = System.getProperty("data");
		// Without -Ddata, or when the folder cannot be listed, listFiles gives null and the
		// screens start with nothing copied.
		File[] files = (data == null) ? null : new File(data).listFiles((dir, name) -> name.endsWith(".csv"));
		for (File file : (files == null) ? new File[0] : files)
			Files.copy(file.toPath(), new File(downloads, file.getName()).toPath());

		// Loader background work runs synchronously; its results are still posted to the main
		// looper, which is why show() idles it first.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		show(Robolectric.buildActivity(PlottoolActivity.class).setup().get(), "plottool");
		show(Robolectric.buildActivity(TabletoolActivity.class).setup().get(), "tabletool");
	}

	private static void show(Activity activity, String name) throws Exception
	{
		shadowOf(Looper.getMainLooper()).idle(); // the loader's result
		View screen = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws for a zero width or height, so the decor view must be laid
		// out by setup() at the configured 640x400 dp size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or FileOutputStream throws.
		File png = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getActionBar().getTitle() + ": " + png.getAbsolutePath());
	}
}
