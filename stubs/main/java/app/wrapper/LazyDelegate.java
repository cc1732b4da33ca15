// Stand-in for com.google.android.gms.dynamic.DeferredLifecycleHelper (Play services) under the
// name the app's map client uses: the lifecycle calls made before the delegate exists are kept and
// replayed, in order, once the subclass has created it (setListener -> onDelegateReady).
package app.wrapper;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class LazyDelegate {
  private MapViewHandle delegate;
  private final ArrayList<Runnable> pending = new ArrayList<Runnable>();
  private final MapDelegateListener listener = new MapDelegateListener() {
    @Override
    public void onDelegateReady(MapViewHandle created) {
      delegate = created;
      ArrayList<Runnable> steps = new ArrayList<Runnable>(pending);
      pending.clear();
      for (Runnable step : steps) step.run();
    }
  };

  /** Creates the delegate (or not yet) and tells listener once it exists. */
  protected abstract void setListener(MapDelegateListener listener);

  public MapViewHandle getDelegate() {
    return delegate;
  }

  private void runOrQueue(Runnable step) {
    if (delegate != null) {
      step.run();
      return;
    }
    pending.add(step);
    setListener(listener);
  }

  public void onCreate(final Bundle savedInstanceState) {
    runOrQueue(new Runnable() {
      public void run() {
        delegate.onCreate(savedInstanceState);
      }
    });
  }

  public void onStart() {
    runOrQueue(new Runnable() {
      public void run() {
        delegate.onStart();
      }
    });
  }

  public void onResume() {
    runOrQueue(new Runnable() {
      public void run() {
        delegate.onResume();
      }
    });
  }

  public void onPause() {
    if (delegate != null) delegate.onPause();
  }

  public void onStop() {
    if (delegate != null) delegate.onStop();
  }

  public void onDestroy() {
    if (delegate != null) delegate.onDestroy();
    pending.clear();
  }

  public void onSaveInstanceState(Bundle outState) {
    if (delegate != null) delegate.onSaveInstanceState(outState);
  }

  public void onMapLowMemory() {
    if (delegate != null) delegate.onLowMemory();
  }

  /** Shown in place of the map when no map could be created. */
  public static void initView(FrameLayout frame) {
    TextView text = new TextView(frame.getContext());
    text.setText("Map not available");
    text.setTextColor(Color.DKGRAY);
    text.setGravity(Gravity.CENTER);
    frame.addView(text, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }
}
