package app.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class CalculatorLauncher {

  public static Intent calculatorIntent; // Cached-Intent für den Rechner

  public static Intent findCalculatorIntent(PackageManager packageManager) {
    // The cache is cleared first, so a failed search leaves it null.
    calculatorIntent = null;
    // Alle installierten Apps durchsuchen
    List<PackageInfo> packages = packageManager.getInstalledPackages(0);
    for (PackageInfo aPackage : packages) {

      // Paketname auf "calcul" prüfen
      if (aPackage.packageName.toLowerCase().contains("calcul")) {

        // Launch-Intent für dieses Paket erzeugen
        calculatorIntent = packageManager.getLaunchIntentForPackage(aPackage.packageName);
        break;
      }
    }
    return calculatorIntent;
  }

  public static Intent getCalculatorIntent(Context context) {
    PackageManager packageManager = context.getPackageManager();

    // Gecachten Intent wiederverwenden, falls vorhanden
    if (calculatorIntent != null) {
      try {
        // Prüfen, ob das gecachte Intent noch gültig und exportiert ist, sonst neu suchen
        ActivityInfo info = calculatorIntent.resolveActivityInfo(packageManager, calculatorIntent.getFlags());
        // A cached intent that no longer resolves, or points at an activity that is not exported,
        // triggers a new search.
        if (info == null || !info.exported) {
          return findCalculatorIntent(packageManager);
        } else {
          return calculatorIntent;
        }
      } catch (Exception e) {
        return findCalculatorIntent(packageManager);
      }
    }
    return findCalculatorIntent(packageManager);
  }
}
