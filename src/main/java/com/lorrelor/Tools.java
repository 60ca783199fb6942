/*
 * Builds a dialog with a title, a long text inside a scroll view and an OK button that only closes
 * it; the caller shows the dialog that is returned.
 */
package com.lorrelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Hilfsfunktionen für die Activities
 */
public class Tools
{
	/**
	 * Dialog mit Titel, scrollbarem Text und OK-Knopf
	 */
	public static Dialog scrollableDialog(Activity activity, String title, String text)
	{
		TextView textview = new TextView(activity);
		textview.setText(text);
		// Padding equals the text size in pixels, so the margin scales with the font.
		int pad = (int) textview.getTextSize();
		textview.setPadding(pad, pad, pad, pad);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(textview);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setView(scroll);
		builder.setPositiveButton(R.string.word_ok, null);
		return builder.create();
	}
}
