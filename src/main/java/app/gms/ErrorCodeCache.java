/*
 * Resolves error codes through an AvailabilityChecker and stores each answer in a sparse int map
 * keyed by the requested code. A repeated code is then answered from the map until clearCache
 * empties it.
 */
package app.gms;

import android.content.Context;
import android.util.SparseIntArray;

import app.error.ApiClient;
import connection.AvailabilityChecker;

public final class ErrorCodeCache {

	private final SparseIntArray cache = new SparseIntArray();

	private AvailabilityChecker availabilityChecker;

	public ErrorCodeCache(
			AvailabilityChecker availabilityChecker) {
		Validation.requireNonNull(availabilityChecker);
		this.availabilityChecker = availabilityChecker;
	}

	public final int getCachedErrorCode(Context context, int errorCode) {
		// -1 marks a code with no stored answer.
		return cache.get(errorCode, -1);
	}

	public final int resolveErrorCode(Context context, ApiClient.ErrorRequest errorRequest) {
		Validation.requireNonNull(context);
		Validation.requireNonNull(errorRequest);
		if (!errorRequest.needsResolution()) {
			return 0;
		}
		int errorCode;
		int resolved;
		errorCode = errorRequest.getErrorCode();
		resolved = getCachedErrorCode(context, errorCode);
		if (resolved != -1) {
			return resolved;
		}
		// a larger code already cached as 0 gives 0 here as well
		int found = 0;
		// Example: with 20 → 0 stored, a request for 15 matches key 20 and keeps found at 0, so 15
		// → 0 is stored without calling the checker. When no key matches, the loop ends with found
		// at -1.
		for (int k = 0; ; k++) {
			if (k >= cache.size()) {
				found = -1;
				break;
			}
			int key = cache.keyAt(k);
			if (key > errorCode && cache.get(key) == 0) {
				break;
			}
		}

		if (found != -1) {
			resolved = found;
		} else {
			resolved = availabilityChecker.getErrorCode(context, errorCode);
		}
		cache.put(errorCode, resolved);

		return resolved;

	}

	public final void clearCache() {
		cache.clear();
	}

}
