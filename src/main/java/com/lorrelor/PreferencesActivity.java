package com.lorrelor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Anzeigeoptionen des Plottools (Histogramme, Gitter, Ereignisse, Beschriftung, Taupunkt)
 */
public class PreferencesActivity extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.plotpreferences);
	}
}
