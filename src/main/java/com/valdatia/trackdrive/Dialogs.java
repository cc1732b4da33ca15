/*
 * Builds and shows confirmation dialogs for ending a recording or an analysis, each in a plain
 * form and in a form that puts a low-battery warning before the message. The constructor creates
 * three click listeners once, and every dialog reuses them: one ends TrackDrive, one saves the
 * track, and one only closes the dialog. mDialog keeps the most recent dialog, so a new one is
 * built only when none is currently visible. close() drops the dialog and all three listener
 * references.
 */
package com.valdatia.trackdrive;

import android.content.Context;
import android.content.DialogInterface;

import com.valdatia.basic.dialog.CustomDialog;

/** Klasse fuer alle Dialoge von TrackDrive */
public class Dialogs
{

	/**
	 * Shared by the Ja, Nein-speichern and Nein buttons, so every one of them ends TrackDrive
	 * through finishTD.
	 */
	private DialogInterface.OnClickListener beenden_listener;
	private DialogInterface.OnClickListener speichern_listener;
	private DialogInterface.OnClickListener abbrechen_listener;

	/**
	 * Holds the most recent dialog so that each show method can check whether it is still visible.
	 */
	private CustomDialog mDialog = null;

	/**
	 * The TrackDrive parameter is final because the anonymous listeners capture it and call back
	 * into it when a button is pressed.
	 */
	protected Dialogs(final TrackDrive trackdrive)
	{

		// --------------- Listeners -----------
		
		beenden_listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// finishTD runs before dismiss, so TrackDrive has already started ending when the
				// dialog closes.
				trackdrive.finishTD();
				dialog.dismiss();
			}
		};

		speichern_listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// saveTrack is called with null; after saving, this button only closes the dialog
				// and does not end TrackDrive.
				trackdrive.saveTrack(null);
				dialog.dismiss();
			}
		};

		abbrechen_listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		};
	}

	// *********************************************************************************************

	// --------- ROUTINEN ----------
	
	/** Dialog zum beenden oder abbrechen der Aufnahme fragen */
	public void showAufnahmeAbbrechen(Context context)
	{
		// If any dialog from this class is still showing, the call does nothing, so repeated
		// triggers never stack dialogs on top of each other.
		if (mDialog == null || !mDialog.isShowing())
		{
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
			customBuilder.setTitle(context.getString(R.string.TD_dialog_beenden_aufnahme_header))
					.setMessage(context.getString(R.string.TD_dialog_beenden_aufnahme_message))
					.setButtonLeft(context.getString(R.string.ja), beenden_listener)
					.setButtonRight(context.getString(R.string.nein), abbrechen_listener);
			// The new dialog replaces the old reference, so the visibility check in the next call
			// applies to this dialog.
			mDialog = customBuilder.create();
			mDialog.show();
		}
	}

	// ------------------------------------------------------------

	
	/** Dialog beim Beenden der Aufnahme zum speichern fragen  */
	public void showAufnahmeSpeichern(Context context)
	{
		if (mDialog == null || !mDialog.isShowing())
		{
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
			// This is the only dialog in the plain group with three buttons; the bottom button
			// cancels and leaves the recording running.
			customBuilder.setTitle(context.getString(R.string.TD_dialog_beendenspeichern_aufnahme_header))
					.setMessage(context.getString(R.string.TD_dialog_beendenspeichern_aufnahme_message))
					.setButtonLeft(context.getString(R.string.speichern), speichern_listener)
					.setButtonRight(context.getString(R.string.TD_dialog_option_nichtspeichern), beenden_listener)
					.setButtonBottom(context.getString(R.string.abbrechen), abbrechen_listener);
			mDialog = customBuilder.create();
			mDialog.show();
		}
	}

	//---------------------------------------------------------------
	
	/** Dialog zum Beenden der Analyse */
	public void showAnalyseBeenden(Context context)
	{
		if (mDialog == null || !mDialog.isShowing())
		{
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
			customBuilder.setTitle(context.getString(R.string.TD_dialog_beenden_analyse_header))
					.setMessage(context.getString(R.string.TD_dialog_beenden_analyse_message))
					.setButtonLeft(context.getString(R.string.ja), beenden_listener)
					.setButtonRight(context.getString(R.string.nein), abbrechen_listener);
			mDialog = customBuilder.create();
			mDialog.show();
		}
	}

	// ************************* FAST GLEICH ***********************
	
	// BATTERIE
	
	/** Dialog zum beenden oder abbrechen der Aufnahme fragen mit Batterie 
	 	Warning davor */
	public void showBatteryAufnahmeAbbrechen(Context context)
	{
		if (mDialog == null || !mDialog.isShowing())
		{
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
			// The battery warning and the normal message are joined with no separator, so any
			// spacing between them must come from the string resources.
			customBuilder.setTitle(context.getString(R.string.TD_dialog_low_batt_header))
					.setMessage(context.getString(R.string.TD_dialog_low_batt_message) + context.getString(R.string.TD_dialog_beenden_aufnahme_message))
					.setButtonLeft(context.getString(R.string.ja), beenden_listener)
					.setButtonRight(context.getString(R.string.nein), abbrechen_listener);
			mDialog = customBuilder.create();
			mDialog.show();
		}
	}

	// ------------------------------------------------------------

	
	/** Dialog beim Beenden der Aufnahme zum speichern fragen mit Batterie
	  	Warning davor */
	public void showBatteryAufnahmeSpeichern(Context context)
	{
		if (mDialog == null || !mDialog.isShowing())
		{
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
			customBuilder.setTitle(context.getString(R.string.TD_dialog_low_batt_header))
					.setMessage(context.getString(R.string.TD_dialog_low_batt_message) + context.getString(R.string.TD_dialog_beendenspeichern_aufnahme_message))
					.setButtonLeft(context.getString(R.string.speichern), speichern_listener)
					.setButtonRight(context.getString(R.string.TD_dialog_option_nichtspeichern), beenden_listener)
					.setButtonBottom(context.getString(R.string.abbrechen), abbrechen_listener);
			mDialog = customBuilder.create();
			mDialog.show();
		}
	}

	//---------------------------------------------------------------
	
	/** Dialog zum Beenden der Analyse mit Batterie
	 	Warning davor */
	public void showBatteryAnalyseBeenden(Context context)
	{
		if (mDialog == null || !mDialog.isShowing())
		{
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
			customBuilder.setTitle(context.getString(R.string.TD_dialog_low_batt_header))
					.setMessage(context.getString(R.string.TD_dialog_low_batt_message) + context.getString(R.string.TD_dialog_beenden_analyse_message))
					.setButtonLeft(context.getString(R.string.ja), beenden_listener)
					.setButtonRight(context.getString(R.string.nein), abbrechen_listener);
			mDialog = customBuilder.create();
			mDialog.show();
		}
	}

	// *********************************************************************************************

	/** Referenzen freigeben. */
	public void close()
	{
		// mDialog is set to null without calling dismiss, so a dialog that is still on screen
		// stays visible.
		mDialog = null;
		beenden_listener = null;
		speichern_listener = null;
		abbrechen_listener = null;
	}

}
