/*
 * Clicks each of the five preference rows once and checks the boolean each click stores under the
 * keys the plot screen reads.
 */
package com.lorrelor;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest
{
	@Test
	public void tickingEachSwitchStoresTheBooleanThePlotReads()
	{
		PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
		DataFolder.idle();
		ListView list = activity.getListView();
		assertEquals(5, list.getCount());
		for (int i = 0; i < 5; i++)
			list.performItemClick(null, i, 0);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(true, pref.getBoolean("histograms", false));
		// grid is the only switch that ends up false, so it must start out ticked, while the four
		// others start out off.
		assertEquals(false, pref.getBoolean("grid", true));
		assertEquals(true, pref.getBoolean("event", false));
		assertEquals(true, pref.getBoolean("label", false));
		assertEquals(true, pref.getBoolean("dewpoint", false));
	}
}
