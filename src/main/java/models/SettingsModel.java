package models;

import java.util.List;

import app.session.RouteProvider;
import unnamed.Account;
import unnamed.AccountRepository;
import unnamed.AccountTypes;
import unnamed.ActionKeys;
import unnamed.AppConfig;
import unnamed.ChatItem2;
import unnamed.MutableAccount;
import unnamed.ResultCallback;
import unnamed.Routes;
import unnamed.ServiceLocator;
import unnamed.WeakObservable;
import util.SettingsMap;

/**
 * The settings screen's model. The values live where the app reads them: the burn time and
 * offline-contacts flags on the service and Facebook accounts, the rest in AppConfig. The accounts
 * are read once, at construction; each setter writes its value back and saves at once.
 *
 * As a RouteProvider it gives OptionsPresenter's commands their routes: home (save), work (back),
 * login (security options, behind the screen lock), signup (edit account), sync (notification
 * settings), recovery (add Facebook), pending (renew the Facebook password), fallback (reset all).
 * The error route (chat support) has no screen, so that command stays disabled.
 */
public class SettingsModel extends WeakObservable implements RouteProvider {

  private ChatItem2 homeRoute;
  private ChatItem2 backRoute;
  private ChatItem2 facebookRoute;
  private ChatItem2 screenLockRoute;
  private ChatItem2 accountRoute;
  private ChatItem2 notificationRoute;

  private MutableAccount account;
  private MutableAccount facebookAccount;
  private boolean hasXmppAccount;

  public SettingsModel() {
    AccountRepository roster = AppConfig.getInstance().getRoster();
    account = toMutable(roster, roster.getAccountsByType(AccountTypes.PRIMARY_TYPE));
    facebookAccount = toMutable(roster, roster.getAccountsByType(2));
    hasXmppAccount = !roster.getAccountsByType(AccountTypes.XMPP).isEmpty();
  }

  private static MutableAccount toMutable(AccountRepository roster, List accounts) {
    return accounts.isEmpty() ? null : roster.toMutableAccount((Account) accounts.get(0));
  }

  /** The home route, taken by save. */
  public void setRouteA(ChatItem2 route) {
    this.homeRoute = route;
  }

  /** The back route. */
  public void setRouteB(ChatItem2 route) {
    this.backRoute = route;
  }

  /** The Facebook setup route: add an account, or, given the account, renew its password. */
  public void setRouteC(ChatItem2 route) {
    this.facebookRoute = route;
  }

  /** The screen lock, which goes on to the security options. */
  public void setRouteD(ChatItem2 route) {
    this.screenLockRoute = route;
  }

  /** The route that edits the account. */
  public void setRouteE(ChatItem2 route) {
    this.accountRoute = route;
  }

  /** The notification settings. */
  public void setRouteG(ChatItem2 route) {
    this.notificationRoute = route;
  }

  @Override
  public ChatItem2 getHomeRoute() {
    return homeRoute;
  }

  @Override
  public boolean hasHomeRoute() {
    return homeRoute != null;
  }

  @Override
  public ChatItem2 getWorkRoute() {
    return backRoute;
  }

  @Override
  public boolean hasWorkRoute() {
    return backRoute != null;
  }

  @Override
  public ChatItem2 getLoginRoute() {
    return screenLockRoute;
  }

  @Override
  public boolean hasLoginRoute() {
    return screenLockRoute != null;
  }

  /** MainRouter edits the first XMPP account, so the route is given only while one exists. */
  @Override
  public ChatItem2 getSignupRoute() {
    return hasSignupRoute() ? accountRoute : null;
  }

  @Override
  public boolean hasSignupRoute() {
    return accountRoute != null && hasXmppAccount;
  }

  @Override
  public ChatItem2 getSyncRoute() {
    return notificationRoute;
  }

  @Override
  public boolean isSyncEnabled() {
    return notificationRoute != null;
  }

  @Override
  public ChatItem2 getRecoveryRoute() {
    return facebookRoute;
  }

  /** Adding a Facebook account is offered while there is none. */
  @Override
  public boolean isOffline() {
    return facebookRoute != null && !hasFacebook();
  }

  /** The Facebook route with the account, which MainRouter opens for signing in again. */
  @Override
  public ChatItem2 getPendingRoute() {
    return new ChatItem2(facebookRoute.getTarget(), facebookRoute.getAction(),
        new SettingsMap().setValue("account", facebookAccount));
  }

  @Override
  public boolean isEnabled() {
    return facebookRoute != null && isFacebookPasswordResettable();
  }

  @Override
  public ChatItem2 getFallbackRoute() {
    return new ChatItem2(Routes.PREFERENCES, ActionKeys.RESET, new SettingsMap());
  }

  @Override
  public boolean isReady() {
    return true;
  }

  @Override
  public ChatItem2 getErrorRoute() {
    return null;
  }

  @Override
  public boolean hasPendingRoute() {
    return false;
  }

  public boolean hasFacebook() {
    return facebookAccount != null;
  }

  public String getFacebookUsername() {
    return facebookAccount.getUsername();
  }

  public boolean isFacebookPasswordResettable() {
    return hasFacebook();
  }

  public boolean isFacebookOfflineContacts() {
    return facebookAccount != null && facebookAccount.isForceConnect();
  }

  public void setShowFacebookOfflineContacts(boolean show) {
    if (facebookAccount != null) {
      facebookAccount.setAutoReconnect(show);
      AppConfig.getInstance().getRoster().saveAccount(facebookAccount);
    }
  }

  public boolean isShowManggaOfflineContacts() {
    return account != null && account.isForceConnect();
  }

  public void setShowManggaOfflineContacts(boolean show) {
    if (account != null) {
      account.setAutoReconnect(show);
      AppConfig.getInstance().getRoster().saveAccount(account);
    }
  }

  /**
   * The burn time new messages get, in milliseconds: the account's, which chats start from.
   */
  public long getBurnMessages() {
    return account != null ? account.getLastLogin() : -1L;
  }

  public void setBurnMessages(long burnTime) {
    if (account != null) {
      account.setTimestamp(burnTime);
      AppConfig.getInstance().getRoster().saveAccount(account);
    }
  }

  public long getEncryptionTimeout() {
    return AppConfig.getInstance().getPollInterval();
  }

  public void setEncryptionTimeout(long timeout) {
    AppConfig.getInstance().setPollInterval(timeout);
    AppConfig.getInstance().save();
  }

  public boolean isEnterIsSend() {
    return AppConfig.getInstance().isSendReceipts();
  }

  public void setEnterIsSend(boolean enterIsSend) {
    AppConfig.getInstance().setSendReceipts(enterIsSend);
    AppConfig.getInstance().save();
  }

  public boolean isSendIsTyping() {
    return AppConfig.getInstance().isSearchable();
  }

  public void setSendIsTyping(boolean sendIsTyping) {
    AppConfig.getInstance().setSearchable(sendIsTyping);
    AppConfig.getInstance().save();
  }

  public boolean isAwayDueToIdle() {
    return AppConfig.getInstance().isCompactView();
  }

  public void setAwayDueToIdle(boolean awayDueToIdle) {
    AppConfig.getInstance().setCompactView(awayDueToIdle);
    AppConfig.getInstance().save();
  }

  public boolean isLoggingEnabled() {
    return AppConfig.getInstance().isNotificationsEnabled();
  }

  /**
   * Diagnostics logging: saved, then the logger registered as ResultCallback starts or stops.
   */
  public void setLoggingEnabled(boolean enabled) {
    AppConfig.getInstance().setNotificationsEnabled(enabled);
    AppConfig.getInstance().save();
    try {
      ((ResultCallback) ServiceLocator.create(ResultCallback.class)).onComplete();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    }
  }
}
