// Stand-in for com.google.android.gms.dynamic.LifecycleDelegate (Play services) under the name the
// app's map client uses: the lifecycle calls a map view hands on to its delegate.
package app.wrapper;

import android.os.Bundle;

public interface MapViewHandle {
  void onCreate(Bundle savedInstanceState);

  void onStart();

  void onResume();

  void onPause();

  void onStop();

  void onDestroy();

  void onSaveInstanceState(Bundle outState);

  void onLowMemory();
}
