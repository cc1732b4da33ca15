package com.valdatia.cardataservice.fahrzeugerkennung.neu;

import app.bluetooth.ConnectionCallback;
import app.ui.BaseActivity;

/**
 * Basis-Activity für FinDek.
 *
 */

public abstract class BaseDetectionActivity extends BaseActivity implements ConnectionCallback
{

}
