/*
 * Holds the settings of a USB data logger as public fields and fixed-size char arrays, and saves
 * or loads them as a text file of key=value lines. In the char arrays a zero char ends the text,
 * and the paired get/set methods convert between these arrays and Java strings. toString builds
 * the text, save writes it to <name>.vdlcfg in the app's files directory, and load reads such a
 * file back one line at a time, assigning only the keys it recognises. Field defaults stay in
 * place until a load or a setter replaces them, so a file does not need to list every key.
 */
package com.lorrelor;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LoggerConfig {
	/**
	 * Log tag shared by save and load.
	 */
	private static final String TAG = "LCONF";

	/**
	 * Written as "type=" by toString; load does not match that key, so a loaded file leaves it
	 * unchanged.
	 */
	public int block_type = 0;
	public long timestamp;

	/** file extension of a separate config file */
	public final static String FTYPE_CONFIG = ".vdlcfg";

	/**
	 * Each setting below is saved under its own field name, apart from the few keys renamed in
	 * toString. Load parses numbers as doubles and truncates them, so "1.9" loads as 1.
	 */
	public int startcondition = 0;
	public int stopcondition = 1;
	public int alarmtyp = 0;
	public int displaystate = 1;
	public int pause = 0;
	public int date_format = 1;
	/**
	 * Alarm limits are written in Java float form, for example 15.0, which load parses back to the
	 * same value.
	 */
	public float templimit_low = 15;
	public float templimit_high = 30;
	public float humilimit_low = 40;
	public float humilimit_high = 60;
	public float preslimit_low = 700;
	public float preslimit_high = 1100;

	/**
	 * Start and stop date-times are split into separate fields and saved under separate keys, so a
	 * file that lists only some of them keeps the defaults for the rest.
	 */
	public int starttime_year = 2022;
	public int starttime_mon = 1;
	public int starttime_mday = 1;
	public int starttime_hour = 12;
	public int starttime_min = 0;
	public int starttime_sec = 0;

	public int stoptime_year = 2022;
	public int stoptime_mon = 1;
	public int stoptime_mday = 1; 
	public int stoptime_hour = 12;
	public int stoptime_min = 0;
	public int stoptime_sec = 0;

	public int bytestoread = 0;
	public int block_cmd = 0;
	public long time_offset = 0;
	public long time_delay = 0;
	public int time_format = 2;
	public int temp_unit = 0;
	public int pres_unit = 0;
	public int language = 1;

	public float temp_offset = 0;
	public float humi_offset = 0;
	public float pres_offset = 0;

	/**
	 * load sets flag_bits through a short cast, so 40000 wraps to -25536; flag_bits2 is only
	 * written, never read back.
	 */
	public short flag_bits = 0;
	public int flag_bits2 = 0;
	public int rollover_count = 0;
	public int sensor_type = 0;
	public int factory_use = 0;
	public int loggerid = 4711;
	/**
	 * Free-text fields are written exactly as stored after their key. load keeps everything after
	 * the first '=', so they round-trip unless they contain a line break, which readLine would
	 * split.
	 */
	public String Owner = "";
	public String Location = "";
	public String Report = "";
	public String Comment = "";
	public String Comment2 = "";
	public String Pdfname = "1-3-4-0-0-0";
	public float scaling_factor = 0;
	public short battery_alarm = 0;
	public float calibration_Mvalue = 1.0f;	// calibration values
	public float calibration_Cvalue = -40.0f;
	public int rawinputreading = 0;

	/**
	 * toString writes only the low 32 bits, as 0x followed by eight hex digits, so 255 becomes
	 * 0x000000ff; load does not read it back.
	 */
	public long serial_number = 0;
	/**
	 * Fixed-size text buffers in which a zero char ends the text. Their lengths cap what the set
	 * methods store, so unit keeps at most 12 chars and version at most 4.
	 */
	public char[] version = new char[4];
	public char[] unit = new char[12];
	public char[] cal1 = new char[8]; 
	public char[] cal2 = new char[8]; 
	public char[] cal3 = new char[8]; 
	public char[] cal4 = new char[8]; 
	public char[] halmtxt = new char[8];
	public char[] lalmtxt = new char[8];
	public char[] defrange = new char[14];
	public char[] defunit = new char[12];
	public char[] defiunit = new char[12];
	public char[] defcal1 = new char[8];
	public char[] defcal2 = new char[8]; 
	public char[] defcal3 = new char[8];
	public char[] defcal4 = new char[8]; 
	public char[] defhalmtxt = new char[8];
	public char[] deflalmtxt = new char[8]; 
	public String mglobal_message = "";

	/**
	 * config_begin and config_end are written by toString, but load does not read them back.
	 */
	public int config_begin = 0;
	int config_end = 0;
	public int num_data_rec = 0;
	public int num_data_conf = 10800;
	/**
	 * toString writes got_interval under the key "interval", and load stores that key's value into
	 * set_interval.
	 */
	int got_interval = 60;
	int set_interval = 60;
	/**
	 * Device clock fields are bytes apart from the year; load casts values to byte, so only values
	 * up to 127 keep their number.
	 */
	int time_year = 2022; // 4-digit
	byte time_mon = 1;
	byte time_mday = 1;
	byte time_hour = 12;
	byte time_min = 0;
	byte time_sec = 0;
	/**
	 * led_conf and start are loaded through a byte cast, so a value of 300 loads as 44.
	 */
	byte led_conf = 10;
	/**
	 * Holds up to 15 chars plus the zero written by setname; getname of this array also names the
	 * saved file.
	 */
	public char[] name = new char[16];
	byte start = 2;


	public byte[] configbuf = null;
	public int cbufsize = 64;

	/** Stores at most the last 15 characters of the given name, zero-terminated. */
	public void setname(String nm) {
		int len = nm.length();
		if (len > 15) len = 15;
		int offset = nm.length() - len;
		if (offset < 0) offset = 0;
		char[] buffer = nm.toCharArray();
		// The buffer.length check stops the copy for names shorter than 15 chars; for longer names
		// i+offset reaches at most the last index.
		for (int i = 0; i < 15; i++) {
			if (i < buffer.length)
				name[i] = buffer[i+offset];
		}		
		// name has 16 slots and len is at most 15, so the terminator always fits. An empty name
		// puts the zero at index 0, which chk_name reports as -17.
		name[len] = 0; // end of string
	}
	/**
	 * Scans to the first zero or to the end of the 16-char array, and returns the chars before
	 * that point.
	 */
	public String getname() {
		int i;
		for (i = 0; i < name.length; i++) {
			if (name[i] == 0)
				break;
		}
		return String.valueOf(name).substring(0, i);
	}

	/** Returns 0 if the name is valid, -21 on illegal characters, -17 if empty. */
	public int chk_name() {
		int ret = 0;
		for (int i = 0; i < name.length; i++) {
			if (name[i] == 0)
				break;
			switch (name[i]) {
			case '<': 
			case '>': 
			case '/': 
			case '\\':
			case '|': 
			case '?': 
			case '*':
			case ')':
			case '(':
			case '&':
			case '%':
			case 0x0A:
			case 0x0D:
				ret = -21; break;
			default: 
			}
		}
		// Checked after the loop, so an empty name always gives -17.
		if(name[0] == 0) ret = -17;
		return ret;
	}

	/**
	 * Returns the text up to the first zero; if the text filled all 12 slots and no zero was
	 * written, the whole array is returned.
	 */
	public String getunit() {
		int i;
		for (i = 0; i < unit.length; i++) {
			if (unit[i] == 0)
				break;
		}
		return String.valueOf(unit).substring(0, i);
	}
	/**
	 * Unlike setname, this keeps the leading chars: "ABCDEFGHIJKLMN" is stored as "ABCDEFGHIJKL"
	 * with no terminator, because the guard below only writes the zero when there is room. An
	 * empty string writes the zero at index 0.
	 */
	public void setunit(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < unit.length && i < buffer.length; i++) {
			unit[i] = buffer[i];
		}
		if(i < unit.length)
			unit[i] = 0; // end of string
	}

	/**
	 * The cal, alarm-text and def* get/set pairs below work the same way as getunit and setunit,
	 * using their own array lengths of 8, 12 or 14.
	 */
	public String getcal1() {
		int i;
		for (i = 0; i < cal1.length; i++) {
			if (cal1[i] == 0)
				break;
		}
		return String.valueOf(cal1).substring(0, i);
	}
	public void setcal1(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < cal1.length && i < buffer.length; i++) {
			cal1[i] = buffer[i];
		}
		if(i < cal1.length)
			cal1[i] = 0; // end of string
	}

	public String getcal2() {
		int i;
		for (i = 0; i < cal2.length; i++) {
			if (cal2[i] == 0)
				break;
		}
		return String.valueOf(cal2).substring(0, i);
	}
	public void setcal2(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < cal2.length && i < buffer.length; i++) {
			cal2[i] = buffer[i];
		}
		if(i < cal2.length)
			cal2[i] = 0; // end of string
	}

	public String getcal3() {
		int i;
		for (i = 0; i < cal3.length; i++) {
			if (cal3[i] == 0)
				break;
		}
		return String.valueOf(cal3).substring(0, i);
	}
	public void setcal3(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < cal3.length && i < buffer.length; i++) {
			cal3[i] = buffer[i];
		}
		if(i < cal3.length)
			cal3[i] = 0; // end of string
	}

	public String getcal4() {
		int i;
		for (i = 0; i < cal4.length; i++) {
			if (cal4[i] == 0)
				break;
		}
		return String.valueOf(cal4).substring(0, i);
	}
	public void setcal4(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < cal4.length && i < buffer.length; i++) {
			cal4[i] = buffer[i];
		}
		if(i < cal4.length)
			cal4[i] = 0; // end of string
	}

	public String gethalmtxt() {
		int i;
		for (i = 0; i < halmtxt.length; i++) {
			if (halmtxt[i] == 0)
				break;
		}
		return String.valueOf(halmtxt).substring(0, i);
	}
	public void sethalmtxt(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < halmtxt.length && i < buffer.length; i++) {
			halmtxt[i] = buffer[i];
		}
		if(i < halmtxt.length)
			halmtxt[i] = 0; // end of string
	}

	public String getlalmtxt() {
		int i;
		for (i = 0; i < lalmtxt.length; i++) {
			if (lalmtxt[i] == 0)
				break;
		}
		return String.valueOf(lalmtxt).substring(0, i);
	}
	public void setlalmtxt(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < lalmtxt.length && i < buffer.length; i++) {
			lalmtxt[i] = buffer[i];
		}
		if(i < lalmtxt.length)
			lalmtxt[i] = 0; // end of string
	}
	public String getdefrange() {
		int i;
		for (i = 0; i < defrange.length; i++) {
			if (defrange[i] == 0)
				break;
		}
		return String.valueOf(defrange).substring(0, i);
	}
	/**
	 * defrange has 14 slots; toString writes it under the key "range", which load does not read.
	 */
	public void setdefrange(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < defrange.length && i < buffer.length; i++) {
			defrange[i] = buffer[i];
		}
		if(i < defrange.length)
			defrange[i] = 0; // end of string
	}

	public String getdefunit() {
		int i;
		for (i = 0; i < defunit.length; i++) {
			if (defunit[i] == 0)
				break;
		}
		return String.valueOf(defunit).substring(0, i);
	}
	public void setdefunit(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < defunit.length && i < buffer.length; i++) {
			defunit[i] = buffer[i];
		}
		if(i < defunit.length)
			defunit[i] = 0; // end of string
	}

	public String getdefiunit() {
		int i;
		for (i = 0; i < defiunit.length; i++) {
			if (defiunit[i] == 0)
				break;
		}
		return String.valueOf(defiunit).substring(0, i);
	}
	public void setdefiunit(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < defiunit.length && i < buffer.length; i++) {
			defiunit[i] = buffer[i];
		}
		if(i < defiunit.length)
			defiunit[i] = 0; // end of string
	}

	public String getdefcal1() {
		int i;
		for (i = 0; i < defcal1.length; i++) {
			if (defcal1[i] == 0)
				break;
		}
		return String.valueOf(defcal1).substring(0, i);
	}
	public void setdefcal1(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < defcal1.length && i < buffer.length; i++) {
			defcal1[i] = buffer[i];
		}
		if(i < defcal1.length)
			defcal1[i] = 0; // end of string
	}

	public String getdefcal2() {
		int i;
		for (i = 0; i < defcal2.length; i++) {
			if (defcal2[i] == 0)
				break;
		}
		return String.valueOf(defcal2).substring(0, i);
	}
	public void setdefcal2(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < defcal2.length && i < buffer.length; i++) {
			defcal2[i] = buffer[i];
		}
		if(i < defcal2.length)
			defcal2[i] = 0; // end of string
	}

	public String getdefcal3() {
		int i;
		for (i = 0; i < defcal3.length; i++) {
			if (defcal3[i] == 0)
				break;
		}
		return String.valueOf(defcal3).substring(0, i);
	}
	public void setdefcal3(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < defcal3.length && i < buffer.length; i++) {
			defcal3[i] = buffer[i];
		}
		if(i < defcal3.length)
			defcal3[i] = 0; // end of string
	}

	public String getdefcal4() {
		int i;
		for (i = 0; i < defcal4.length; i++) {
			if (defcal4[i] == 0)
				break;
		}
		return String.valueOf(defcal4).substring(0, i);
	}
	public void setdefcal4(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < defcal4.length && i < buffer.length; i++) {
			defcal4[i] = buffer[i];
		}
		if(i < defcal4.length)
			defcal4[i] = 0; // end of string
	}

	public String getdefhalmtxt() {
		int i;
		for (i = 0; i < defhalmtxt.length; i++) {
			if (defhalmtxt[i] == 0)
				break;
		}
		return String.valueOf(defhalmtxt).substring(0, i);
	}
	public void setdefhalmtxt(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < defhalmtxt.length && i < buffer.length; i++) {
			defhalmtxt[i] = buffer[i];
		}
		if(i < defhalmtxt.length)
			defhalmtxt[i] = 0; // end of string
	}

	public String getdeflalmtxt() {
		int i;
		for (i = 0; i < deflalmtxt.length; i++) {
			if (deflalmtxt[i] == 0)
				break;
		}
		return String.valueOf(deflalmtxt).substring(0, i);
	}
	public void setdeflalmtxt(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < deflalmtxt.length && i < buffer.length; i++) {
			deflalmtxt[i] = buffer[i];
		}
		if(i < deflalmtxt.length)
			deflalmtxt[i] = 0; // end of string
	}

	/**
	 * setversion keeps the first 4 chars, so "1.23a" is stored as "1.23" with no zero, and
	 * getversion returns all four.
	 */
	public String getversion() {
		int i;
		for (i = 0; i < version.length; i++) {
			if (version[i] == 0)
				break;
		}
		return String.valueOf(version).substring(0, i);
	}
	public void setversion(String nm) {
		char[] buffer = nm.toCharArray();
		int i;
		for (i = 0; i < version.length && i < buffer.length; i++) {
			version[i] = buffer[i];
		}
		if(i < version.length)
			version[i] = 0; // end of string
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("# USB Datalogger configuration\n");
		sb.append("name=").append(this.getname()).append("\n");
		sb.append("timestamp=").append(timestamp).append("\n");
		sb.append("type=").append(block_type).append("\n");
		sb.append("loggerid=").append(loggerid).append("\n");
		// The int cast drops the high bits of serial_number before formatting.
		sb.append("serial=").append(String.format("0x%08x", (int) serial_number)).append("\n");
		sb.append("num_data_conf=").append(num_data_conf).append("\n");
		sb.append("num_data_rec=").append(num_data_rec).append("\n");
		// The interval is taken from got_interval, not set_interval.
		sb.append("interval=").append(got_interval).append("\n");
		sb.append("startcondition=").append(startcondition).append("\n");
		sb.append("stopcondition=").append(stopcondition).append("\n");
		sb.append("alarmtyp=").append(alarmtyp).append("\n");
		sb.append("displaystate=").append(displaystate).append("\n");
		sb.append("date_format=").append(date_format).append("\n");
		sb.append("time_format=").append(time_format).append("\n");
		sb.append("pause=").append(pause).append("\n");
		sb.append("language=").append(language).append("\n");
		sb.append("time_year=").append(time_year).append("\n");
		sb.append("time_mon=").append(time_mon).append("\n");
		sb.append("time_mday=").append(time_mday).append("\n");
		sb.append("time_hour=").append(time_hour).append("\n");
		sb.append("time_min=").append(time_min).append("\n");
		sb.append("time_sec=").append(time_sec).append("\n");
		sb.append("starttime_year=").append(starttime_year).append("\n");
		sb.append("starttime_mon=").append(starttime_mon).append("\n");
		sb.append("starttime_mday=").append(starttime_mday).append("\n");
		sb.append("starttime_hour=").append(starttime_hour).append("\n");
		sb.append("starttime_min=").append(starttime_min).append("\n");
		sb.append("starttime_sec=").append(starttime_sec).append("\n");
		sb.append("stoptime_year=").append(stoptime_year).append("\n");
		sb.append("stoptime_mon=").append(stoptime_mon).append("\n");
		sb.append("stoptime_mday=").append(stoptime_mday).append("\n");
		sb.append("stoptime_hour=").append(stoptime_hour).append("\n");
		sb.append("stoptime_min=").append(stoptime_min).append("\n");
		sb.append("stoptime_sec=").append(stoptime_sec).append("\n");
		sb.append("temp_unit=").append(temp_unit).append("\n");
		sb.append("pres_unit=").append(pres_unit).append("\n");
		sb.append("led_conf=").append(led_conf).append("\n");
		// Each text buffer is written through its getter, so only the chars before the first zero
		// appear.
		sb.append("unit=").append(this.getunit()).append("\n");
		sb.append("defunit=").append(this.getdefunit()).append("\n");
		sb.append("defiunit=").append(this.getdefiunit()).append("\n");
		sb.append("cal1=").append(this.getcal1()).append("\n");
		sb.append("cal2=").append(this.getcal2()).append("\n");
		sb.append("cal3=").append(this.getcal3()).append("\n");
		sb.append("cal4=").append(this.getcal4()).append("\n");
		sb.append("halm=").append(this.gethalmtxt()).append("\n");
		sb.append("lalm=").append(this.getlalmtxt()).append("\n");
		sb.append("defcal1=").append(this.getdefcal1()).append("\n");
		sb.append("defcal2=").append(this.getdefcal2()).append("\n");
		sb.append("defcal3=").append(this.getdefcal3()).append("\n");
		sb.append("defcal4=").append(this.getdefcal4()).append("\n");
		sb.append("defhalm=").append(this.getdefhalmtxt()).append("\n");
		sb.append("deflalm=").append(this.getdeflalmtxt()).append("\n");

		sb.append("range=").append(this.getdefrange()).append("\n");

		sb.append("start=").append(start).append("\n");
		sb.append("rollover_count=").append(rollover_count).append("\n");
		sb.append("templimit_high=").append(templimit_high).append("\n");
		sb.append("templimit_low=").append(templimit_low).append("\n");
		sb.append("humilimit_high=").append(humilimit_high).append("\n");
		sb.append("humilimit_low=").append(humilimit_low).append("\n");
		sb.append("preslimit_high=").append(preslimit_high).append("\n");
		sb.append("preslimit_low=").append(preslimit_low).append("\n");
		sb.append("time_delay=").append(time_delay).append("\n");
		sb.append("time_offset=").append(time_offset).append("\n");
		sb.append("calibration_M=").append(calibration_Mvalue).append("\n");
		sb.append("calibration_C=").append(calibration_Cvalue).append("\n");
		sb.append("scaling_factor=").append(scaling_factor).append("\n");
		sb.append("temp_offset=").append(temp_offset).append("\n");
		sb.append("humi_offset=").append(humi_offset).append("\n");
		sb.append("pres_offset=").append(pres_offset).append("\n");
		sb.append("sensor_type=").append(sensor_type).append("\n");
		// mglobal_message is written without escaping, so a line break in it would start a new
		// line in the file.
		sb.append("message=").append(mglobal_message).append("\n");
		sb.append("battery_alarm=").append(battery_alarm).append("\n");
		sb.append("config_begin=").append(config_begin).append("\n");
		sb.append("config_end=").append(config_end).append("\n");
		sb.append("flag_bits=").append(flag_bits).append("\n");
		sb.append("flag_bits2=").append(flag_bits2).append("\n");
		sb.append("owner=").append(Owner).append("\n");
		sb.append("location=").append(Location).append("\n");
		sb.append("report=").append(Report).append("\n");
		sb.append("comment=").append(Comment).append("\n");
		sb.append("comment2=").append(Comment2).append("\n");
		sb.append("pdfname=").append(Pdfname).append("\n");
		return sb.toString();
	}

	/**
	 * Writes toString() to "<name>.vdlcfg" in the app's files directory. Returns 0 on success and
	 * -1 if opening, writing or closing the file fails.
	 */
	public int save(Activity context) {
		// An empty name gives the file name ".vdlcfg".
		int ret = 0;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		String fname = this.getname()+FTYPE_CONFIG;
		File fdir = context.getApplicationContext().getFilesDir();

		try {
			// The result of mkdirs is ignored; it returns false when the directory already exists,
			// which is the usual case.
			fdir.mkdirs();
			File ofname = new File(fdir, fname);
			fos = new FileOutputStream(ofname);
			// No charset is given, so the platform default is used, which matches the
			// InputStreamReader in load.
			osw = new OutputStreamWriter(fos);
			osw.write(this.toString());
		} catch (Throwable t) {
			Log.e(TAG, "open/save. ", t);
			ret = -1;
		} finally {
			// osw is closed first so its buffered chars are flushed into fos; the later fos.close
			// then closes a stream that is already closed.
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					Log.e(TAG, "osw.close ",  e);
					// A failed close also gives -1, even if the write itself succeeded.
					ret = -1;
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "fos.close ",  e);
					ret = -1;
				}
			}
		}		
		return ret;
	}


	/**
	 * Reads lastFile from the app's private files directory, the same one save writes to, so
	 * passing getname()+FTYPE_CONFIG reads back a saved file. Fields change as each line is
	 * parsed, so a read error partway through leaves the earlier lines applied. Returns 0 after
	 * reading to the end, and -1 if the file is missing, a read fails or the close fails.
	 */
	public int load(Activity context, String lastFile) {
		int ret = 0;
		InputStream fIn = null;
		InputStreamReader isr ;
		BufferedReader myReader;
		String readString;
		Log.d(TAG,"read file: "+lastFile);
		try
		{
			// openFileInput throws FileNotFoundException for a missing file rather than returning
			// null, so the else branch below is only a guard.
			fIn = context.openFileInput(lastFile);
			if (fIn != null) {
				isr = new InputStreamReader(fIn);
				myReader = new BufferedReader(isr);
				readString = myReader.readLine();
				while (readString != null) {
					// Splitting at the first '=' only keeps any further '=' in the value, so
					// "comment=a=b" loads as "a=b", and an empty value, such as "owner=", loads as "".
					String[] tok = readString.split("=", 2);
					// Lines without '=', such as the heading written by toString, are skipped.
					if(tok.length > 1) {
						try {
							// Keys are compared without regard to case. Numbers are parsed as
							// doubles and then cast, so "60", "60.0" and "6e1" all load as 60. A
							// name goes through setname and is therefore cut to its last 15 chars.
							if(tok[0].equalsIgnoreCase("num_data_conf")) num_data_conf = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("interval")) set_interval = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("time_year")) time_year = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("time_mon")) time_mon = (byte)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("time_mday")) time_mday = (byte)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("time_hour")) time_hour = (byte)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("time_min")) time_min = (byte)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("time_sec")) time_sec = (byte)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("starttime_year")) starttime_year = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("starttime_mon")) starttime_mon = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("starttime_mday")) starttime_mday = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("starttime_hour")) starttime_hour = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("starttime_min")) starttime_min = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("starttime_sec")) starttime_sec = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("stoptime_year")) stoptime_year = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("stoptime_mon")) stoptime_mon = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("stoptime_mday")) stoptime_mday = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("stoptime_hour")) stoptime_hour = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("stoptime_min")) stoptime_min = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("stoptime_sec")) stoptime_sec = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("temp_unit")) temp_unit = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("pres_unit")) pres_unit = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("led_conf")) led_conf = (byte)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("start")) start = (byte)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("startcondition")) startcondition = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("alarmtyp")) alarmtyp = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("displaystate")) displaystate = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("date_format")) date_format = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("time_format")) time_format = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("pause")) pause = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("language")) language = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("stopcondition")) stopcondition = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("templimit_low")) templimit_low = (float)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("templimit_high")) templimit_high = (float)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("humilimit_low")) humilimit_low = (float)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("humilimit_high")) humilimit_high = (float)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("preslimit_high")) preslimit_high = (float)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("preslimit_low")) preslimit_low = (float)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("time_offset")) time_offset = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("time_delay")) time_delay = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("flag_bits")) flag_bits = (short)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("name")) this.setname(tok[1]);
							else if(tok[0].equalsIgnoreCase("loggerid")) loggerid = (int)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("owner")) Owner = tok[1];
							else if(tok[0].equalsIgnoreCase("location")) Location = tok[1];
							else if(tok[0].equalsIgnoreCase("report")) Report = tok[1];
							else if(tok[0].equalsIgnoreCase("comment")) Comment = tok[1];
							else if(tok[0].equalsIgnoreCase("comment2")) Comment2 = tok[1];
							else if(tok[0].equalsIgnoreCase("pdfname")) Pdfname = tok[1];
							else if(tok[0].equalsIgnoreCase("temp_offset")) temp_offset = (float)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("humi_offset")) humi_offset = (float)Double.parseDouble(tok[1]);
							else if(tok[0].equalsIgnoreCase("pres_offset")) pres_offset = (float)Double.parseDouble(tok[1]);
							else {
								// Keys that toString writes but this chain does not match, such as
								// type or serial, end up here and are only logged.
								Log.d(TAG,"Got line: "+readString);
							}
						} catch (NumberFormatException e) {
							// malformed values are skipped
						}
					}
					// A NumberFormatException above skips only its own line, so the field keeps
					// its earlier value and reading continues.
					readString = myReader.readLine();
				}
			} else {
				ret = -1;
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "ERROR: file not found ");	
			// The finally block still runs and closes fIn before this value is returned.
			return -1;
		} catch (IOException e) {
			return -1;
		} finally {
			if (fIn != null) {
				try {
					fIn.close();
				} catch (IOException e) {
					// A return inside finally replaces any value already being returned, including
					// 0 after a successful read.
					return -1;
				}
			}
		}
		// This is 0 unless openFileInput returned null.
		return ret;
	}
}
