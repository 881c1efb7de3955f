/*
 * Reports the Android device's identity and connectivity for the app.markup.DeviceInfo contract,
 * reading build constants, the resource configuration and the telephony and connectivity services
 * through the stored Context. describe joins the vendor, model and platform getters into one
 * sentence, and hasDataService combines a SIM check with hasActiveNetwork. Each call looks up its
 * system service again instead of caching it.
 */
package app.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import unnamed.Log2;

public class DeviceInfo implements app.markup.DeviceInfo {
  private final Context context;
  private final short mode;

  public DeviceInfo(Context context, short mode) {
    this.context = context;
    this.mode = mode;
  }

  @Override
  public String getVendor() {
    return "Android";
  }

  @Override
  public String getModel() {
    // A model "M1" with product "p1" yields "M1 (p1)".
    return Build.MODEL + " (" + Build.PRODUCT + ")";
  }

  @Override
  public String getPlatform() {
    // Joins the kernel version from the os.version system property, the build's incremental string
    // and the API level, in the shape "<kernel>(<incremental>) Level: <sdk>".
    return System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ") " + "Level: "
        + Build.VERSION.SDK_INT;
  }

  @Override
  public String describe() {
    return new StringBuffer().append("Vendor: ").append(this.getVendor()).append(", Model: ")
        .append(this.getModel()).append(", Platform: ").append(this.getPlatform()).append(". ")
        .toString();
  }

  @Override
  public boolean hasDataService() {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    ApplicationInfo wtf = context.getApplicationInfo();
    boolean debug = ((wtf.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    boolean status = true;
    // On GSM phones the SIM must be ready, though a debuggable app passes anyway; other phone
    // types skip the SIM check and start from true.
    if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
      int simState = tm.getSimState();
      Log2.debug("GSM Phone detected with SIM state " + simState);
      status = simState == TelephonyManager.SIM_STATE_READY | debug;
    } else {
      Log2.debug("Non-GSM Phone detected.");
    }

    // Whatever the SIM result, the absence of a connected active network forces false.
    status &= this.hasActiveNetwork();

    Log2.debug("hasDataService returning " + status);

    return status;
  }

  public boolean hasActiveNetwork() {
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when no network is active, which leaves the result false.
    NetworkInfo ani /* activeNetworkInfo */ = cm.getActiveNetworkInfo();
    boolean state = false;
    if (ani != null) {
      Log2.debug(
          "Active network " + ani.getTypeName() + " connected: " + ani.isConnected());
      state = ani.isConnected();
    } else {
      Log2.debug("No active network");
    }
    return state;
  }

  @Override
  public int getMcc() {
    // mcc and mnc come from the resource Configuration, where 0 means the code is undefined.
    Configuration config = context.getResources().getConfiguration();
    return config.mcc;
  }

  @Override
  public int getMnc() {
    Configuration config = context.getResources().getConfiguration();
    return config.mnc;
  }

  @Override
  public String getLine1Number() {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Returns what TelephonyManager reports, which can be null when the number is not known to the
    // device.
    return tm.getLine1Number();
  }

  @Override
  public String getDeviceId() {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getDeviceId();
  }
}
