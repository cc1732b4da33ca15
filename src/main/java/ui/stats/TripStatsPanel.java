/*
 * Shows trip statistics in two panels of five label, unit and value rows each, filled from a
 * TripRecorder's routeStats. setDisplayMode has to run first: it calls bindViews, which finds and
 * sizes the panel views once and builds the ten StatRow holders, then it fills them. The visible
 * flag, set through setVisible, chooses the data. fillPrimaryValues reads the whole-route fields,
 * and fillSecondaryValues reads the range-prefixed fields. onComplete makes the same choice again
 * when a ProcessTrackTask finishes. displayMode chooses the layout: 1, 2 and 3 each have their own
 * branch, and any other value that reaches a fill method lands in the last, consumption-and-cost
 * branch.
 */
package ui.stats;

import app.overlay.DashPainter;
import app.overlay.DrawableIds;
import app.overlay.ToolbarIds;
import app.overlay.ViewIds;

import app.track.ProcessTrackTask;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analysis.TripRecorder;

import java.lang.ref.WeakReference;

import app.application.BaseApplication;
import app.car.CarObject;
import app.prefs.PrefRegistry;
import app.prefs.PrefValue;
import app.ui.Typography;

import overlay.Overlay;

/**
 * An Overlay that draws nothing on the canvas and shows its content through Android views instead.
 * It listens to the fuelCost preference and to track-processing completion, and both refresh state
 * held by this instance or by the shared statics.
 */
public class TripStatsPanel extends Overlay implements PrefValue.ChangeListener, ProcessTrackTask.Callback
{
    /**
     * Holds both panels. It is found under statsRoot in bindViews and stays null until then.
     * setDisplayMode switches it between VISIBLE and INVISIBLE.
     */
    LinearLayout container;
    /**
     * Title view of the first panel. Both fill methods write their header here, and every string
     * lookup goes through its Context, so no fill can run before bindViews has assigned it.
     */
    private TextView primaryLabel;
    /**
     * Title view of the second panel. bindViews clears it to an empty string, and no code in this
     * class writes it again.
     */
    private TextView secondaryLabel;

    /**
     * Starts at 0, which setDisplayMode treats as hidden. The fill methods branch on 1, 2 and 3
     * and send every other value to their last branch.
     */
    private int displayMode = 0;
    /**
     * Not tied to Android view visibility. It only decides whether the rows show the whole route
     * (false) or the range-prefixed fields (true), and isVisible returns it unchanged.
     */
    private boolean visible = false;

    /**
     * Rows of the first panel (rowA). A row with a given number is paired with the same-numbered
     * secondary row, often a maximum shown beside an average.
     */
    private StatRow primaryRow1;
    private StatRow primaryRow2;
    private StatRow primaryRow3;
    private StatRow primaryRow4;
    private StatRow primaryRow5;
    /**
     * Rows of the second panel (rowB). They are built from the same child ids as the first panel's
     * rows, because findViewById is called on rowB rather than on rowA.
     */
    private StatRow secondaryRow1;
    private StatRow secondaryRow2;
    private StatRow secondaryRow3;
    private StatRow secondaryRow4;
    private StatRow secondaryRow5;

    /**
     * Header texts. fillPrimaryValues shows primaryText and fillSecondaryValues shows
     * secondaryText, both on primaryLabel. The constructor loads them and bindViews loads them
     * again.
     */
    private String primaryText = "";
    private String secondaryText = "";

    /**
     * Read on every fill. Its routeStats and car must be non-null by the time setDisplayMode or
     * onComplete fills the rows.
     */
    TripRecorder data;

    /**
     * Static, so shared by every instance. The last constructor call or pref change sets
     * fuelPrice, and the last bindViews sets panelRef.
     */
    static float fuelPrice;
    /**
     * A weak reference, so this static field does not by itself keep the container, or the
     * activity behind it, from being garbage collected.
     */
    static WeakReference panelRef;
    /**
     * Used only by bindViews, to look up the stats views by id.
     */
    Activity activity;

    /**
     * Touches no views. All view lookup waits for the first setDisplayMode call, so an instance
     * can be built before its layout exists.
     */
    public TripStatsPanel(Activity activity, TripRecorder data)
    {
        this.activity = activity;
        this.data = data;

        // Every construction registers another listener on fuelCost. onChanged keeps fuelPrice in
        // step with later edits.
        fuelPrice = PrefRegistry.GeneralPrefs.fuelCost.getValue();
        PrefRegistry.GeneralPrefs.fuelCost.addListener(this);

        // The headers come from the application context here, so they hold text even before any
        // view is bound.
        primaryText   = BaseApplication.getAppContext().getString(ViewIds.primaryTitle);
        secondaryText = BaseApplication.getAppContext().getString(ViewIds.secondaryTitle);
    }

    // Looks the two panels up once and sizes them from the screen dimensions.
    private void bindViews() {
        // primaryRow1 is assigned late in this method. A call that throws before that point leaves
        // the guard open, and the next call runs the whole setup again; after a successful run,
        // later calls return at once.
        if (primaryRow1 != null) return;
        // Horizontal paddings and margins below scale with DashPainter.screenHeight and vertical
        // ones with DashPainter.screenWidth. Keep that pairing when adding sizes.
        float xWidth = DashPainter.screenHeight;
        float yHeight = DashPainter.screenWidth;
        // Needs statsRoot and statsContainer to be present in the activity's current layout. If
        // either is absent, findViewById returns null and the chained call throws a
        // NullPointerException.
        container = activity.findViewById(ToolbarIds.statsRoot).findViewById(ToolbarIds.statsContainer);
        View rowA = container.findViewById(ToolbarIds.primaryPanel);
        View rowB = container.findViewById(ToolbarIds.secondaryPanel);
        // Each instance that binds replaces the shared reference, so setPanelVisible always acts
        // on the container bound most recently.
        panelRef = new WeakReference(container);
        // Left and right padding are 5% of screenHeight, for example (int)(1080 × 0.05) = 54 px on
        // each side. Top and bottom stay at zero.
        container.setPadding((int)(xWidth*0.05f),0,(int)(xWidth*0.05f),0);
        // Weight 1 with MATCH_PARENT width. Because the same object goes to both panels, they get
        // equal weight and identical margins.
        LinearLayout.LayoutParams containerParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        // With screenHeight 1080 and screenWidth 1920, the margins are (int)43.2 = 43 px at the
        // sides and (int)48.0 = 48 px at the top and bottom.
        containerParams.setMargins((int)(xWidth*0.04f), (int)(yHeight*0.025f), (int)(xWidth*0.04f), (int)(yHeight*0.025f));
        containerParams.gravity = Gravity.CENTER_VERTICAL;
        RelativeLayout.LayoutParams rowLayoutParams =
                new RelativeLayout.LayoutParams(rowA.findViewById(ToolbarIds.rowLayout1).getLayoutParams());
        rowLayoutParams.setMargins(0, (int)(yHeight*0.005f), 0, (int)(yHeight*0.005f));
        // This params instance is shared with rowB below, so a later change to it would apply to
        // both panels.
        rowA.setLayoutParams(containerParams);
        // Inner padding: with 1080 and 1920 this is 27 px at the sides, (int)28.8 = 28 px on top
        // and (int)38.4 = 38 px at the bottom.
        rowA.setPadding((int)(xWidth*0.025f),(int)(yHeight*0.015f),(int)(xWidth*0.025f),(int)(yHeight*0.02f));
        // The search is limited to rowA's subtree, so the panelTitle id shared by both panels
        // resolves to the first panel's own title.
        primaryLabel = rowA.findViewById(ToolbarIds.panelTitle);
        RelativeLayout.LayoutParams titleLayoutParams =
                (RelativeLayout.LayoutParams)primaryLabel.getLayoutParams();
        // Edits the title's existing params object in place. 3% of screenWidth, for example
        // (int)57.6 = 57 px, separates the title from the rows.
        titleLayoutParams.setMargins(0, 0, 0, (int)(yHeight*0.03));
        RelativeLayout.LayoutParams child1LayoutParams =
                (RelativeLayout.LayoutParams)rowA.findViewById(ToolbarIds.rowLayout1).getLayoutParams();
        // Each of the five row layouts gets equal top and bottom margins of 0.5% of screenWidth,
        // for example (int)9.6 = 9 px, changed in place like the title.
        child1LayoutParams.setMargins(0, (int)(yHeight*0.005f), 0, (int)(yHeight*0.005f));
        RelativeLayout.LayoutParams child2LayoutParams =
                (RelativeLayout.LayoutParams)rowA.findViewById(ToolbarIds.rowLayout2).getLayoutParams();
        child2LayoutParams.setMargins(0, (int)(yHeight*0.005f), 0, (int)(yHeight*0.005f));
        RelativeLayout.LayoutParams child3LayoutParams =
                (RelativeLayout.LayoutParams)rowA.findViewById(ToolbarIds.rowLayout3).getLayoutParams();
        child3LayoutParams.setMargins(0, (int)(yHeight*0.005f), 0, (int)(yHeight*0.005f));
        RelativeLayout.LayoutParams child4LayoutParams =
                (RelativeLayout.LayoutParams)rowA.findViewById(ToolbarIds.rowLayout4).getLayoutParams();
        child4LayoutParams.setMargins(0, (int)(yHeight*0.005f), 0, (int)(yHeight*0.005f));
        RelativeLayout.LayoutParams child5LayoutParams =
                (RelativeLayout.LayoutParams)rowA.findViewById(ToolbarIds.rowLayout5).getLayoutParams();
        child5LayoutParams.setMargins(0, (int)(yHeight*0.005f), 0, (int)(yHeight*0.005f));

        // The second panel repeats the first panel's sizing step for step. A change to one block
        // should be mirrored in the other, or the panels will differ.
        rowB.setLayoutParams(containerParams);
        rowB.setPadding((int)(xWidth*0.025f),(int)(yHeight*0.015f),(int)(xWidth*0.025f),(int)(yHeight*0.02f));
        secondaryLabel = rowB.findViewById(ToolbarIds.panelTitle);
        // Reuses the locals declared for rowA, now pointing at rowB's title and row params.
        titleLayoutParams =
                (RelativeLayout.LayoutParams)secondaryLabel.getLayoutParams();
        titleLayoutParams.setMargins(0, 0, 0, (int)(yHeight*0.03));
        child1LayoutParams =
                (RelativeLayout.LayoutParams)rowB.findViewById(ToolbarIds.rowLayout1).getLayoutParams();
        child1LayoutParams.setMargins(0, (int)(yHeight*0.005f), 0, (int)(yHeight*0.005f));
        child2LayoutParams =
                (RelativeLayout.LayoutParams)rowB.findViewById(ToolbarIds.rowLayout2).getLayoutParams();
        child2LayoutParams.setMargins(0, (int)(yHeight*0.005f), 0, (int)(yHeight*0.005f));
        child3LayoutParams =
                (RelativeLayout.LayoutParams)rowB.findViewById(ToolbarIds.rowLayout3).getLayoutParams();
        child3LayoutParams.setMargins(0, (int)(yHeight*0.005f), 0, (int)(yHeight*0.005f));
        child4LayoutParams =
                (RelativeLayout.LayoutParams)rowB.findViewById(ToolbarIds.rowLayout4).getLayoutParams();
        child4LayoutParams.setMargins(0, (int)(yHeight*0.005f), 0, (int)(yHeight*0.005f));
        child5LayoutParams =
                (RelativeLayout.LayoutParams)rowB.findViewById(ToolbarIds.rowLayout5).getLayoutParams();
        child5LayoutParams.setMargins(0, (int)(yHeight*0.005f), 0, (int)(yHeight*0.005f));

        // Replaces the constructor's header strings with lookups through the label's own Context.
        // Later fills use these values.
        primaryText   = primaryLabel.getContext().getString(ViewIds.primaryTitle);
        secondaryText = primaryLabel.getContext().getString(ViewIds.secondaryTitle);

        // Row size is 5% of screenWidth, for example (int)(0.05 × 1920) = 96. It is computed once
        // and passed to all ten StatRow instances.
        int size =(int)(0.05 * DashPainter.screenWidth);
        // Both titles get the same relative text size through Typography.
        Typography.applyTextSize(this.primaryLabel, 0.0625f);
        Typography.applyTextSize(this.secondaryLabel, 0.0625f);
        // The second panel's title stays empty, since the fill methods only set primaryLabel.
        secondaryLabel.setText("");
        // Each StatRow receives its label, unit and value views in that order, plus the shared
        // size. The numeric suffix of the ids fixes which row is which.
        primaryRow1 = new StatRow( rowA.findViewById(ToolbarIds.rowLabel1),
                rowA.findViewById(ToolbarIds.rowUnit1),
                rowA.findViewById(ToolbarIds.rowValue1), size);
        primaryRow2 = new StatRow( rowA.findViewById(ToolbarIds.rowLabel2),
                rowA.findViewById(ToolbarIds.rowUnit2),
                rowA.findViewById(ToolbarIds.rowValue2), size);
        primaryRow3 = new StatRow( rowA.findViewById(ToolbarIds.rowLabel3),
                rowA.findViewById(ToolbarIds.rowUnit3),
                rowA.findViewById(ToolbarIds.rowValue3), size);
        primaryRow4 = new StatRow( rowA.findViewById(ToolbarIds.rowLabel4),
                rowA.findViewById(ToolbarIds.rowUnit4),
                rowA.findViewById(ToolbarIds.rowValue4), size);
        primaryRow5 = new StatRow( rowA.findViewById(ToolbarIds.rowLabel5),
                rowA.findViewById(ToolbarIds.rowUnit5),
                rowA.findViewById(ToolbarIds.rowValue5), size);
        // The secondary rows are built from rowB using exactly the same ids as the primary rows,
        // so the two panels must share one child layout.
        secondaryRow1 = new StatRow( rowB.findViewById(ToolbarIds.rowLabel1),
                rowB.findViewById(ToolbarIds.rowUnit1),
                rowB.findViewById(ToolbarIds.rowValue1), size);
        secondaryRow2 = new StatRow( rowB.findViewById(ToolbarIds.rowLabel2),
                rowB.findViewById(ToolbarIds.rowUnit2),
                rowB.findViewById(ToolbarIds.rowValue2), size);
        secondaryRow3 = new StatRow( rowB.findViewById(ToolbarIds.rowLabel3),
                rowB.findViewById(ToolbarIds.rowUnit3),
                rowB.findViewById(ToolbarIds.rowValue3), size);
        secondaryRow4 = new StatRow( rowB.findViewById(ToolbarIds.rowLabel4),
                rowB.findViewById(ToolbarIds.rowUnit4),
                rowB.findViewById(ToolbarIds.rowValue4), size);
        secondaryRow5 = new StatRow( rowB.findViewById(ToolbarIds.rowLabel5),
                rowB.findViewById(ToolbarIds.rowUnit5),
                rowB.findViewById(ToolbarIds.rowValue5), size);
    }

    /**
     * Static, and it works only through panelRef. It does nothing if no instance has bound its
     * views yet or if the container has been collected. It changes neither displayMode nor the
     * visible flag, and INVISIBLE keeps the panel's layout space.
     */
    public static void setPanelVisible(boolean visible)
    {
        if (panelRef != null && panelRef.get() != null)
            ((LinearLayout)panelRef.get()).setVisibility((visible?LinearLayout.VISIBLE:LinearLayout.INVISIBLE));
    }

    /**
     * Ignores which preference fired and always re-reads fuelCost into the shared fuelPrice.
     */
    @Override public void onChanged(PrefValue pref) {
        TripStatsPanel.fuelPrice = PrefRegistry.GeneralPrefs.fuelCost.getValue();
    }

    /**
     * Runs when track processing finishes and refills with the same flag rule as setDisplayMode.
     * It does not call bindViews, so setDisplayMode must have run once first. It also fills when
     * displayMode is 0, which reaches the last branch of the fill methods.
     */
    @Override public void onComplete() {
        if (this.isVisible())
            fillSecondaryValues(data);
        else
            fillPrimaryValues(data);
    }

    /**
     * Intentionally empty. The statistics live in Android views, not on the overlay canvas.
     */
    @Override public void draw(Canvas canvas) { }

    /**
     * Returns the stat-set flag, not whether the container is currently shown.
     */
    public boolean isVisible() {
        return visible;
    }

    // Mode 0 hides the panel; any other mode fills the rows for that mode.
    public void setDisplayMode(int displayMode) {
        // Binding comes first, so container and every row exist before visibility changes or
        // fills.
        bindViews();
        this.displayMode = displayMode;
        // Mode 0 only hides the container and leaves the rows' old text in place. The next
        // non-zero mode refills all of them.
        if (displayMode == 0)
            container.setVisibility(LinearLayout.INVISIBLE);
        else {
            container.setVisibility(LinearLayout.VISIBLE);
            // true means range statistics, false means whole-route statistics.
            if (this.isVisible())
                fillSecondaryValues(data);
            else
                fillPrimaryValues(data);
        }
    }

    /**
     * Only stores the flag. The rows change on the next setDisplayMode or onComplete call.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Writes whole-route values. Every branch sets or blanks all ten rows, because the rows are
     * shared by all modes and any row left untouched would keep text from the previous mode.
     */
    private void fillPrimaryValues(TripRecorder data) {
        // Mode 1 shows distance, duration, speeds, and then either motion or engine figures
        // depending on the car variant.
        if (displayMode == 1) {
            primaryLabel.setText(primaryText);
            primaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.distanceLabel));
            // The distance value is passed to getUnit as well as to format, so the unit can depend
            // on the amount. speedFormat.getUnit below takes no argument.
            primaryRow1.setUnit(BaseApplication.getVehicleProfile().distanceFormat.getUnit(data.routeStats.distance));
            primaryRow1.setValue(BaseApplication.getVehicleProfile().distanceFormat.format(data.routeStats.distance));
            secondaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.durationLabel));
            secondaryRow1.setUnit(BaseApplication.getVehicleProfile().durationFormat.getUnit(data.routeStats.duration));
            secondaryRow1.setValue(BaseApplication.getVehicleProfile().durationFormat.format(data.routeStats.duration));

            primaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxSpeedLabel));
            primaryRow2.setUnit(BaseApplication.getVehicleProfile().speedFormat.getUnit());
            primaryRow2.setValue(BaseApplication.getVehicleProfile().speedFormat.format(data.routeStats.maxSpeed));
            secondaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgSpeedLabel));
            secondaryRow2.setUnit(BaseApplication.getVehicleProfile().speedFormat.getUnit());
            secondaryRow2.setValue(BaseApplication.getVehicleProfile().speedFormat.format(data.routeStats.avgSpeed));

            // GPS cars get acceleration and incline pairs in rows 3 to 5. Other cars get load, and
            // then rpm and cadence.
            if (data.car.getVariant() == CarObject.Variant.GPS) {
                primaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxAccelLabel));
                primaryRow3.setUnit(BaseApplication.getVehicleProfile().accelerationFormat.getUnit());
                primaryRow3.setValue(BaseApplication.getVehicleProfile().accelerationFormat.format(data.routeStats.maxAccel));
                secondaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgAccelLabel));
                secondaryRow3.setUnit(BaseApplication.getVehicleProfile().accelerationFormat.getUnit());
                secondaryRow3.setValue(BaseApplication.getVehicleProfile().accelerationFormat.format(data.routeStats.avgAccel));

                primaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxUpLabel));
                primaryRow4.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
                primaryRow4.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.maxUp));
                secondaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgUpLabel));
                secondaryRow4.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
                secondaryRow4.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.avgUp));

                primaryRow5.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxDownLabel));
                primaryRow5.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
                primaryRow5.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.maxDown));
                secondaryRow5.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgDownLabel));
                secondaryRow5.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
                secondaryRow5.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.avgDown));

            } else {
                primaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxLoadLabel));
                primaryRow3.setUnit(BaseApplication.getVehicleProfile().loadFormat.getUnit());
                primaryRow3.setValue(BaseApplication.getVehicleProfile().loadFormat.format(data.routeStats.maxLoad));
                secondaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgLoadLabel));
                secondaryRow3.setUnit(BaseApplication.getVehicleProfile().loadFormat.getUnit());
                secondaryRow3.setValue(BaseApplication.getVehicleProfile().loadFormat.format(data.routeStats.avgLoad));

                // rpm and cadence rows are filled only while elmEnabled is false.
                if(!PrefRegistry.GeneralPrefs.elmEnabled.getValue()) {
                    primaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxRpmLabel));
                    primaryRow4.setUnit(BaseApplication.getVehicleProfile().rpmFormat.getUnit());
                    primaryRow4.setValue(BaseApplication.getVehicleProfile().rpmFormat.format(data.routeStats.maxRpm));
                    secondaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgRpmLabel));
                    secondaryRow4.setUnit(BaseApplication.getVehicleProfile().rpmFormat.getUnit());
                    secondaryRow4.setValue(BaseApplication.getVehicleProfile().rpmFormat.format(data.routeStats.avgRpm));

                    primaryRow5.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxCadenceLabel));
                    primaryRow5.setUnit(BaseApplication.getVehicleProfile().cadenceFormat.getUnit());
                    primaryRow5.setValue(BaseApplication.getVehicleProfile().cadenceFormat.format(data.routeStats.maxCadence));
                    secondaryRow5.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgCadenceLabel));
                    secondaryRow5.setUnit(BaseApplication.getVehicleProfile().cadenceFormat.getUnit());
                    secondaryRow5.setValue(BaseApplication.getVehicleProfile().cadenceFormat.format(data.routeStats.avgCadence));

                } else {
                    // With elmEnabled set, rows 4 and 5 of both panels are blanked rather than
                    // left with older values.
                    primaryRow4.setLabel("");
                    primaryRow4.setUnit("");
                    primaryRow4.setValue("");
                    secondaryRow4.setLabel("");
                    secondaryRow4.setUnit("");
                    secondaryRow4.setValue("");
                    primaryRow5.setLabel("");
                    primaryRow5.setUnit("");
                    primaryRow5.setValue("");
                    secondaryRow5.setLabel("");
                    secondaryRow5.setUnit("");
                    secondaryRow5.setValue("");
                }
            }

        } else if (displayMode == 2)  {
            // Mode 2 shows acceleration, uphill and downhill incline, fraction high and gear
            // changes. Row 5 is left blank.
            primaryLabel.setText(primaryText);
            primaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxAccelLabel));
            primaryRow1.setUnit(BaseApplication.getVehicleProfile().accelerationFormat.getUnit());
            primaryRow1.setValue(BaseApplication.getVehicleProfile().accelerationFormat.format(data.routeStats.maxAccel));
            secondaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgAccelLabel));
            secondaryRow1.setUnit(BaseApplication.getVehicleProfile().accelerationFormat.getUnit());
            secondaryRow1.setValue(BaseApplication.getVehicleProfile().accelerationFormat.format(data.routeStats.avgAccel));

            primaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxUpLabel));
            primaryRow2.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
            primaryRow2.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.maxUp));
            secondaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgUpLabel));
            secondaryRow2.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
            secondaryRow2.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.avgUp));

            primaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxDownLabel));
            primaryRow3.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
            primaryRow3.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.maxDown));
            secondaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgDownLabel));
            secondaryRow3.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
            secondaryRow3.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.avgDown));

            primaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.fractionHighLabel));
            primaryRow4.setUnit("%");
            // The (int) cast truncates, so 67.9 shows as "67". The last branch rounds the same
            // field instead, giving "68".
            primaryRow4.setValue(String.valueOf((int)data.routeStats.fractionHigh));
            secondaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.gearChangesLabel));
            secondaryRow4.setUnit("#");
            // gearChanges is an int count, shown with the literal unit "#".
            secondaryRow4.setValue(Integer.toString(data.routeStats.gearChanges));
            primaryRow5.setLabel("");
            primaryRow5.setUnit("");
            primaryRow5.setValue("");
            secondaryRow5.setLabel("");
            secondaryRow5.setUnit("");
            secondaryRow5.setValue("");
        } else if (displayMode == 3) {
            // Mode 3 shows distance, total altitude change, minimum and maximum altitude, and turn
            // counts. Rows 4 and 5 are blank.
            primaryLabel.setText(primaryText);
            primaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.distanceLabel));
            primaryRow1.setUnit(BaseApplication.getVehicleProfile().distanceFormat.getUnit(data.routeStats.distance));
            primaryRow1.setValue(BaseApplication.getVehicleProfile().distanceFormat.format(data.routeStats.distance));
            secondaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.totalChangeLabel));
            secondaryRow1.setUnit(BaseApplication.getVehicleProfile().altitudeFormat.getUnit());
            secondaryRow1.setValue(BaseApplication.getVehicleProfile().altitudeFormat.format(data.routeStats.totalChange));

            primaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.minAltLabel));
            primaryRow2.setUnit(BaseApplication.getVehicleProfile().altitudeFormat.getUnit());
            primaryRow2.setValue(BaseApplication.getVehicleProfile().altitudeFormat.format(data.routeStats.minAlt));
            secondaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxAltLabel));
            secondaryRow2.setUnit(BaseApplication.getVehicleProfile().altitudeFormat.getUnit());
            secondaryRow2.setValue(BaseApplication.getVehicleProfile().altitudeFormat.format(data.routeStats.maxAlt));

            primaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.turnsUpLabel));
            primaryRow3.setUnit("#");
            // Turn counts are written with String.valueOf and no profile format, under the fixed
            // unit "#".
            primaryRow3.setValue(String.valueOf(data.routeStats.turnsUp));
            secondaryRow3.setLabel( primaryLabel.getContext().getApplicationContext().getString(ViewIds.turnsDownLabel) );
            secondaryRow3.setUnit("#");
            secondaryRow3.setValue(String.valueOf(data.routeStats.turnsDown));

            // Rows 4 and 5 carry nothing in this mode but are cleared so text from another mode
            // does not linger.
            primaryRow4.setLabel("");
            primaryRow4.setUnit("");
            primaryRow4.setValue("");
            secondaryRow4.setLabel("");
            secondaryRow4.setUnit("");
            secondaryRow4.setValue("");
            primaryRow5.setLabel("");
            primaryRow5.setUnit("");
            primaryRow5.setValue("");
            secondaryRow5.setLabel("");
            secondaryRow5.setUnit("");
            secondaryRow5.setValue("");
        } else {
            // Reached for displayMode 0 (through onComplete) and for any value other than 1, 2 or
            // 3. It shows consumption, emissions, energy, fuel and cost.
            primaryLabel.setText(primaryText);
            primaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxConsumptionLabel));
            primaryRow1.setUnit(BaseApplication.getVehicleProfile().fuelConsumption.getUnit());
            // Both peakConsumption and maxFuelFlow are narrowed to float and handed to
            // formatModeValue, which produces the displayed text from the pair.
            primaryRow1.setValue(BaseApplication.getVehicleProfile().fuelConsumption.formatModeValue((float)data.routeStats.peakConsumption, (float)data.routeStats.maxFuelFlow));
            secondaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.consumptionLabel));
            secondaryRow1.setUnit(BaseApplication.getVehicleProfile().fuelConsumption.getUnit());
            secondaryRow1.setValue(BaseApplication.getVehicleProfile().fuelConsumption.formatModeValue((float)data.routeStats.consumption, (float)data.routeStats.avgPower));

            primaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.co2Label));
            // The units here are fixed literals rather than vehicle-profile formats. The (int)
            // casts truncate, so 2.7 shows as "2".
            primaryRow2.setUnit("kg/h");
            primaryRow2.setValue(Integer.toString((int)data.routeStats.co2));
            secondaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.emissionsLabel));
            secondaryRow2.setUnit("g/km");
            secondaryRow2.setValue(Integer.toString((int)data.routeStats.emissions));

            primaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.energyLabel));
            primaryRow3.setUnit(BaseApplication.getVehicleProfile().fuelConsumption.getEnergyUnit());
            // Energy uses the profile's energy unit and formatter, and the cost row below
            // multiplies the same energy value.
            primaryRow3.setValue(BaseApplication.getVehicleProfile().fuelConsumption.formatEnergy((float)data.routeStats.energy));
            secondaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.fuelLabel));
            secondaryRow3.setUnit("kg");
            // One-digit formatting may use a locale decimal comma. The replace turns, for example,
            // "3,4" into "3.4".
            secondaryRow3.setValue(DashPainter.decimalFormatOneDigit.format(data.routeStats.fuel).replace(",", "."));

            // currencyId indexes the currencyNames string array. A stored index outside that array
            // throws ArrayIndexOutOfBoundsException.
            final int currencyIndex = PrefRegistry.GeneralPrefs.currencyId.getValue();
            final String scaleUnit =
                    primaryLabel.getContext().getResources().getStringArray(DrawableIds.currencyNames)[currencyIndex];
            primaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.costLabel));
            primaryRow4.setUnit(scaleUnit);
            // Cost is energy times the fuelCost preference read at fill time, for example 12.5 ×
            // 1.8 = 22.5. A comma-formatted result such as "22,50" is shown as "22.50".
            primaryRow4.setValue(DashPainter.decimalFormatTwoDigits.format((data.routeStats.energy * PrefRegistry.GeneralPrefs.fuelCost.getValue())).replace(",", "."));

            // With elmEnabled set, the efficiency and percent rows are blanked instead of filled.
            if (PrefRegistry.GeneralPrefs.elmEnabled.getValue()) {
                secondaryRow4.setLabel("");
                secondaryRow4.setUnit("");
                secondaryRow4.setValue("");
                primaryRow5.setLabel("");
                primaryRow5.setUnit("");
                primaryRow5.setValue("");
            } else {
                secondaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.efficiencyLabel));
                secondaryRow4.setUnit("kWh");
                // Math.round on a float gives an int, so 41.5 shows as "42" under the fixed unit
                // "kWh".
                secondaryRow4.setValue(Integer.toString(Math.round(data.routeStats.efficiency)));
                primaryRow5.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.percentLabel));
                primaryRow5.setUnit("%");
                // Rounded here, unlike the truncating cast in mode 2, so 67.9 shows as "68".
                primaryRow5.setValue(Integer.toString(Math.round(data.routeStats.fractionHigh)));
            }

            // The second panel's fifth row is blank in this layout whatever elmEnabled is.
            secondaryRow5.setLabel("");
            secondaryRow5.setUnit("");
            secondaryRow5.setValue("");
        }
    }

    /**
     * Mirrors fillPrimaryValues branch for branch but reads the range-prefixed fields and shows
     * secondaryText. A layout change made in one method has to be repeated in the other, or the
     * two views will drift apart.
     */
    private void fillSecondaryValues(TripRecorder data) {
        if (displayMode == 1) {
            // The range header is written to the first panel's title. The second panel's title
            // stays empty.
            primaryLabel.setText(secondaryText);
            primaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.distanceLabel));
            // As in the whole-route version, the range distance chooses its own unit through
            // getUnit.
            primaryRow1.setUnit(BaseApplication.getVehicleProfile().distanceFormat.getUnit(data.routeStats.rangeDistance));
            primaryRow1.setValue(BaseApplication.getVehicleProfile().distanceFormat.format(data.routeStats.rangeDistance));

            secondaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.durationLabel));
            secondaryRow1.setUnit(BaseApplication.getVehicleProfile().durationFormat.getUnit(data.routeStats.rangeDuration));
            secondaryRow1.setValue(BaseApplication.getVehicleProfile().durationFormat.format(data.routeStats.rangeDuration));

            primaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxSpeedLabel));
            primaryRow2.setUnit(BaseApplication.getVehicleProfile().speedFormat.getUnit());
            primaryRow2.setValue(BaseApplication.getVehicleProfile().speedFormat.format(data.routeStats.rangeMaxSpeed));
            secondaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgSpeedLabel));
            secondaryRow2.setUnit(BaseApplication.getVehicleProfile().speedFormat.getUnit());
            secondaryRow2.setValue(BaseApplication.getVehicleProfile().speedFormat.format(data.routeStats.rangeAvgSpeed));

            // The same variant test as the whole-route fill, applied to the range fields.
            if (data.car.getVariant() == CarObject.Variant.GPS) {
                primaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxAccelLabel));
                primaryRow3.setUnit(BaseApplication.getVehicleProfile().accelerationFormat.getUnit());
                primaryRow3.setValue(BaseApplication.getVehicleProfile().accelerationFormat.format(data.routeStats.rangeMaxAccel));

                secondaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgAccelLabel));
                secondaryRow3.setUnit(BaseApplication.getVehicleProfile().accelerationFormat.getUnit());
                secondaryRow3.setValue(BaseApplication.getVehicleProfile().accelerationFormat.format(data.routeStats.rangeAvgAccel));

                primaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxUpLabel));
                primaryRow4.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
                primaryRow4.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.rangeMaxUp));
                secondaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgUpLabel));
                secondaryRow4.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
                secondaryRow4.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.rangeAvgUp));

                primaryRow5.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxDownLabel));
                primaryRow5.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
                primaryRow5.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.rangeMaxDown));
                secondaryRow5.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgDownLabel));
                secondaryRow5.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
                secondaryRow5.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.rangeAvgDown));

            } else {
                primaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxLoadLabel));
                primaryRow3.setUnit(BaseApplication.getVehicleProfile().loadFormat.getUnit());
                primaryRow3.setValue(BaseApplication.getVehicleProfile().loadFormat.format(data.routeStats.rangeMaxLoad));
                secondaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgLoadLabel));
                secondaryRow3.setUnit(BaseApplication.getVehicleProfile().loadFormat.getUnit());
                secondaryRow3.setValue(BaseApplication.getVehicleProfile().loadFormat.format(data.routeStats.rangeAvgLoad));

                // As before, range rpm and cadence appear only while elmEnabled is false.
                if(!PrefRegistry.GeneralPrefs.elmEnabled.getValue()) {
                    primaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxRpmLabel));
                    primaryRow4.setUnit(BaseApplication.getVehicleProfile().rpmFormat.getUnit());
                    primaryRow4.setValue(BaseApplication.getVehicleProfile().rpmFormat.format(data.routeStats.rangeMaxRpm));
                    secondaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgRpmLabel));
                    secondaryRow4.setUnit(BaseApplication.getVehicleProfile().rpmFormat.getUnit());
                    secondaryRow4.setValue(BaseApplication.getVehicleProfile().rpmFormat.format(data.routeStats.rangeAvgRpm));

                    primaryRow5.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxCadenceLabel));
                    primaryRow5.setUnit(BaseApplication.getVehicleProfile().cadenceFormat.getUnit());
                    primaryRow5.setValue(BaseApplication.getVehicleProfile().cadenceFormat.format(data.routeStats.rangeMaxCadence));
                    secondaryRow5.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgCadenceLabel));
                    secondaryRow5.setUnit(BaseApplication.getVehicleProfile().cadenceFormat.getUnit());
                    secondaryRow5.setValue(BaseApplication.getVehicleProfile().cadenceFormat.format(data.routeStats.rangeAvgCadence));

                } else {
                    // Blank the engine rows of both panels so no values from another mode or data
                    // set remain.
                    primaryRow4.setLabel("");
                    primaryRow4.setUnit("");
                    primaryRow4.setValue("");
                    secondaryRow4.setLabel("");
                    secondaryRow4.setUnit("");
                    secondaryRow4.setValue("");
                    primaryRow5.setLabel("");
                    primaryRow5.setUnit("");
                    primaryRow5.setValue("");
                    secondaryRow5.setLabel("");
                    secondaryRow5.setUnit("");
                    secondaryRow5.setValue("");
                }
            }

        } else if (displayMode == 2) {
            // Range version of mode 2, with the same row assignment and a blank row 5.
            primaryLabel.setText(secondaryText);
            primaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxAccelLabel));
            primaryRow1.setUnit(BaseApplication.getVehicleProfile().accelerationFormat.getUnit());
            primaryRow1.setValue(BaseApplication.getVehicleProfile().accelerationFormat.format(data.routeStats.rangeMaxAccel));
            secondaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgAccelLabel));
            secondaryRow1.setUnit(BaseApplication.getVehicleProfile().accelerationFormat.getUnit());
            secondaryRow1.setValue(BaseApplication.getVehicleProfile().accelerationFormat.format(data.routeStats.rangeAvgAccel));

            primaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxUpLabel));
            primaryRow2.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
            primaryRow2.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.rangeMaxUp));
            secondaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgUpLabel));
            secondaryRow2.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
            secondaryRow2.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.rangeAvgUp));

            primaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxDownLabel));
            primaryRow3.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
            primaryRow3.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.rangeMaxDown));
            secondaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.avgDownLabel));
            secondaryRow3.setUnit(BaseApplication.getVehicleProfile().inclineFormat.getUnit());
            secondaryRow3.setValue(BaseApplication.getVehicleProfile().inclineFormat.format(data.routeStats.rangeAvgDown));

            primaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.fractionHighLabel));
            primaryRow4.setUnit("%");
            // The (int) cast truncates rangeFractionHigh, for example 33.8 shows as "33".
            primaryRow4.setValue(String.valueOf((int)data.routeStats.rangeFractionHigh));
            secondaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.gearChangesLabel));
            secondaryRow4.setUnit("#");
            secondaryRow4.setValue(Integer.toString(data.routeStats.rangeGearChanges));
            primaryRow5.setLabel("");
            primaryRow5.setUnit("");
            primaryRow5.setValue("");
            secondaryRow5.setLabel("");
            secondaryRow5.setUnit("");
            secondaryRow5.setValue("");
        } else if (displayMode == 3) {
            // Range version of mode 3: altitude figures and turn counts in rows 1 to 3, with rows
            // 4 and 5 cleared.
            primaryLabel.setText(secondaryText);
            primaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.distanceLabel));
            primaryRow1.setUnit(BaseApplication.getVehicleProfile().distanceFormat.getUnit(data.routeStats.rangeDistance));
            primaryRow1.setValue(BaseApplication.getVehicleProfile().distanceFormat.format(data.routeStats.rangeDistance));
            secondaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.totalChangeLabel));
            secondaryRow1.setUnit(BaseApplication.getVehicleProfile().altitudeFormat.getUnit());
            secondaryRow1.setValue(BaseApplication.getVehicleProfile().altitudeFormat.format(data.routeStats.rangeTotalChange));

            primaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.minAltLabel));
            primaryRow2.setUnit(BaseApplication.getVehicleProfile().altitudeFormat.getUnit());
            primaryRow2.setValue(BaseApplication.getVehicleProfile().altitudeFormat.format(data.routeStats.rangeMinAlt));
            secondaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxAltLabel));
            secondaryRow2.setUnit(BaseApplication.getVehicleProfile().altitudeFormat.getUnit());
            secondaryRow2.setValue(BaseApplication.getVehicleProfile().altitudeFormat.format(data.routeStats.rangeMaxAlt));

            primaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.turnsUpLabel));
            primaryRow3.setUnit("#");
            primaryRow3.setValue(String.valueOf(data.routeStats.rangeTurnsUp));
            secondaryRow3.setLabel( primaryLabel.getContext().getApplicationContext().getString(ViewIds.turnsDownLabel) );
            secondaryRow3.setUnit("#");
            secondaryRow3.setValue(String.valueOf(data.routeStats.rangeTurnsDown));

            // Cleared for the same reason as in the whole-route fill: the row views are reused by
            // every mode.
            primaryRow4.setLabel("");
            primaryRow4.setUnit("");
            primaryRow4.setValue("");
            secondaryRow4.setLabel("");
            secondaryRow4.setUnit("");
            secondaryRow4.setValue("");
            primaryRow5.setLabel("");
            primaryRow5.setUnit("");
            primaryRow5.setValue("");
            secondaryRow5.setLabel("");
            secondaryRow5.setUnit("");
            secondaryRow5.setValue("");
        } else {
            // Range version of the last branch. Like the whole-route one, it also handles
            // displayMode 0 when filled through onComplete.
            primaryLabel.setText(secondaryText);
            primaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.maxConsumptionLabel));
            primaryRow1.setUnit(BaseApplication.getVehicleProfile().fuelConsumption.getUnit());
            // The range peak consumption and range fuel flow go to formatModeValue together, each
            // narrowed to float.
            primaryRow1.setValue(BaseApplication.getVehicleProfile().fuelConsumption.formatModeValue((float)data.routeStats.rangePeakConsumption, (float)data.routeStats.rangeMaxFuelFlow));
            secondaryRow1.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.consumptionLabel));
            secondaryRow1.setUnit(BaseApplication.getVehicleProfile().fuelConsumption.getUnit());
            secondaryRow1.setValue(BaseApplication.getVehicleProfile().fuelConsumption.formatModeValue((float)data.routeStats.rangeConsumption,(float) data.routeStats.rangeAvgPower));

            primaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.co2Label));
            primaryRow2.setUnit("kg/h");
            // Truncating casts, as in the whole-route branch, so 4.9 shows as "4".
            primaryRow2.setValue(Integer.toString((int)data.routeStats.rangeCo2));
            secondaryRow2.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.emissionsLabel));
            secondaryRow2.setUnit("g/km");
            secondaryRow2.setValue(Integer.toString((int)data.routeStats.rangeEmissions));

            primaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.energyLabel));
            primaryRow3.setUnit(BaseApplication.getVehicleProfile().fuelConsumption.getEnergyUnit());
            primaryRow3.setValue(BaseApplication.getVehicleProfile().fuelConsumption.formatEnergy((float)data.routeStats.rangeEnergy));
            secondaryRow3.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.fuelLabel));
            secondaryRow3.setUnit("kg");
            // The same comma-to-dot replacement as for whole-route fuel, applied to rangeFuel.
            secondaryRow3.setValue(DashPainter.decimalFormatOneDigit.format(data.routeStats.rangeFuel).replace(",", "."));

            // The same currency lookup, with the same array-bounds requirement on currencyId.
            final int currencyIndex = PrefRegistry.GeneralPrefs.currencyId.getValue();
            final String scaleUnit =
                    primaryLabel.getContext().getResources().getStringArray(DrawableIds.currencyNames)[currencyIndex];
            primaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.costLabel));
            primaryRow4.setUnit(scaleUnit);
            // Range cost is rangeEnergy times the live fuelCost value, for example 4.0 × 2.0 =
            // 8.0, with any decimal comma turned into a dot.
            primaryRow4.setValue(DashPainter.decimalFormatTwoDigits.format(data.routeStats.rangeEnergy * PrefRegistry.GeneralPrefs.fuelCost.getValue()).replace(",", "."));

            // With elmEnabled set, the range efficiency and percent rows are blanked.
            if (PrefRegistry.GeneralPrefs.elmEnabled.getValue()) {
                secondaryRow4.setLabel("");
                secondaryRow4.setUnit("");
                secondaryRow4.setValue("");
                primaryRow5.setLabel("");
                primaryRow5.setUnit("");
                primaryRow5.setValue("");
            } else {
                secondaryRow4.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.efficiencyLabel));
                secondaryRow4.setUnit("kWh");
                // rangeEfficiency is rounded to the nearest int, for example 17.5 shows as "18".
                secondaryRow4.setValue(Integer.toString(Math.round(data.routeStats.rangeEfficiency)));
                primaryRow5.setLabel(primaryLabel.getContext().getApplicationContext().getString(ViewIds.percentLabel));
                primaryRow5.setUnit("%");
                // Rounded, unlike the truncating cast in range mode 2.
                primaryRow5.setValue(Integer.toString(Math.round(data.routeStats.rangeFractionHigh)));
            }

            // The second panel's fifth row is always blank in this branch.
            secondaryRow5.setLabel("");
            secondaryRow5.setUnit("");
            secondaryRow5.setValue("");

        }
    }
}
