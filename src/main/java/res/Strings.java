package res;

import com.valdatia.bmw.R;

/** Texts of the gauge screens. */
public final class Strings {
    public static final int upperText = R.string.gauge_upper_text;
    public static final int gdrive_title = R.string.gdrive_title;
    public static final int info_title = R.string.gdrive_info_title;
    public static final int masstab = R.string.powerdrive_masstab;
    public static final int restrictedHint = R.string.powerdrive_restricted;
    public static final int hint = R.string.fueldrive_hint;
    public static final int co2Label = R.string.fueldrive_co2;
    public static final int fuelLabel = R.string.fueldrive_fuel;
    public static final int co2TotalUnit = R.string.fueldrive_co2_total_unit;
    public static final int demoText = R.string.cd_demo_text;
    public static final int close = R.string.cd_close;
    public static final int emptyName = R.string.cd_empty_name;
    public static final int noValue = R.string.cd_no_value;
    public static final int PERCENT_TITLE = R.string.cd_percent_title;
    public static final int TEMPERATURE_TITLE = R.string.cd_temperature_title;
    public static final int FREQUENCY_TITLE = R.string.cd_frequency_title;
    public static final int SPEED_TITLE = R.string.cd_speed_title;
    public static final int COOLANT_TEMP_TITLE = R.string.cd_coolant_temp_title;
    public static final int RPM_TITLE = R.string.cd_rpm_title;
    public static final int BOOST_TITLE = R.string.cd_boost_title;
    public static final int LAMBDA_TITLE = R.string.cd_lambda_title;
    public static final int LAMBDA_UNIT = R.string.cd_lambda_unit;
    public static final int LAMBDA_HINT = R.string.cd_lambda_hint;
    public static final int LAMBDA_DESCRIPTION = R.string.cd_lambda_description;
    public static final int pressureTitle = R.string.cd_pressure_title;
    public static final int boostPressureTitle = R.string.cd_boost_pressure_title;
    public static final int fuelFlowTitle = R.string.cd_fuel_flow_title;
    public static final int airFlowTitle = R.string.cd_air_flow_title;
    public static final int voltageTitle = R.string.cd_voltage_title;
    public static final int ignitionAngleTitle = R.string.cd_ignition_angle_title;
    public static final int consumptionTitle = R.string.cd_consumption_title;
    public static final int FUEL_TITLE = R.string.cd_fuel_title;
    public static final int oilPressureTitle = R.string.cd_oil_pressure_title;
}
