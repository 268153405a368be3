/*
 * Looks up the TelephonyManager system service from the given context on each call and returns its
 * SIM operator name, caching nothing between calls.
 */
package app.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class CarrierNameProvider {
  public CarrierNameProvider() {
  }

  // Carrier Name zurückgeben
  @SuppressLint("WrongConstant")
  public String getSimOperatorName(Context context) {
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return manager.getSimOperatorName();
  }
}
