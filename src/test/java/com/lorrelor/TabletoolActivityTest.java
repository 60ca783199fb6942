/*
 * Tests the table screen built from the loaded records, with its record count and per-channel
 * statistics above a list of one formatted line per record. Loaders run inline, so idling the main
 * looper is enough to see the result.
 */
package com.lorrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabletoolActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		DataFolder.runLoadersInline();
	}

	private static String text(TabletoolActivity activity)
	{
		return ((TextView) activity.findViewById(R.id.anzdata)).getText().toString();
	}

	@Test
	public void listsEachRecordOnceOldestFirstWithStatistics() throws Exception
	{
		DataFolder.writeOverlapping();
		TabletoolActivity activity = Robolectric.setupActivity(TabletoolActivity.class);
		DataFolder.idle();

		assertEquals("Table tool", activity.getActionBar().getTitle());
		// The mean of 21.5 is (20+21+22+23)/4. The text is passed as the message so that a failure
		// shows the whole header.
		assertTrue(text(activity), text(activity).startsWith("4 records\nT min 20.0 mean 21.5 max 23.0 °C"));
		assertTrue(text(activity).endsWith("p min 1003.0 mean 1003.0 max 1003.0 hPa"));
		ListView table = activity.findViewById(R.id.maintable);
		assertEquals(4, table.getCount());
		// The 10:00 record exists only in the older file, which has no pressure column, so it
		// prints NaN hPa. Its dew point for 20 °C and 60 % prints as 12.0.
		assertEquals("2026-12-01 10:00:00  20.0 °C  60.0 %  NaN hPa  TP 12.0 °C", table.getItemAtPosition(0));
		// The trailing '*' marks an event, and humidity here falls from 52 to 44.
		assertEquals("2026-12-01 10:15:00  23.0 °C  44.0 %  1003.0 hPa  TP 10.1 °C  *", table.getItemAtPosition(3));
	}

	@Test
	public void anEmptyFolderShowsNoRecords()
	{
		TabletoolActivity activity = Robolectric.setupActivity(TabletoolActivity.class);
		DataFolder.idle();
		// No file is written in this test, so the loader finds nothing, the header counts 0 and
		// the list is empty.
		assertTrue(text(activity).startsWith("0 records"));
		assertEquals(0, ((ListView) activity.findViewById(R.id.maintable)).getCount());
	}
}
