package com.lorrelor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Das Programm stellt die geladenen Datendateien in einem Diagramm dar
 *
 */
public class PlottoolActivity extends Activity
{

	private static final String TAG = "USBDL Plottool";

	private ProgressDialog pd;
	private FileSelect fileselect;
	private PlotView plot;
	private PlotdataLoader mLoaderTask = null;
	/**
	 * Static so loaded data outlives a recreated activity; onCreate loads nothing while it is
	 * non-null.
	 */
	private static DataContent mdata;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plottool);

		fileselect = new FileSelect(8);
		// The list is loaded on every create, so that a refresh and the progress of a retained
		// loader always find the file names.
		fileselect.loadFileList();
		plot = findViewById(R.id.mainplot);
		plot.setTimeX(true);

		// Ermittle Textsize des normalen TextView
		TextView dummyTextView = findViewById(R.id.dummyTextView);
		plot.setTextsize(dummyTextView.getTextSize());

		Log.d(TAG, "On create. dataisloaded="+(mdata!=null));

		//Progress-Dialog erzeugen (wird erst später angezeigt)
		pd = new ProgressDialog(this);
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.setTitle(getResources().getString(R.string.word_loaddata));
		pd.setMessage(getResources().getString(R.string.word_readfiles));
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		//Titel des Programms anpassen (Schriftzug im Actionbar)
		ActionBar actionbar = this.getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true); // Home Button anzeigen
		actionbar.setTitle(this.getResources().getString(R.string.word_plottooltitle));

		// Holds the loader handed over by onRetainNonConfigurationInstance when the activity was
		// recreated.
		Object retained = getLastNonConfigurationInstance();

		if (retained == null) //Kein Retained Object vorhanden
		{

			if (mdata == null) //Es liegen keine gültigen Daten vor (muss von Hand geladen werden)
			{
				this.refresh(); //Das Nötige erledigt die refresh() funktion ...
			}
		}
		else
		{ //Retained Object vorhanden ==> Hat Daten und Aufgabe

			mLoaderTask = (PlotdataLoader) retained;
			// Reattaches the running or finished loader to the new instance.
			mLoaderTask.resetActivity(this);
			if (mLoaderTask.isAlive())
			{ //Task läuft noch
				pd.show(); //Zeige Progress-Dialog erneut an
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The default of 8 matches the count given to the FileSelect constructor.
		fileselect.setNumFiles(pref.getInt("fileselect", 8));
		plot.setHistEnable(pref.getBoolean("histograms", false));
		plot.setGridEnable(pref.getBoolean("grid", true));
		plot.setEventEnable(pref.getBoolean("event", false));
		plot.setLabelEnable(pref.getBoolean("label", false));
		plot.setTPenable(pref.getBoolean("dewpoint", false));

		// Redraws only when no load is running, so preference changes show up after returning from
		// the preferences screen.
		if (mLoaderTask == null || !mLoaderTask.isAlive()) //Task läuft noch nicht. Lade weitere Daten oder Grafik veraltet
		{
			if (mdata != null)
				updatePlot(mdata); //Update die Grafik (wichtig nach dem Verlassen, um Preferenceänderungen zu übernehmen)
		}
	}

	
	
	
	/**
	 * Neuen Thread beenden, wenn die Nutzer die Activity (Aktivity) beenden
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "On destroy. isfinishing=" + isFinishing());
		// The dialog belongs to this instance; a recreated one shows its own while the loader runs.
		pd.dismiss();
		// Only a real finish stops the loader; on a configuration change it is kept and passed to
		// the new instance.
		if (isFinishing())
		{
			this.endBackgroundTasks(true);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Detaches the task from this instance before it is destroyed for a configuration change,
		// so progress and results are not sent to a dead activity.
		if (mLoaderTask != null)
			mLoaderTask.resetActivity(null);
		return mLoaderTask;
	}

	private void endBackgroundTasks(boolean stop)
	{
		if (mLoaderTask != null)
		{
			// With stop the task is also detached and forgotten; without it only cancel is
			// requested and the reference is kept.
			if (stop)
				mLoaderTask.disconnect();
			mLoaderTask.cancel(true);
			if (stop)
			{
				mLoaderTask = null;
				Log.d(TAG, "endBackgroundTasks: Interrupted and ended task.");
			}
			else
			{
				Log.d(TAG, "endBackgroundTasks: Interrupted task.");
			}
		}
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
	 * Start ein Datenladen im Hintergrund
	 */
	public void refresh()
	{
		// Only one loader at a time; mLoaderTask is cleared in loadDataComplete, and until then
		// another refresh is ignored.
		if (mLoaderTask != null)
		{
			Log.d(TAG, "need to wait for the previous task to finish.");
			return;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean pcorr = pref.getBoolean("pcorr", false);
		float pcorr_fakt = pref.getFloat("pcorr_fakt", 0.4f);
		float pcorr_latenz = pref.getFloat("pcorr_latenz", 420);
		boolean lowpassp = pref.getBoolean("lowpassp", false);
		int lowpassporder = pref.getInt("lowpassporder", 1);
		boolean dewpoint = pref.getBoolean("dewpoint", false);
		int bluecurvetype = pref.getInt("bluecurvetype", 0);

		mLoaderTask = new PlotdataLoader(this, fileselect.mFileList, fileselect.mcheckitems, dewpoint, bluecurvetype,
				pcorr, pcorr_fakt, pcorr_latenz, lowpassp, lowpassporder);
		mLoaderTask.execute(4711, 815); //Ob die Zahlen wohl jemals relevant werden?
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.plottoolmenu, menu);

		return true;
	}

	/**
	 * Menü items verarbeiten
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_savebitmap:
			savebitmap();
			return true;
		case R.id.vdl_options_calibration:
			Intent calibrationintent = new Intent(this, CalibrationActivity.class);
			startActivity(calibrationintent);
			return true;
		case R.id.vdl_options_choosefile:
			fileselect = new FileSelect();
			fileselect.loadFileList();
			// Dropping the kept data makes the next onCreate start from the file list instead of
			// old data.
			mdata = null;
			fileselect.fileselector(this).show();
			return true;
		case R.id.vdl_options_refresh:
			this.refresh();
			return true;
		case R.id.vdl_options_preferences:
			Intent preferencesintent = new Intent(this, PreferencesActivity.class);
			startActivity(preferencesintent);
			return true;
		case R.id.vdl_options_help:
			showDialog(1);
			return true;
		case R.id.vdl_options_about:
			showDialog(0);
			return true;
		case R.id.vdl_options_finish:
			finish();
			return true;
		case android.R.id.home:
			//App Icon in der Actionbar wurde angeklickt (Rückkehr zur Main-Activity)
			finish(); //Rückkehr zum Aufrufer (ähnliche Funktion, wie Zurück-Button)
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		if (id == 1) // Help Dialog
			return Tools.scrollableDialog(this, "", this.getResources().getString(R.string.plottoolhelpdialog));

		if (id == 0) // Info Dialog
			return Tools.scrollableDialog(this, "", this.getResources().getString(R.string.aboutdialog)
					+ this.getResources().getString(R.string.impressum));

		// Every id other than 0 and 1 opens the file selector.
		return fileselect.fileselector(this);
	}

	/**
	 * put the percent value into the progress dialog from UI thread.
	 **/
	public void updateProgress(int progress)
	{
		if (progress >= 0)
		{
			pd.setProgress(progress % 1000);
			// The value packs the file index times 1000 plus the percentage, so 3045 shows 45 %
			// with the name of file index 3.
			pd.setMessage(fileselect.mFileList[progress / 1000]);
		}
		else
		{ //-1 passiert dann, wenn die Analyse gestartet wird
			pd.setProgress(100);
			pd.setMessage(this.getResources().getString(R.string.word_processing));
		}
	}

	/**
	 * Helper Function to dismiss the Dialog
	 */
	public void loadDataComplete(DataContent data, boolean cancelled)
	{
		if (cancelled)
			Log.d(TAG, "LoadData Task cancelled after " + data.nfiles + " Files. anzdata=" + data.anzdata);
		else
			Log.d(TAG, "LoadData Task ended after " + data.nfiles + " Files. anzdata=" + data.anzdata);
		// Clearing the task here lets the next refresh start a new load.
		mLoaderTask.disconnect();
		mLoaderTask = null;
		// Cancelled or empty results are still plotted but never replace the kept data.
		if (!cancelled && data.anzdata > 0)
			mdata = data;
		this.updatePlot(data);
		pd.dismiss();
	}

	private void updatePlot(DataContent data)
	{

		//Darstellung der Plots vorbereiten:
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean fixscale1 = pref.getBoolean("fixscale1", false); //Einlesen der Achsen Einstellung von fixscale1 bool
		float minscale1 = pref.getFloat("minscale1", 0); //  for y1-axis
		float maxscale1 = pref.getFloat("maxscale1", 0); //
		float fctscale1 = pref.getFloat("stepscale1", 0); //
		boolean fixscale2 = pref.getBoolean("fixscale2", false); //Einlesen der Achsen Einstellung von fixscale2 bool
		float minscale2 = pref.getFloat("minscale2", 0); //  for y2-axis
		float maxscale2 = pref.getFloat("maxscale2", 0); //   default: autoscale
		float fctscale2 = pref.getFloat("stepscale2", 0); //
		boolean fixscale3 = pref.getBoolean("fixscale3", false); //Einlesen der Achsen Einstellung von fixscale3 bool
		float minscale3 = pref.getFloat("minscale3", 0); //  for y3-axis
		float maxscale3 = pref.getFloat("maxscale3", 0); //
		float fctscale3 = pref.getFloat("stepscale3", 0); //

		plot.setData(data);

		//Bereich der x-Achse bestimmen (Man will immer nur an zwei Stellen dran basteln müssen)
		plot.setAutoRangeX();

		if (fixscale1)
			plot.setYRange(minscale1, maxscale1); //Skala für y1-Achse (links) von Hand vorgegeben
		else
			plot.setAutoRangeY(); //Skala für y1-Achse (links) automatisch anpassen

		if (fixscale2)
			plot.setY2Range(minscale2, maxscale2); //Skala für y2-Achse setzen
		else
			plot.setAutoRangeY2();

		// The third axis is scaled and gridded only when the data enables it.
		if (data.y3enabled)
		{
			if (fixscale3)
				plot.setY3Range(minscale3, maxscale3); //Skala für y3-Achse setzen
			else
				plot.setAutoRangeY3();
		}

		plot.setAutoGridX(); //Unterteilung der X-Achse setzen

		// A fixed scale also fixes the grid step; stepscale1 defaults to 0.
		if (fixscale1)
			plot.setYGrid(fctscale1); //Skala für y1
		else
			plot.setAutoGridY();

		if (fixscale2)
			plot.setY2Grid(fctscale2); //Skala für y2
		else
			plot.setAutoGridY2();

		if (data.y3enabled)
		{
			if (fixscale3)
				plot.setY3Grid(fctscale3);
			else
				plot.setAutoGridY3();
		}

		plot.postInvalidate();
	}

	/**
	 * Hilfsfunktion um den Plot zu speichern
	 */
	public void savebitmap()
	{

		Date d = new Date();
		// Locale.US keeps ASCII digits in the file name. The name changes only once per second,
		// and the stream is opened without append, so two saves within the same second write to
		// the same file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.US);
		String datetext = sdf.format(d);
		String filename = "Diagramm-" + datetext + ".png";

		FileOutputStream fos = null;
		try
		{

			File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

			// The result of mkdirs is not checked; if the folder is missing, opening the stream
			// fails and the failure goes to the catch below.
			root.mkdirs();
			File myfile = new File(root, filename);
			fos = new FileOutputStream(myfile, false);
			View2Bitmap(plot).compress(Bitmap.CompressFormat.PNG, 90, fos);

			fos.flush();

			Toast.makeText(this.getApplicationContext(), "File " + myfile.getAbsolutePath() + " saved.", Toast.LENGTH_LONG).show();

		}
		catch (Throwable e)
		{
			Log.e(TAG, "open/save. ", e);
			Toast.makeText(this.getApplicationContext(), "File " + filename + " not saved.", Toast.LENGTH_LONG).show();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					Log.e(TAG, "fos.close ", e);
				}
			}
		}

	}

	/**
	 * Hilfsfunktion zur Wandlung eines Views in ein Bitmap
	 */
	public static Bitmap View2Bitmap(View view)
	{
		Log.d(TAG, "width=" + view.getLayoutParams().width);
		// The bitmap comes from the view's drawing cache, so it is owned by the view.
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache();
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

}
