/*
 * Creates the gauge items for one car in the constructor, in a fixed order that becomes the
 * display and cycling order. Items that report themselves disabled are dropped, and only items
 * with scale labels become selectable. Both lookups scan linearly by type id and return the first
 * match, or null when none matches.
 */
package com.valdatia.zeiger.coredrive;

import android.content.Context;

import app.car.CarObject;
import app.gauge3.AirFlowScale;
import app.gauge3.BoostItem;
import app.gauge3.BoostPressureScale;
import app.gauge3.ConsumptionScale;
import app.gauge3.CoolantTempItem;
import app.gauge3.FrequencyItem;
import app.gauge3.FuelFlowScale;
import app.gauge3.FuelItem;
import app.gauge3.GaugeItem;
import app.gauge3.IgnitionAngleScale;
import app.gauge3.LambdaItem;
import app.gauge3.OilPressureScale;
import app.gauge3.PercentItem;
import app.gauge3.PressureScale;
import app.gauge3.RpmItem;
import app.gauge3.SpeedItem;
import app.gauge3.TemperatureItem;
import app.gauge3.VoltageScale;

import java.util.ArrayList;

public class DataTypeRegistry {
	public DataTypeRegistry(Context context, CarObject car) {
		register(new TemperatureItem(context, car));
		register(new AirFlowScale(context, car));
		register(new CoolantTempItem(context, car));
		register(new RpmItem(context, car));
		register(new BoostPressureScale(context, car));
		register(new BoostItem(context, car));
		register(new FuelFlowScale(context, car));
		register(new PercentItem(context, car));
		register(new FrequencyItem(context, car));
		register(new SpeedItem(context, car));
		register(new LambdaItem(context, car));
		register(new IgnitionAngleScale(context, car));
		register(new VoltageScale(context, car));
		register(new PressureScale(context, car));
		register(new ConsumptionScale(context, car));
		register(new FuelItem(context, car));
		register(new OilPressureScale(context, car));
	}

	/**
	 * These initializers run before the constructor body despite their position, so both lists
	 * exist when register is called.
	 */
	public final ArrayList<GaugeItem> displayTypes = new ArrayList<GaugeItem>();
	public final ArrayList<GaugeItem> allTypes = new ArrayList<GaugeItem>();

	/**
	 * Disabled items go into neither list. Enabled items without scale labels are only in
	 * allTypes, so they can be looked up but are not shown.
	 */
	private void register(GaugeItem item) {
		if (item.isEnabled()) {
			if (item.getLabels() != null)
				displayTypes.add(item);
			allTypes.add(item);
		}
	}

	public GaugeItem findTypeById(int key) {
		for (GaugeItem m : allTypes) {
			// If two items share a type id, the one registered first wins.
			if (m.getType() == key) {
				return m;
			}
		}
		return null;
	}

	public GaugeItem findDisplayTypeById(int key) {
		// Returns null for an item that is enabled but has no labels, even though findTypeById
		// would find it.
		for (GaugeItem m : displayTypes) {
			if (m.getType() == key) {
				return m;
			}
		}
		return null;
	}

}
