package app.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.gms.Checks;
import app.wrapper.LazyDelegate;

import com.google.android.gms.maps.GoogleMapOptions;

/**
 * A View for displaying a map. The map is created lazily by {@link LazyMapDelegate}, to which
 * the lifecycle calls of this view are forwarded.
 */
public abstract class MapView extends FrameLayout {

  private final LazyMapDelegate delegate;

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Map options are read from the layout attributes. The delegate exists from construction, but
    // the map itself is created later.
    this.delegate = new LazyMapDelegate(this, context, GoogleMapOptions.createFromAttributes(context, attrs));
    setClickable(true);
  }
  
  /**
   * Requests the {@link MapController} of this view. If the map is not available yet, the
   * callback is stored and triggered once it has been created.
   *
   * <p>This must be called on the main thread.
   *
   * @see OnMapReadyCallback
   */
  public void getMapAsync(OnMapReadyCallback callback) {
    // If the map is not created yet, the callback is queued by the delegate rather than dropped.
    Checks.checkMainThread("getMapAsync() must be called on the main thread");
    Checks.checkNotNull(callback, "callback must not be null.");
    delegate.addMapReadyCallback(callback);
  }

  /**
   * Creates the map delegate. Disk and network access are permitted during this call.
   */
  public void onCreate(Bundle savedInstanceState) {
    StrictMode.ThreadPolicy prevThreadPolicy = StrictMode.getThreadPolicy();
    // The relaxed policy covers only map creation. The finally block restores the previous policy
    // even when onCreate throws.
    StrictMode.setThreadPolicy(
        new StrictMode.ThreadPolicy.Builder(prevThreadPolicy).permitAll().build());
    try {
      delegate.onCreate(savedInstanceState);
      // When creation left no delegate, the view is handed to LazyDelegate.initView.
      if (delegate.getDelegate() == null) {
        LazyDelegate.initView(this);
      }
    } finally {
      StrictMode.setThreadPolicy(prevThreadPolicy);
    }
  }

  public void onDestroy() {
    delegate.onDestroy();
  }

  public void onPause() {
    delegate.onPause();
  }

  public void onResume() {
    delegate.onResume();
  }

  public void onStart() {
    delegate.onStart();
  }

  public void onSaveInstanceState(Bundle outState) {
    delegate.onSaveInstanceState(outState);
  }

  public void onStop() {
    delegate.onStop();
  }

  public void onMapLowMemory() {
    delegate.onMapLowMemory();
  }

}
