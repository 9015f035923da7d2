/*
 * Opens the private SharedPreferences file named device_info when constructed and exposes it and
 * the context as public fields; the context must be non-null.
 */
package com.alterel.security.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class DeviceInfoStore {
  public Context context = null;
  public SharedPreferences preferences = null;

  public DeviceInfoStore(Context context) {
    this.context = context;
    this.preferences = this.context.getSharedPreferences("device_info", Context.MODE_PRIVATE);

  }

}
