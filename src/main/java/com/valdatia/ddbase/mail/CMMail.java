/*
 * Preference entry that reads a title from its XML attributes and, when tapped, passes that title
 * with its context to MailHelper.sendMail; its bound title view gets a text size scaled by 0.05.
 */
package com.valdatia.ddbase.mail;

import app.base.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import app.ui.Typography;

import app.mail.MailHelper;

import ui.banner.BannerPreference;

public class CMMail extends BannerPreference {

    String title;

    public CMMail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMMail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.CMMail);
        title = array.getString(StyleableIds.CMMail_title);
        // The TypedArray is recycled once the title is read; title stays null when the attribute
        // is not set in XML.
        array.recycle();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        Typography.applyTextSize(view.findViewById(android.R.id.title), 0.05f);
    }

    @Override
    protected void onClick() {
        MailHelper.sendMail(getContext(), title);
    }
}
