/*
 * Checks LoggerConfig three ways: a save/load round trip through a plain Robolectric Activity used
 * as the context, the error codes of chk_name, and that the text setters replace their stored
 * text. The round trip uses odd values on purpose, such as a zero set_interval, a comment holding
 * '=', and an empty owner, to show which fields survive.
 */
package com.lorrelor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggerConfigTest
{
	@Test
	public void saveThenLoadBringsBackTheKeysThatLoadReads()
	{
		Activity activity = Robolectric.setupActivity(Activity.class);
		LoggerConfig config = new LoggerConfig();
		config.setname("cellar");
		// set_interval is saved as 0 but loads as 300, so the interval that round-trips is the one
		// in got_interval.
		config.set_interval = 0;
		config.got_interval = 300;
		config.templimit_high = 25.5f;
		config.time_mon = 7;
		// The '=' inside the value must not split the stored entry.
		config.Comment = "a=b";
		config.Owner = "";
		config.save(activity);

		LoggerConfig loaded = new LoggerConfig();
		// Starting from a non-empty owner shows that load overwrites it with the saved empty
		// string.
		loaded.Owner = "someone";
		assertEquals(0, loaded.load(activity, "cellar" + LoggerConfig.FTYPE_CONFIG));
		assertEquals("cellar", loaded.getname());
		assertEquals(300, loaded.set_interval);
		assertEquals(25.5f, loaded.templimit_high, 0);
		assertEquals(7, loaded.time_mon);
		assertEquals("a=b", loaded.Comment);
		assertEquals("", loaded.Owner);
		// Pdfname is never set before saving, yet it loads as this fixed string.
		assertEquals("1-3-4-0-0-0", loaded.Pdfname);

		// A name with no saved file makes load return -1, against 0 on success.
		assertEquals(-1, loaded.load(activity, "missing" + LoggerConfig.FTYPE_CONFIG));
	}

	@Test
	public void chkNameRejectsIllegalCharactersAndEmptyNames()
	{
		LoggerConfig config = new LoggerConfig();
		config.setname("Logger_1");
		// 0 means valid, -21 means a forbidden character such as '/', and -17 means an empty name.
		assertEquals(0, config.chk_name());
		config.setname("a/b");
		assertEquals(-21, config.chk_name());
		config.setname("");
		assertEquals(-17, config.chk_name());
	}

	@Test
	public void textSettersEndShorterValuesAndCutLongerOnes()
	{
		LoggerConfig config = new LoggerConfig();
		// Each setter gets a longer value and then a shorter one. The getter must return exactly
		// the shorter value with nothing left over, and a unit longer than 12 characters is cut to
		// 12.
		config.setunit("abcdefgh");
		config.setunit("C");
		assertEquals("C", config.getunit());
		config.setunit("0123456789ABCDEF");
		assertEquals("0123456789AB", config.getunit());
		config.setdeflalmtxt("LOW-ALARM");
		config.setdeflalmtxt("lo");
		assertEquals("lo", config.getdeflalmtxt());
		config.setversion("1.23");
		config.setversion("2.0");
		assertEquals("2.0", config.getversion());
		config.setdefrange("-40...+125 C");
		config.setdefrange("0...50");
		assertEquals("0...50", config.getdefrange());
		config.setcal1("offset");
		config.setcal1("x2");
		assertEquals("x2", config.getcal1());
		config.sethalmtxt("TOO-HOT");
		config.sethalmtxt("hot");
		assertEquals("hot", config.gethalmtxt());
		config.setdefunit("percent");
		config.setdefunit("%");
		assertEquals("%", config.getdefunit());
	}
}
