// Stand-in for com.google.android.gms.dynamic.OnDelegateCreatedListener (Play services) under the
// name the app's map client uses: told once the map view's delegate exists.
package app.wrapper;

public interface MapDelegateListener {
  void onDelegateReady(MapViewHandle delegate);
}
