/*
 * Caches four preference values that the constructor reads from AppConfig, and writes each change
 * straight back with a save. The fields map onto config properties with other names: vibrate to
 * send read receipts, sound to show avatars, light to status icons, and ringtone to custom
 * greeting. The route is held only in memory.
 */
package app.session;

import unnamed.AppConfig;
import unnamed.ChatItem2;
import unnamed.WeakObservable;

public class PreferenceStore extends WeakObservable implements PreferenceSource {

  /**
   * Null until setRoute is called; hasRoute tests exactly this.
   */
  private ChatItem2 route;
  private boolean vibrateEnabled;
  private boolean soundEnabled;
  private boolean lightEnabled;
  private String ringtone;

  public PreferenceStore() {
    loadPreferences();
  }

  /**
   * Read once, so the getters return cached values. Config changes made elsewhere after
   * construction do not show up here.
   */
  private void loadPreferences() {
    vibrateEnabled = AppConfig.getInstance().isSendReadReceipts();
    soundEnabled = AppConfig.getInstance().isShowAvatars();
    lightEnabled = AppConfig.getInstance().isShowStatusIcons();
    ringtone = AppConfig.getInstance().getCustomGreeting();
  }

  public void setRoute(ChatItem2 route) {
    this.route = route;
  }

  @Override
  public ChatItem2 getHomeRoute2() {
    return route;
  }

  @Override
  public boolean hasRoute() {
    return route != null;
  }

  public boolean isVibrateEnabled() {
    return vibrateEnabled;
  }

  public void setVibrateEnabled(boolean vibrateEnabled) {
    this.vibrateEnabled = vibrateEnabled;
    AppConfig.getInstance().setSendReadReceipts(vibrateEnabled);
    AppConfig.getInstance().save();
  }

  public boolean isSoundEnabled() {
    return soundEnabled;
  }

  public void setSoundEnabled(boolean soundEnabled) {
    this.soundEnabled = soundEnabled;
    AppConfig.getInstance().setShowAvatars(soundEnabled);
    AppConfig.getInstance().save();
  }

  public boolean isLightEnabled() {
    return lightEnabled;
  }

  public void setLightEnabled(boolean lightEnabled) {
    this.lightEnabled = lightEnabled;
    AppConfig.getInstance().setShowStatusIcons(lightEnabled);
    AppConfig.getInstance().save();
  }

  public String getRingtone() {
    return ringtone;
  }

  public void setRingtone(String ringtone) {
    this.ringtone = ringtone;
    AppConfig.getInstance().setCustomGreeting(ringtone);
    AppConfig.getInstance().save();
  }

}
