package com.lorrelor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;

/**
 * Liste der Datendateien (*.csv im Download-Verzeichnis), die neueste zuerst, und welche davon
 * geladen werden
 */
public class FileSelect
{
	String[] mFileList = new String[0]; //Liste der Files
	boolean[] mcheckitems = new boolean[0]; //Status der zu ladenden Dateien
	private int numfiles;

	public FileSelect(int numfiles)
	{
		this.numfiles = numfiles;
	}

	public FileSelect()
	{
		this(0);
	}

	/**
	 * Liest die Dateiliste neu ein und markiert die neuesten numfiles Dateien
	 */
	public void loadFileList()
	{
		String[] list = DataContent.datadir().list(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				return name.endsWith(".csv");
			}
		});
		if (list == null)
			list = new String[0];
		Arrays.sort(list, Collections.reverseOrder()); //Neueste zuerst
		mFileList = list;
		setNumFiles(numfiles);
	}

	/**
	 * Markiert die neuesten n Dateien (in einem neuen Array, ein laufender Loader behält seines)
	 */
	public void setNumFiles(int n)
	{
		numfiles = n;
		mcheckitems = new boolean[mFileList.length];
		for (int i = 0; i < mcheckitems.length && i < n; i++)
			mcheckitems[i] = true;
	}

	public Dialog fileselector(final PlottoolActivity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.word_fileselect);
		builder.setMultiChoiceItems(mFileList, mcheckitems, new DialogInterface.OnMultiChoiceClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked)
			{
				mcheckitems[which] = isChecked;
			}
		});
		builder.setPositiveButton(R.string.word_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				activity.refresh();
			}
		});
		builder.setNegativeButton(R.string.word_cancel, null);
		return builder.create();
	}
}
