// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps): a camera move
// for the stand-in map service.
package com.google.android.gms.maps;

import app.wrapper.RemoteCameraUpdate;

public final class CameraUpdate {
  final RemoteCameraUpdate update;

  CameraUpdate(RemoteCameraUpdate update) {
    this.update = update;
  }
}
