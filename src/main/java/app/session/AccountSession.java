/*
 * Keeps the settings of the first primary-type account. The constructor reads that account, its
 * last-login value, a poll interval and a notify flag from the AppConfig singleton. The setters
 * for the interval and the enabled flag write back to the config and save it at once. Routes are
 * held only in memory, and getHomeRoute2 wraps the account and the next route into a preferences
 * route.
 */
package app.session;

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

public class AccountSession extends WeakObservable implements SessionViewModel {

  /**
   * Mutable copy from the roster. It is null if toMutableAccount returns none, and hasAccount
   * reports that case.
   */
  private MutableAccount account;
  /**
   * Starts as the account's last-login value, or stays 0 when no account was loaded. setAccountId
   * later keeps it in step with the account's timestamp.
   */
  private long accountId;
  private long refreshInterval;
  private boolean enabled;
  private ChatItem2 pendingRoute;
  /**
   * Set only through setNextRoute and read only by getHomeRoute2. It may be null there.
   */
  private ChatItem2 nextRoute;

  public AccountSession() {
    loadSettings();
  }

  private void loadSettings() {
    AccountRepository roster = AppConfig.getInstance().getRoster();
    // Takes the first account of the PRIMARY_TYPE, so at least one must exist.
    account = roster.toMutableAccount((Account) roster.getAccountsByType(AccountTypes.PRIMARY_TYPE).get(0));
    // Without this check a null mapping would throw here. The id then keeps its default of 0.
    if(account != null) {
      accountId = account.getLastLogin();
    }
    refreshInterval = AppConfig.getInstance().getPollInterval();
    enabled = AppConfig.getInstance().isNotifyOnMessage();
  }

  /**
   * @return The account's id.
   */
  public long getAccountId() {
    return accountId;
  }

  /**
   * @return the poll interval.
   */
  public long getRefreshInterval() {
    return refreshInterval;
  }

  /**
   * @return True if a pending route is set.
   */
  @Override
  public boolean hasPendingRoute() {
    return pendingRoute != null;
  }

  /**
   * @return the pending route.
   */
  @Override
  public ChatItem2 getPendingRoute() {
    return pendingRoute;
  }

  /**
   * True if an account was loaded.
   */
  @Override
  public boolean hasAccount() {
    return account != null;
  }

  @Override
  public void setAccountId(long accountId) {
    this.accountId = accountId;
    // Writes through to the account, so a loaded account is required; if none was loaded this
    // throws NullPointerException.
    account.setTimestamp(this.accountId);
  }

  @Override
  public boolean isNavigable() {
    return true;
  }

  /**
   * Sets the poll interval.
   */
  @Override
  public void setRefreshInterval(long interval) {
    refreshInterval = interval;
    // The value is set on the config first and then saved. Calling save without the set would
    // persist the old interval.
    AppConfig.getInstance().setPollInterval(refreshInterval);
    AppConfig.getInstance().save();
  }

  @Override
  public ChatItem2 getHomeRoute2() {
    // The settings map carries the keys "account" and "next route". Either value can be null.
    SettingsMap settings = new SettingsMap().setValue("account", account).setValue("next route", nextRoute);
    return new ChatItem2(Routes.PREFERENCES, ActionKeys.SAVE_SERVICE_SETTINGS, settings);
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  public void setNextRoute(ChatItem2 route) {
    this.nextRoute = route;
  }

  /**
   * Sets the pending route.
   */
  public void setPendingRoute(ChatItem2 pendingRoute) {
    this.pendingRoute = pendingRoute;
  }

  /**
   * Sets the enabled flag.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    AppConfig.getInstance().setNotifyOnMessage(enabled);
    AppConfig.getInstance().save();
    // Enabling calls onFailure with the config signature, and disabling calls onCancel. Each
    // branch gets a fresh ResultCallback from ServiceLocator. If creating it fails, the stack
    // trace is printed, and the flag and the saved config remain updated.
    if(enabled) {
      try {
        ResultCallback result = (ResultCallback) ServiceLocator.create(ResultCallback.class);
        result.onFailure(AppConfig.getInstance().getSignature());
      } catch(IllegalAccessException e) {
        e.printStackTrace();
      } catch(InstantiationException e) {
        e.printStackTrace();
      }
    } else {
      try {
        ResultCallback result = (ResultCallback) ServiceLocator.create(ResultCallback.class);
        result.onCancel();
      } catch(IllegalAccessException e) {
        e.printStackTrace();
      } catch(InstantiationException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Gets the enabled flag.
   */
  public boolean isEnabled() {
    return enabled;
  }

}
