package app.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Callback that receives a {@link CameraPosition}.
 */
public interface OnCameraChangeListener {
  void onCameraChange(CameraPosition position);
}
