/*
 * Turns a fastest lap and an optional comparison lap into speed curves scaled to 0..1, plus three
 * axis labels. The faster lap is held in first. Setting a comparison runs getInterps, which maps
 * each sample of first to a fractional sample index in comp by position on track. selectedSpeed
 * then resamples comp at those indices, so both curves line up by place rather than by time.
 */
package com.valdatia.lapdrive.graph;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import app.settings.SettingsManager;
import com.valdatia.lapdrive.Lap;
import com.valdatia.lapdrive.Logik;

import java.lang.reflect.Array;

public class GraphData
{
	static final int SPEED = 0;
	public Lap first, comp;
	float[] best_pcs, comp_pcs;
	/**
	 * One fractional index into comp's samples per sample of first; for example, 3.25 lies a
	 * quarter of the way from comp sample 3 to sample 4.
	 */
	float[] interps;
	int last_sel = SPEED;
	String[] skala = new String[3];

	public GraphData(Lap init)
	{
		this.first = init;
		selectedSpeed();
	}

	public void setCompare(Lap newComp)
	{
		// Re-selecting the current comparison returns before the costly position matching runs
		// again.
		if (newComp.equals(comp))
			return;
		// first ist immer der schnellere
		if (newComp.getLapTimeMS() < first.getLapTimeMS())
		{
			// The lap with the lower time always ends up in first: a faster newcomer takes first
			// and the former first becomes comp.
			comp = first;
			first = newComp;
		}
		else
			comp = newComp;

		interps = getInterps(first, comp);

		reselect();
	}

	public LatLng getBestPos(int i)
	{
		return first.getPositions()[i];
	}

	public int getMaxPos()
	{
		return first.getPositions().length;
	}
	
	private void reselect()
	{
		switch (last_sel)
		{
		case SPEED:
		default:
			selectedSpeed();
		}
	}

	public void selectedSpeed()
	{
		last_sel = SPEED;
		// skala
		int max = SettingsManager.roundUpToMultiple(comp != null ? Math.max(first.getMaxSpeed(), comp.getMaxSpeed())
				: first.getMaxSpeed(), 10);

		// The scale top is at least 50, so a rounded value of 40 still gives a 0..50 scale with
		// labels 50, 25 and 0.
		best_pcs = makeYVals(first.getSpeed(), Math.max(max, 50));

		if (comp != null)
		{
			float[] comp_interped_speed = createInterps(comp.getSpeed());
			comp_pcs = makeYVals(comp_interped_speed, Math.max(max, 50));
		}

		skala[0] = "" + Math.max(max, 50);
		skala[1] = "" + Math.max(max, 50) / 2;
		skala[2] = "0";
	}

	/**
	 * Reads any primitive numeric array by reflection and maps each value to value/maxVal clamped
	 * to 0..1; for example, 60 of 120 gives 0.5. A zero maxVal yields all zeros.
	 */
	private float[] makeYVals(Object values, float maxVal)
	{
		float[] yVals = new float[Array.getLength(values)];
		if (maxVal == 0)
			return yVals;

		for (int i = 0; i < yVals.length; i++)
			yVals[i] = Math.min(1, Math.max(0, Array.getFloat(values, i) / maxVal));

		return yVals;
	}

	private float[] createInterps(Object orig)
	{
		float[] compares = new float[interps.length];
		int orig_size = Array.getLength(orig) - 1;
		for (int i = 0; i < compares.length; i++)
		{
			// For example, 3.25 gives vor 3 and pc 0.25, so the result is orig[3] plus a quarter
			// of the step to orig[4]; indices at or past the last sample take the last value.
			int vor = (int) Math.floor(interps[i]);
			float pc = interps[i] % 1;
			if (vor >= orig_size)
				compares[i] = Array.getFloat(orig, orig_size);
			else
				compares[i] = interp(Array.getFloat(orig, vor), Array.getFloat(orig, vor + 1), pc);
		}
		return compares;
	}

	/**
	 * float[] mit Faktoren für interpl
	 */
	float[] getInterps(Lap bestlap, Lap compare)
	{
		// The nearest-point search resumes at the previous match, so matches only move forward
		// along comp. A line at right angles to the sample's bearing is cut with the segment
		// towards the nearer neighbour, and the cut's fraction is added to that segment's start
		// index.
		LatLng[] bests = bestlap.getPositions(), comps = compare.getPositions();
		float[] bearings = bestlap.getBearings();
		LatLng best_pos, close, vorher, nachher;
		float[] res1, res2;
		float[] v_positions = new float[bestlap.getPositions().length];

		// initial bedeutet 0: position in best ist exakt position in comp
		v_positions[0] = 0f;

		// Starting at 1 keeps lastComp - 1 a valid index for vorher.
		int lastComp = 1;
		int pos_im_best = 1;
		try
		{
			for (pos_im_best = 1; pos_im_best < v_positions.length; pos_im_best++)
			{
				best_pos = bests[pos_im_best];
				lastComp = getClosestWP(best_pos.latitude, best_pos.longitude, comps, lastComp);
				close = comps[lastComp];
				vorher = comps[lastComp - 1];
				nachher = lastComp + 1 >= comps.length ? null : comps[lastComp + 1];
				res1 = new float[2];
				res2 = new float[2];
				Location.distanceBetween(best_pos.latitude, best_pos.longitude, vorher.latitude, vorher.longitude, res1);
				if (nachher != null)
					Location.distanceBetween(best_pos.latitude, best_pos.longitude, nachher.latitude, nachher.longitude,
							res2);
				else
					res2[0] = Float.MAX_VALUE;

				double pc;

				if (res1[0] <= res2[0])
				{
					if (res1[1] - bearings[pos_im_best] <= 180)
						pc = pc(vorher, close, best_pos, bearings[pos_im_best] + 90);
					else
						pc = pc(vorher, close, best_pos, bearings[pos_im_best] - 90);
					
					v_positions[pos_im_best] = (float)(lastComp - 1 + pc);
				}
				else
				{
					if (res2[1] - bearings[pos_im_best] <= 180)
						pc = pc(close, nachher, best_pos, bearings[pos_im_best] + 90);
					else
						pc = pc(close, nachher, best_pos, bearings[pos_im_best] - 90);
					v_positions[pos_im_best] = (float) (lastComp + pc);
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			// If an index runs past comp, the loop ends here and the remaining entries keep 0.
			Log.w("test", "lastComp " + lastComp, aioobe);
		}
		return v_positions;
	}

	/**
	 * Ermittelt PC Abstand von erstem Punkt auf geradem
	 */
	double pc(LatLng first, LatLng second, LatLng best_pos, float angle)
	{
		LatLng lotPunkt = Logik.getPosAtDistAngle(best_pos, 100, angle);
		LatLng schnitt = Logik.get_line_intersection(best_pos.latitude, best_pos.longitude, lotPunkt.latitude,
				lotPunkt.longitude, first.latitude, first.longitude, second.latitude, second.longitude);
		return schnitt == null ? 0 : Logik.getPCbetween(first, second, schnitt);
	}

	/**
	 * @param start_at
	 *            Index, ab dem gesucht wird
	 * @return Index des Punkts in vergleichsliste, der am nächsten liegt
	 */
	public static int getClosestWP(double lat_orig, double lon_orig, LatLng[] vergleichsliste, int start_at)
	{
		// Stops at the first point that is not closer than the one before, so it finds the first
		// local minimum from start_at. If start_at is at or past the end, start_at is returned as
		// is.
		int best = start_at;
		final int size = vergleichsliste.length;
		double best_dist = 99999;
		float[] res = new float[1];
		LatLng check;
		for (int i = start_at; i < size; i++)
		{
			check = vergleichsliste[i];
			Location.distanceBetween(lat_orig, lon_orig, check.latitude, check.longitude, res);
			if (res[0] < best_dist)
			{
				best_dist = res[0];
				best = i;
			}
			else
			{
				break;
			}
		}
		return best;
	}

	float interp(float start, float end, float pc)
	{
		return start + ((end - start) * pc);
	}

}
