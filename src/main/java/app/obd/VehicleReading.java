/*
 * Turns one sample of raw engine sensor values into an immutable reading with derived figures.
 * Callers fill a Builder bound to a CarObject, which supplies fuel type, displacement, scale and
 * gear ratios, and then call build(). The constructor works out overrun, consumption, power and
 * torque, throttle and gear, in that order. Inside the builder, -1 or NaN marks a value that was
 * never set, and the getters map missing values to -1000.
 */
package app.obd;

import app.car.CarObject;

public class VehicleReading {

    private final int rpmSign;
    private final float closedLoopValue;
    private final float consumptionL100km;// Liters per 100 kilometres
    private final float consumptionLph;// Liters per hour
    private final float torque;
    private final long timestamp;
    private final int gear;
    private final boolean petrol;
    private final boolean overrun;
    private final float lambda, throttle, rpm, speedKmh, maf, powerKw, map, ignitionAngle, intakeTemp, catTemp, ambientPressure, voltage, fuelPressure, coolantTemp, oilTemp, auxValue;

    /**
     * Reads every input from the builder once; nothing is recomputed later, so the getters only
     * translate the markers.
     */
    VehicleReading(Builder builder) {
        // The sign is 0 for a stopped engine, -1 when rpm was never set, and 1 for any other
        // value.
        if(builder.rpm == 0)
            rpmSign = 0;
        else if(builder.rpm == -1)
            rpmSign = -1;
        else
            rpmSign = 1;

        float overrunMeasure = 0;
        // Overrun detection depends on fuel type. For petrol with a lambda value, a reading above
        // 1.95, for example 2.1, counts as overrun. For petrol without lambda, overrun holds only
        // when engine load is exactly 0. Otherwise overrun means the closed-loop value or the MAF
        // is 0. A missing lambda is stored as -1000 on every path.
        if(builder.connection.isPetrol() && builder.lambda != -1) {
            lambda = builder.lambda;
            overrun = lambda > 1.95;
        } else if(builder.connection.isPetrol() && builder.lambda == -1) {
            if(builder.loadPercent == 0) {
                overrun = true;
                lambda = -1000;
            } else {
                overrun = false;
                lambda = -1000;
            }
        } else {
            overrun = builder.closedLoopValue == 0 || builder.maf == 0;
            if(builder.lambda != -1)
                lambda = builder.lambda;
            else
                lambda = -1000;
        }

        // During overrun, consumption is fixed at zero. A rate is computed only when speed is
        // known, air mass comes from the MAF or from MAP plus rpm, and a non-petrol engine has a
        // closed-loop value. Every other case gives -1000 for both figures.
        if(overrun) {
            consumptionL100km = 0;
            consumptionLph = 0;
        } else if(builder.speedKmh != -1 && (builder.maf != -1 || (builder.map != -1 && builder.rpm != -1)) && (builder.connection.isPetrol() || builder.closedLoopValue != -1)) {
            // An unknown intake temperature falls back to 293.15 K. Example of the estimate below:
            // rpm 2000, MAP 100, 293.15 K and displacement 2000 give 2000*100/293.15 = 682.3, /120
            // = 5.69, *0.8 = 4.55, *2 = 9.10, *3.4845 ≈ 31.7.
            float IATKelvin = Float.isNaN(builder.intakeTemp) ? 293.15f : 273.15f + builder.intakeTemp;

            // Without a MAF reading, the air mass flow is estimated from rpm, MAP and intake temperature
            double maf = (builder.maf != -1) ? builder.maf : (((builder.rpm * builder.map) / IATKelvin) / 120d) * 0.8d * (builder.connection.getDisplacement() / 1000d) * 3.4845;

            double hiddenValue;
            if(builder.connection.isPetrol()) {
                if(builder.lambda != -1 && builder.lambda != -1000)
                    overrunMeasure = builder.lambda;
                else
                    overrunMeasure = 1;

                // The petrol rate is 3600*maf / (14.7*lambda*720), with lambda taken as 1 when
                // unknown. For example, maf 10 with lambda 1 gives 36000/10584 ≈ 3.40 L/h before
                // scaling.
                hiddenValue = 14.7d * overrunMeasure * 720d;
                hiddenValue = (3600d * maf) / hiddenValue; //L/h
            } else {
                builder.connection.getYear();
                // The non-petrol rate is air mass times closed-loop value times 0.0026, so maf 30
                // with a value of 20 gives 1.56.
                hiddenValue = maf*(builder.closedLoopValue*0.0026);
            }

            // A per-vehicle correction factor from the connection, multiplied into the hourly
            // rate.
            float fix = builder.connection.getScale();

            // The raw rate is capped at 999.9 before its absolute value is taken.
            consumptionLph = (float) (Math.abs(hiddenValue > 999.9 ? 999.9 : hiddenValue)) * fix;

            // Below 7 km/h the per-distance figure is reported as infinite instead of dividing by
            // a near-zero speed. With scale 1, 3.40 L/h at 50 km/h gives 3.40/50*100 = 6.8.
            if(builder.speedKmh < 7)
                consumptionL100km = Float.POSITIVE_INFINITY;
            else {
                hiddenValue = (consumptionLph / builder.speedKmh) * 100;
                consumptionL100km = (float) (Math.abs(hiddenValue > 999.9 ? 999.9 : hiddenValue));
            }
        } else {
            consumptionLph = consumptionL100km = -1000;
        }

        // Power and torque are zero in overrun and below 1000 rpm. Torque is 60000*P/(2π*rpm), so
        // 100 kW at 3000 rpm gives 6,000,000/18849.6 ≈ 318.3. Without rpm, power is kept and
        // torque is -1000; without power, both are -1000.
        if(overrun) {
            powerKw = torque = 0;
        } else if(builder.powerKw != -1) {
            if(builder.rpm != -1) {
                if(builder.rpm < 1000)
                    torque = powerKw = 0;
                else {
                    torque = 60000 * builder.powerKw / (builder.rpm * 2 * 3.1415927f);
                    powerKw = builder.powerKw;
                }
            } else {
                torque = -1000;
                powerKw = builder.powerKw;
            }
        } else {
            powerKw = torque = -1000;
        }

        // Petrol keeps the throttle as given, even -1. Otherwise a negative throttle falls back to
        // the closed-loop value when that is non-negative, and to 0 as a last resort.
        if(builder.connection.isPetrol()) {
            throttle = builder.throttle;
        } else {
            if(builder.throttle >= 0)
                throttle = builder.throttle;
            else if(builder.closedLoopValue >= 0)
                throttle = builder.closedLoopValue;
            else
                throttle = 0;
        }

        this.rpm = builder.rpm;
        this.speedKmh = builder.speedKmh;
        this.maf = builder.maf;
        this.map = builder.map;
        this.ignitionAngle = builder.ignitionAngle;
        this.intakeTemp = builder.intakeTemp;
        this.catTemp = builder.catTemp;
        this.ambientPressure = builder.ambientPressure;
        this.voltage = builder.voltage;
        this.fuelPressure = builder.fuelPressure;
        this.timestamp = builder.timestamp;
        // Uses the rpm and speed fields assigned just above, so this step must stay after them. An
        // unknown (-1) or zero value gives gear 0.
        if(rpm > 0 && speedKmh > 0)
            this.gear = builder.connection.getGearRatios().gearFor(builder.speedKmh, builder.rpm);
        else
            this.gear = 0;
        this.petrol = builder.connection.isPetrol();
        this.closedLoopValue = builder.closedLoopValue;
        this.coolantTemp = builder.coolantTemp;
        this.oilTemp = builder.oilTemp;
        this.auxValue = builder.auxValue;
    }

    public float getConsumptionL100km() {
        return consumptionL100km;
    }

    public float getConsumptionLph() {
        return consumptionLph;
    }

    public float getFuelPressure() {
        return Float.isNaN(fuelPressure) ? -1000 : fuelPressure;
    }

    public float getClosedLoopValue() {
        return closedLoopValue == -1 ? -1000 : closedLoopValue;
    }

    public double getTorque() {
        // Any negative torque, not only the -1000 marker, reads as -1000.
        return torque < 0 ? -1000 : torque;
    }

    public int getGear() {
        return gear;
    }

    public float getIntakeTemp() {
        return Float.isNaN(intakeTemp) ? -1000 : intakeTemp;
    }

    public float getSpeedKmh() {
        return speedKmh < 0 ? -1000 : speedKmh;
    }

    public float getCatTemp() {
        return Float.isNaN(catTemp) ? -1000 : catTemp;
    }

    public float getCoolantTemp() {
        return Float.isNaN(coolantTemp) ? -1000 : coolantTemp;
    }

    public float getLambda() {
        return lambda == -1 ? -1000 : lambda;
    }

    public double getPowerKw() {
        return powerKw < 0 ? -1000 : powerKw;
    }

    public float getAmbientPressure() {
        return Float.isNaN(ambientPressure) ? -1000 : ambientPressure;
    }

    public float getMaf() {
        return maf == -1 ? -1000 : maf;
    }

    public float getMap() {
        return map == -1 ? -1000 : map;
    }

    public int getRpmSign() {
        return rpmSign;
    }

    public float getOilTemp() {
        return Float.isNaN(oilTemp) ? -1000 : oilTemp;
    }

    public float getRpm() {
        return rpm == -1 ? -1000 : rpm;
    }

    public float getVoltage() {
        return Float.isNaN(voltage) ? -1000 : voltage;
    }

    public float getThrottle() {
        return throttle == -1 ? -1000 : throttle;
    }

    @Override
    public String toString() {
        return "BtWertepaket [schubbetrieb=" + overrun + ", verbrauch_l100km=" + consumptionL100km + ", verbrauch_lph=" + consumptionLph + ", leistung_kW=" + powerKw
                + ", drehmoment=" + torque + ", rpm=" + rpm + ", kmh=" + speedKmh + ", throttle=" + throttle + ", maf=" + maf + ", map=" + map + ", lambda=" + lambda + ", zwinkel=" + ignitionAngle
                + ", intake_temp=" + intakeTemp + ", kat_temp=" + catTemp + ", luftdruck=" + ambientPressure + ", spannung=" + voltage + ", benzindruck=" + fuelPressure + ", gang="
                + gear + ", clv=" + closedLoopValue + ", cooltemp=" + coolantTemp + ", oiltemp=" + oilTemp + ", timestamp=" + timestamp + ", isBenzin=" + petrol + "]";
    }

    /**
     * Collects the raw values for one sample. Setters that skip NaN use -1 as the unset marker,
     * while the temperature, pressure, voltage, angle and aux fields start as NaN and store
     * whatever they are given. The connection must be non-null, because the VehicleReading
     * constructor calls it on every path.
     */
    public static class Builder {
        final long timestamp;
        float rpm = -1, speedKmh = -1, throttle = -1, maf = -1, map = -1, lambda = -1, loadPercent = -1, closedLoopValue = -1, spareValue = -1, ignitionAngle = Float.NaN,
                intakeTemp = Float.NaN, catTemp = Float.NaN, ambientPressure = Float.NaN, voltage = Float.NaN, fuelPressure = Float.NaN, coolantTemp = Float.NaN,
                oilTemp = Float.NaN, auxValue = Float.NaN, powerKw = -1;

        CarObject connection;

        public Builder(long timestamp, CarObject connection) {
            this.timestamp = timestamp;
            this.connection = connection;
        }

        public Builder setSpareValue(float spareValue) {
            if(Float.isNaN(spareValue))
                return this;

            this.spareValue = spareValue;
            return this;
        }

        public Builder setFuelPressure(float fuelPressure) {
            this.fuelPressure = fuelPressure;
            return this;
        }

        /**
         * Each call builds a new reading from the builder's current values, and the builder keeps
         * those values afterwards.
         */
        public VehicleReading build() {
            return new VehicleReading(this);
        }

        public Builder setClosedLoopValue(float closedLoopValue) {
            if(Float.isNaN(closedLoopValue))
                return this;

            this.closedLoopValue = closedLoopValue;
            return this;
        }

        public Builder setCoolantTemp(float coolantTemp) {
            this.coolantTemp = coolantTemp;
            return this;
        }

        public Builder setIntakeTemp(float intakeTemp) {
            this.intakeTemp = intakeTemp;
            return this;
        }

        public Builder setCatTemp(float catTemp) {
            this.catTemp = catTemp;
            return this;
        }

        public Builder setSpeedKmh(float speedKmh) {
            if(Float.isNaN(speedKmh))
                return this;

            this.speedKmh = speedKmh;
            return this;
        }

        public Builder setLambda(float lambda) {
            if(Float.isNaN(lambda))
                return this;

            this.lambda = lambda;
            return this;
        }

        public Builder setPowerKw(float powerKw) {
            this.powerKw = powerKw;
            return this;
        }

        public Builder setAmbientPressure(float ambientPressure) {
            this.ambientPressure = ambientPressure;
            return this;
        }

        public Builder setMaf(float maf) {
            if(Float.isNaN(maf))
                return this;

            this.maf = maf;
            return this;
        }

        public Builder setMap(float map) {
            if(Float.isNaN(map))
                return this;

            this.map = map;
            return this;
        }

        public Builder setLoadPercent(float loadPercent) {
            if(Float.isNaN(loadPercent))
                return this;

            this.loadPercent = loadPercent;
            return this;
        }

        public Builder setOilTemp(float oilTemp) {
            this.oilTemp = oilTemp;
            return this;
        }

        public Builder setRpm(float rpm) {
            if(Float.isNaN(rpm))
                return this;

            this.rpm = rpm;
            return this;
        }

        public Builder setVoltage(float voltage) {
            this.voltage = voltage;
            return this;
        }

        public Builder setThrottle(float throttle) {
            if(Float.isNaN(throttle))
                return this;

            this.throttle = throttle;
            return this;
        }

        public Builder setAuxValue(float auxValue) {
            this.auxValue = auxValue;
            return this;
        }

        public Builder setIgnitionAngle(float ignitionAngle) {
            this.ignitionAngle = ignitionAngle;
            return this;
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getAuxValue() {
        return Float.isNaN(auxValue) ? -1000 : auxValue;
    }

    public float getIgnitionAngle() {
        return Float.isNaN(ignitionAngle) ? -1000 : ignitionAngle;
    }
}
