/*
 * Fills the launcher panel with eight entries in two rows and sends each tap to its screen. The
 * track, g-meter, dynamic and vehicle-info entries start their activity directly. The power and
 * fuel entries go through the Bluetooth manager's startIfConnected, and the core entry goes
 * through startIfReady, so opening those screens is left to that manager. The core entry also
 * reads a preference to choose between a multi and a solo activity, and the last entry opens the
 * exit dialog instead of starting an activity.
 */
package com.valdatia.drivedeck;

import app.application.BaseApplication;

import app.base.MainMenuActivity;

import app.prefs.PrefRegistry;

import bmw.hud.wifi.ConnectionManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valdatia.basic.views.auswahl.AuswahlPanel;
import com.valdatia.basic.views.auswahl.AuswahlItem;
import com.valdatia.cardataservice.fahrzeugerkennung.fahrzeuginfo.FahrzeugInformation;
import com.valdatia.testdrive.DynamicDrive;
import com.valdatia.trackdrive.TrackDriveWelcomeScreen;
import com.valdatia.zeiger.coredrive.CDActivity;
import com.valdatia.zeiger.coredrive.CDMultiActivity;
import com.valdatia.zeiger.fueldrive.FuelDrive;
import com.valdatia.zeiger.gdrive.GDrive;
import com.valdatia.zeiger.powerdrive.PowerDrive;

/**
 * {@link MainMenu} provides the menu to start the other activities.
 */
public class MainMenu extends MainMenuActivity {

    /**
     * Each item gets the application context for its own construction, while every intent is built
     * from MainMenu.this so the new screen is started from this activity.
     */
    @Override
    protected void setupPanel(AuswahlPanel ap) {
        // setTwoRows receives all eight items in one array; the block comments number them 1 to 8
        // in the order they are passed.
        ap.setTwoRows(new AuswahlItem[]{
                /************************************************************************************
                 * 1. TrackDrive - APP
                 */
                new AuswahlItem(getApplicationContext(),
                        R.drawable.ic_trackdrive,
                        getString(R.string.mainmenu_name_trackdrive), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An activity context is used, so startActivity needs no new-task flag.
                        MainMenu.this.startActivity(new Intent(MainMenu.this, TrackDriveWelcomeScreen.class));
                    }
                }),

                /*
                  2. g-Meter - APP
				 */
                new AuswahlItem(getApplicationContext(),
                        R.drawable.ic_g,
                        getString(R.string.mainmenu_name_g), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MainMenu.this.startActivity(new Intent(MainMenu.this, GDrive.class));
                    }
                }),

                /*
                  3. Leistungsbestimmung - APP
				 */
                new AuswahlItem(getApplicationContext(),
                        R.drawable.ic_power,
                        getString(R.string.mainmenu_name_power), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // startIfConnected gets both the intent and this activity; whether
                        // PowerDrive opens is decided inside that call, not here.
                        BaseApplication.getBluetoothManager().startIfConnected(new Intent(MainMenu.this, PowerDrive.class),
                                MainMenu.this);
                    }
                }),

                /*
                  4. Verbrauchsmessung - APP
				 */
                new AuswahlItem(getApplicationContext(),
                        R.drawable.ic_fuel,
                        getString(R.string.mainmenu_name_fuel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This is the same gated start as the power entry, here for FuelDrive.
                        BaseApplication.getBluetoothManager()
                                .startIfConnected(new Intent(MainMenu.this, FuelDrive.class), MainMenu.this);
                    }
                }),

                /*
                  5. Beschleunigungsmessung + Bremsmessung - APP
				 */
                new AuswahlItem(getApplicationContext(),
                        R.drawable.ic_dynamic,
                        getString(R.string.mainmenu_name_dynamic), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        MainMenu.this.startActivity(new Intent(MainMenu.this, DynamicDrive.class));
                    }
                }),

                /*
                  6. CoreDrive - APP
				 */
                new AuswahlItem(getApplicationContext(),
                        R.drawable.ic_coredrive,
                        getString(R.string.mainmenu_name_core), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A true multiOrSolo value selects CDMultiActivity and false selects
                        // CDActivity; either way the start goes through startIfReady rather than
                        // startIfConnected.
                        if (PrefRegistry.CdPrefs.multiOrSolo.getValue()) {
                            BaseApplication.getBluetoothManager().startIfReady(new Intent(MainMenu.this, CDMultiActivity.class),
                                    MainMenu.this);
                        } else {
                            BaseApplication.getBluetoothManager().startIfReady(new Intent(MainMenu.this, CDActivity.class),
                                    MainMenu.this);
                        }

                    }
                }),

                /*
                  7. Fahrzeuginformationen - APP
				 */

                new AuswahlItem(getApplicationContext(),
                        R.drawable.ic_info,
                        getString(R.string.mainmenu_name_info), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        MainMenu.this.startActivity(new Intent(MainMenu.this, FahrzeugInformation.class));
                    }
                }),

                /*
                  8. Beenden - FUNKTION
				 */
                new AuswahlItem(getApplicationContext(),
                        R.drawable.ic_exit,
                        getString(R.string.mainmenu_name_exit), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The exit entry starts no activity; showExitDialog is inherited from the
                        // base menu activity.
                        showExitDialog();
                    }
                })
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The ConnectionManager instance is requested before super.onCreate, so this call runs
        // ahead of the base activity's creation; its return value is not kept.
        ConnectionManager.getInstance();

        super.onCreate(savedInstanceState);
    }
}
