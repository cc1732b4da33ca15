/*
 * Base activity for the main menu. It lays out the menu screen, lets each subclass fill the
 * selection panel through setMenuElements, and registers a StatusBar with the shared DDApp CDS
 * service as its status listener. Lifecycle callbacks drive the side jobs: onStart releases the
 * connect lock and may show the DWA notice, and onResume runs the news check and refreshes
 * storage. Pausing while finishing tears down the status bar and disconnects. Back presses open an
 * exit dialog, which sends the user to the home screen and finishes the activity.
 */
package com.valdatia.ddbase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valdatia.basic.Sound;
import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.basic.dialog.CustomDialog;
import com.valdatia.basic.views.auswahl.AuswahlPanel;
import com.valdatia.cardataservice.fahrzeugerkennung.fahrzeuginfo.FahrzeugInformation;
import com.valdatia.commons.main.DDActivity;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.main.system.Disk;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.ddbase.news.NewsChecker;

/**
 * Hauptmenüelement >> Beinhaltet von der Basis abhängige Elemente
 */
public abstract class MainMenu extends DDActivity {

    /**
     * Set in onCreate and set back to null by whichever of onPause (when finishing) or onDestroy
     * runs first. The null check in both methods keeps the listener from being unregistered and
     * closed twice.
     */
    StatusBar statusBar;

    /**
     * Konstruktor für die MenuActivity
     */
    public MainMenu() {
        super(R.string.hauptmenu);
    }

    /**
     * Erstellt das Menu und übergibt die im abgeleiteten Objekt angegebenen Menü-Elemente an die
     * Activity
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout laden
        setLayoutCenter(R.layout.main_menu);
        setBackButtonVisible(View.GONE);

        // Menüpunkte bekommen
        AuswahlPanel panel = (AuswahlPanel) findViewById(R.id.HauptMenuPanel);
        panel.setBackgroundResource(R.drawable.bg_ios);
        // Called after the background is set, so the subclass receives a prepared panel, as the
        // abstract method's contract says.
        setMenuElements(panel);

        setLayoutCenterBottomBar(R.layout.bottombar_hauptmenu);
        View statusLeiste = findViewById(R.id.status_leiste);
        // The status_leiste view is looked up only after setLayoutCenterBottomBar has been called,
        // and StatusBar finds its three icons inside it.
        statusBar = new StatusBar(statusLeiste);

        // Registration with the CDS service is done here rather than in StatusBar, and must be
        // undone in onPause or onDestroy. StatusBar registers itself only for internet and GPS
        // status.
        DDApp.getCDS().registerStatusListener(statusBar);

        statusLeiste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sound.click();
                startActivity(new Intent(MainMenu.this, StatusActivity.class));
            }
        });
        View v = findViewById(R.id.header_title);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenu.this, FahrzeugInformation.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        DDApp.getCDS().connectLockOff();

        // The notice appears only while both DWA_Popup and DWA_PopupNoShow are true. The OK button
        // clears DWA_Popup alone, while the right button clears both flags.
        if (Prefs.DWA.DWA_Popup.get()) {
            if (Prefs.DWA.DWA_PopupNoShow.get()) {
                CustomDialog.Builder cdb = new CustomDialog.Builder(this);
                cdb.setTitle(R.string.dwa_popup_titel).setMessage(R.string.dwa_popup_message)
                        .setButtonLeft(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Prefs.DWA.DWA_Popup.set(false);
                            }
                        }).setButtonRight(R.string.dwa_popup_nicht_mehr, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Prefs.DWA.DWA_Popup.set(false);
                                Prefs.DWA.DWA_PopupNoShow.set(false);
                            }
                        }).create().show();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. checkForFile first shows an already downloaded news file if its
        // number is newer than the last one shown. newsCheck then starts at most one server
        // request per 12 hours, so a file fetched by that request is displayed only on a later
        // resume.
        NewsChecker nc = new NewsChecker(this);
        nc.checkForFile();
        nc.newsCheck();
        Disk.refreshSD(this);

    }

    /**
     * Methode implementiert die Einstellungen global für alle Basen. Bestimmte Einstellungen greifen
     * nur/nicht bei bestimmten Basen.
     */
    @Override
    protected void startSettings() {
        Sound.click();
        // The Diagnose preference picks which options XML the custom menu is built from.
        if (Prefs.Globals.Diagnose.get()) {
            // Diagnose-Menü anzeigen
            CustomMenuActivity.callMenu(this, R.xml.global_options_diag);
        } else {
            CustomMenuActivity.callMenu(this, R.xml.global_options);
        }
    }

    /**
     * Wenn die Activity beendet wird, werden die nötigen Verbindungen getrennt
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // Teardown runs only when the activity is really going away, for example after finish()
        // from the exit dialog, not on an ordinary pause.
        if (isFinishing()) {
            if (statusBar != null) {
                DDApp.getCDS().unregisterStatusListener(statusBar);
                statusBar.close();
                statusBar = null;
            }
            // The CDS disconnect happens only on this path; onDestroy just releases the status bar
            // if it is still set.
            DDApp.getCDS().disconnect();
        }// if (isfinishing)
    }

    @Override
    protected void onDestroy() {
        // Covers destruction without a finishing pause, such as a configuration change, and
        // releases the status bar only if onPause has not already done so.
        if (statusBar != null) {
            DDApp.getCDS().unregisterStatusListener(statusBar);
            statusBar.close();
            statusBar = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Sound.click();
        // Replaces the default back behaviour, so back never closes the menu directly; the user
        // must confirm in the exit dialog.
        showExitDialog();
    }

    /**
     * Methode implementiert das Menuelement um die App zu beenden
     */
    protected void showExitDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(getString(R.string.tx_beenden)).setMessage(getString(R.string.tx_beenden_content))
                .setButtonLeft(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Brings the home screen to the front before finish, so leaving shows the
                        // launcher. finish then makes the isFinishing branch of onPause run.
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        startActivity(i);
                        finish();
                    }
                }).setButtonRight(getString(R.string.abbrechen), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog cd = customBuilder.create();
        cd.show();
    }

    /**
     * Methode muss vom dazugehörigen Mainmenu berücksichtigt werden.
     * <p>
     * Berücksichtigt dass das Panel schon gesetzt wurde
     *
     * @param mMenu Objekt des Panels
     */
    protected abstract void setMenuElements(AuswahlPanel mMenu);
}
