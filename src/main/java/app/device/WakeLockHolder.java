/*
 * Builds a wake lock from the system power service as soon as it is constructed, keeping both the
 * PowerManager and the lock in fields for the PowerLock contract.
 */
package app.device;

import android.content.Context;
import android.os.PowerManager;

import app.markup.PowerLock;

public class WakeLockHolder implements PowerLock {
  private PowerManager powerManager = null;
  private PowerManager.WakeLock wakeLock = null;

  public WakeLockHolder(Context context) {
    // 获取手机的电源管理服务，并通过它获取一个WakeLock对象
    // 1 即 PowerManager.PARTIAL_WAKE_LOCK 保持CPU 运转，屏幕和键盘灯有可能是关闭的。
    this.powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
    this.wakeLock = this.powerManager.newWakeLock(1, "com.example.xmpp.j2meclient");
  }
}
