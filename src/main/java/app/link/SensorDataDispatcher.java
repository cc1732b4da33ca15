/*
 * Collects timestamped sensor values one setter call at a time and turns them into VehicleReading
 * messages on the given Handler. configure sets two bitmasks. A bit in flags makes its setter post
 * that single value at once as message what 1. A bit in mode stores the value in an 80-sample
 * buffer for that signal; flushSamples then takes the earliest of the enabled buffers' newest
 * times, and dispatch posts one what-0 reading with every enabled signal sampled at that time.
 * Setters without a bit always post immediately.
 */
package app.link;

import android.os.Handler;

import app.car.CarObject;
import app.obd.VehicleReading;

public class SensorDataDispatcher {
	/**
	 * Bits requesting an immediate single-value reading, with the same layout as mode.
	 */
	int flags;
	/**
	 * Bits selecting buffered, merged signals: 0x1 rpm, 0x2 speed, 0x4 maf, 0x8 closed loop, 0x10
	 * spare, 0x20 lambda, 0x40 load, 0x80 throttle, 0x100 power, 0x200 intakeTemp, 0x400 map.
	 */
	int mode;
	private CarObject car;
	private IntSampleBuffer rpmSamples;
	private FloatSampleBuffer mafSamples;
	private FloatSampleBuffer throttleSamples;
	private IntSampleBuffer powerSamples;
	private FloatSampleBuffer loadSamples;
	private FloatSampleBuffer closedLoopSamples;
	private FloatSampleBuffer spareSamples;
	private FloatSampleBuffer mapSamples;
	private FloatSampleBuffer intakeTempSamples;
	private FloatSampleBuffer lambdaSamples;
	private IntSampleBuffer speedSamples;
	/**
	 * Receives every reading: what 1 for immediate readings, what 0 for merged ones.
	 */
	private final Handler handler;

	public SensorDataDispatcher(Handler handler) {
		this.flags = 0;
		this.mode = 0;
		this.handler = handler;
	}

	private void sendImmediateMessage(VehicleReading vehicleReading) {
		// sendToTarget queues the message, so the handler processes it later on its own thread.
		this.handler.obtainMessage(1, vehicleReading).sendToTarget();
	}

	private void sendMessage(VehicleReading vehicleReading) {
		this.handler.obtainMessage(0, vehicleReading).sendToTarget();
	}

	private void flushSamples() {
		// Nothing is sent until some enabled buffer holds two samples, because earliestTime skips
		// the 0 that latestTime returns before then.
		long time = earliestTime();
		if (time != -1) {
			dispatch(time);
		}
	}

	private void createBuffers() {
		// With 80 samples per signal, a merged time older than a buffer's oldest stored sample
		// yields NaN for that signal.
		int capacity = 80;
		this.speedSamples = new IntSampleBuffer(capacity);
		this.rpmSamples = new IntSampleBuffer(capacity);
		this.powerSamples = new IntSampleBuffer(capacity);
		this.mafSamples = new FloatSampleBuffer(capacity);
		this.lambdaSamples = new FloatSampleBuffer(capacity);
		this.throttleSamples = new FloatSampleBuffer(capacity);
		this.loadSamples = new FloatSampleBuffer(capacity);
		this.closedLoopSamples = new FloatSampleBuffer(capacity);
		this.spareSamples = new FloatSampleBuffer(capacity);
		this.mapSamples = new FloatSampleBuffer(capacity);
		this.intakeTempSamples = new FloatSampleBuffer(capacity);
	}

	private boolean hasFlag(int flagRequired) {
		// True only when every bit of the argument is set; callers pass single bits.
		return (this.flags & flagRequired) == flagRequired;
	}

	/** Returns the oldest of the latest sample times of all enabled buffers, or -1 if there is none. */
	private long earliestTime() {

		// Example: with mode 0x3, rpm latest at 1200 and speed latest at 1150, the result is 1150;
		// a buffer that reports 0 is skipped.
		long earliest = Long.MAX_VALUE;
		if ((this.mode & 0x1) == 0x1) {
			long timestamp = this.rpmSamples.latestTime();
			if (timestamp > 0 && timestamp < earliest) {
				earliest = timestamp;
			}
		}
		if ((this.mode & 0x2) == 0x2) {
			long timestamp = this.speedSamples.latestTime();
			if (timestamp > 0 && timestamp < earliest) {
				earliest = timestamp;
			}
		}
		if ((this.mode & 0x4) == 0x4) {
			long timestamp = this.mafSamples.latestTime();
			if (timestamp > 0 && timestamp < earliest) {
				earliest = timestamp;
			}
		}
		if ((this.mode & 0x8) == 0x8) {
			long timestamp = this.closedLoopSamples.latestTime();
			if (timestamp > 0 && timestamp < earliest) {
				earliest = timestamp;
			}
		}
		if ((this.mode & 0x10) == 0x10) {
			long timestamp = this.spareSamples.latestTime();
			if (timestamp > 0 && timestamp < earliest) {
				earliest = timestamp;
			}
		}
		if ((this.mode & 0x20) == 0x20) {
			long timestamp = this.lambdaSamples.latestTime();
			if (timestamp > 0 && timestamp < earliest) {
				earliest = timestamp;
			}
		}
		if ((this.mode & 0x40) == 0x40) {
			long timestamp = this.loadSamples.latestTime();
			if (timestamp > 0 && timestamp < earliest) {
				earliest = timestamp;
			}
		}
		if ((this.mode & 0x80) == 0x80) {
			long timestamp = this.throttleSamples.latestTime();
			if (timestamp > 0 && timestamp < earliest) {
				earliest = timestamp;
			}
		}
		if ((this.mode & 0x100) == 0x100) {
			long timestamp = this.powerSamples.latestTime();
			if (timestamp > 0 && timestamp < earliest) {
				earliest = timestamp;
			}
		}
		if ((this.mode & 0x400) == 0x400) {
			long timestamp = this.mapSamples.latestTime();
			if (timestamp > 0 && timestamp < earliest) {
				earliest = timestamp;
			}
		}
		if ((this.mode & 0x200) == 0x200) {
			long timestamp = this.intakeTempSamples.latestTime();
			if (timestamp > 0 && timestamp < earliest) {
				earliest = timestamp;
			}
		}
		if (earliest == Long.MAX_VALUE) {
			return -1;
		}
		return earliest;
	}

	private void dispatch(long time) {
		// The buffer that set the time returns its exact sample and the others interpolate around
		// it; for example, rpm 800 at 1000 and 1000 at 1200, sampled at 1150, gives 950.
		VehicleReading.Builder builder = new VehicleReading.Builder(time, this.car);
		if ((this.mode & 0x1) == 0x1) {
			// sampleAt gives NaN when a buffer has no sample at or before this time, and that NaN
			// is passed on to the builder.
			builder.setRpm(this.rpmSamples.sampleAt(time));
		}
		if ((this.mode & 0x2) == 0x2) {
			builder.setSpeedKmh(this.speedSamples.sampleAt(time));
		}
		if ((this.mode & 0x4) == 0x4) {
			builder.setMaf(this.mafSamples.sampleAt(time));
		}
		if ((this.mode & 0x8) == 0x8) {
			builder.setClosedLoopValue(this.closedLoopSamples.sampleAt(time));
		}
		if ((this.mode & 0x10) == 0x10) {
			builder.setSpareValue(this.spareSamples.sampleAt(time));
		}
		if ((this.mode & 0x20) == 0x20) {
			builder.setLambda(this.lambdaSamples.sampleAt(time));
		}
		if ((this.mode & 0x40) == 0x40) {
			builder.setLoadPercent(this.loadSamples.sampleAt(time));
		}
		if ((this.mode & 0x80) == 0x80) {
			builder.setThrottle(this.throttleSamples.sampleAt(time));
		}
		if ((this.mode & 0x100) == 0x100) {
			builder.setPowerKw(this.powerSamples.sampleAt(time));
		}
		if ((this.mode & 0x400) == 0x400) {
			builder.setMap(this.mapSamples.sampleAt(time));
		}
		if ((this.mode & 0x200) == 0x200) {
			builder.setIntakeTemp(this.intakeTempSamples.sampleAt(time));
		}
		// One merged reading per flush, so a new sample that leaves the earliest time unchanged
		// produces another reading with the same time.
		sendMessage(builder.build());
	}

	private boolean isEnabled(int mode) {
		return (this.mode & mode) == mode;
	}

	/**
	 * The buffered setters share this pattern: the flag bit posts the raw value, the mode bit
	 * buffers it and flushes, and one call can do both.
	 */
	public void setSpareValue(float spareValue, long timestamp) {
		if (hasFlag(0x10)) {
			VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setSpareValue(spareValue).build();
			sendImmediateMessage(vehicleReading);
		}
		if (this.isEnabled(0x10)) {
			this.spareSamples.add(spareValue, timestamp);
			flushSamples();
		}
	}

	public void setFuelPressure(int fuelPressure, long timestamp) {
		// Like coolant, catalyst, ambient pressure, oil, voltage, aux and ignition angle, fuel
		// pressure has no bit, so every call posts an immediate reading.
		VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setFuelPressure(fuelPressure).build();
		this.sendImmediateMessage(vehicleReading);
	}

	public void setClosedLoopValue(float closedLoopValue, long timestamp) {
		if (hasFlag(0x8)) {
			VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setClosedLoopValue(closedLoopValue).build();
			this.sendImmediateMessage(vehicleReading);
		}
		if (this.isEnabled(0x8)) {
			this.closedLoopSamples.add(closedLoopValue, timestamp);
			flushSamples();
		}
	}

	public void setCoolantTemp(int coolantTemp, long timestamp) {
		VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setCoolantTemp(coolantTemp).build();
		this.sendImmediateMessage(vehicleReading);
	}

	public void setIntakeTemp(int intakeTemp, long timestamp) {
		if (hasFlag(0x200)) {
			VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setIntakeTemp(intakeTemp).build();
			this.sendImmediateMessage(vehicleReading);
		}
		if (this.isEnabled(0x200)) {
			// The int is widened to float to fit this buffer.
			this.intakeTempSamples.add(intakeTemp, timestamp);
			flushSamples();
		}
	}

	public void setSpeedKmh(int speedKmh, long timestamp) {
		if (hasFlag(0x2)) {
			VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setSpeedKmh(speedKmh).build();
			this.sendImmediateMessage(vehicleReading);
		}
		if (this.isEnabled(0x2)) {
			this.speedSamples.add(speedKmh, timestamp);
			flushSamples();
		}
	}

	public void setCatTemp(int catTemp, long timestamp) {
		VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setCatTemp(catTemp).build();
		this.sendImmediateMessage(vehicleReading);
	}

	public void setLambda(float lambda, long timestamp) {
		if (hasFlag(0x20)) {
			VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setLambda(lambda).build();
			this.sendImmediateMessage(vehicleReading);
		}
		if (this.isEnabled(0x20)) {
			this.lambdaSamples.add(lambda, timestamp);
			this.flushSamples();
		}
	}

	public void setRpm(int power, int rpm, long timestamp) {
		// Rpm and power are filled into their buffers before a single flush, so the merged reading
		// sees both new samples together instead of sending one reading per signal.
		boolean flush = false;
		if (this.hasFlag(0x1)) {
			VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setRpm(rpm).build();
			this.sendImmediateMessage(vehicleReading);
		}
		if (this.hasFlag(0x100)) {
			VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setPowerKw(power).build();
			this.sendImmediateMessage(vehicleReading);
		}
		if (this.isEnabled(0x1)) {
			this.rpmSamples.add(rpm, timestamp);
			flush = true;
		}
		if (this.isEnabled(0x100)) {
			this.powerSamples.add(power, timestamp);
			flush = true;
		}
		if (flush) {
			flushSamples();
		}
	}

	public void setAmbientPressure(int ambientPressureKpa, long timestamp) {
		VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setAmbientPressure(ambientPressureKpa).build();
		this.sendImmediateMessage(vehicleReading);
	}

	public void setMaf(float maf, long timestamp) {
		if (hasFlag(0x4)) {
			VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setMaf(maf).build();
			this.sendImmediateMessage(vehicleReading);
		}
		if (this.isEnabled(0x4)) {
			this.mafSamples.add(maf, timestamp);
			flushSamples();
		}
	}

	public void setMap(float map, long timestamp) {
		if (hasFlag(0x400)) {
			VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setMap(map).build();
			this.sendImmediateMessage(vehicleReading);
		}
		if (this.isEnabled(0x400)) {
			this.mapSamples.add(map, timestamp);
			flushSamples();
		}
	}

	public void setLoadPercent(float loadPercent, long timestamp) {
		if (hasFlag(0x40)) {
			VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setLoadPercent(loadPercent).build();
			this.sendImmediateMessage(vehicleReading);
		}
		if (this.isEnabled(0x40)) {
			this.loadSamples.add(loadPercent, timestamp);
			flushSamples();
		}
	}

	public void setOilTemp(int oilTemp, long timestamp) {
		VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setOilTemp(oilTemp).build();
		this.sendImmediateMessage(vehicleReading);
	}

	public void setRpm(int rpm, long timestamp) {
		// Shares bit 0x1 and the rpm buffer with setRpm(power, rpm, timestamp), so values from both
		// setters mix in one series.
		if (hasFlag(0x1)) {
			VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setRpm(rpm).build();
			this.sendImmediateMessage(vehicleReading);
		}
		if (this.isEnabled(0x1)) {
			this.rpmSamples.add(rpm, timestamp);
			flushSamples();
		}
	}

	public void setVoltage(float voltage, long timestamp) {
		VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setVoltage(voltage).build();
		this.sendImmediateMessage(vehicleReading);
	}

	public void setThrottle(float throttle, long timestamp) {
		if (hasFlag(0x80)) {
			VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setThrottle(throttle).build();
			this.sendImmediateMessage(vehicleReading);
		}
		if (this.isEnabled(0x80)) {
			this.throttleSamples.add(throttle, timestamp);
			flushSamples();
		}
	}

	public void setAuxValue(float auxValue, long timestamp) {
		VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setAuxValue(auxValue).build();
		this.sendImmediateMessage(vehicleReading);
	}

	public void setIgnitionAngle(float ignitionAngle, long timestamp) {
		VehicleReading vehicleReading = new VehicleReading.Builder(timestamp, this.car).setIgnitionAngle(ignitionAngle).build();
		this.sendImmediateMessage(vehicleReading);
	}

	public void configure(int mode, int flags, CarObject car) {
		// Must run before any setter whose mode bit is set, because the buffers are created here;
		// each call builds fresh buffers, drops earlier samples, and attaches car to every reading
		// built afterwards.
		this.createBuffers();
		this.flags = flags;
		this.mode = mode;
		this.car = car;
	}
}
