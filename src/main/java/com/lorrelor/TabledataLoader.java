package com.lorrelor;

import android.os.AsyncTask;
import android.util.Log;

// -----------------------------------------------
// AsyncTask, um diverse Daten nachzuladen.
// -----------------------------------------------
public class TabledataLoader extends AsyncTask<Integer, Integer, Integer>
{

	private static final String TAG = "Tabledataloader";

	private boolean mCompleted;
	private boolean mCancelled;
	private boolean isalive;
	private TabletoolActivity mActivity;
	private int mFilesComplete;
	private int mAnzfiles;
	String[] mFileList; //Liste der Files
	boolean[] mcheckitems; //Status der zu ladenden Dateien

	DataContent data;

	public TabledataLoader(TabletoolActivity activity, String[] fileList, boolean[] checkitems)
	{
		mCompleted = false;
		mCancelled = false;
		isalive = false;
		mActivity = activity;
		mFilesComplete = 0;
		mFileList = fileList;
		mcheckitems = checkitems;
		
		mAnzfiles = 0;
		// Counts the checked files. The division in doInBackground runs only for checked files, so
		// mAnzfiles is at least 1 whenever it is used.
		for (int i=0; i<mcheckitems.length; i++)
			if (mcheckitems[i]) mAnzfiles++;
		
		
		// Reserves 12*24*8*9 = 20736 entries up front.
		data = new DataContent(12 * 24 * 8 * 9); //Reserviere Speicher für 9 Tage (obwohl 8 gewählt sein kann)
	}

	// -----------------------------------------------
	// Wenn die Activity stirbt, wird diese Funktion im UI
	// Thread aufgerufen, damit der Hintergrundtask nicht
	// in den Mupf läuft.
	// -----------------------------------------------
	public void disconnect()
	{
		if (mActivity != null)
		{
			mActivity = null;
			Log.d(TAG, "Tableloader has successfully disconnected from the activity.");
		}
	}

	// -----------------------------------------------
	// Prüft, ob der Task gerade am Laufen ist
	// Wichtig, wenn die Activity neu gestartet wird
	// -----------------------------------------------
	public boolean isAlive()
	{
		return isalive;
	}

	@Override
	protected Integer doInBackground(Integer... params)
	{
		isalive = true;
		
		Log.d(TAG, "inBackground ...");
		
		int i = 0;
		
		data.clear(); //Läßt den Speicher bestehen, löscht nur die Daten
		
		// Lade alle Messdaten
		if (mFileList.length > 0)
		{
			// mcheckitems must be at least as long as mFileList. After the loop i is -1, or 0 when
			// the list is empty, and that becomes the task result.
			for (i=mFileList.length-1; i>=0; --i) //Durchlaufe alle Files "von hinten" => dadurch Dateifolge insgesamme zeitlich sortiert
			{	
				if (mcheckitems[i]) //Datei ist mit HÄkchen markiert
				{	
					// Example: with index 3 and 1 of 4 files done, 3*1000 + 25 = 3025.
					publishProgress(i*1000+(mFilesComplete*100/mAnzfiles));
					data.loaddatafile(mFileList[i]);
					data.shrinkdata();
					mFilesComplete++;
				}
			}
			publishProgress(-1);
			data.analyze();
			if (data.anzdata > 0)
				data.tpwater(); //Taupunktsberechnung
			data.calc_events();
		}
		
		

		Log.d(TAG, "inBackground completed.");
		isalive = false;
		return i;
	}

	// -----------------------------------------------
	// Sende Infos zum Update an die Activity
	// wird als einzige Ausnahme durch die Hintergundfunktion
	// zur Update des UI-Threads benutzt!
	// Der Wert -1 bedeutet, dass die Analyse gestartet wird
	// -----------------------------------------------
	protected void onProgressUpdate(Integer... values)
	{
		// The activity is null while it is being recreated, and updates in that gap are dropped.
		if (mActivity != null)
			mActivity.updateProgress(values[0]);
	}

	@Override
	protected void onCancelled()
	{
		// Marks the task completed so that resetActivity can still deliver the cancelled result to
		// a reattached activity.
		mCompleted = true;
		mCancelled = true;
		isalive = false;
		if (mActivity != null)
			mActivity.loadDataComplete(data, mCancelled);
		this.disconnect();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if (mActivity != null)
			mActivity.prepare_progressdialog();
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		mCompleted = true;
		if (mActivity != null)
			mActivity.loadDataComplete(data, mCancelled);
		this.disconnect();
	}

	public void resetActivity(TabletoolActivity activity)
	{
		mActivity = activity;
		// A result that finished while no activity was attached is delivered on reattach, then the
		// task detaches so it is delivered only once.
		if (mCompleted && (mActivity != null))
		{
			mActivity.loadDataComplete(data, mCancelled);
			this.disconnect();
		}
	}

}
