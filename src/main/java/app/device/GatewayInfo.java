package app.device;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import net.teldetra.NetworkInfo2;

/**
 * The default router's address, as the Wi-Fi DHCP lease gives it; 0 when there is none.
 */
public class GatewayInfo implements NetworkInfo2 {
  private final Context context;

  public GatewayInfo(Context context) {
    this.context = context;
  }

  @Override
  public int getIpAddress() {
    WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
    return dhcp == null ? 0 : dhcp.gateway;
  }
}
