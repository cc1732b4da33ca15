package app.maps;

/**
 * A callback interface for notification when a map has become available.
 *
 * See {@link MapView#getMapAsync(OnMapReadyCallback)}
 */
public interface OnMapReadyCallback {

  /**
   * Callback triggered when the map is ready to be used.
   *
   * @param map The map that has become available.
   */
  void onMapReady(MapController map);
}
