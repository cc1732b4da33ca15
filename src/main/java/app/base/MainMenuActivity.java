/*
 * Abstract main menu screen that wires a subclass-filled selection panel, a row of status icons
 * and two shortcut buttons to the shared Bluetooth manager. onCreate inflates the layout, lets the
 * subclass fill the panel, builds a StatusIconHolder over the status container and registers it
 * for connection changes. onStart connects the Bluetooth manager and may show a one-off data
 * dialog, and onResume runs the news check. Leaving goes through the back key and an exit dialog.
 * Once the activity is finishing, onPause unregisters and releases the icons and disconnects, and
 * onDestroy releases them if they are still held.
 */
package app.base;

import app.bluetooth.BaseActivity;

import app.prefs.PrefRegistry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.basic.views.auswahl.AuswahlPanel;
import com.valdatia.cardataservice.fahrzeugerkennung.fahrzeuginfo.FahrzeugInformation;
import com.valdatia.ddbase.StatusActivity;

import app.ui.SoundPlayer;

import ui.dialog.CustomDialog;

import app.application.BaseApplication;
import app.news.NewsChecker;

public abstract class MainMenuActivity extends BaseActivity {
    /**
     * Created in onCreate and set to null once released, so the null checks in onPause and
     * onDestroy let removal and release happen only once.
     */
    StatusIconHolder statusIcons;

    public MainMenuActivity() {
        // Hands the title string id to BaseActivity.
        super(StringIds.mainMenuTitle);
    }

    @Override
    protected void openCustomMenu() {
        SoundPlayer.playClick();
        // The diagnose preference decides which menu the custom menu opens.
        if (PrefRegistry.GeneralPrefs.diagnose.getValue()) {
            CustomMenuActivity.launch(this, MenuOptions.diagnoseOptions);
        } else {
            CustomMenuActivity.launch(this, MenuOptions.globalOptions);
        }
    }

    /**
     * Called from onCreate after the panel background is set and before the button bar is added;
     * subclasses put their menu entries into the panel here.
     */
    protected abstract void setupPanel(AuswahlPanel panel);

    protected void showExitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(StringIds.exitTitle))
                .setMessage(getString(StringIds.exitMessage))
                .setPositiveButton(getString(StringIds.buttonYes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
                        // ACTION_MAIN with CATEGORY_HOME brings up the home screen; finish then
                        // ends this activity, so the next onPause sees isFinishing and
                        // disconnects.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startActivity(startMain);
                        finish();
					}
				})
                .setNegativeButton(getString(StringIds.buttonCancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
    }

    @Override
    public void onBackPressed() {
        SoundPlayer.playClick();
        // super is not called, so the back key never closes the menu directly; only the Yes button
        // of the exit dialog finishes it.
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateLayout(LayoutIds.mainMenuLayout);
        // The back control from BaseActivity is hidden, so the back key and exit dialog are the
        // way out of this screen.
        setBackVisibility(View.GONE);
        // The cast needs the panel view in the main menu layout to be an AuswahlPanel.
        final AuswahlPanel panel = (AuswahlPanel) findViewById(ViewIds.panel);
        panel.setBackgroundResource(DrawableIds.panelBackground);
        setupPanel(panel);

        addLayoutToButtonBar(LayoutIds.buttonBarLayout);
        View statusContainer = findViewById(ViewIds.statusContainer);
        statusIcons = new StatusIconHolder(statusContainer);
        // Registered for every creation and removed when the activity finishes or is destroyed.
        BaseApplication.getBluetoothManager().addConnectionCallback(statusIcons);

        statusContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.playClick();
                startActivity(new Intent(MainMenuActivity.this, StatusActivity.class));
            }
        });

        findViewById(ViewIds.vehicleInfoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(MainMenuActivity.this, FahrzeugInformation.class));
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // A plain pause, such as opening StatusActivity on top, keeps the callback and the
        // connection; only a finishing pause tears them down, and disconnect runs even when
        // statusIcons is already null.
        if (isFinishing()) {
            if (statusIcons != null) {
                BaseApplication.getBluetoothManager().removeConnectionCallback(statusIcons);
                statusIcons.release();
                statusIcons = null;
            }
            BaseApplication.getBluetoothManager().disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        // Covers destruction without a finishing onPause; after onPause has released the icons,
        // statusIcons is null and this block does nothing.
        if (statusIcons != null) {
            BaseApplication.getBluetoothManager().removeConnectionCallback(statusIcons);
            statusIcons.release();
            statusIcons = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The news check runs only while elmEnabled is false, and it builds a new NewsChecker on
        // every resume.
        if (!PrefRegistry.GeneralPrefs.elmEnabled.getValue()) {
            NewsChecker passwordManager = new NewsChecker(this);
            passwordManager.check();

            passwordManager.checkForNews();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on every start, while disconnecting happens only in a finishing onPause.
        BaseApplication.getBluetoothManager().connect();

        // Shows only when popup and popupShow are both true; Yes clears popup, No clears both, so
        // after either answer popup is false and the dialog stays hidden on later starts.
        if (PrefRegistry.DwaPrefs.popup.getValue() && PrefRegistry.DwaPrefs.popupShow.getValue()) {
            new CustomDialog.Builder(this)
                    .setTitleRes(StringIds.dataDialogTitle)
                    .setMessageRes(StringIds.dataDialogMessage)
                    .setPositiveButtonRes(StringIds.buttonYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PrefRegistry.DwaPrefs.popup.setValue(false);
                        }
                    })
                    .setNegativeButtonRes(StringIds.buttonNo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PrefRegistry.DwaPrefs.popup.setValue(false);
                            PrefRegistry.DwaPrefs.popupShow.setValue(false);
                        }
                    })
                    .setButtonWeight(3)
                    .create()
                    .show();
        }
    }
}
