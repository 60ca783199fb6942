package com.lorrelor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

/** Test helper: data files in the device's Downloads folder, and loaders run to their end. */
final class DataFolder
{
	static final String OLD = "2026-12-01-120000.csv";
	static final String NEW = "2026-12-02-120000.csv";

	/** Two overlapping readouts: the newer one has a header, a pressure column and repeats two records. */
	static void writeOverlapping() throws IOException
	{
		write(OLD, "2026-12-01 10:00:00;20.0;60.0", "not a record", "2026-12-01 10:05:00,21.0,50.0",
				"2026-12-01 10:10:00\t22.0\t52.0");
		write(NEW, "time;T;RH;p", "2026-12-01 10:05:00;21.0;50.0;1001.0", "2026-12-01 10:10:00;22.0;52.0;1002.0",
				"2026-12-01 10:15:00;23.0;44.0;1003.0");
	}

	static void write(String name, String... lines) throws IOException
	{
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, name)))
		{
			for (String line : lines)
				w.write(line + "\n");
		}
	}

	/** Loaders run inline; their results wait on the main looper until idle(). */
	static void runLoadersInline() throws Exception
	{
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// The plot screen keeps its data in a static field; each test starts without it.
		Field mdata = PlottoolActivity.class.getDeclaredField("mdata");
		mdata.setAccessible(true);
		mdata.set(null, null);
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
