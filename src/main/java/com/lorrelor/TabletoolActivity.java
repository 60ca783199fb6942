package com.lorrelor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Das Programm zeigt die geladenen Datendateien als Tabelle
 *
 */
public class TabletoolActivity extends Activity
{

	private static final String TAG = "USBDL Tabletool";

	private ProgressDialog pd;
	private FileSelect fileselect;
	private TabledataLoader mLoaderTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabletool);

		//Progress-Dialog erzeugen (wird erst später angezeigt)
		pd = new ProgressDialog(this);
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.setTitle(getResources().getString(R.string.word_loaddata));
		pd.setMessage(getResources().getString(R.string.word_readfiles));
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		//Titel des Programms anpassen (Schriftzug im Actionbar)
		this.getActionBar().setTitle(this.getResources().getString(R.string.word_tabletooltitle));

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		fileselect = new FileSelect(pref.getInt("fileselect", 8));
		fileselect.loadFileList();

		Object retained = getLastNonConfigurationInstance();
		if (retained == null)
		{
			mLoaderTask = new TabledataLoader(this, fileselect.mFileList, fileselect.mcheckitems);
			mLoaderTask.execute(4711, 815);
		}
		else
		{ //Retained Object vorhanden ==> Task läuft oder hat Daten
			mLoaderTask = (TabledataLoader) retained;
			mLoaderTask.resetActivity(this);
			if (mLoaderTask != null && mLoaderTask.isAlive())
				pd.show(); //Zeige Progress-Dialog erneut an
		}
	}

	/**
	 * Neuen Thread beenden, wenn die Nutzer die Activity beenden
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "On destroy. isfinishing=" + isFinishing());
		// The dialog belongs to this instance; a recreated one shows its own while the loader runs.
		pd.dismiss();
		if (isFinishing() && mLoaderTask != null)
		{
			mLoaderTask.disconnect();
			mLoaderTask.cancel(true);
			mLoaderTask = null;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		if (mLoaderTask != null)
			mLoaderTask.resetActivity(null);
		return mLoaderTask;
	}

	/**
	 * Prepares the progress dialog for display from the UI thread
	 **/
	public void prepare_progressdialog()
	{
		pd.setProgress(0);
		pd.setIndeterminate(false);
		pd.show();
	}

	/**
	 * put the percent value into the progress dialog from UI thread.
	 **/
	public void updateProgress(int progress)
	{
		if (progress >= 0)
		{
			pd.setProgress(progress % 1000);
			pd.setMessage(fileselect.mFileList[progress / 1000]);
		}
		else
		{ //-1 passiert dann, wenn die Analyse gestartet wird
			pd.setProgress(100);
			pd.setMessage(this.getResources().getString(R.string.word_processing));
		}
	}

	/**
	 * Zeigt Statistik und Tabelle der geladenen Daten
	 */
	public void loadDataComplete(DataContent data, boolean cancelled)
	{
		Log.d(TAG, "LoadData Task ended after " + data.nfiles + " Files. anzdata=" + data.anzdata + " cancelled=" + cancelled);
		mLoaderTask.disconnect();
		mLoaderTask = null;

		String info = String.format(Locale.US, "%d records\nT min %.1f mean %.1f max %.1f °C\nRH min %.1f mean %.1f max %.1f %%",
				data.anzdata, data.y1min, data.y1mean, data.y1max, data.y2min, data.y2mean, data.y2max);
		if (data.y3enabled)
			info += String.format(Locale.US, "\np min %.1f mean %.1f max %.1f hPa", data.y3min, data.y3mean, data.y3max);
		((TextView) findViewById(R.id.anzdata)).setText(info);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String[] lines = new String[data.anzdata];
		for (int i = 0; i < data.anzdata; i++)
		{
			lines[i] = sdf.format(data.x[i]) + String.format(Locale.US, "  %.1f °C  %.1f %%", data.y1[i], data.y2[i]);
			if (data.y3enabled)
				lines[i] += String.format(Locale.US, "  %.1f hPa", data.y3[i]);
			lines[i] += String.format(Locale.US, "  TP %.1f °C", data.tp[i]) + (data.event[i] ? "  *" : "");
		}
		((ListView) findViewById(R.id.maintable)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, lines));
		pd.dismiss();
	}

}
