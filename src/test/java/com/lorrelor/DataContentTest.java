/*
 * Unit tests for DataContent and FileSelect. series() builds minute-spaced records, and each
 * computation test runs one method on them and checks worked values. The loading test writes two
 * overlapping readouts through DataFolder, loads them oldest first, and checks merging, skipped
 * lines and analyze's statistics.
 */
package com.lorrelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataContentTest
{
	/**
	 * x starts at 0 and steps 60000 ms, one minute, per record; y2 and y3 must be at least as long
	 * as y1.
	 */
	private static DataContent series(float[] y1, float[] y2, float[] y3)
	{
		DataContent data = new DataContent(y1.length);
		for (int i = 0; i < y1.length; i++)
		{
			data.x[i] = i * 60000L;
			data.y1[i] = y1[i];
			data.y2[i] = y2[i];
			data.y3[i] = y3[i];
		}
		data.anzdata = y1.length;
		return data;
	}

	@Test
	public void loadsOverlappingFilesOnceOldestFirstSkippingBadLines() throws Exception
	{
		DataFolder.writeOverlapping();
		FileSelect files = new FileSelect(8);
		files.loadFileList();
		DataContent data = new DataContent(2); // too small: the arrays grow
		// The list is newest first, so walking it backwards loads the older file first, with
		// shrinkdata after each one.
		for (int i = files.mFileList.length - 1; i >= 0; i--)
		{
			data.loaddatafile(files.mFileList[i]);
			data.shrinkdata();
		}
		// The counts below show that an absent file adds no record and does not raise nfiles.
		data.loaddatafile("missing.csv");
		data.analyze();

		// The older file gives three records, with its text line skipped and ';', ',' and tab all
		// read as separators. The newer one adds only 10:15, so there are four records five
		// minutes apart.
		assertEquals(2, data.nfiles);
		assertEquals(4, data.anzdata);
		for (int i = 1; i < 4; i++)
			assertEquals(5 * 60000L, data.x[i] - data.x[i - 1]);
		assertArrayEquals(new float[] { 20, 21, 22, 23 }, java.util.Arrays.copyOf(data.y1, 4), 0);
		// A y3mean of 1003 means that the repeated 10:05 and 10:10 records keep the older file's
		// NaN pressure, so only 10:15 counts. y2mean is (60+50+52+44)/4 = 51.5.
		assertTrue(Float.isNaN(data.y3[0]));
		assertEquals(1003, data.y3[3], 0);
		assertTrue(data.y3enabled);
		assertEquals(20, data.y1min, 0);
		assertEquals(23, data.y1max, 0);
		assertEquals(51.5, data.y2mean, 1e-4);
		assertEquals(1003, data.y3mean, 0);

		data.clear();
		assertEquals(0, data.anzdata);
		assertEquals(0, data.nfiles);
	}

	@Test
	public void fileListIsNewestFirstWithTheNewestTicked() throws Exception
	{
		FileSelect files = new FileSelect(1);
		files.loadFileList();
		assertEquals(0, files.mFileList.length); // no folder yet

		DataFolder.writeOverlapping();
		// The non-CSV file is expected to stay out of the list.
		DataFolder.write("readme.txt", "no data");
		files.loadFileList();
		assertArrayEquals(new String[] { DataFolder.NEW, DataFolder.OLD }, files.mFileList);
		// With FileSelect(1) only the first, newest entry is ticked.
		assertArrayEquals(new boolean[] { true, false }, files.mcheckitems);

		// setNumFiles puts a new array in mcheckitems instead of changing the old one, so this
		// reference still reads the old ticks.
		boolean[] running = files.mcheckitems;
		files.setNumFiles(2);
		assertArrayEquals(new boolean[] { true, false }, running);
		assertArrayEquals(new boolean[] { true, true }, files.mcheckitems);

		FileSelect none = new FileSelect();
		none.loadFileList();
		assertArrayEquals(new boolean[] { false, false }, none.mcheckitems);
	}

	@Test
	public void tpwaterFollowsTheMagnusFormula()
	{
		// Pressure is NaN here; expected dew point and water values hold to 0.001, for 20 °C/50 %
		// and 5 °C/80 %.
		DataContent data = series(new float[] { 20, 5 }, new float[] { 50, 80 }, new float[] { Float.NaN, Float.NaN });
		data.tpwater();
		assertEquals(9.255, data.tp[0], 0.001);
		assertEquals(8.621, data.water[0], 0.001);
		assertEquals(1.834, data.tp[1], 0.001);
		assertEquals(5.433, data.water[1], 0.001);
	}

	@Test
	public void eventsMarkHumidityDropsOfFivePercentOrMore()
	{
		// Humidity steps are -4, -5, +1 and -12. Only records 2 and 4 fall by at least 5, and
		// record 0 has no predecessor.
		DataContent data = series(new float[5], new float[] { 60, 56, 51, 52, 40 }, new float[5]);
		data.calc_events();
		assertArrayEquals(new boolean[] { false, false, true, false, true }, java.util.Arrays.copyOf(data.event, 5));
	}

	@Test
	public void pcorrSubtractsTheTemperatureChangeLatencyEarlier()
	{
		DataContent data = series(new float[] { 10, 12, 14, 16 }, new float[4],
				new float[] { 1000, Float.NaN, 1000, 1000 });
		// With records a minute apart, latency 60 reaches one record back. Each minute the
		// temperature rises by 2, so each record expects 0.5 × 2 = 1 less than the one before:
		// 999, then 998. The NaN stays NaN.
		data.pcorr(0.5f, 60);
		assertEquals(1000, data.y3[0], 1e-4); // no record a minute earlier: the first one's temperature
		assertTrue(Float.isNaN(data.y3[1]));
		assertEquals(999, data.y3[2], 1e-4);
		assertEquals(998, data.y3[3], 1e-4);
	}

	@Test
	public void lowpasspAveragesThreePointsOncePerOrderKeepingTheEnds()
	{
		DataContent data = series(new float[5], new float[5], new float[] { 0, 3, 0, 3, 0 });
		// The first pass gives {0,1,2,1,0} and the second gives {0,1,4/3,1,0}. Each pass reads the
		// previous pass's values, because averaging in place would change the middle.
		data.lowpassp(2);
		assertArrayEquals(new float[] { 0, 1, 4f / 3, 1, 0 }, java.util.Arrays.copyOf(data.y3, 5), 1e-5f);
	}
}
