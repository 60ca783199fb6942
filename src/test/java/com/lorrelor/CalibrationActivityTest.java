/*
 * Robolectric tests for the calibration screen. One test edits fields, presses OK and checks the
 * stored preferences, then opens the plot activity and checks its y1 scale and blue curve. The
 * other checks that empty or unparsable fields keep their stored values.
 */
package com.lorrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest
{
	private SharedPreferences pref;

	@Before
	public void setUp()
	{
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static void type(CalibrationActivity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void okStoresTypedValuesThatThePlotShows() throws Exception
	{
		CalibrationActivity activity = Robolectric.setupActivity(CalibrationActivity.class);
		// With no stored keys the fields show the defaults; 0.4f prints as "0.4".
		assertEquals("0.4", ((EditText) activity.findViewById(R.id.factor)).getText().toString());
		assertEquals("8", ((EditText) activity.findViewById(R.id.fileselect)).getText().toString());

		((CheckBox) activity.findViewById(R.id.fixscale1)).setChecked(true);
		type(activity, R.id.minscale1, "10");
		type(activity, R.id.maxscale1, "30");
		type(activity, R.id.stepscale1, "5");
		((CheckBox) activity.findViewById(R.id.checkBox_pcorr)).setChecked(true);
		type(activity, R.id.lowpassporder, "3");
		((Spinner) activity.findViewById(R.id.bluetype)).setSelection(1);
		activity.findViewById(R.id.okbutton).performClick();
		assertTrue(activity.isFinishing());

		assertTrue(pref.getBoolean("fixscale1", false));
		assertTrue(pref.getBoolean("pcorr", false));
		assertEquals(30f, pref.getFloat("maxscale1", 0), 0);
		// The latency field was left at its shown "420.0", which parses back to 420.
		assertEquals(420f, pref.getFloat("pcorr_latenz", 0), 0);
		assertEquals(3, pref.getInt("lowpassporder", 0));
		// The file count field was left at "8", so 8 is stored.
		assertEquals(8, pref.getInt("fileselect", 0));
		assertEquals(1, pref.getInt("bluecurvetype", 0));

		DataFolder.runLoadersInline();
		DataFolder.writeOverlapping();
		PlotView plot = Robolectric.setupActivity(PlottoolActivity.class).findViewById(R.id.mainplot);
		DataFolder.idle();
		// The plot keeps the stored fixed range 10..30 and step 5 as they are.
		assertEquals(10, plot.ymin[0], 0);
		assertEquals(30, plot.ymax[0], 0);
		assertEquals(5, plot.ystep[0], 0);
		assertTrue(plot.data.y3water); // the blue curve shows the water content
	}

	@Test
	public void anEmptyOrInvalidFieldKeepsItsStoredValue()
	{
		// Stored values that the fields display on creation and that must survive the edits below.
		pref.edit().putFloat("maxscale2", 50).putInt("fileselect", 4).commit();
		CalibrationActivity activity = Robolectric.setupActivity(CalibrationActivity.class);
		type(activity, R.id.maxscale2, "");
		type(activity, R.id.latency, "abc");
		type(activity, R.id.fileselect, "");
		activity.findViewById(R.id.okbutton).performClick();
		assertEquals(50f, pref.getFloat("maxscale2", 0), 0);
		// Latency has no stored key, so "abc" falls back to the default 420.
		assertEquals(420f, pref.getFloat("pcorr_latenz", 0), 0);
		// An empty field keeps the stored 4, not the default 8.
		assertEquals(4, pref.getInt("fileselect", 0));
	}
}
