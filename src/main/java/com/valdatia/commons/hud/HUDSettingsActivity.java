/*
 * Shows one checkbox for the HUD preference, loading it in onResume and writing it back in
 * onPause, so the stored value follows the box whenever the screen leaves the foreground. A
 * listener keeps the status text in step with the box, and the single OK button leaves through
 * onBackPressed.
 */
package com.valdatia.commons.hud;

import app.obd.Ids;
import app.obd.LayoutIds;
import app.obd.StringIds;

import app.bluetooth.BaseActivity;

import app.prefs.PrefRegistry;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.ui.Typography;

public class HUDSettingsActivity extends BaseActivity {

    CheckBox hudCheckBox;
    TextView statusText;

    public HUDSettingsActivity() {
        super(StringIds.hudTitle);
    }

    /**
     * Static and reading the stored flag directly, so it needs no instance of this activity.
     */
    public static boolean isHudEnabled() {
        return PrefRegistry.BmwHudPrefs.bmwHudKey.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        inflateLayout(LayoutIds.hudSettings);

        // nur ein Button
        setLocked(true);

        statusText = (TextView) findViewById(Ids.hudStatusText);
        Typography.applyTextSize(statusText, 0.05f);

        hudCheckBox = (CheckBox) findViewById(Ids.hudCheckbox);
        hudCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                statusText.setText(checked ? StringIds.enabled : StringIds.disabled);
            }
        });

        setBottomVisibility(View.GONE);
        setBackVisibility(View.GONE);

        View.OnClickListener okClick = new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        };
        createButton(StringIds.ok, okClick);

        Typography.applyTextSize(findViewById(Ids.hudDescriptionText), 0.05f);
        Typography.applyTextSize(findViewById(Ids.hudHintText), 0.05f);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here rather than in the listener stores the box once per pause, including when
        // the screen is left by OK or back.
        PrefRegistry.BmwHudPrefs.bmwHudKey.setValue(hudCheckBox.isChecked());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setChecked calls the listener only when the state actually changes, so the status text
        // is refreshed from here only if the stored value differs from the box.
        hudCheckBox.setChecked(isHudEnabled());
    }

}
