/*
 * Main menu activity that fills the base menu's selection panel with eight tiles, each opening a
 * feature screen or the exit dialog. The tiles go to setTwoRows, which places the first four in
 * the top row and the last four below, so array order is screen order. Some screens are started
 * directly; others are handed to the Bluetooth manager together with this activity.
 */
package com.valdatia.bmw;

import app.application.BaseApplication;
import app.base.MainMenuActivity;
import app.prefs.PrefRegistry;
import bmw.hud.wifi.ConnectionManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valdatia.basic.views.auswahl.AuswahlItem;
import com.valdatia.basic.views.auswahl.AuswahlPanel;
import com.valdatia.cardataservice.fahrzeugerkennung.fahrzeuginfo.FahrzeugInformation;
import com.valdatia.testdrive.DynamicDrive;
import com.valdatia.trackdrive.TrackDriveWelcomeScreen;
import com.valdatia.zeiger.coredrive.CDActivity;
import com.valdatia.zeiger.coredrive.CDMultiActivity;
import com.valdatia.zeiger.fueldrive.FuelDrive;
import com.valdatia.zeiger.gdrive.GDrive;
import com.valdatia.zeiger.powerdrive.PowerDrive;

public class BMWMainMenu extends MainMenuActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
    {
      // Creates the connection manager singleton before the base activity's own creation runs.
      ConnectionManager.getInstance();

      super.onCreate(savedInstanceState);
    }

  @Override
  protected void setupPanel(AuswahlPanel panel)
    {

      // Eight is the most setTwoRows accepts, and the count must stay even. The application
      // context only supplies resources to each item, while the listeners start activities from
      // this activity.
      panel.setTwoRows(new AuswahlItem[]
      {
          new AuswahlItem(getApplicationContext(), R.drawable.mm_trackdrive, getString(R.string.trackdrieve_titel),
              new View.OnClickListener()
              {
                @Override
                public void onClick(View view)
                  {
                    // Top-left tile, started directly.
                    startActivity(new Intent(BMWMainMenu.this, TrackDriveWelcomeScreen.class));
                  }
              }),
          new AuswahlItem(getApplicationContext(), R.drawable.mm_gdriveicon, getString(R.string.gdrive_titel),
              new View.OnClickListener()
              {
                @Override
                public void onClick(View view)
                  {
                    startActivity(new Intent(BMWMainMenu.this, GDrive.class));
                  }
              }),
          new AuswahlItem(getApplicationContext(), R.drawable.mm_pdriveicon, getString(R.string.pdrive_titel),
              new View.OnClickListener()
              {
                @Override
                public void onClick(View view)
                  {
                    // Started through the Bluetooth manager rather than startActivity, as is the
                    // next tile.
                    BaseApplication.getBluetoothManager().launchActivity(new Intent(BMWMainMenu.this, PowerDrive.class), 
                    	    BMWMainMenu.this);
                  }
              }),

          new AuswahlItem(getApplicationContext(), R.drawable.mm_fueldrive, getString(R.string.sfd_titel),
              new View.OnClickListener()
              {
                @Override
                public void onClick(View view)
                  {
                    BaseApplication.getBluetoothManager().launchActivity(new Intent(BMWMainMenu.this, FuelDrive.class), 
                    	    BMWMainMenu.this);
                  }
              }),
          new AuswahlItem(getApplicationContext(), R.drawable.mm_test3, getString(R.string.dd_titel),
              new View.OnClickListener()
              {
                @Override
                public void onClick(View view)
                  {
                    // First tile of the bottom row.
                    startActivity(new Intent(BMWMainMenu.this, DynamicDrive.class));
                  }
              }),
          new AuswahlItem(getApplicationContext(), R.drawable.mm_cardrive, getString(R.string.cd_titel),
              new View.OnClickListener()
              {
                @Override
                public void onClick(View view)
                  {
                    // The preference picks the multi or solo variant; both go through
                    // launchCoreActivity rather than launchActivity.
                    if (PrefRegistry.CdPrefs.multiOrSolo.getValue()) BaseApplication.getBluetoothManager().launchCoreActivity(
                        new Intent(BMWMainMenu.this, CDMultiActivity.class), BMWMainMenu.this);
                    else
                      BaseApplication.getBluetoothManager().launchCoreActivity(new Intent(BMWMainMenu.this, CDActivity.class),
                    		  BMWMainMenu.this);
                  }
              }),
          new AuswahlItem(getApplicationContext(), R.drawable.mm_diagnose, getString(R.string.fahrzeugerkennung_titel),
              new View.OnClickListener()
              {
                @Override
                public void onClick(View view)
                  {
                    startActivity(new Intent(BMWMainMenu.this, FahrzeugInformation.class));
                  }
              }),

          new AuswahlItem(getApplicationContext(), R.drawable.mm_exiticon, getString(R.string.ende_titel),
              new View.OnClickListener()
              {
                @Override
                public void onClick(View view)
                  {
                    // Last tile, at the bottom right.
                    showExitDialog();
                  }
              }) });
    }
}
