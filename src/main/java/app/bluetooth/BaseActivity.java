/*
 * Base screen that builds its pages inside a shared layout with a title, back button, menu button,
 * center area and button bar, and keeps the title in step with the Bluetooth connection.
 * Subclasses put their content in through inflateLayout, since the usual setContentView overloads
 * throw. Between onStart and onStop the activity is registered as a ConnectionCallback, and
 * onCarChanged rewrites the title with the car's name. When the screen is locked, or the license
 * level is LOCKED, the fixed title resource is shown instead.
 */
package app.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.application.BaseApplication;
import app.car.CarObject;
import app.obd.DrawableIds;
import app.obd.Ids;
import app.obd.LayoutIds;
import app.ui.SoundPlayer;
import app.ui.Typography;

import com.valdatia.basic.customMenu.CustomMenuActivity;

public abstract class BaseActivity extends app.ui.BaseActivity implements ConnectionCallback {

    private int layoutResId = 0;
    private int titleResId = 0;
    /**
     * When true, onStart skips registering with the Bluetooth manager and updateTitle shows only
     * the fixed title; set it before onStart for that to apply.
     */
    private boolean locked = false;
    private boolean backEnabled = true;

    /**
     * All three overloads throw, so content goes through inflateLayout, which wraps it in the base
     * layout; setContentViewRaw is the way to set a layout directly.
     */
    @Override
    public void setContentView(int layoutResID) {

        throw new UnsupportedOperationException("use setLayoutCenter()");
    }

    @Override
    @Deprecated
    public void setContentView(View view) {

        throw new UnsupportedOperationException("use setLayoutCenter()");
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

        throw new UnsupportedOperationException("use setLayoutCenter()");
    }

    public BaseActivity(int titleResource) {
        super();
        setTitleResId(titleResource);
    }

    /**
     * A null car makes it ask the Bluetooth manager for its current one; that name becomes the
     * title, and a null name leaves the title unchanged.
     */
    private void updateTitle(CarObject car) {
        String text = null;

        if (!locked && BaseApplication.getLicenseLevel() != BaseApplication.LicenseLevel.LOCKED) {

            if (car == null) {

                car = BaseApplication.getBluetoothManager().getCurrentPage();
                text = car.getName();
            } else {

                text = car.getName();
            }
        } else {
            // Locked path: a titleResId of 0 or below clears the title instead of leaving the old
            // text in place.
            if (titleResId > 0)
                setTitleResource(titleResId);
            else
                setTitleText("");
            return;
        }

        if (text != null)
            setTitleText(text);
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onReconnecting() {
    }

    @Override
    public void onCarChanged(CarObject car) {

        updateTitle(car);
    }

    protected Button createButton(int id, View.OnClickListener listener) {

        Button button = new Button(this);
        button.setSoundEffectsEnabled(false);
        Typography.applyTextStyle(button, 0.064F, false);
        button.setPadding(0, 0, 0, 0);
        button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        button.setText(id);
        button.setOnClickListener(listener);

        button.setBackground(getResources().getDrawable(DrawableIds.button_background));

        button.setTextColor(getResources().getColorStateList(DrawableIds.button_text_color));


        // If the layout has no button bar, the button is still returned but never shown.
        addToButtonBar(button);

        return button;
    }

    protected void addToButtonBar(View button) {

        ViewGroup bar = findViewById(Ids.button_bar);

        if (bar != null) {
            bar.setVisibility(View.VISIBLE);

            int childCount = bar.getChildCount();

            // Only the first button sits flush. Later ones get a 2 px left margin and the bar
            // turns black, so the black shows through as a divider. With weight 1 each, three
            // buttons split the leftover width equally.
            if (childCount == 0) {
                // first item
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                bar.addView(button, bar.getChildCount(), params);

            } else {
                bar.setBackgroundColor(Color.BLACK);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(2, 0, 0, 0);
                bar.addView(button, bar.getChildCount(), params);
            }
        }
    }

    protected void setBackVisibility(int visibility) {

        View view = findViewById(Ids.back_button);
        if (view != null)
            view.setVisibility(visibility);
    }

    /**
     * Bypasses the throwing override by calling the superclass directly; no back, menu or title
     * wiring is done.
     */
    protected void setContentViewRaw(int layoutResId) {

        super.setContentView(layoutResId);
    }

    protected void setTitleResource(int textRes) {
        if (textRes > 0)
            setTitleText(getString(textRes));
    }

    protected void setTitleText(String text) {

        // Casts to TextView, so the title_text view in the layout must be one; a missing view or
        // null text is ignored.
        View target = findViewById(Ids.title_text);
        if (target != null && text != null) {
            Typography.applyDefaultTextStyle(target);
            ((TextView) target).setText(text);
        }
    }

    protected void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    @Override
    public void onConnectionStateChanged(ConnectionState state) {
    }

    protected void setLocked(boolean lock) {
        locked = lock;
    }

    /** While off, the back key and the back button do nothing. */
    protected void enableBackButton(boolean on) {
        backEnabled = on;
    }

    protected void inflateLayout(int id) {

        // Must run before setTitleText, createButton and the visibility setters, since they all
        // look up views in this base layout.
        super.setContentView(LayoutIds.base_layout);

        View backTarget = findViewById(Ids.back_button);
        if (backTarget != null) {
            backTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routed through onBackPressed so the same backEnabled check and click sound
                    // apply to the on-screen button.
                    onBackPressed();
                }
            });
        }

        View moreTarget = findViewById(Ids.menu_button);
        if (moreTarget != null) {
            moreTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCustomMenu();
                }
            });
        }

        LinearLayout centerLayout = findViewById(Ids.center_layout);
        if (centerLayout != null) {
            // Removes any views that base_layout places in the center area before the page is
            // inflated there.
            centerLayout.removeAllViews();
            getLayoutInflater().inflate(id, centerLayout);
        }
    }

    protected void addLayoutToButtonBar(int id) {

        LinearLayout buttonBar = findViewById(Ids.button_bar);
        if (buttonBar != null) {
            buttonBar.setVisibility(View.VISIBLE);
            // Attached as is, without the weights and margins that addToButtonBar gives.
            getLayoutInflater().inflate(id, buttonBar, true);
        }
    }

    protected void setBottomVisibility(int visibility) {

        View view = findViewById(Ids.menu_button);
        if (view != null)
            view.setVisibility(visibility);
    }

    protected void openCustomMenu() {
        if (layoutResId > 0) {
            SoundPlayer.playClick();

            Context context = getApplicationContext();
            Intent intent = new Intent(context, CustomMenuActivity.class);
            intent.putExtra("prefXml", layoutResId);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {

        if (backEnabled) {
            SoundPlayer.playClick();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Shows the custom menu instead; returning false keeps the system options menu from
        // appearing.
        openCustomMenu();
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();

        if (!locked) {
            if (BaseApplication.getBluetoothManager() != null) {
                // Registered only while unlocked and a manager exists; onStop removes it whenever
                // a manager exists, whether or not it was added.
                BaseApplication.getBluetoothManager().addConnectionCallback(this);

                updateTitle(null);
            }
        }
    }

    @Override
    protected void onStop() {
        if (BaseApplication.getBluetoothManager() != null)
            BaseApplication.getBluetoothManager().removeConnectionCallback(this);
        super.onStop();
    }
}
