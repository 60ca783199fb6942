package com.lorrelor;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * Messdaten der geladenen Datendateien: eine Zeile pro Datensatz
 * yyyy-MM-dd HH:mm:ss;Temperatur;Feuchte[;Druck] (Trenner ; , oder Tab)
 */
public class DataContent
{
	private static final String TAG = "DataContent";

	// Magnus-Formel
	private static final double MAGNUS_A = 17.62;
	private static final double MAGNUS_B = 243.12;

	public int anzdata; //Anzahl der Datensätze
	public int nfiles; //Anzahl der geladenen Dateien
	public boolean y3enabled; //Es gibt Druckwerte
	public boolean tpvalid; //Taupunkt und Wassergehalt sind berechnet
	public boolean y3water; //y3 enthält den Wassergehalt statt des Drucks

	public long[] x; //Zeit in ms
	public float[] y1; //Temperatur
	public float[] y2; //Feuchte
	public float[] y3; //Druck, NaN wenn nicht vorhanden
	public float[] tp; //Taupunkt
	public float[] water; //Wassergehalt in g/m³
	public boolean[] event; //Lüftungsereignis

	public float y1min, y1max, y1mean;
	public float y2min, y2max, y2mean;
	public float y3min, y3max, y3mean;

	public DataContent(int size)
	{
		x = new long[size];
		y1 = new float[size];
		y2 = new float[size];
		y3 = new float[size];
		tp = new float[size];
		water = new float[size];
		event = new boolean[size];
		clear();
	}

	/**
	 * Löscht die Daten, der Speicher bleibt bestehen
	 */
	public void clear()
	{
		anzdata = 0;
		nfiles = 0;
		y3enabled = false;
		tpvalid = false;
		y3water = false;
	}

	/**
	 * Das Verzeichnis der Datendateien
	 */
	public static File datadir()
	{
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	private void grow()
	{
		int size = 2 * x.length + 16;
		x = Arrays.copyOf(x, size);
		y1 = Arrays.copyOf(y1, size);
		y2 = Arrays.copyOf(y2, size);
		y3 = Arrays.copyOf(y3, size);
		tp = Arrays.copyOf(tp, size);
		water = Arrays.copyOf(water, size);
		event = Arrays.copyOf(event, size);
	}

	/**
	 * Hängt die Datensätze einer Datei an. Zeilen, die sich nicht lesen lassen, werden übersprungen.
	 */
	public void loaddatafile(String filename)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try (BufferedReader reader = new BufferedReader(new FileReader(new File(datadir(), filename))))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] tok = line.trim().split("[;,\t]");
				if (tok.length < 3)
					continue;
				try
				{
					long t = sdf.parse(tok[0].trim()).getTime();
					float temp = Float.parseFloat(tok[1].trim());
					float humi = Float.parseFloat(tok[2].trim());
					float pres = (tok.length > 3) ? Float.parseFloat(tok[3].trim()) : Float.NaN;
					if (anzdata >= x.length)
						grow();
					x[anzdata] = t;
					y1[anzdata] = temp;
					y2[anzdata] = humi;
					y3[anzdata] = pres;
					anzdata++;
				}
				catch (ParseException e)
				{
					// Kopfzeile oder sonstiger Text
				}
				catch (NumberFormatException e)
				{
					// kein Messwert
				}
			}
			nfiles++;
		}
		catch (IOException e)
		{
			Log.e(TAG, "loaddatafile " + filename, e);
		}
	}

	/**
	 * Entfernt überlappende Datensätze: die Zeit muss streng steigen
	 */
	public void shrinkdata()
	{
		int n = 0;
		for (int i = 0; i < anzdata; i++)
		{
			if (n == 0 || x[i] > x[n - 1])
			{
				x[n] = x[i];
				y1[n] = y1[i];
				y2[n] = y2[i];
				y3[n] = y3[i];
				n++;
			}
		}
		anzdata = n;
	}

	/**
	 * Minimum, Maximum und Mittelwert der drei Kanäle
	 */
	public void analyze()
	{
		y1min = y2min = y3min = Float.MAX_VALUE;
		y1max = y2max = y3max = -Float.MAX_VALUE;
		double s1 = 0, s2 = 0, s3 = 0;
		int n3 = 0;
		for (int i = 0; i < anzdata; i++)
		{
			y1min = Math.min(y1min, y1[i]);
			y1max = Math.max(y1max, y1[i]);
			s1 += y1[i];
			y2min = Math.min(y2min, y2[i]);
			y2max = Math.max(y2max, y2[i]);
			s2 += y2[i];
			if (!Float.isNaN(y3[i]))
			{
				y3min = Math.min(y3min, y3[i]);
				y3max = Math.max(y3max, y3[i]);
				s3 += y3[i];
				n3++;
			}
		}
		y3enabled = n3 > 0;
		if (anzdata == 0)
			y1min = y1max = y2min = y2max = 0;
		if (!y3enabled)
			y3min = y3max = 0;
		y1mean = (anzdata > 0) ? (float) (s1 / anzdata) : 0;
		y2mean = (anzdata > 0) ? (float) (s2 / anzdata) : 0;
		y3mean = y3enabled ? (float) (s3 / n3) : 0;
	}

	/**
	 * Taupunkt und Wassergehalt nach der Magnus-Formel
	 */
	public void tpwater()
	{
		for (int i = 0; i < anzdata; i++)
		{
			double t = y1[i];
			double at = MAGNUS_A * t / (MAGNUS_B + t);
			double gamma = Math.log(y2[i] / 100.0) + at;
			tp[i] = (float) (MAGNUS_B * gamma / (MAGNUS_A - gamma));
			water[i] = (float) (216.7 * (y2[i] / 100.0 * 6.112 * Math.exp(at)) / (273.15 + t));
		}
		tpvalid = true;
	}

	/**
	 * Lüftungsereignis: die Feuchte fällt um 5 %rH oder mehr gegenüber dem vorigen Datensatz
	 */
	public void calc_events()
	{
		for (int i = 0; i < anzdata; i++)
			event[i] = (i > 0) && (y2[i] <= y2[i - 1] - 5);
	}

	/**
	 * Korrektur des Drucksensors: y3 minus fakt * (T(t - latenz) - T(t0)), latenz in Sekunden
	 */
	public void pcorr(float fakt, float latenz)
	{
		int j = 0;
		for (int i = 0; i < anzdata; i++)
		{
			long t = x[i] - (long) (latenz * 1000);
			while (j + 1 <= i && x[j + 1] <= t)
				j++;
			y3[i] -= fakt * (y1[j] - y1[0]);
		}
	}

	/**
	 * Tiefpass über y3: order Durchläufe eines gleitenden Mittels über 3 Punkte
	 */
	public void lowpassp(int order)
	{
		for (int k = 0; k < order; k++)
		{
			float prev = (anzdata > 0) ? y3[0] : 0;
			for (int i = 1; i < anzdata - 1; i++)
			{
				float cur = y3[i];
				y3[i] = (prev + cur + y3[i + 1]) / 3;
				prev = cur;
			}
		}
	}
}
