/*
 * Wraps the activity's toolbar views: it finds each tab and icon button, routes their clicks to
 * one ToolbarListener, and offers presets that set which controls are visible and what the tabs
 * say. Overlays call a preset such as showSetupButtons or showStatusIcon from onShow and then
 * react to the listener callbacks they receive. Clicks do nothing until setListener is called, and
 * every button shares one click handler that picks the callback by view id.
 */
package ui.overlay;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import app.car.CarObject;
import app.map.MapController;
import app.map.ToolbarListener;
import app.overlay.Colors;
import app.overlay.Drawables;
import app.overlay.OverlayStrings;
import app.overlay.ToolbarIds;
import app.prefs.PrefRegistry;
import app.ui.SoundPlayer;
import app.ui.Typography;
import ui.stats.TripStatsPanel;

/**
 * Manages visibility and refresh of the toolbar
 */

public class MapToolbar {

    /**
     * The four text tabs; the presets rewrite their labels, so a tab can mean different things in
     * different modes while its click mapping stays the same.
     */
    Button tabOne, tabTwo, tabThree, tabFour;
    ToolbarListener listener;
    ImageButton statusIcon, playButton, stopButton, resetButton, extraButton;
    private ImageButton recordButton;
    MapController mapController;
    private int highlightColor;

    public MapToolbar(Activity activity, MapController mapController) {
        this.mapController = mapController;
        // Resolved once so the highlight methods can reuse the color.
        this.highlightColor = activity.getResources().getColor(Colors.highlight);

        // The whole toolbar container becomes visible as soon as this object is built.
        activity.findViewById(ToolbarIds.toolbarId).setVisibility(View.VISIBLE);

        recordButton = activity.findViewById(ToolbarIds.recordId);
        recordButton.setOnClickListener(clickListener);

        tabOne = activity.findViewById(ToolbarIds.tabOneId);
        tabOne.setOnClickListener(clickListener);
        Typography.applyTextStyle(tabOne, 0.064f, false);

        tabTwo = activity.findViewById(ToolbarIds.tabTwoId);
        tabTwo.setOnClickListener(clickListener);
        Typography.applyTextStyle(tabTwo, 0.064f, false);

        tabThree = activity.findViewById(ToolbarIds.tabThreeId);
        tabThree.setOnClickListener(clickListener);
        Typography.applyTextStyle(tabThree, 0.064f, false);

        tabFour = activity.findViewById(ToolbarIds.tabFourId);
        tabFour.setOnClickListener(clickListener);
        Typography.applyTextStyle(tabFour, 0.064f, false);

        statusIcon = activity.findViewById(ToolbarIds.statusIconId);
        statusIcon.setOnClickListener(clickListener);

        playButton = activity.findViewById(ToolbarIds.playId);
        playButton.setOnClickListener(clickListener);

        stopButton = activity.findViewById(ToolbarIds.stopId);
        stopButton.setOnClickListener(clickListener);

        resetButton = activity.findViewById(ToolbarIds.resetId);
        resetButton.setOnClickListener(clickListener);

        extraButton = activity.findViewById(ToolbarIds.extraId);
        extraButton.setOnClickListener(clickListener);
    }

    /**
     * As a field initializer this runs before the constructor body, so the handler already exists
     * when the constructor attaches it to each view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Without a listener every click is ignored, including the extra button, which does
            // not otherwise use the listener.
            if (listener == null) return;

            int id = v.getId();

            if (id == ToolbarIds.recordId) {
                listener.onRefresh();
                SoundPlayer.playClick();
            } else if (id == ToolbarIds.tabOneId || id == ToolbarIds.playId || id == ToolbarIds.statusIconId) {
                listener.onMenuPressed();
                SoundPlayer.playClick();
            } else if (id == ToolbarIds.tabTwoId || id == ToolbarIds.stopId) {
                listener.onCancel();
                SoundPlayer.playClick();
            } else if (id == ToolbarIds.tabThreeId || id == ToolbarIds.resetId) {
                listener.onEnter();
                SoundPlayer.playClick();
            } else if (id == ToolbarIds.tabFourId) {
                listener.onPrimaryAction();
                SoundPlayer.playClick();
            } else if (id == ToolbarIds.extraId) {
                SoundPlayer.playClick();
                mapController.openMenu(0);
            }
        }
    };

    /**
     * Hides only play, stop and reset; each caller handles the status icon and tabs itself.
     */
    private void hideIconButtons() {
        playButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
    }

    public void setRecordingBackground() {
        recordButton.setBackgroundResource(app.overlay.Drawables.recordingBackground);
    }

    public void setNormalBackground() {
        recordButton.setBackgroundResource(app.overlay.Drawables.normalBackground);
    }

    public void clearTabHighlights() {
        tabOne.setTextColor(Color.WHITE);
        tabTwo.setTextColor(Color.WHITE);
        tabThree.setTextColor(Color.WHITE);
        tabFour.setTextColor(Color.WHITE);
    }

    /**
     * Each highlight method colors one tab and resets the other three to white, so at most one tab
     * is highlighted at a time.
     */
    public void highlightTab1() {
        tabOne.setTextColor(highlightColor);
        tabTwo.setTextColor(Color.WHITE);
        tabThree.setTextColor(Color.WHITE);
        tabFour.setTextColor(Color.WHITE);
    }

    public void highlightTab2() {
        tabOne.setTextColor(Color.WHITE);
        tabTwo.setTextColor(highlightColor);
        tabThree.setTextColor(Color.WHITE);
        tabFour.setTextColor(Color.WHITE);
    }

    public void highlightTab3() {
        tabOne.setTextColor(Color.WHITE);
        tabTwo.setTextColor(Color.WHITE);
        tabThree.setTextColor(highlightColor);
        tabFour.setTextColor(Color.WHITE);
    }

    public void highlightTab4() {
        tabOne.setTextColor(Color.WHITE);
        tabTwo.setTextColor(Color.WHITE);
        tabThree.setTextColor(Color.WHITE);
        tabFour.setTextColor(highlightColor);
    }

    /**
     * The icon image follows the speech preference at the time of the call, and all tabs and route
     * buttons are hidden.
     */
    public void showStatusIcon() {
        this.statusIcon.setVisibility(View.VISIBLE);
        if (PrefRegistry.GeneralPrefs.speechCheckbox.getValue()) {
            statusIcon.setImageResource(app.overlay.Drawables.iconOn);
        } else {
            statusIcon.setImageResource(Drawables.iconOff);
        }
        hideIconButtons();
        tabOne.setVisibility(View.GONE);
        tabTwo.setVisibility(View.GONE);
        tabThree.setVisibility(View.GONE);
        tabFour.setVisibility(View.GONE);
    }

    /**
     * Same as showStatusIcon, except that tab four stays visible with the map-hidden label when
     * showHMap is true.
     */
    public void showStatusIconAndTab(boolean showHMap) {
        this.statusIcon.setVisibility(View.VISIBLE);
        if (PrefRegistry.GeneralPrefs.speechCheckbox.getValue()) {
            statusIcon.setImageResource(app.overlay.Drawables.iconOn);
        } else {
            statusIcon.setImageResource(Drawables.iconOff);
        }
        hideIconButtons();
        tabOne.setVisibility(View.GONE);
        tabTwo.setVisibility(View.GONE);
        tabThree.setVisibility(View.GONE);
        if (showHMap) {
            tabFour.setVisibility(View.VISIBLE);
            tabFour.setText(OverlayStrings.mapHiddenLabel);
        } else {
            tabFour.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the extra button as it is, unlike hideAllButtons.
     */
    public void hideAllControls() {
        this.statusIcon.setVisibility(View.GONE);
        hideIconButtons();
        tabOne.setVisibility(View.GONE);
        tabTwo.setVisibility(View.GONE);
        tabThree.setVisibility(View.GONE);
        tabFour.setVisibility(View.GONE);
    }

    public void showPlayIcon() {
        playButton.setImageResource(app.overlay.Drawables.playIcon);
    }

    public void showPauseIcon() {
        playButton.setImageResource(app.overlay.Drawables.pauseIcon);
    }

    public void hideAllButtons() {
        this.statusIcon.setVisibility(View.GONE);
        hideIconButtons();
        tabOne.setVisibility(View.GONE);
        tabTwo.setVisibility(View.GONE);
        tabThree.setVisibility(View.GONE);
        tabFour.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the button's space in the layout; showExtraButton
        // brings it back.
        extraButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Tab four's visibility is left as it was, and only its label is reset to the map-hidden text.
     */
    public void showRouteButtons() {
        this.statusIcon.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);
        tabOne.setVisibility(View.GONE);
        tabTwo.setVisibility(View.GONE);
        tabThree.setVisibility(View.GONE);
        tabFour.setText(OverlayStrings.mapHiddenLabel);
    }

    public void setListener(ToolbarListener listener) {
        this.listener = listener;
    }

    public void showExtraButton() {
        this.extraButton.setVisibility(View.VISIBLE);
    }

    public void showSetupButtons() {
        // Hides the trip stats panel as a side effect before all four tabs get their setup labels.
        TripStatsPanel.setPanelVisible(false);
        this.statusIcon.setVisibility(View.GONE);
        hideIconButtons();
        tabOne.setVisibility(View.VISIBLE);
        tabOne.setText(OverlayStrings.setupTabOneText);
        tabTwo.setVisibility(View.VISIBLE);
        tabTwo.setText(OverlayStrings.setupTabTwoText);
        tabThree.setVisibility(View.VISIBLE);
        tabThree.setText(OverlayStrings.setupTabThreeText);
        tabFour.setVisibility(View.VISIBLE);
        tabFour.setText(OverlayStrings.setupTabFourText);
    }

    public void showLocationStatus(CarObject car) {
        // For the GPS variant, tabs two and four stay hidden, leaving only tabs one and three.
        boolean gps = car.getVariant() == CarObject.Variant.GPS;
        this.statusIcon.setVisibility(View.GONE);
        hideIconButtons();
        tabOne.setVisibility(View.VISIBLE);
        tabOne.setText(OverlayStrings.locationTabOneText);
        if (gps) {
            tabTwo.setVisibility(View.GONE);
        } else {
            tabTwo.setVisibility(View.VISIBLE);
            tabTwo.setText(OverlayStrings.locationTabTwoText);
        }
        tabThree.setVisibility(View.VISIBLE);
        tabThree.setText(OverlayStrings.locationTabThreeText);
        if (gps) {
            tabFour.setVisibility(View.GONE);
        } else {
            tabFour.setVisibility(View.VISIBLE);
            tabFour.setText(OverlayStrings.locationTabFourText);
        }
    }
}
