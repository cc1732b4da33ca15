package app.wheel.adapter;

/**
 * The run of wheel item indexes that a wheel shows: count items from first on.
 */
public class ItemFilter {
	private final int first;
	private final int count;

	public ItemFilter(int first, int count) {
		this.first = first;
		this.count = count;
	}

	public int getFirst() {
		return first;
	}

	public int getCount() {
		return count;
	}

	public boolean accept(int index) {
		return index >= first && index < first + count;
	}
}
