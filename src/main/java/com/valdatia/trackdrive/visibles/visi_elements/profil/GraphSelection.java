/*
 * Holds one concrete Graph per recorded track channel (speed, rpm, lateral and longitudinal g,
 * throttle, torque, gear, power, altitude, consumption). Each one supplies the three scale labels
 * plus unit through getStrings, a normalized 0..1 height through getY and a text for a single
 * sample through getWertString. The Graph constructor calls getStrings first and then getY for
 * every position, so any state getY needs must be set inside getStrings. Values are read from the
 * Track's data arrays and formatted through the unit objects from DDApp.units().
 */
package com.valdatia.trackdrive.visibles.visi_elements.profil;

import android.graphics.Rect;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.track.Track;

public class GraphSelection {

	/**
	 * Only a container for the nested graph types, so it cannot be instantiated.
	 */
	private GraphSelection() {
	}

	public static final class Speed extends Graph {
		public Speed(Rect s, Track dt, int anz, float maxKmh) {
			// The maximum is rounded before it reaches Graph, so getY and the top label both use
			// the rounded value, not the raw maximum.
			super(s, dt, anz, DDApp.units().speed.getWertRundung2Basic(maxKmh, 10));
		}

		@Override
		float getY(int pos) {
			return mTrack.data_speed[pos] / maxWert;
		}

		@Override
		String[] getStrings(float maxWert) {
			String[] s = { DDApp.units().speed.getWert(maxWert, 10), DDApp.units().speed.getWert(maxWert / 2f, 5), "0",
					DDApp.units().speed.getEinheit() };
			return s;
		}

		@Override
		String getWertString(int pos) {
			return DDApp.units().speed.getWert(mTrack.data_speed[pos]);
		}
	}

	public static final class RPM extends Graph {
		public RPM(Rect s, Track dt, int anz, float maxrpm) {
			super(s, dt, anz, maxrpm);
		}

		@Override
		float getY(int pos) {
			return mTrack.data_rpm[pos] / maxWert;
		}

		@Override
		String[] getStrings(float maxWert) {
			String[] s = { DDApp.units().drehzahl.getWert(maxWert), DDApp.units().drehzahl.getWert(maxWert / 2f), "0",
					DDApp.units().drehzahl.getEinheit() };
			return s;
		}

		@Override
		String getWertString(int pos) {
			return DDApp.units().drehzahl.getWert(mTrack.data_rpm[pos]);
		}
	}

	public static final class GQuer extends Graph {
		public GQuer(Rect s, Track dt, int anz, float maxg) {
			super(s, dt, anz, maxg);
		}

		@Override
		float getY(int pos) {
			// Fixed scale of 12 regardless of maxWert, matching the hard-coded labels; the sign is
			// dropped, so a reading of -6 or +6 both plot at 0.5.
			return Math.abs(mTrack.data_g_quer[pos]) / 12f;
		}

		@Override
		String[] getStrings(float maxWert) {
			String[] s = { DDApp.units().g_quer.isG() ? "1,2" : "12", // oben
					DDApp.units().g_quer.isG() ? "0,6" : "6", // mitte
					"0", // mitte-unten
					DDApp.units().g_quer.getEinheitUndZeichen() }; // einh
			return s;
		}

		@Override
		String getWertString(int pos) {
			return DDApp.units().g_quer.getWert(mTrack.data_g_quer[pos]);
		}
	}

	public static final class Accel extends Graph {
		public Accel(Rect s, Track dt, int anz, float maxg) {
			super(s, dt, anz, maxg);
		}

		@Override
		float getY(int pos) {
			float f = mTrack.data_g_langs[pos];
			// Braking samples (negative) are shown as 0; only acceleration rises above the bottom,
			// e.g. 3 gives 0.25.
			return f < 0 ? 0f : f / 12f;
		}

		@Override
		String[] getStrings(float maxWert) {
			String[] s = { DDApp.units().g_langs.isG() ? "+1,2" : "+12", // oben
					DDApp.units().g_langs.isG() ? "+0,6" : "+6", // mitte
					"0", // mitte-unten
					DDApp.units().g_langs.getEinheitUndZeichen() }; // einh
			return s;
		}

		@Override
		String getWertString(int pos) {
			float f = mTrack.data_g_langs[pos];
			return f < 0 ? "0" : "+" + DDApp.units().g_langs.getWert(f);
		}
	}

	public static final class Brems extends Graph {
		public Brems(Rect s, Track dt, int anz, float maxg) {
			super(s, dt, anz, maxg);
		}

		@Override
		float getY(int pos) {
			float f = mTrack.data_g_langs[pos];
			// Mirror of Accel: acceleration is cut to 0 and a braking value is negated, so -3
			// plots at 0.25.
			return f > 0 ? 0f : -f / 12f;
		}

		@Override
		String[] getStrings(float maxWert) {
			String[] s = { DDApp.units().g_langs.isG() ? "-1,2" : "-12", // oben
					DDApp.units().g_langs.isG() ? "-0,6" : "-6", // mitte
					"0", // mitte-unten
					DDApp.units().g_langs.getEinheitUndZeichen() }; // einh
			return s;
		}

		@Override
		String getWertString(int pos) {
			float f = mTrack.data_g_langs[pos];
			return f > 0 ? "0" : "-" + DDApp.units().g_langs.getWert(f);
		}
	}

	public static final class Throttle extends Graph {
		public Throttle(Rect s, Track dt, int anz, float maxdrossel) {
			super(s, dt, anz, maxdrossel);
		}

		@Override
		float getY(int pos) {
			// Throttle is always scaled to 100, so the passed maximum affects neither height nor
			// labels.
			return mTrack.data_throttle[pos] / 100f;
		}

		@Override
		String[] getStrings(float maxWert) {
			String[] s = { "100", "50", "0", DDApp.units().throttle.getEinheit() };
			return s;
		}

		@Override
		String getWertString(int pos) {
			return DDApp.units().throttle.getWert(mTrack.data_throttle[pos]);
		}
	}

	public static final class Drehmoment extends Graph {
		public Drehmoment(Rect s, Track dt, int anz, float maxmn) {
			super(s, dt, anz, DDApp.units().drehmo.wert10erRundung2Basic(maxmn));
		}

		@Override
		float getY(int pos) {
			return mTrack.data_drehmoment[pos] / maxWert;
		}

		@Override
		String[] getStrings(float maxWert) {
			String[] s = { DDApp.units().drehmo.getWert(maxWert, 10), DDApp.units().drehmo.getWert(maxWert / 2f, 5), "0",
					DDApp.units().drehmo.getEinheit() };
			return s;
		}

		@Override
		String getWertString(int pos) {
			return DDApp.units().drehmo.getWert(mTrack.data_drehmoment[pos]);
		}
	}

	public static final class Gang extends Graph {
		/**
		 * Set only from getStrings during the Graph constructor; an explicit initializer here
		 * would run after that call and overwrite the value.
		 */
		boolean vorhanden;

		public Gang(Rect s, Track dt, int anz, float maxa) {
			super(s, dt, anz, maxa);
		}

		@Override
		float getY(int pos) {
			if (vorhanden) {
				byte gang = mTrack.data_gang[pos];
				return ((float) gang) / maxWert;
			}
			// Without a known maximum every position plots as a flat line at the bottom.
			return 0;
		}

		@Override
		String[] getStrings(float maxWert) {

			/* Sollte maximum nicht gesetzt sein */
			vorhanden = !(maxWert <= 0);

			// The middle label stays empty for gears.
			String[] s = { vorhanden ? DDApp.units().gang.getWert((byte) maxWert) : "-", "", "-", DDApp.units().gang.getEinheit() };
			return s;
		}

		@Override
		String getWertString(int pos) {
			return vorhanden ? DDApp.units().gang.getWert(mTrack.data_gang[pos]) : "---";
		}
	}

	public static final class Leistung extends Graph {

		public Leistung(Rect s, Track dt, int anz, float maxlei) {
			super(s, dt, anz, DDApp.units().leistung.wert10erRundung2Basic(maxlei));
		}

		@Override
		float getY(int pos) {
			return (mTrack.data_leistung[pos] / maxWert);
		}

		@Override
		String[] getStrings(float maxWert) {
			String[] s = { DDApp.units().leistung.getWert(maxWert, 10), DDApp.units().leistung.getWert(maxWert / 2f, 5), "0",
					DDApp.units().leistung.getEinheit() };
			return s;
		}

		@Override
		String getWertString(int pos) {
			return DDApp.units().leistung.getWert(mTrack.data_leistung[pos]);
		}
	}

	public static final class Hoehe extends Graph {
		public Hoehe(Rect s, Track dt, int anz, float maxh) {
			super(s, dt, anz, maxh);
		}

		// wird in der Strings-Methode gesetzt
		int bestMax, bestMin, hDiff;

		@Override
		float getY(int pos) {
			return (mTrack.data_altitude[pos] - bestMin) / hDiff;
		}

		@Override
		protected String[] getStrings(float maxWert) {

			// best passende Begrenzung (nur für die Anzeige)
			bestMax = mTrack.mStats.stat_global_hMax - (mTrack.mStats.stat_global_hMax % 10) + 10;
			// Rounds the extremes out to the next step of 10 with a margin: a maximum of 437 gives
			// 440 and a minimum of 212 gives 200, so hDiff is 240; Java's remainder keeps the
			// sign, so a minimum of -23 gives -30.
			bestMin = mTrack.mStats.stat_global_hMin - (mTrack.mStats.stat_global_hMin % 10) - 10;
			hDiff = bestMax - bestMin;
			// Enforces a span of at least 100 so flat tracks are not stretched over the full
			// height; it also keeps getY from dividing by zero.
			if (hDiff < 100)
				hDiff = 100;

			// Labels are derived from bestMin plus the possibly widened span, so the top label may
			// exceed bestMax.
			String[] s = { Integer.toString(bestMin + hDiff), // oben
					Integer.toString(bestMin + hDiff / 2), // mitte
					Integer.toString(bestMin), // mitte-unten
					DDApp.units().hoehe.getEinheit() }; // einh
			return s;
		}

		@Override
		String getWertString(int pos) {
			return DDApp.units().hoehe.getWert(mTrack.data_altitude[pos]);
		}
	}

	public static final class Verbrauch extends Graph {
		public Verbrauch(Rect s, Track dt, int anz, float maxv) {
			super(s, dt, anz, maxv);
		}

		@Override
		float getY(int pos) {
			// Both per-distance and per-hour values go to the unit object, which decides the
			// displayed fraction; Graph then clamps it to 0..1.
			return DDApp.units().verbrauch.getWertPC(mTrack.data_verbrauch_lkm[pos], mTrack.data_verbrauch_lph[pos]);
		}

		@Override
		String[] getStrings(float maxWert) {
			// getMinToMax is ordered from lowest to highest, so index 2 becomes the top label and
			// index 0 the bottom one.
			String[] s = { DDApp.units().verbrauch.getMinToMax()[2], // oben
					DDApp.units().verbrauch.getMinToMax()[1], // mitte
					DDApp.units().verbrauch.getMinToMax()[0], // mitte-unten
					DDApp.units().verbrauch.getEinheit() }; // einh
			return s;
		}

		@Override
		String getWertString(int pos) {
			return DDApp.units().verbrauch.getWertTD(mTrack.data_verbrauch_lkm[pos], mTrack.data_verbrauch_lph[pos]);
		}
	}
}
