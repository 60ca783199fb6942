/*
 * Robolectric tests of the plot screen. Each test starts from inline loaders, a cleared static
 * data field and the two overlapping readouts. The first test checks that startup loads them into
 * the PlotView, with the x axis spanning the first to the last record. The second holds the
 * background load back across a recreate, to check that the result reaches the new screen. The
 * third sets the plot preferences first, then walks every menu item. It checks the saved PNG and
 * its toast, a refresh, the file-choice dialog, the two started activities, the help and about
 * texts, and finishing by menu and by the home button.
 */
package com.lorrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlottoolActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		// This must run before any activity is built; otherwise the static data left by an earlier
		// test would be reused instead of loaded.
		DataFolder.runLoadersInline();
		DataFolder.writeOverlapping();
	}

	private static PlotView plot(PlottoolActivity activity)
	{
		return activity.findViewById(R.id.mainplot);
	}

	private static String dialogText()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// This assumes the dialog's view is a ScrollView whose first child is a TextView; any
		// other layout fails the casts.
		return ((TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void startLoadsTheNewestFilesIntoThePlot()
	{
		PlottoolActivity activity = Robolectric.setupActivity(PlottoolActivity.class);
		// The loader has run inline, but its result only reaches the plot when the main looper
		// drains.
		DataFolder.idle();

		assertEquals("Plot tool", activity.getActionBar().getTitle());
		PlotView plot = plot(activity);
		assertEquals(4, plot.data.anzdata);
		assertTrue(plot.data.y3enabled);
		assertEquals(plot.data.x[0], plot.xmin, 0);
		assertEquals(plot.data.x[3], plot.xmax, 0);
		assertEquals(20, plot.ymin[0], 0);
		assertEquals(23, plot.ymax[0], 0);
		// Pressure sits on axis 2, and only the 10:15 record carries a value.
		assertEquals(1003, plot.ymin[2], 1);
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing()); // the progress dialog is gone
	}

	@Test
	public void recreatingWhileLoadingHandsTheLoaderToTheNewScreen()
	{
		// PausedExecutorService holds the load until runAll, so it is still pending when the
		// activity is recreated.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<PlottoolActivity> controller = Robolectric.buildActivity(PlottoolActivity.class).setup();
		controller.recreate(); // the first load has not run yet
		background.runAll();
		DataFolder.idle();
		// The data shows up in the recreated activity's plot, not in the discarded one.
		assertEquals(4, plot(controller.get()).data.anzdata);
	}

	@Test
	public void menuItemsDoWhatTheyAreMeantTo() throws Exception
	{
		// Preferences are written before the activity is built so that its start reads them, with
		// one file to tick.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("histograms", true).putBoolean("event", true).putBoolean("label", true)
				.putBoolean("dewpoint", true).putInt("fileselect", 1).commit();
		ActivityController<PlottoolActivity> controller = Robolectric.buildActivity(PlottoolActivity.class).setup();
		PlottoolActivity activity = controller.get();
		DataFolder.idle();
		assertEquals(4, plot(activity).data.anzdata); // the first load ticks 8 files, the setting counts from onStart on
		assertTrue(plot(activity).data.tpvalid);

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_savebitmap));
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				.listFiles((dir, name) -> name.startsWith("Diagramm-") && name.endsWith(".png"));
		// Exactly one Diagramm-*.png is expected, and it must be non-empty.
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		assertEquals("File " + saved[0].getAbsolutePath() + " saved.", ShadowToast.getTextOfLatestToast());

		// A third, newer file with a single 10:20 record is written after the list was loaded.
		DataFolder.write("2026-12-03-120000.csv", "2026-12-01 10:20:00;24.0;45.0;1004.0");
		assertTrue(shadowOf(activity).clickMenuItem(R.id.vdl_options_refresh));
		DataFolder.idle();
		assertEquals(3, plot(activity).data.anzdata); // the listed files again, now with the setting's count: the newest only

		assertTrue(shadowOf(activity).clickMenuItem(R.id.vdl_options_choosefile));
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		// The choice dialog lists all three files, newest first, so positions 1 and 2 are the two
		// older ones.
		assertEquals(3, select.getListView().getCount());
		select.getListView().performItemClick(null, 1, 0);
		select.getListView().performItemClick(null, 2, 0);
		select.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DataFolder.idle();
		// Four records means 10:00 to 10:15 from the two older files, without the 10:20 record.
		assertEquals(4, plot(activity).data.anzdata); // the two ticked older files

		assertTrue(shadowOf(activity).clickMenuItem(R.id.vdl_options_calibration));
		assertEquals(CalibrationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.vdl_options_preferences));
		assertEquals(PreferencesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.vdl_options_help));
		assertTrue(dialogText().contains("Refresh"));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.vdl_options_about));
		assertTrue(dialogText().startsWith(activity.getString(R.string.aboutdialog) + activity.getString(R.string.impressum)));

		assertTrue(shadowOf(activity).clickMenuItem(R.id.vdl_options_finish));
		assertTrue(activity.isFinishing());
		controller.destroy();
		// The intents for calibration and preferences were taken above, so finishing must start
		// nothing more.
		assertNull(shadowOf(activity).getNextStartedActivity());

		PlottoolActivity second = Robolectric.setupActivity(PlottoolActivity.class);
		// The home (up) item alone must also finish the screen.
		assertTrue(shadowOf(second).clickMenuItem(android.R.id.home));
		assertTrue(second.isFinishing());
	}
}
