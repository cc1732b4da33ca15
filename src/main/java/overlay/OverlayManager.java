/*
 * Builds and owns every overlay of the map screen, wires the TripRecorder and the two TrackCursor
 * ends into them, and hands each one out through a getter. The constructor uses the car variant to
 * choose which InfoItem sets fill the primary and secondary groups. It creates the track-line
 * overlay only when the recording has video, and passes it the primary group. When the screen
 * stops, callers must call onStop so the timeline is disposed and the track-line and view-mode
 * overlays are unregistered. refreshTrackLine re-reads the recorder's maxima into the track-line
 * overlay.
 */
package overlay;

import android.app.Activity;

import com.valdatia.trackdrive.TDMapView;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.chart.axis.TimelineOverlay;
import app.map.MapController;
import app.overlay.ViewIds;
import app.wheel.item.BlankItem;
import app.wheel.item.EighthValueItem;
import app.wheel.item.EleventhValueItem;
import app.wheel.item.FifteenthValueItem;
import app.wheel.item.FifthValueItem;
import app.wheel.item.FirstValueItem;
import app.wheel.item.FourteenthValueItem;
import app.wheel.item.FourthValueItem;
import app.wheel.item.InfoItem;
import app.wheel.item.InfoItemGroup;
import app.wheel.item.MaxItem;
import app.wheel.item.NinthValueItem;
import app.wheel.item.RangeItem;
import app.wheel.item.SecondValueItem;
import app.wheel.item.SeventhValueItem;
import app.wheel.item.SignedLimitItem;
import app.wheel.item.SignedOffsetItem;
import app.wheel.item.SixthValueItem;
import app.wheel.item.TenthValueItem;
import app.wheel.item.ThirdValueItem;
import app.wheel.item.ThirteenthValueItem;
import app.wheel.item.TwelfthValueItem;
import ui.stats.TripStatsPanel;

public class OverlayManager {

    Overlay titleOverlay;
    TouchOverlay statsOverlay;
    Overlay statusOverlay;
    TouchOverlay gaugeOverlay;
    Overlay spacerOverlay;
    /**
     * secondaryOverlays and primaryOverlays stay null for any variant the constructor's switch
     * does not handle, and trackLineOverlay stays null when the recording has no video.
     */
    TouchOverlay secondaryOverlays;
    TouchOverlay primaryOverlays;
    TouchOverlay leftOverlay;
    TouchOverlay rightOverlay;
    Overlay leftLabel;
    Overlay rightLabel;
    TouchOverlay infoOverlay;
    TouchOverlay trackLineOverlay;
    TouchOverlay zoomOverlay;
    TouchOverlay menuOverlay;

    public OverlayManager(MapController mapController, Activity activity, TDMapView mapView,
                          TrackCursor leftEnd,
                          TrackCursor rightEnd, TripRecorder t) {
        String title;
        title = activity.getString(ViewIds.titleText);
        titleOverlay = new CaptionOverlay(title);
        zoomOverlay = new ZoomOverlay(activity, mapView);
        // menuOverlay is created before the RouteLayer because the RouteLayer takes it as a
        // constructor argument.
        menuOverlay = new ViewModeLayer(mapController, t);
		gaugeOverlay = new RouteLayer(menuOverlay,
                mapView, t, leftEnd, rightEnd);
        // Each end cursor gets its own TouchLayer; apart from this, rightEnd is used only by the
        // RouteLayer, while every info item, the timeline and the track-line overlay follow
        // leftEnd.
        leftOverlay = new TouchLayer(leftEnd);
        rightOverlay = new TouchLayer(rightEnd);
        leftLabel = new LabelOverlay(activity.getString(ViewIds.leftLabelText));
        rightLabel = new LabelOverlay(activity.getString(ViewIds.rightLabelText));
        spacerOverlay = new RecIndicator();
        infoOverlay = new PadLayer(t);
        statsOverlay = new TimelineOverlay(t, leftEnd, mapController, mapView);
        statusOverlay = new TripStatsPanel(activity, t);

        // The variant decides which value items appear and in what order: PRO and UNI get ten
        // primary and ten secondary items, GPS gets six primary and eight secondary (two of them
        // BlankItem slots), and ELM gets eight and eight; any other variant leaves both groups
        // null.
        switch (t.car.getVariant()) {
            case PRO:
            case UNI: {
                InfoItem[] primaryItems = {new ThirteenthValueItem(t, leftEnd), new FirstValueItem(t, leftEnd),
                        new FifthValueItem(t, leftEnd), new EleventhValueItem(t, leftEnd), new ThirdValueItem(t, leftEnd),
                        new SignedOffsetItem(t, leftEnd), new FourteenthValueItem(t, leftEnd),
                        new SecondValueItem(t, leftEnd), new FifteenthValueItem(t, leftEnd),
                        new FourthValueItem(t, leftEnd)};
                primaryOverlays = new InfoItemGroup(primaryItems);
                InfoItem[] secondaryItems = {new MaxItem(t, leftEnd), new TenthValueItem(t, leftEnd),
                        new NinthValueItem(t, leftEnd), new EighthValueItem(t, leftEnd), new SixthValueItem(t, leftEnd),
                        new SeventhValueItem(t, leftEnd), new SignedLimitItem(t, leftEnd), new BlankItem(t, leftEnd),
                        new RangeItem(t, leftEnd), new TwelfthValueItem(t, leftEnd)};
                secondaryOverlays = new InfoItemGroup(secondaryItems);
                break;
            }
            case GPS: {
                InfoItem[] primaryItems = {new ThirteenthValueItem(t, leftEnd),
                        new ThirdValueItem(t, leftEnd), new SignedOffsetItem(t, leftEnd),
                        new FourthValueItem(t, leftEnd), new RangeItem(t, leftEnd),
                        new TwelfthValueItem(t, leftEnd)};
                primaryOverlays = new InfoItemGroup(primaryItems);
                InfoItem[] secondaryItems = {new MaxItem(t, leftEnd), new BlankItem(t, leftEnd),
                        new TenthValueItem(t, leftEnd), new SeventhValueItem(t, leftEnd),
                        new SignedLimitItem(t, leftEnd), new BlankItem(t, leftEnd),
                        new RangeItem(t, leftEnd), new TwelfthValueItem(t, leftEnd)};
                secondaryOverlays = new InfoItemGroup(secondaryItems);
                break;
            }
            case ELM: {
                InfoItem[] primaryItems = {new ThirteenthValueItem(t, leftEnd),
                        new FirstValueItem(t, leftEnd), new ThirdValueItem(t, leftEnd),
                        new SignedOffsetItem(t, leftEnd), new FourteenthValueItem(t, leftEnd),
                        new SecondValueItem(t, leftEnd), new FifteenthValueItem(t, leftEnd),
                        new FourthValueItem(t, leftEnd)};
                primaryOverlays = new InfoItemGroup(primaryItems);
                InfoItem[] secondaryItems = {new MaxItem(t, leftEnd), new TenthValueItem(t, leftEnd),
                        new NinthValueItem(t, leftEnd), new SeventhValueItem(t, leftEnd),
                        new SignedLimitItem(t, leftEnd), new BlankItem(t, leftEnd),
                        new RangeItem(t, leftEnd), new TwelfthValueItem(t, leftEnd)};
                secondaryOverlays = new InfoItemGroup(secondaryItems);
                break;
            }
            default:
                break;
        }
        // This must run after the switch, because TrackOverlay takes primaryOverlays as its
        // parent, and that field is still null here if the variant matched no case.
        if (t.hasVideo) {
            trackLineOverlay = new TrackOverlay(primaryOverlays, activity, t, leftEnd);
        }
    }

    /**
     * Rebuilds the track-line overlay's index-to-maximum lookup from the recorder's current
     * maxima; it does nothing when no track-line overlay exists.
     */
    public void refreshTrackLine() {
        if (trackLineOverlay != null) {
            ((TrackOverlay)trackLineOverlay).reloadWaypoints();
        }
    }

    /**
     * The getters return the instances built in the constructor; getPrimaryOverlays,
     * getSecondaryOverlays and getTrackLineOverlay may return null, as noted on the fields.
     */
    public Overlay getLeftLabel() {
        return leftLabel;
    }

    public TouchOverlay getGaugeOverlay() {
        return gaugeOverlay;
    }

    public TouchOverlay getMenuOverlay() {
        return menuOverlay;
    }

    public TouchOverlay getLeftOverlay() {
        return leftOverlay;
    }

    public TouchOverlay getRightOverlay() {
        return rightOverlay;
    }

    public TouchOverlay getSecondaryOverlays() {
        return secondaryOverlays;
    }

    public TouchOverlay getPrimaryOverlays() {
        return primaryOverlays;
    }

    public Overlay getTitleOverlay() {
        return titleOverlay;
    }

    public TouchOverlay getInfoOverlay() {
        return infoOverlay;
    }

    public TouchOverlay getStatsOverlay() {
        return statsOverlay;
    }

    public Overlay getSpacerOverlay() {
        return spacerOverlay;
    }

    public TouchOverlay getTrackLineOverlay() {
        return trackLineOverlay;
    }

    public Overlay getStatusOverlay() {
        return statusOverlay;
    }

    public TouchOverlay getZoomOverlay() {
        return zoomOverlay;
    }

    /**
     * Disposes the timeline, removes the track-line overlay's videoSkin preference listener when
     * that overlay exists, and then calls unregister on the view-mode layer; the casts rely on the
     * concrete types assigned in the constructor.
     */
    public void onStop() {
        ((TimelineOverlay)statsOverlay).dispose();
        if (trackLineOverlay != null) {
            ((TrackOverlay)trackLineOverlay).unregister();
        }
        ((ViewModeLayer)menuOverlay).unregister();
    }
}
