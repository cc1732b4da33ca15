package transmission;

import java.util.ArrayList;
import java.util.Arrays;

import app.enginedata.EngineSpec;

/**
 * The gearboxes of an engine and of its variants (same figures, other gears): manual ones first,
 * then automatic ones, each kind without repeats of equal ratios.
 */
public final class TransmissionTable {

	public static final class TransmissionInfo {
		public final boolean automatic;
		public final float[] ratios;
		/** The engine (Motoren.ID) this gearbox belongs to. */
		public final int engineId;

		public TransmissionInfo(boolean automatic, float[] ratios, int engineId) {
			this.automatic = automatic;
			this.ratios = ratios;
			this.engineId = engineId;
		}

		public int getGearCount() {
			return ratios.length;
		}

		boolean sameAs(TransmissionInfo other) {
			return other.automatic == automatic && Arrays.equals(other.ratios, ratios);
		}
	}

	final ArrayList<TransmissionInfo> entries = new ArrayList<>();

	public TransmissionTable(EngineSpec engine) {
		ArrayList<TransmissionInfo> manual = new ArrayList<>();
		ArrayList<TransmissionInfo> auto = new ArrayList<>();
		addGears(engine, manual, auto);
		if (engine.getVariants() != null)
			for (Object variant : engine.getVariants())
				addGears((EngineSpec) variant, manual, auto);
		entries.addAll(manual);
		entries.addAll(auto);
	}

	private static void addGears(EngineSpec e, ArrayList<TransmissionInfo> manual, ArrayList<TransmissionInfo> auto) {
		if (e.getManualGears() != null)
			addNew(manual, new TransmissionInfo(false, e.getManualGears(), e.carId));
		if (e.getAutoGears() != null)
			addNew(auto, new TransmissionInfo(true, e.getAutoGears(), e.carId));
	}

	private static void addNew(ArrayList<TransmissionInfo> list, TransmissionInfo info) {
		for (TransmissionInfo t : list)
			if (t.sameAs(info))
				return;
		list.add(info);
	}

	public int size() {
		return entries.size();
	}

	public TransmissionInfo get(int index) {
		return entries.get(index);
	}
}
