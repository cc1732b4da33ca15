/*
 * Computes the dashboard values for one moment of a video from a TripRecorder whose samples lie
 * 200 ms apart. The constructor fixes an offset between the recorder's first timestamp and its
 * videoStart. Each setTime call turns video time into a sample index and fraction, then linearly
 * interpolates several recorder arrays into the public fields. It also derives a needle angle and
 * normalized values, so callers must call setTime before reading any field.
 */
package app.dashboard;

import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class KeyframeState {
	double timeMs;
	int offsetMs; //trip start offset
	int segmentIndex;

	/**
	 * Interpolated from source.torques and used only to derive needleAngle.
	 */
	public float scaledPosition;
	
	/**
	 * Degrees in 0..165 up to 180 (metric) or 120 mph, then 55 more degrees per further 140 km/h
	 * or 80 mph.
	 */
	public float needleAngle;

	public float rawSpeed;
	public float normalizedSpeed; //0|1 sind 220 grad

	public float rawAltitude;
	public float normalizedAltitude;
	
	public float rawPower;
	public float normalizedPower;
	
	float rawLean;
	float throttle;
	float cadence;
	
	TripRecorder source;
	
	public KeyframeState(TripRecorder data) {
		source = data;
		long startTime = source.timestamps[0];
		long tripStartTime = source.videoStart;
		// The offset is clamped to 0..5000 ms: a videoStart 7 000 ms after the first timestamp
		// gives 5000.
		offsetMs = (int) Math.min(Math.max(0, tripStartTime - startTime), 5000);
	}

	/**
	 * Example: time 1050 with offsetMs 300 gives 1350 ms, so segmentIndex 6 and subPosition
	 * 150/200 = 0.75, i.e. three quarters of the way from sample 6 to sample 7.
	 */
	public void setTime(double time) {//Set current time in ms since video start
		timeMs = time;

		long timeMS = (long) (time + offsetMs);
		// samples lie 200 ms apart
		segmentIndex = (int) (timeMS / 200);
		double subPosition = timeMS % 200 / 200.0;

		// Clamping keeps index + 1 at most getStatus() - 1 for every sampler; past the end the
		// value freezes on the clamped sample with fraction 0.
		if (segmentIndex > source.getStatus() - 2) {//Am ende der Liste
			segmentIndex = source.getStatus() - 2;
			subPosition = 0;
		}

		//get samples
		scaledPosition = samplePosition(subPosition, segmentIndex);
		
		// Example metric: 90 gives 90/180*165 = 82.5 degrees; 250 gives 165 + 70/140*55 = 192.5
		// degrees.
		if (!BaseApplication.getVehicleProfile().speed.isMetric()) {
			float inmph = (float) BaseApplication.getVehicleProfile().speed.kmhToMph(scaledPosition);
			
			if (inmph < 120) {
				needleAngle = (inmph / 120) * 165;
			} else {
				float mphb = inmph - 120;
				float mphc = (mphb / 80) * 55;
				needleAngle = 165 + mphc;
			}
		} else {
			if (scaledPosition < 180) {
				needleAngle = (scaledPosition / 180) * 165;
			} else {
				float mphb = scaledPosition - 180;
				float mphc = (mphb / 140) * 55;
				needleAngle = 165 + mphc;
			}
		}
		
		rawSpeed = sampleSpeed(subPosition, segmentIndex);
		// Each normalized value is the raw sample divided by a fixed scale; renderers multiply it
		// by 220 degrees.
		normalizedSpeed = rawSpeed / source.car.getTorque();
		rawAltitude = sampleAltitude(subPosition, segmentIndex);
		normalizedAltitude = rawAltitude / 8000f;
		rawPower = samplePower(subPosition, segmentIndex);
		normalizedPower = rawPower / source.car.getPower();
		rawLean = sampleLean(subPosition, segmentIndex);
		// The stateFlags sample is divided by 100 to give the throttle value.
		throttle = sampleThrottle(subPosition, segmentIndex) / 100;
		cadence = sampleCadence(subPosition, segmentIndex);
		
	}

	/**
	 * Every sampler reads entries index and index + 1 of one recorder array and relies on the
	 * clamp in setTime to stay in bounds.
	 */
	float sampleLean(double fraction, int index) {
		float[] values = source.accelY;
		return (interpolate(fraction, values[index], values[index + 1]));
	}

	float sampleCadence(double fraction, int index) {
		float[] values = source.accelX;
		return (interpolate(fraction, values[index], values[index + 1]));
	}
	
	float samplePosition(double fraction, int index) {
		float[] values = source.torques;
		return (interpolate(fraction, values[index], values[index + 1]));
	}

	float sampleSpeed(double fraction, int index) {
		short[] speeds = source.modes;
		return (interpolate(fraction, speeds[index], speeds[index + 1]));
	}

	float samplePower(double fraction, int index) {
		short[] powers = source.gears;
		return (interpolate(fraction, powers[index], powers[index + 1]));
	}

	float sampleAltitude(double fraction, int index) {
		short[] values = source.rpms;
		return (interpolate(fraction, values[index], values[index + 1]));
	}

	float sampleThrottle(double fraction, int index) {
		byte[] values = source.stateFlags;
		return (interpolate(fraction, values[index], values[index + 1]));
	}

	/**
	 * Linear blend: fraction 0 returns from, 1 returns to; 0.25 between 10 and 30 gives 15.
	 */
	float interpolate(double subposition, float from, float to) {
		return (float) (from + (to - from) * subposition);
	}
}
