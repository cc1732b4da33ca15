/*
 * Page for typing a free-text vehicle description into the shared DetectionState. onRefresh copies
 * its infoText into the field, onConfirm writes the field back and submits, and onBack returns to
 * the scan step.
 */
package app.ralroto.ui;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

import app.link.ChartStrings;
import app.link.LayoutIds;
import app.link.ViewIds;
import app.ui.Typography;

public class ManualInputPage extends BasePage {

    // Das Fahrzeug. Werte direkt im Objekt aendern
    Erkennung.DetectionState mVehicle;

    public ManualInputPage(final Activity activity,
                           final LinearLayout parent,
                           Erkennung.DetectionState vehicle) {
        super(activity, LayoutIds.MANUAL_INPUT, parent);
        mVehicle = vehicle;
        // Text
        Typography.applyTextSize((mView.findViewById(ViewIds.SUBTITLE_TEXT)), .05f);
        // Edit Text
        Typography.applyTextSize((mView.findViewById(ViewIds.INFO_FIELD_MANUAL)), .05f);
        // Der Hinweistext
        Typography.applyTextSize(mView.findViewById(ViewIds.HINT_TEXT), .04f);
    }

    @Override
    public void onBack() {
        ((Erkennung) mActivity).selectScanStep();
    }

    @Override
    public void onShow() {
    }

    /**
     * Overwrites any unsaved text in the field with the stored value.
     */
    @Override
    public void onRefresh() {
        ((EditText) mView.findViewById(ViewIds.INFO_FIELD_MANUAL))
                .setText(mVehicle.infoText);
    }

    /**
     * The text must be stored before submitAndFinish so the submitted state already contains it.
     */
    @Override
    public void onConfirm() {
        // Abspeichern
        mVehicle.infoText = ((EditText) mView
                .findViewById(ViewIds.INFO_FIELD_MANUAL)).getText()
                .toString();
        ((Erkennung) mActivity).submitAndFinish();
    }

    @Override
    public String getTitle() {
        return mActivity.getString(ChartStrings.TITLE_CAR_DATA);
    }
}
