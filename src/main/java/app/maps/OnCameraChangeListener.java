package app.maps;

/**
 * Callback that receives a {@link MapsInitializer.CameraPosition}.
 */
public interface OnCameraChangeListener {
  /**
   * The position type is the one nested in MapsInitializer.
   */
  void onCameraChange(MapsInitializer.CameraPosition position);
}
