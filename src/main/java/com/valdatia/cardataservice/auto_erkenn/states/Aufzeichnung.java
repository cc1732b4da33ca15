/*
 * Logs every rpm and speed sample to a semicolon-separated CSV file while active, and never asks
 * for a step change.
 */
package com.valdatia.cardataservice.auto_erkenn.states;

import android.content.Context;
import android.os.Environment;

import com.valdatia.commons.main.system.Disk;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Aufzeichnung extends AbstractState {

	BufferedWriter bw;
	
	public Aufzeichnung(Context context, int w, int h, String enablemsg) {
		super(context, w, h);
	}

	@Override
	public void enabled() {
		String folder = Environment.getExternalStorageDirectory()+ Disk.getDir()+File.separator;
		File output_csv = new File(folder, "gang" + System.currentTimeMillis()+ ".csv");
		try {
			// If the file cannot be opened, the exception is ignored and bw stays null, so
			// newValues and disabled then do nothing.
			bw = new BufferedWriter(new FileWriter(output_csv), 128000);
			// A byte order mark is written first, ahead of the header row.
			bw.write('\uFEFF');
			bw.append("rpm;kmh;ratio;\n");
		} catch (IOException e) {
		}
	}

	@Override
	public void disabled() {
		if (bw == null) return;
		try {
			bw.flush();
			bw.close();
		} catch (IOException e) {
			// nix machen
		}
	}
	
	@Override
	public int newValues(float rpm, float kmh) {
		// With kmh 0 the float division gives Infinity, or NaN when rpm is also 0, and that text
		// is written as is.
		double ratio = rpm/kmh;
		if (bw == null) return 0;
		try {
			bw.append(rpm + ";" + kmh + ";" + ratio+";\n");
		} catch (IOException e) {
			// nix machen...
		}
		return 0;
	}
}
