/*
 * Contract for the measurement screen's controller: flags, display settings, unit codes and view
 * state, plus access to the renderer, status listener and context. The default methods at the end
 * are aliases that forward to the abstract members, so an implementation only has to supply the
 * abstract ones. Several aliases share one member, so writing through one name changes what
 * another returns.
 */
package controller;

import android.content.Context;
import android.view.View;

import com.valdatia.testdrive.GaugeRenderer;
import com.valdatia.testdrive.MeasurementState;

import app.obd.VehicleReading;

public interface TrackController {

    void setAnalysisActive(boolean active);

    void setRecording2(boolean active);

    GaugeRenderer getTrack();

    void setColumns(int column);

    void setRate(int scale);

    int getPhase();

    void setTimestamp(long time);

    boolean isSoundEnabled();

    void setEnded(boolean end);

    void setDisplay(GaugeRenderer renderer);

    void setLastValue(int last);

    void setFlagOn(boolean end);

    void setCanvasView(View view);

    int getHistoryMode();

    MeasurementState.MeasureState getState();

    void attachContext(Context context);

    void setState(MeasurementState.MeasureState state);

    StatusListener getMeasureView();

    void setStep(int step);

    boolean isPaused();

    void setRecording(boolean rec);

    void setViewMode(MeasurementState.ViewMode mode);

    void setScale(int scale);

    MeasurementState.ViewMode getMode();

    void setReady(boolean ready);

    void setWaiting(boolean wait);

    int getCount();

    long getTimestampValue();

    void setRowCount(int rowCount);

    void setActive(boolean active);

    void setHasData(boolean data);

    void setMode(MeasurementState.TestMode mode);

    void setSoundEnabled(boolean enabled);

    void setStarted(boolean started);

    void setEnabled(boolean enable);

    void setPhase(int phase);

    Context getContext();

    void setEndPoint(VehicleReading end);

    MeasurementState.TestMode getSettings();

    void setTrack(StatusListener callback);

    void setLiveMode(boolean on);

    void setShowSpeed(boolean on);

    void setShowDistance(boolean on);

    void setShowTime(boolean on);

    void setShowRpm(boolean on);

    void setShowAcceleration(boolean on);

    void setShowComparison(boolean on);

    void setShowArchive(boolean on);

    void setCurveCount(int count);

    void setSpeedUnit(int code);

    void setDistanceUnit(int code);

    void setBrakingUnit(int code);

    void setDisplayUnit(int code);

    void setSpeedUnitCode(int code);

    void setDistanceUnitCode(int code);

    void setAccelerationUnitCode(int code);

    // Other names the screens use for the members above.

    default boolean isSpeechEnabled() { return isSoundEnabled(); }

    /**
     * setSpeechEnabled and isSpeechEnabled read and write the same sound flag as setSoundEnabled
     * and isSoundEnabled.
     */
    default void setSpeechEnabled(boolean enabled) { setSoundEnabled(enabled); }

    /**
     * The test index is stored through setLastValue.
     */
    default void setTestIndex(int index) { setLastValue(index); }

    default void setTestMode(MeasurementState.TestMode mode) { setMode(mode); }

    /**
     * setTopValue and setBorderLeft both write the phase, so the later call wins, and
     * getHistoryType reads back whichever was set last.
     */
    default void setTopValue(int value) { setPhase(value); }

    default void setBorderLeft(int value) { setPhase(value); }

    /**
     * setBottomValue and setBorderRight both write the rate through setRate.
     */
    default void setBottomValue(int value) { setRate(value); }

    default void setBorderRight(int value) { setRate(value); }

    /**
     * Returns the phase, not getHistoryMode.
     */
    default int getHistoryType() { return getPhase(); }

    default void setListener(StatusListener listener) { setTrack(listener); }

    default StatusListener getListener() { return getMeasureView(); }

    default void setRenderer(GaugeRenderer renderer) { setDisplay(renderer); }

    default GaugeRenderer getRenderer() { return getTrack(); }

    default void setGlView(View view) { setCanvasView(view); }

    default void setStartTime(long time) { setTimestamp(time); }

    /**
     * Forwards to setAnalysisActive; isPaused has no default and is not tied to this alias.
     */
    default void setPaused(boolean paused) { setAnalysisActive(paused); }
}
