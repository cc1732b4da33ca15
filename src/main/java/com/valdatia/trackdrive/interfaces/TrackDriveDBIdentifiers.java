/*
 * Holds string constants used as key or column names for stored track records, such as timestamp,
 * filename, startpunkt, max and average values, and videoName.
 */
package com.valdatia.trackdrive.interfaces;

public interface TrackDriveDBIdentifiers {
	String TD_DB_TIMESTAMP = "timestamp";
	/**
	 * Has the same value, "timestamp", as TD_DB_TIMESTAMP, so both constants name the same key.
	 */
	String TD_DB_TRACK_ID = "timestamp";
	String TD_DB_FILENAME = "filename";
	String TD_DB_STARTPUNKT = "startpunkt";
	String TD_DB_STRECKE = "strecke";
	String TD_DB_ZEIT = "zeit";
	String TD_DB_FILELENGTH = "filelength";
	String TD_DB_TRACK_FIN = "trackfin";
	String TD_DB_SPEEDMAX = "speedMax";
	String TD_DB_SPEEDAVG = "speedAvg";
	String TD_DB_RPMMAX = "rpmMax";
	String TD_DB_RPMAVG = "rpmAvg";
	String TD_DB_DREHMOMAX = "drehmoMax";
	String TD_DB_DREHMOAVG = "drehmoAvg";
	String TD_DB_LEISTUNGMAX = "leistungMax";
	String TD_DB_LEISTUNGAVG = "leistungAvg";
	String TD_DB_VIDEONAME = "videoName";
}
