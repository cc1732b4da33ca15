/*
 * Walks the user through five wheel-based steps in a fixed order: brand, model, year, engine and
 * variant, with mStep indexing the current one. onConfirm commits the current step and moves
 * forward past unavailable steps, and onBack moves backward the same way. Running off either end
 * hands control to the owning Erkennung activity.
 */
package app.ralroto.ui;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

import app.link.ChartStrings;
import app.link.LayoutIds;
import app.link.ViewIds;
import app.prefs.PrefRegistry;
import app.ui.Typography;
import app.wheel.BrandStep;
import app.wheel.EngineStep;
import app.wheel.ModelStep;
import app.wheel.VariantStep;
import app.wheel.WheelStep;
import app.wheel.YearStep;

public class WheelSelectionPage extends BasePage {

    //Enthaelt die Views fuer Wheel
    WheelView mWheelView;
    //Die einzelnen Schritte
    WheelStep mSteps[];
    //Wo bin ich gerade
    int mStep = 0;

    public WheelSelectionPage(final Activity activity,
                              Erkennung.DetectionState vehicle,
                              LinearLayout parent) {
        super(activity, LayoutIds.WHEEL_SELECTION, parent);
        mWheelView = (WheelView) mView.findViewById(ViewIds.WHEEL_VIEW);
        TextView tv = ((TextView) mView.findViewById(ViewIds.STEP_LABEL));
        Typography.applyTextStyle(tv, .05f, false);
        // The array order defines the step sequence that onConfirm and onBack walk.
        final int size = 5;
        mSteps = new WheelStep[size];
        mSteps[0] = new BrandStep(activity, mWheelView, tv, vehicle);
        mSteps[1] = new ModelStep(activity, mWheelView, tv, vehicle);
        mSteps[2] = new YearStep(activity, mWheelView, tv, vehicle);
        mSteps[3] = new EngineStep(activity, mWheelView, tv, vehicle);
        mSteps[4] = new VariantStep(activity, mWheelView, tv, vehicle);
        //Der erste Step wird nie uebersprungen
        mSteps[0].show();
    }

    @Override
    public void onBack() {
        // Example: from step 3 with step 2 unavailable, step 2 is skipped and step 1 is entered.
        // From step 0 the index drops to -1, is reset to 0, and the page is left.
        mSteps[mStep].exit(); //Exit aufrufen
        //Lauf rueckwerts bis ich verfuegbar bin....
        while (true) {
            mStep--;
            if (mStep < 0) {
                mStep = 0;
                if (PrefRegistry.GeneralPrefs.bmwEnabled.getValue()) {
                    mActivity.finish();
                } else {
                    ((Erkennung) mActivity).selectConnectStep();
                }
                return;
            }
            if (!mSteps[mStep].isAvailable())
                continue;
            mSteps[mStep].enter();
            return;
        }
    }

    /**
     * Overridden to do nothing, so mActivity stays set after detach and the navigation calls keep
     * working.
     */
    @Override
    public void detach() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onRefresh() {
        // Step 0 is redrawn with show, and the last step is entered again if still available or
        // else the page moves back; middle steps are left as they are.
        if (mStep == 0){
            mSteps[0].show();
            return;
        }
        if (mStep == mSteps.length-1){
            if (mSteps[mStep].isAvailable()){
                mSteps[mStep].enter();
            }else{
                onBack();
            }
        }
    }

    @Override
    public void onConfirm() {
        //Kann der Step weitergehen?
        if (!mSteps[mStep].canAdvance())
            return;

        //Den aktuellen Step verlassen und committen
        mSteps[mStep].exit();
        // The current step is exited, then committed, and both happen before the next step is
        // chosen.
        mSteps[mStep].commit();

        //Lauf bis verfuegbar
        while (true) {
            mStep++;
            if (mStep >= mSteps.length) {
                // Stepping back to the last index keeps mStep valid for later onBack or onRefresh
                // calls: confirming on step 4 goes to 5, returns to 4, then opens the no-dongle
                // step.
                mStep--;
                ((Erkennung) mActivity).selectNoDongleStep();
                return;
            }
            if (!mSteps[mStep].isAvailable())
                continue;
            mSteps[mStep].show();
            break;
        }

    }

    @Override
    public String getTitle() {
        return mActivity.getString(ChartStrings.TITLE_WHEEL_SELECTION);
    }
}
