/*
 * Shows stored measurements in a CoverFlow gallery, with date, locality, result time and car name
 * for the selected one, and buttons to leave, open a menu, apply or delete it. onCreate wires
 * views and buttons, attaches to the shared TrackController, builds the delete dialog, then
 * setupCoverFlow loads entries into an ArchivAdapter and loadRecords fills records. Applying an
 * entry loads its measurement, the best result for its VIN and recent results with the same
 * borders into tracker slots, then opens DD_Analyse. The gallery start position is kept in
 * preferences and adjusted on delete.
 */
package com.valdatia.testdrive.archiv;

import app.measure.LayoutIds;
import app.measure.MeasurementDao;
import app.measure.MeasurementRecord;
import app.measure.MeasurementRecord2;
import app.measure.MenuIds;
import app.measure.StringIds;
import app.measure.ViewIds;
import app.prefs.PrefRegistry;
import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;
import controller.ResultSource;
import controller.TrackController;
import ui.dialog.CustomDialog;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdatia.basic.coverflow.CoverFlow;
import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.testdrive.DD_Analyse;
import com.valdatia.testdrive.MeasurementState;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DD_Archiv extends BaseActivity{

	ArchivAdapter adapter;
	ArrayList entries;
	/**
	 * Filled by loadRecords. The code takes the same index in records, entries and the adapter to
	 * mean the same measurement.
	 */
	ArrayList records = new ArrayList();
	CoverFlow coverFlow;

	CustomDialog deleteDialog;

	private TextView dateView;
	private TextView localityView;
	private TextView carNameView;
	private TextView timeView;

	private TrackController tracker;
	/**
	 * A 24-hour time, appended after the locale date.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public static final DecimalFormat secondsFormat = new DecimalFormat("0.00");

	private void loadRecords(){
		MeasurementDao.loadInto(records);
	}

	private String formatResultTime(ContentValues c){
		int ms = c.getAsInteger("resultTime");
		// Milliseconds become seconds with two decimals, so 9870 gives "9.87 s". Commas are
		// replaced because the default-locale format may use a comma separator.
		return secondsFormat.format(ms / 1000.0f).replace(",", ".") + " s";
	}

	private String getCarName(ContentValues c){
		return c.getAsString("carName");
	}

	private String getLocalityText(ContentValues c){
		String locality = c.getAsString("locality");
		// A null, "-" or empty locality falls back to the default locality string.
		if (locality == null || locality.contentEquals("-") || locality.contentEquals("")){
			return getString(StringIds.LOCALITY_DEFAULT);
		}
		return locality;
	}

	private long getTimestamp(ContentValues c){
		return c.getAsLong("datum");
	}

	private int loadEntryCount(){
		entries = MeasurementDao.loadAll();
		// Returns -1 when nothing was loaded, which setupCoverFlow treats like an empty archive.
		return entries != null ? entries.size() : -1;
	}

	public void openAnalysis(){
		Intent i;
		i = new Intent(DD_Archiv.this, DD_Analyse.class);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}

	public void setupCoverFlow(){
		int entryCount = loadEntryCount();
		if (entryCount > 0){
			int pos = getSavedIndex();
			// A saved position past the end starts the gallery at the first entry.
			if (pos >= entries.size()){
				pos = 0;
			}
			adapter = new ArchivAdapter(DD_Archiv.this, entries, pos);
			adapter.setSelectedIndex(pos);

			coverFlow.setAdapter(adapter);

			coverFlow.setVisibility(View.VISIBLE);
			findViewById(ViewIds.main_buttons).findViewById(ViewIds.buttonRechts)
					.setEnabled(true);
			findViewById(ViewIds.main_buttons).findViewById(ViewIds.buttonDelete)
					.setEnabled(true);
			findViewById(ViewIds.main_buttons).findViewById(ViewIds.buttonReset)
					.setEnabled(true);

			showEntryDetails(0);

			// Lets selection callbacks fire while flinging, so the details follow the gallery.
			coverFlow.setCallbackDuringFling(true);
			coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos,
										long id){
					// Only a tap on the currently selected view applies it; taps on other items do
					// not.
					if (view == coverFlow.getSelectedView()){
						applyEntry(pos);
					}
				}
			});

			coverFlow.setOnItemSelectedListener(itemSelectedListener);
			// Jumps to the saved position without animation, then shows its details.
			coverFlow.setSelection(pos, false);
			showEntryDetails(pos);

		} else{
			showEmptyState();
		}
	}

	void applyEntry(int position){
		// Nothing happens until records are loaded.
		if (records.size() > 0){
			TrackController ds = MeasurementState.getTracker();
			ResultSource drsrc = MeasurementState.getTracker();
			int m = ((MeasurementRecord) records.get(position)).getMode();
			ds.setLastValue(m);
			// Stored modes are 1-based: mode 1 selects the first TestMode.
			ds.setMode(MeasurementState.TestMode.values()[m - 1]);
			ds.setBorderLeft(((MeasurementRecord) records.get(position)).getBorderLeft());
			ds.setBorderRight(((MeasurementRecord) records.get(position)).getBorderRight());

			// The chosen measurement and its series go into the measureCount slot.
			ContentValues entry = MeasurementDao.loadMeasurement(((MeasurementRecord) records.get(position)).getTimestamp());

			// Measurement

			drsrc.accept(MeasurementRecord2.fromRecords(MeasurementDao.loadSeriesFor(entry.getAsLong(
					"datum")), entry), MeasurementState.measureCount);

			//Best
			ContentValues best = MeasurementDao.findBestByVin(ds.getHistoryType(),
					ds.getHistoryMode(), ds.getCount(),
					((MeasurementRecord) records.get(position)).getVin());
			// Without a best result for this VIN, analysis opens with only the chosen measurement
			// loaded.
			if (best == null){
				openAnalysis();
				return;
			}
			drsrc.accept(MeasurementRecord2.fromRecords(MeasurementDao.loadSeriesFor(best.getAsLong(
					"datum")), best), MeasurementState.bestSlot);

			//Border

			ArrayList<ContentValues> c = MeasurementDao.findRecentByBorders(
					ds.getHistoryType(), ds.getHistoryMode(), ds.getCount()
			);
			// Slot firstBorderSlot takes list index 0, the next slot index 1, and so on. A null
			// result or series leaves that slot unfilled, and running out of results opens
			// analysis early.
			for(int i = MeasurementState.firstBorderSlot; i <= MeasurementState.lastBorderSlot; i++){
				if (c.size() > i - MeasurementState.firstBorderSlot){
					if (c.get(i - MeasurementState.firstBorderSlot) == null){
						continue;
					}
					ArrayList<ContentValues> series = MeasurementDao.loadSeriesFor(
							c.get(i - MeasurementState.firstBorderSlot).getAsLong("datum"));
					if (series == null){
						continue;
					}
					drsrc.accept(MeasurementRecord2.fromRecords(series, c.get(i - MeasurementState.firstBorderSlot)), i);
				} else{
					openAnalysis();
					return;
				}
			}
			openAnalysis();
	    }
	}

	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
								   long id){
			// Keeps the adapter's preload window centred on the new selection.
			adapter.setSelectedIndex(position);
			showEntryDetails(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0){
		}
	};

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v){
			// Each handled button plays a click after its action.
			int id = v.getId();
			if (id == ViewIds.buttonLinks){
				onBackPressed();
				endInteraction();
			} else if (id == ViewIds.buttonReset){
				CustomMenuActivity.launch(DD_Archiv.this, MenuIds.ConfName);
				endInteraction();
			} else if (id == ViewIds.buttonRechts){
				applyEntry(coverFlow.getSelectedItemPosition());
				endInteraction();
			} else if (id == ViewIds.buttonDelete){
				deleteDialog.show();
				endInteraction();
			}

		}
	};

	void showEntryDetails(int pos){
		// A position past the end steps back recursively: with three entries, 5 falls to 4, then
		// 3, then 2. Any negative position, such as -1 for no selection, shows the empty state.
		if (entries.size() <= pos){
			showEntryDetails(pos - 1);
		} else if (pos < 0){
			showEmptyState();
		} else{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(getTimestamp((ContentValues) entries.get(pos)));
			java.text.DateFormat df = DateFormat.getDateFormat(DD_Archiv.this);
			String date = df.format(new Date(calendar.getTimeInMillis()));
			String time = timeFormat.format(calendar.getTime());
			dateView.setText(date + ", " + time);
			localityView.setText(getLocalityText((ContentValues) entries.get(pos)));
			timeView.setText(formatResultTime((ContentValues) entries.get(pos)));
			carNameView.setText(getCarName((ContentValues) entries.get(pos)));
		}
	}

	private void createDeleteDialog(){
		// Create Dialog
		CustomDialog.Builder builder = new CustomDialog.Builder(tracker.getContext());

		builder.setTitleRes(StringIds.TRACK)
		.setMessageRes(StringIds.DELETE_CONFIRM).setPositiveButton(getString(StringIds.YES),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id){
						// remove from all lists
						int pos = coverFlow.getSelectedItemPosition();
						// -1 means nothing is selected, and the dialog then stays open.
						if (pos != -1){
							// Deletes from storage by timestamp and id, then removes the same
							// index from records, entries and the adapter.
							MeasurementDao.deleteMeasurement(((MeasurementRecord) records.get(pos)).getTimestamp(),((MeasurementRecord) records.get(pos)).getId());
							records.remove(pos);
							entries.remove(pos);
							adapter.removeItemAt(pos);

							// adjust saved pos
							int saved = getSavedIndex();
							// Keeps the saved position on the same measurement: with saved 4 and a
							// deletion at 2, it becomes 3. Deleting the saved entry itself resets
							// it to 0.
							if (saved == pos){
								saveSavedIndex(0);
							} else if (saved > pos){
								saveSavedIndex(saved - 1);
							}
							Toasts.showShortToast(getApplicationContext(), getString(
									StringIds.DELETEOK));
							// The details follow whatever the gallery selects after the removal.
							showEntryDetails(coverFlow.getSelectedItemPosition());
							dialog.dismiss();
						}
					}
				}).setNegativeButton(getString(StringIds.NO),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1){
						dialog.dismiss();
					}
				});
		deleteDialog = builder.create();
	}

	private void showEmptyState(){
		timeView.setText(StringIds.NO_RESULT);
		// Zero height with weight 1.44 lets the message take the space freed by the hidden views.
		timeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.44f));
		dateView.setText("");
		dateView.setVisibility(View.GONE);
		localityView.setText("");
		localityView.setVisibility(View.GONE);
		carNameView.setText("");
		carNameView.setVisibility(View.GONE);
		// buttonRechts, buttonDelete and buttonReset are disabled, since there is no entry to act
		// on.
		findViewById(ViewIds.main_buttons).findViewById(ViewIds.buttonRechts)
				.setEnabled(false);
		findViewById(ViewIds.main_buttons).findViewById(ViewIds.buttonDelete)
				.setEnabled(false);
		findViewById(ViewIds.main_buttons).findViewById(ViewIds.buttonReset)
				.setEnabled(false);
		coverFlow.setVisibility(View.GONE);
	}

	void endInteraction(){
		SoundPlayer.playClick();
	}

	void saveSavedIndex(int index){
		PrefRegistry.DdPrefs.archivPosition.setValue(index);
	}

	int getSavedIndex(){
		return PrefRegistry.DdPrefs.archivPosition.getValue();
	}

	// AndroidOverrides //////////////////////////////////////////////////////////////////
	@Override
	public void onBackPressed(){
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(LayoutIds.DD_ARCHIV);

		// text setup
		TextView archivText = (TextView) findViewById(ViewIds.archivText00);
		Typography.applyTextStyle(archivText, 0.053f, false);
		archivText.setText(StringIds.ARCHIV);

		// These views must be found before setupCoverFlow, which uses coverFlow and the detail
		// views.
		dateView = (TextView) findViewById(ViewIds.dcf00);
		localityView = (TextView) findViewById(ViewIds.dcf01);
		coverFlow = (CoverFlow) findViewById(ViewIds.coverflow);
		timeView = (TextView) findViewById(ViewIds.tcf00);
		carNameView = (TextView) findViewById(ViewIds.tcf01);

		Typography.applyTextSize(dateView, 0.0522f);
		Typography.applyTextSize(localityView, 0.0381f);
		Typography.applyTextSize(timeView, 0.0522f);
		Typography.applyTextSize(carNameView, 0.0381f);

		// setup buttons
		findViewById(ViewIds.main_buttons).findViewById(ViewIds.buttonLinks)
				.setOnClickListener(buttonClickListener);
		findViewById(ViewIds.main_buttons).findViewById(ViewIds.buttonReset)
				.setOnClickListener(buttonClickListener);

		// style buttons
		Button rechts = (Button) findViewById(ViewIds.main_buttons).findViewById(
				ViewIds.buttonRechts);
		rechts.setText(StringIds.USE);
		Typography.styleButton(rechts);
		rechts.setOnClickListener(buttonClickListener);

		findViewById(ViewIds.main_buttons).findViewById(ViewIds.buttonResetButtom)
				.setVisibility(View.GONE);
		findViewById(ViewIds.main_buttons).findViewById(ViewIds.buttonDeleteButtom)
				.setVisibility(View.GONE);

		Button buttonDelete = (Button) findViewById(ViewIds.main_buttons).findViewById(
				ViewIds.buttonDelete);
		buttonDelete.setText(StringIds.DELETE);
		Typography.styleButton(buttonDelete);
		buttonDelete.setOnClickListener(buttonClickListener);

		// The tracker is set before createDeleteDialog, which builds the dialog from its context.
		tracker = MeasurementState.getTracker();
		tracker.setViewMode(MeasurementState.ViewMode.Archiv);
		tracker.attachContext(this);

		createDeleteDialog();
		setupCoverFlow();
		loadRecords();
	}

	@Override
	protected void onDestroy(){
		if (adapter != null){
			// Releasing marks every item released and drops the shared background and paint, so
			// renders still running are discarded.
			adapter.release();
			adapter = null;
		}
		coverFlow = null;
		super.onDestroy();
	}

	@Override
	protected void onResume(){
		super.onResume();
		PrefRegistry.ClickPrefs.reset();

	}

}
