/*
 * Walks lap timing from the track-choice activity into LapDriveActivity. Tapping the first row of
 * the choice list must start LapDriveActivity and finish the choice screen. The started intent is
 * then used to build LapDriveActivity, which must show its track-list fragment under the tag
 * TrackAuswahl. Creating a new track through the name dialog must switch to the StartZiel fragment
 * with its map set. Recreating the activity through the same controller must lead back to the
 * track list.
 */
package com.valdatia.lapdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.lapdrive.frag.TrackAuswahlFrag;
import com.valdatia.trackdrive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LapDriveTest {

    @Test
    public void trackChoiceOpensLapDriveWithItsTrackList() {
        TrackAuswahl auswahl = Robolectric.buildActivity(TrackAuswahl.class).setup().get();
        ListView rows = auswahl.findViewById(R.id.list);
        // populateItems makes the ListView build its row views from its adapter. Without a layout
        // pass, getChildAt would return null.
        shadowOf(rows).populateItems();
        assertEquals("+ neuer Track", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        // performItemClick calls the list's item-click listener for position 0, as a tap on the
        // first row would.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent next = shadowOf(auswahl).getNextStartedActivity();
        assertEquals(LapDriveActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(auswahl.isFinishing());

        // The controller is kept so that recreate can later act on this same activity.
        org.robolectric.android.controller.ActivityController<LapDriveActivity> screen = Robolectric.buildActivity(LapDriveActivity.class, next).setup();
        LapDriveActivity lapDrive = screen.get();
        // idle runs pending main-looper work, such as posted fragment transactions, before the
        // fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lapDrive.getSupportFragmentManager().findFragmentByTag("TrackAuswahl") instanceof TrackAuswahlFrag);
        assertEquals("Racetrack auswählen", ((TextView) lapDrive.findViewById(R.id.header_title)).getText().toString());
        ListView tracks = lapDrive.findViewById(android.R.id.list);
        shadowOf(tracks).populateItems();
        assertEquals("+Neuen Track anlegen", ((TextView) tracks.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        // a new track, with no laps yet, opens on the start/finish map
        tracks.performItemClick(tracks.getChildAt(0), 0, 0);
        android.app.Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) name.findViewById(R.id.edit)).setText("Ring");
        name.findViewById(R.id.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((com.valdatia.lapdrive.frag.StartZiel) lapDrive.getSupportFragmentManager().findFragmentByTag("StartZiel")).map != null);

        // the system rebuilds the screen (as after its process was ended in the background): it opens on the track list
        lapDrive = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lapDrive.getSupportFragmentManager().findFragmentByTag("TrackAuswahl") instanceof TrackAuswahlFrag);
    }
}
