/*
 * Lets the user edit the plot settings kept in the default shared preferences. On creation, each
 * checkbox, number field and the spinner is filled from its key. The OK button writes every widget
 * back in one editor commit and then closes the screen. Parallel arrays pair each view id with its
 * preference key and, for numbers, the default used when the key is absent, so index i of the id,
 * key and default arrays must all name the same setting.
 */
package com.lorrelor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Skalierung der Achsen, Druckkorrektur, Tiefpass, blaue Kurve und Anzahl der Dateien des Plottools.
 * Die Werte werden mit den Typen gespeichert, die PlottoolActivity liest.
 */
public class CalibrationActivity extends Activity
{
	/**
	 * CHECKIDS and CHECKKEYS are matched by index; a checkbox whose key is absent starts
	 * unchecked.
	 */
	private static final int[] CHECKIDS = { R.id.fixscale1, R.id.fixscale2, R.id.fixscale3, R.id.checkBox_pcorr,
			R.id.lowpassp };
	private static final String[] CHECKKEYS = { "fixscale1", "fixscale2", "fixscale3", "pcorr", "lowpassp" };

	private static final int[] FLOATIDS = { R.id.minscale1, R.id.maxscale1, R.id.stepscale1, R.id.minscale2,
			R.id.maxscale2, R.id.stepscale2, R.id.minscale3, R.id.maxscale3, R.id.stepscale3, R.id.factor, R.id.latency };
	private static final String[] FLOATKEYS = { "minscale1", "maxscale1", "stepscale1", "minscale2", "maxscale2",
			"stepscale2", "minscale3", "maxscale3", "stepscale3", "pcorr_fakt", "pcorr_latenz" };
	/**
	 * Must match FLOATIDS and FLOATKEYS in length and order: index 9 is the factor field stored as
	 * pcorr_fakt (default 0.4), index 10 the latency field stored as pcorr_latenz (default 420),
	 * and all scale values default to 0.
	 */
	private static final float[] FLOATDEFAULTS = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.4f, 420 };

	private static final int[] INTIDS = { R.id.lowpassporder, R.id.fileselect };
	private static final String[] INTKEYS = { "lowpassporder", "fileselect" };
	/**
	 * These settings are stored with putInt, so save() truncates whatever number is typed; 1 is
	 * the default low pass order and 8 the default file count.
	 */
	private static final int[] INTDEFAULTS = { 1, 8 };

	private SharedPreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calibration);
		// Kept as a field because save() reads the stored values again as fallbacks for fields
		// that do not parse.
		pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		for (int i = 0; i < CHECKIDS.length; i++)
			((CheckBox) findViewById(CHECKIDS[i])).setChecked(pref.getBoolean(CHECKKEYS[i], false));
		// String.valueOf on a float always shows a decimal point, e.g. 0.4f appears as "0.4" and
		// 420f as "420.0".
		for (int i = 0; i < FLOATIDS.length; i++)
			((EditText) findViewById(FLOATIDS[i])).setText(String.valueOf(pref.getFloat(FLOATKEYS[i], FLOATDEFAULTS[i])));
		for (int i = 0; i < INTIDS.length; i++)
			((EditText) findViewById(INTIDS[i])).setText(String.valueOf(pref.getInt(INTKEYS[i], INTDEFAULTS[i])));
		((Spinner) findViewById(R.id.bluetype)).setSelection(pref.getInt("bluecurvetype", 0));

		findViewById(R.id.okbutton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Saving comes first so the values are committed before the screen closes.
				save();
				finish();
			}
		});
	}

	/**
	 * Der Inhalt eines Zahlenfelds; ein leeres oder ungültiges Feld behält den gespeicherten Wert
	 */
	private float number(int id, float stored)
	{
		try
		{
			// trim() lets " 12 " parse; an empty string or text such as "abc" throws
			// NumberFormatException and falls through to the stored value.
			return Float.parseFloat(((EditText) findViewById(id)).getText().toString().trim());
		}
		catch (NumberFormatException e)
		{
			return stored;
		}
	}

	private void save()
	{
		SharedPreferences.Editor editor = pref.edit();
		for (int i = 0; i < CHECKIDS.length; i++)
			editor.putBoolean(CHECKKEYS[i], ((CheckBox) findViewById(CHECKIDS[i])).isChecked());
		for (int i = 0; i < FLOATIDS.length; i++)
			editor.putFloat(FLOATKEYS[i], number(FLOATIDS[i], pref.getFloat(FLOATKEYS[i], FLOATDEFAULTS[i])));
		for (int i = 0; i < INTIDS.length; i++)
			editor.putInt(INTKEYS[i], (int) number(INTIDS[i], pref.getInt(INTKEYS[i], INTDEFAULTS[i])));
		// The spinner's item position is stored as the curve type index.
		editor.putInt("bluecurvetype", ((Spinner) findViewById(R.id.bluetype)).getSelectedItemPosition());
		// commit() writes synchronously, so the values are stored before finish() runs.
		editor.commit();
	}
}
