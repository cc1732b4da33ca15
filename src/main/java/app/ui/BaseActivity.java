package app.ui;

import android.app.Activity;

/**
 * Root of the app's screens.
 */
public abstract class BaseActivity extends Activity {
}
