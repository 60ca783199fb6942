package com.lorrelor;

import android.os.AsyncTask;
import android.util.Log;

// -----------------------------------------------
// AsyncTask, um die Daten für den Plot zu laden.
// -----------------------------------------------
public class PlotdataLoader extends AsyncTask<Integer, Integer, Integer>
{

	private static final String TAG = "Plotdataloader";

	private boolean mCompleted;
	private boolean mCancelled;
	private boolean isalive;
	private PlottoolActivity mActivity;
	private int mFilesComplete;
	private int mAnzfiles;
	String[] mFileList; //Liste der Files
	boolean[] mcheckitems; //Status der zu ladenden Dateien
	private boolean mDewpoint;
	private int mBluecurvetype; //0: Druck, 1: Wassergehalt
	private boolean mPcorr;
	private float mPcorrFakt;
	private float mPcorrLatenz;
	private boolean mLowpassp;
	private int mLowpassporder;

	DataContent data;

	public PlotdataLoader(PlottoolActivity activity, String[] fileList, boolean[] checkitems, boolean dewpoint,
			int bluecurvetype, boolean pcorr, float pcorr_fakt, float pcorr_latenz, boolean lowpassp, int lowpassporder)
	{
		mCompleted = false;
		mCancelled = false;
		isalive = false;
		mActivity = activity;
		mFilesComplete = 0;
		mFileList = fileList;
		mcheckitems = checkitems;
		mDewpoint = dewpoint;
		mBluecurvetype = bluecurvetype;
		mPcorr = pcorr;
		mPcorrFakt = pcorr_fakt;
		mPcorrLatenz = pcorr_latenz;
		mLowpassp = lowpassp;
		mLowpassporder = lowpassporder;

		mAnzfiles = 0;
		for (int i=0; i<mcheckitems.length; i++)
			if (mcheckitems[i]) mAnzfiles++;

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
			Log.d(TAG, "Plotloader has successfully disconnected from the activity.");
		}
	}

	// -----------------------------------------------
	// Prüft, ob der Task gerade am Laufen ist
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

		// Lade alle Messdaten, die älteste Datei zuerst
		for (i=mFileList.length-1; i>=0; --i)
		{
			if (mcheckitems[i]) //Datei ist mit Häkchen markiert
			{
				publishProgress(i*1000+(mFilesComplete*100/mAnzfiles));
				data.loaddatafile(mFileList[i]);
				data.shrinkdata();
				mFilesComplete++;
			}
		}
		publishProgress(-1);
		if (mPcorr)
			data.pcorr(mPcorrFakt, mPcorrLatenz); //Temperaturkorrektur des Drucksensors
		if (mLowpassp)
			data.lowpassp(mLowpassporder);
		if (data.anzdata > 0 && (mDewpoint || mBluecurvetype == 1))
			data.tpwater(); //Taupunktsberechnung
		if (mBluecurvetype == 1) //Blaue Kurve zeigt den Wassergehalt
		{
			System.arraycopy(data.water, 0, data.y3, 0, data.anzdata);
			data.y3water = true;
		}
		data.analyze();
		data.calc_events();

		Log.d(TAG, "inBackground completed.");
		isalive = false;
		return i;
	}

	// -----------------------------------------------
	// Sende Infos zum Update an die Activity
	// Der Wert -1 bedeutet, dass die Analyse gestartet wird
	// -----------------------------------------------
	protected void onProgressUpdate(Integer... values)
	{
		if (mActivity != null)
			mActivity.updateProgress(values[0]);
	}

	@Override
	protected void onCancelled()
	{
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

	public void resetActivity(PlottoolActivity activity)
	{
		mActivity = activity;
		// Ein Ergebnis, das ohne Activity fertig wurde, wird einmal nachgeliefert
		if (mCompleted && (mActivity != null))
		{
			mActivity.loadDataComplete(data, mCancelled);
			this.disconnect();
		}
	}

}
