/*
 * Immutable holder for one queued request: primary and secondary code lists plus the flash flag,
 * which BluetoothConnection passes to CommandBuilder.
 */
package app.link;

public final class EcuRequest {

    private final int[] primaryIds;
    private final int[] secondaryIds;
    private final boolean flashMode;

    public EcuRequest(final int[] primaryIds, final int[] secondaryIds, final TrackData callback, final boolean flashMode) {
        this.primaryIds = primaryIds;
        this.secondaryIds = secondaryIds;
        this.flashMode = flashMode;
    }

    /**
     * The callback argument is not stored; this returns null, so requests are built without a
     * status target.
     */
    public TrackData getCallback() {
        return null;
    }

    public int[] getSecondaryIds() {
        return secondaryIds;
    }

    public int[] getPrimaryIds() {
        return primaryIds;
    }

    public boolean isFlashMode() {
        return flashMode;
    }
}
