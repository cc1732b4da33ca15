/*
 * Lets the user correct the detected vehicle's name, engine number and fuel type before
 * submitting. The constructor fills the fields from the given CarObject, with the engine field
 * taking its displacement, and links the petrol and diesel check boxes so exactly one stays
 * checked. onConfirm validates the number, writes all three values into the shared DetectionState
 * and submits through the owning Erkennung activity.
 */
package app.ralroto.ui;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

import app.car.CarObject;
import app.link.ChartStrings;
import app.link.LayoutIds;
import app.link.ViewIds;
import app.prefs.PrefRegistry;
import app.ui.Toasts;
import app.ui.Typography;

public class VehicleDataPage extends BasePage {

    // Das Fahrzeug. Werte direkt im Objekt aendern
    Erkennung.DetectionState mVehicle;

    public VehicleDataPage(final Activity activity, CarObject mInitialCar,
                           final LinearLayout parent,
                           Erkennung.DetectionState vehicle) {
        super(activity, LayoutIds.VEHICLE_DATA, parent);
        // Text
        Typography.applyTextSize(mView
                .findViewById(ViewIds.TITLE_TEXT), .05f);
        // Edit Text
        Typography.applyTextSize(mView
                .findViewById(ViewIds.INFO_FIELD), .05f);
        // Text
        Typography.applyTextSize(mView
                .findViewById(ViewIds.LABEL_TEXT), .05f);
        // Edit Text
        Typography.applyTextSize(mView
                .findViewById(ViewIds.ENGINE_ID_FIELD), .05f);
        // Beschreibung Benzin/Diesel
        Typography.applyTextSize(mView
                .findViewById(ViewIds.PETROL_CHECKBOX), .05f);
        // Beschreibung Benzin/Diesel
        Typography.applyTextSize(mView
                .findViewById(ViewIds.DIESEL_CHECKBOX), .05f);
        // Der Hinweistext
        Typography.applyTextSize(mView
                .findViewById(ViewIds.HINT_TEXT), .04f);

        EditText eTxt = (EditText) mView.findViewById(ViewIds.INFO_FIELD);
        // Zeige den Namen an...
        eTxt.setText(mInitialCar.getDisplayName());
        // The engine field is filled with the car's displacement as decimal text, e.g. 1998.
        eTxt = (EditText) mView.findViewById(ViewIds.ENGINE_ID_FIELD);
        // Zeige die Motornummer an
        eTxt.setText(Integer.toString(mInitialCar.getDisplacement()));
        // Mache Benzin/Diesel auswahl
        final CheckBox cBtrue = (CheckBox) mView
                .findViewById(ViewIds.PETROL_CHECKBOX);
        final CheckBox cBfalse = (CheckBox) mView
                .findViewById(ViewIds.DIESEL_CHECKBOX);
        // Klick sperren, waehrend die erste Auswahl gesetzt wird
        cBtrue.setClickable(false);
        // The listeners are attached only after the initial choice below, so setting that choice
        // triggers neither of them.
        cBfalse.setClickable(false);
        //Erste Auswahl anzeigen
        if (mInitialCar.isPetrol()) {
            cBtrue.setChecked(true);
            cBfalse.setChecked(false);
        } else {
            cBtrue.setChecked(false);
            cBfalse.setChecked(true);
        }
        // Klick wieder freigeben
        cBtrue.setClickable(true);
        cBfalse.setClickable(true);
        //toggel der checkboxen
        cBtrue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Keeps the diesel box opposite: checking petrol unchecks diesel, whose own listener
            // then sets petrol to true. Petrol is already true, so no further change event fires
            // and the pair settles.
            public void onCheckedChanged(CompoundButton view,
                                         boolean checkedState) {
                cBfalse.setClickable(false);
                cBfalse.setChecked(!checkedState);
                cBfalse.setClickable(true);
            }
        });
        cBfalse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Mirror of the petrol listener; unchecking diesel by hand checks petrol, so after any
            // click exactly one box is checked.
            public void onCheckedChanged(CompoundButton view,
                                         boolean checkedState) {
                cBtrue.setClickable(false);
                cBtrue.setChecked(!checkedState);
                cBtrue.setClickable(true);
            }
        });

        mVehicle = vehicle;
    }

    @Override
    public void onBack() {
        // With the elmEnabled preference on, the activity is finished; otherwise the flow returns
        // to the connect step.
        if (PrefRegistry.GeneralPrefs.elmEnabled.getValue()) {
            mActivity.finish();
        } else {
            ((Erkennung) mActivity).selectConnectStep();
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onConfirm() {
        //Schreibe die Werte ins Objekt

        // Die Motornummer
        EditText eT = (EditText) mView.findViewById(ViewIds.ENGINE_ID_FIELD);
        int id;
        try {
            // Any parse failure, including empty or non-numeric text, shows INVALID_VALUE and
            // leaves the state unchanged.
            id = Integer.parseInt(eT.getText().toString());
        } catch (Exception e) {
            Toasts.showShortResource(mActivity, ChartStrings.INVALID_VALUE);
            return;
        }
        // Numbers below 500 are rejected the same way: 499 fails and 500 passes. Validation ends
        // before any field is written, so a rejected confirm changes nothing.
        if (id < 500) {
            Toasts.showShortResource(mActivity, ChartStrings.INVALID_VALUE);
            return;
        }
        mVehicle.engineId = id;
        // Bezeichnung
        mVehicle.infoText = ((EditText) mView
                .findViewById(ViewIds.INFO_FIELD)).getText()
                .toString();
        // Treibstoff: 1 = Benzin, 2 = Diesel
        CheckBox cB = (CheckBox) mView.findViewById(ViewIds.PETROL_CHECKBOX);
        // Only the petrol box is read; the listeners keep diesel as its opposite, so an unchecked
        // petrol box means diesel.
        mVehicle.fuelType = cB.isChecked() ? 1
                : 2;
        ((Erkennung) mActivity).submitAndFinish();
    }

    @Override
    public String getTitle() {
        return mActivity.getString(ChartStrings.TITLE_CAR_DATA);
    }
}
