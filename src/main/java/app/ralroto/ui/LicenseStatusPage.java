/*
 * First page of the flow. The scan button moves to the scan step only for the PRO license level,
 * and the manual button always moves to the manual step; both go through the owning activity cast
 * to Erkennung.
 */
package app.ralroto.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

import app.application.BaseApplication;
import app.link.ChartStrings;
import app.link.LayoutIds;
import app.link.ViewIds;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;

public class LicenseStatusPage extends BasePage {

    public LicenseStatusPage(final Activity activity, final LinearLayout parent) {
        super(activity, LayoutIds.LICENSE_STATUS, parent);

        // Button: Scan nur fuer PRO, UNI bekommt einen Hinweis
        Button btn1 = (Button) mView.findViewById(ViewIds.SCAN_BUTTON);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so scale's result is used as a size in
        // pixels.
        btn1.setTextSize(0, Typography.scale(.05f));
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A UNI license shows the short LICENSE_REQUIRED toast and stays on the page; any
                // level other than UNI or PRO does nothing on click.
                if (BaseApplication.getLicenseLevel() == BaseApplication.LicenseLevel.UNI) {
                    Toasts.showShortResource(activity, ChartStrings.LICENSE_REQUIRED);
                    return;
                } else if (BaseApplication.getLicenseLevel() == BaseApplication.LicenseLevel.PRO) {
                    SoundPlayer.playClick();
                    ((Erkennung) mActivity).selectScanStep();
                }
            }
        });

        // Sized the same way as the scan button, in pixels from Typography.scale.
        Button btn2 = (Button) mView.findViewById(ViewIds.MANUAL_BUTTON);
        btn2.setTextSize(0, Typography.scale(.05f));
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundPlayer.playClick();
                ((Erkennung) mActivity).selectManualStep();
            }
        });
    }

    /**
     * Requires the activity to still be attached, since detach sets mActivity to null; the click
     * handlers have the same requirement.
     */
    @Override
    public void onBack() {
        // Das erste Element bedeutet zurueck
        mActivity.finish();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public String getTitle() {
        return "";
    }
}
