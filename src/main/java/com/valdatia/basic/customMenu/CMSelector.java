/*
 * A preference row that only sets the custom_menu_selector layout. The three-argument constructor
 * forwards to the two-argument one, so defStyle has no effect.
 */
package com.valdatia.basic.customMenu;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.valdatia.basic.R;

/**
 * <com.valdatia.basic.customMenu.CMSelector
 * android:key="intDedup"
 * android:title="Beispieltitel"
 * />
 */
public class CMSelector extends Preference {


    public CMSelector(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public CMSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.custom_menu_selector);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }
}
