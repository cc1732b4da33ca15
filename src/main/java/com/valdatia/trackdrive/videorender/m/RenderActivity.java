/*
 * Runs a video export for the track parameters passed in the intent and shows its progress.
 * onCreate reads the ContentValues extra into renderParams. The start button checks free space and
 * starts a VideoExportThread that posts progress codes to progressHandler, which forwards msg.what
 * to updateProgress. Codes 0..100 drive the bar and a remaining-time estimate, negative codes mark
 * stop or failure, and 100 finishes the run with alert sounds and turns the start button into an
 * exit button. A non-null renderTask marks a running export: back then asks before cancelling, and
 * onDestroy cancels it.
 */
package com.valdatia.trackdrive.videorender.m;

import app.files.TrackNames;

import compat.ColorUtils;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.application.StorageUtils;
import app.bluetooth.BaseActivity;
import app.dashboard.VideoExportThread;
import app.documents.DocumentEntry;
import app.overlay.Drawables;
import app.overlay.LayoutIds;
import app.overlay.ToolbarIds;
import app.overlay.TrackFiles;
import app.overlay.ViewIds;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;
import ui.dialog.CustomDialog;

public class RenderActivity extends BaseActivity {
	/**
	 * Stays null unless the intent carried "gotFile" set to true; hasEnoughSpace returns false
	 * while it is null, so the export cannot start.
	 */
	ContentValues renderParams = null;
	TextView titleText, statusText, hintText;
	ProgressBar progressBar;
	Button startButton;
	VideoExportThread renderTask;
	String renderLabel;

	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			updateProgress(msg.what);
		}
	};

	long startTime = 0;
	/**
	 * Starting at -1 makes the first non-negative progress code always update the display.
	 */
	int lastProgress = -1;

	public RenderActivity() {
		super(ViewIds.renderTitle);
		setLocked(true);
	}

	@Override
	public void onBackPressed() {
		// renderTask is non-null from start until the run completes, stops, fails or is cancelled,
		// so only then does back need confirming.
		if (renderTask != null) {
			// rendering running, ask before canceling it
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(getString(ViewIds.renderTitle)).setMessage(getString(ViewIds.cancelQuestion) + " ?")
					.setPositiveButton(getString(ViewIds.positiveLabel), (dialog, which) -> cancelRender(dialog, which))
					.setNegativeButton(getString(ViewIds.negativeLabel), (dialog, which) -> dismissDialog(dialog, which));
			builder.create().show();
		} else super.onBackPressed();
	}

	/* user clicked exit while rendering running */
	private void cancelRender(DialogInterface dialog, int btn) {
		dialog.dismiss();
		if (renderTask != null) renderTask.cancel();
		renderTask = null;
		super.onBackPressed();
	}

	/* from exit confirm dialog */
	private static void dismissDialog(DialogInterface dialog, int btn) {
		dialog.dismiss();
	}

	/* start export */
	private void startRender(View view) {
		SoundPlayer.playClick();
		if (!hasEnoughSpace()) {
			Toasts.showShortResource(this, ViewIds.notEnoughSpace);
			return;
		}
		// Disabling the button blocks a second export thread; enableExitButton re-enables it later
		// with exit behaviour.
		view.setEnabled(false);
		((Button)view).setTextColor(Color.GRAY);
		renderTask = new VideoExportThread(this, renderParams, progressHandler);
		renderTask.start();

		startTime = System.currentTimeMillis();

		statusText.setText(renderLabel + ": " + getString(ViewIds.renderStarting));
		hintText.setVisibility(View.GONE);

		findViewById(ToolbarIds.exitButton).setVisibility(View.VISIBLE);
	}

	/* user clicked exit while not rendering running */
	private void exitActivity(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		inflateLayout(LayoutIds.renderLayout);
		setBottomVisibility(View.GONE);
		renderLabel = getString(ViewIds.renderLabel);

		titleText = (TextView)findViewById(ToolbarIds.titleText);
		Typography.applyRegularText(titleText, 0.05F);
		statusText = (TextView)findViewById(ToolbarIds.statusText);
		Typography.applyRegularText(statusText, 0.05F);
		hintText = (TextView)findViewById(ToolbarIds.hintText);
		Typography.applyRegularText(hintText, 0.05F);

		progressBar = (ProgressBar)findViewById(ToolbarIds.progressBar);
		progressBar.setMax(100);

		Intent intent = this.getIntent();
		if (intent.hasExtra("gotFile") && intent.getExtras().getBoolean("gotFile", false)) {
			intent.removeExtra("gotFile");
			renderParams = (ContentValues)intent.getExtras().getParcelable("parcel");
			intent.removeExtra("parcel");
		}

		startButton = createButton(ViewIds.startLabel, view -> startRender(view));
	}

	@Override
	protected void onDestroy() {
		if (renderTask != null) {
			renderTask.cancel();
			renderTask = null;
		}
		super.onDestroy();
	}

	/* ensure enough space for rendering */
	boolean hasEnoughSpace() {
		if (renderParams == null) return false;
		String folderName = TrackNames.fileKey(renderParams);
		String name = TrackNames.fileBase(renderParams);
		DocumentEntry dir = TrackFiles.findFile(folderName);
		if (dir == null) return false;
		// The needed size is taken from the existing "<base>.mp4" in the track folder; a missing
		// folder or file returns false, which shows the not-enough-space toast.
		DocumentEntry file = dir.findChild(name + ".mp4");
		if (file == null) return false;

		// Bytes to MB, e.g. 52,428,800 bytes gives 50.0 MB, so more than 55 MB must be free.
		double fileSize = (file.length() / 1024.0 / 1024.0);
		double freeSpace = StorageUtils.getFreeSpaceMb(StorageUtils.getExternalDir());
		return (freeSpace > fileSize * 1.1); // ensure 10% more space
	}

	/* replace start with exit button */
	void enableExitButton() {
		startButton.setTextColor(ColorUtils.getColor(this, Drawables.colorEnabled));
		startButton.setEnabled(true);
		startButton.setText(getString(ViewIds.exitLabel));
		startButton.setOnClickListener(v -> exitActivity(v));
	}

	/* update progress display, based on progress bar 0..100 progress in % */
	void updateProgress(int progress) {
		if (progress < 0) {
			// exceptional state
			if (progress <= -2) renderTask = null;

			enableExitButton();

			if (progress == -2) {
				statusText.setText(ViewIds.renderStopped);
				progressBar.setVisibility(View.INVISIBLE);
			} else if (progress < -2) {
				statusText.setText(getString(ViewIds.renderFailed) + "(" + progress + ")");
				progressBar.setVisibility(View.INVISIBLE);
			}
			return;
		}

		// The thread may report the same percentage many times; repeats leave the text unchanged.
		if (progress == lastProgress) return; // same state
		lastProgress = progress;

		// set progress bar
		progressBar.setProgress(progress);

		if (progress < 1) statusText.setText(renderLabel + getString(ViewIds.renderStarting));
		else if (progress == 100) {
			titleText.setText(ViewIds.renderDoneTitle);
			statusText.setText(ViewIds.renderDoneMessage);
			progressBar.setVisibility(View.INVISIBLE);
			// The alert sequence sleeps between sounds, so it runs on its own thread to keep the
			// UI thread free.
			new RenderDelayThread().start();

			// Clearing the task first means back no longer asks and onDestroy cancels nothing.
			renderTask = null;
			enableExitButton();
		} else {
			long td = System.currentTimeMillis() - startTime;

			float p = progress / 100.0f;
			// Remaining time is elapsed divided by the fraction done, minus elapsed: 60,000 ms at
			// 25% gives 240,000 − 60,000 = 180,000 ms, shown as "3 min"; anything under 60,000 ms
			// shows "< 1 min".
			long timeRemaining = (long)((td / p) - td);

			if (timeRemaining < 60000) statusText.setText(renderLabel + " < 1 min");
			else statusText.setText(String.format(renderLabel + " %d min", Math.round(timeRemaining / 60000.0f)));
		}
	}

	/* give it a moment between sounds */
	static class RenderDelayThread extends Thread {
		/**
		 * Three alerts with 200 ms gaps; an interrupt logs the exception and skips the remaining
		 * sounds.
		 */
		public void run() {
			try {
				SoundPlayer.playAlert();
				Thread.sleep(200);
				SoundPlayer.playAlert();

				Thread.sleep(200);
				SoundPlayer.playAlert();

			} catch (InterruptedException e) {
				Log.e("test", "", e);
			}
		}
	}
}
