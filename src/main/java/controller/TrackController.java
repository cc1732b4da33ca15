package controller;

import android.content.Context;
import android.view.View;

import com.valdatia.testdrive.DriveSettings;
import com.valdatia.testdrive.MeasureState;

import app.obd.VehicleReading;

/**
 * Holds the state of a measurement screen: flags such as recording, paused, ready and sound, plus
 * phase, scale, rate, rows, renderer, view and test modes, context and listener. Several setters,
 * such as setRecording and setRecording2, have no matching getter.
 */
public interface TrackController {

    void setAnalysisActive(boolean active);

    void setRecording2(boolean active);

    DriveSettings.GaugeRenderer getRenderer();

    void setColumns(int column);

    void setRate(int scale);

    int getPhase();

    void setTimestamp(long time);

    boolean isSoundEnabled();

    void setEnded(boolean end);

    void setRenderer(DriveSettings.GaugeRenderer renderer);

    void setLastValue(int last);

    void setFlagOn(boolean end);

    void setCanvasView(View view);

    int getHistoryMode();

    MeasureState getState();

    void attachContext(Context context);

    /**
     * Paired with getState, and attachContext is paired with getContext.
     */
    void setState(MeasureState state);

    StatusListener getListener();

    void setStep(int step);

    boolean isPaused();

    void setRecording(boolean rec);

    void setViewMode(DriveSettings.ViewMode mode);

    void setScale(int scale);

    DriveSettings.ViewMode getViewMode();

    void setReady(boolean ready);

    void setWaiting(boolean wait);

    int getCount();

    long getTimestampValue();

    void setRowCount(int rowCount);

    void setActive(boolean active);

    void setHasData(boolean data);

    void setMode(DriveSettings.TestMode mode);

    void setSoundEnabled(boolean enabled);

    void setPaused(boolean paused);

    void setEnabled(boolean enable);

    void setPhase(int phase);

    Context getContext();

    void setEndPoint(VehicleReading e);

    DriveSettings.TestMode getSettings();

    void setListener(StatusListener callback);
}
