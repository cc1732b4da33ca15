/*
 * A preference row with a SeekBar that maps its whole-number progress onto the float range from
 * min to max, in steps of size steps. The value comes from the default SharedPreferences in the
 * constructor. onProgressChanged shows the value during a drag, and onStopTrackingTouch stores it
 * when the touch ends. setCurrent needs the views from onBindView, which it sets itself.
 */
package com.valdatia.basic.customMenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdatia.basic.R;
import app.ui.Typography;

import java.text.DecimalFormat;

/**
 * Layout:
 * <p>
 * <code>
 * <pre>
 * + Title ------+
 * | - <> +      |
 * +-------------+
 * <pre>
 * </code>
 * <p>
 *
 * ---------------------------------
 * <code>
 * <pre>
 * <com.valdatia.basic.customMenu.CMSeekbar
 * android:key="p2"
 * android:title="@string/option_units_volume"
 * android:summary="@string/option_units_volume_des"
 * android:selectable="false"
 *
 * cm:maxvalue="5"
 * cm:minvalue="0.1"
 * cm:seekbarstepping="0.1"
 * cm:defaultvalue="0.5"
 * />
 *  </pre>
 * </code>
 * <p>
 */
public class CMSeekbar extends Preference implements SeekBar.OnSeekBarChangeListener {

    /**
     * Shared by all instances: one format without decimals and one with a single decimal.
     */
    static final DecimalFormat
            df_no = new DecimalFormat("0"),
            df_one = new DecimalFormat("0.0");
    final float min;
    final float max;
    final float steps;
    float current;
    TextView currentTV;
    SeekBar seekbar;
    DecimalFormat df_to_use;

    public CMSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        setLayoutResource(R.layout.custom_menu_seekbar);

        TypedArray aa = context.obtainStyledAttributes(attrs, R.styleable.customMenu);
        min = aa.getFloat(R.styleable.customMenu_minvalue, 0);
        max = aa.getFloat(R.styleable.customMenu_maxvalue, 1);
        steps = aa.getFloat(R.styleable.customMenu_seekbarstepping, 0.1f);
        float defaultv = aa.getFloat(R.styleable.customMenu_defaultvalue, min);

        aa.recycle();

        current = PreferenceManager.getDefaultSharedPreferences(context).getFloat(getKey(), defaultv);

        // output format
        df_to_use = steps % 1 == 0 && min % 1 == 0 ? df_no : df_one;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        seekbar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekbar.setOnSeekBarChangeListener(this);
        // The number of steps is the progress maximum: (5 - 0.1) / 0.1 = 49.
        seekbar.setMax(Math.round((max - min) / steps));

        // title
        TextView tv = (TextView) view.findViewById(android.R.id.title);
        Typography.applyTextSize(tv, 0.05f);

        // min
        tv = (TextView) view.findViewById(R.id.min_value);
        tv.setText(df_to_use.format(min));
        Typography.applyTextSize(tv, 0.05f);

        // max
        tv = (TextView) view.findViewById(R.id.max_value);
        tv.setText(df_to_use.format(max));
        Typography.applyTextSize(tv, 0.05f);

        // current
        currentTV = ((TextView) view.findViewById(R.id.current_value));
        Typography.applyTextSize(currentTV, 0.05f);

        setCurrent(current);
    }

    void setCurrent(float c) {
        currentTV.setText(df_to_use.format(c));
        // The inverse of the mapping used in onProgressChanged: 0.5 with min 0.1 and step 0.1
        // gives round(4.0) = 4.
        int step = Math.round((c - min) / steps);
        seekbar.setProgress(step);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as the one from setCurrent, are skipped here, so they do not
        // rewrite current.
        if (fromUser) {
            // Progress 4 gives 4 * 0.1 + 0.1 = 0.5, which float arithmetic can leave slightly off.
            current = progress * steps + min;
            currentTV.setText(df_to_use.format(current));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Recomputed from the final progress into a local, so the stored value matches the thumb
        // where the drag ends.
        float current = progress * steps + min;
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putFloat(getKey(), current).commit();
    }
}
