/*
 * Holds the gauge item currently chosen from the registry's display list and feeds it live
 * readings. setCurrentDataType resets a newly chosen item, stops discovery and queues a request
 * for the item's fast ids with this manager as receiver. Readings arriving in onDeviceFound are
 * then written into the current item. selectNext steps through the display list with wraparound,
 * and the listener hears about the current item after every set call.
 */
package com.valdatia.zeiger.coredrive;

import android.content.Context;

import app.bluetooth.DeviceListener;
import app.clock.AnimatedGauge;
import app.application.BaseApplication;
import app.gauge3.GaugeItem;
import app.obd.VehicleReading;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class DataTypeManager implements DeviceListener {
	GaugeItem current = null;
	DataTypeRegistry registry;
	CurrentTypeListener selectorView;

	public DataTypeManager(Context context, DataTypeRegistry registry) {
		this.registry = registry;
	}

	@Override public void onDeviceFound(VehicleReading data) {
		// current must have been set before readings arrive.
		current.setValue(current.readValue(data));
	}

	@Override public void onDeviceLost(VehicleReading data) {}

	public void refresh() {
		BaseApplication.getBluetoothManager().stopDiscovery();
	}

	public ArrayList<GaugeItem> getDataTypes() { return registry.displayTypes; }
	public GaugeItem getCurrentDataType() { return current; }

	public void selectNext() {
		// indexOf gives -1 when current is null or absent, so the first item is chosen; with 5
		// items and current at index 4, idx becomes 5 and wraps to 0.
		int idx = registry.displayTypes.indexOf(current) + 1;
		if (idx >= registry.displayTypes.size())
			idx = 0;
		setCurrentDataType(registry.displayTypes.get(idx));
	}

	public void resetCurrent() { current.reset(); }

	public void setCurrentDataType(GaugeItem newType) {
		if (current != newType) {
			newType.reset();
			newType.setWindow(5);
			BaseApplication.getBluetoothManager().stopDiscovery();
			current = newType;

			Set<Integer> livePids = new HashSet<Integer>();
			Set<Integer> fastPids = new HashSet<Integer>();
			current.collectIds(livePids, fastPids);
			// Only ids collected into fastPids are requested. If it is empty, nothing is requested
			// after the cancel.
			if (fastPids.size() > 0) {
				int[] buffer = new int[fastPids.size()];
				int iId = 0;
				for (Integer id : fastPids)
					buffer[iId++] = id;
				BaseApplication.getBluetoothManager().queueRequest(this, null, buffer, true);
			}
		}
		// This runs even when the same item is set again, so the listener is refreshed without a
		// new request.
		if (selectorView != null)
			selectorView.onCurrentChanged(current);
	}

	public void setListener(CurrentTypeListener selectorView) {
		this.selectorView = selectorView;
	}

	public interface CurrentTypeListener {
		void onCurrentChanged(AnimatedGauge newType);
	}
}
