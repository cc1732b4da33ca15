/*
 * An abstract preference row that shows an optional icon, taken from the icon attribute, beside a
 * title. The drawable is read once in the constructor and put into the layout's ImageView on each
 * bind.
 */
package com.valdatia.basic.customMenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.basic.R;
import app.ui.Typography;

/**
 * Menüeintrag mit Icon und Titel
 */
public abstract class CMIcon extends Preference {

    private Drawable mIcon;

    public CMIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMIcon(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed on; 0 is used.
        super(context, attrs, 0);

        setLayoutResource(R.layout.custom_menu_icon);

        TypedArray aa = context.obtainStyledAttributes(attrs, R.styleable.customMenu);
        // This is null when the attribute is not set.
        mIcon = aa.getDrawable(R.styleable.customMenu_icon);

        aa.recycle();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // Icon
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        // When either is null, the image view keeps whatever the layout gives it.
        if (imageView != null && mIcon != null) imageView.setImageDrawable(mIcon);

        // Titel
        Typography.applyTextStyle((TextView) view.findViewById(android.R.id.title), 0.07f, false);
    }
}
