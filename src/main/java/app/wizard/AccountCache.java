/*
 * Caches an account's expiry time, loading it lazily in two asynchronous steps: a subscription
 * request, then a package request for the same account key. getExpiry holds the lock, starts a
 * load when none is running and the refresh time has passed, and returns the expiry stored at that
 * moment. Until the first load completes it returns Long.MAX_VALUE. Both completion callbacks take
 * the same lock. On success or error they clear the loaders and schedule the next refresh an hour
 * later.
 */
package app.wizard;

import XmppClient.ProgressListener;

import unnamed.Account;
import unnamed.Account2;
import unnamed.PackageService;
import unnamed.RequestFactory;
import unnamed.RequestService;
import unnamed.Result;
import unnamed.SubscriptionServiceFactory;

import xmpp.stream.Jid;

public class AccountCache {
  /**
   * Starts at 0, so the first getExpiry call starts a load.
   */
  protected long nextRefreshTime;

  private RequestFactory subscriptionLoader;

  private PackageService packageLoader;

  private long expiry = Long.MAX_VALUE;

  private final Object lock = new Object();

  private final Account account;

  private final String accountKey;

  public AccountCache(Account account) {
    if (account == null)
      throw new IllegalArgumentException("account must not be null");

    this.account = account;

    Jid jid = new Jid(account.getUsername());
    // The username is parsed as a Jid, and only its node part keys the requests.
    this.accountKey = jid.getNode();
  }

  public Account getAccount() {
    return this.account;
  }

  public long getExpiry() {
    synchronized (lock) {
      refresh();

      return expiry;
    }
  }

  private void refresh() {
    // A non-null packageLoader marks a load in progress, so no second load starts before a
    // callback clears it.
    if (this.packageLoader == null && this.currentTime() >= this.nextRefreshTime) {
      this.subscriptionLoader = this.createSubscriptionLoader();
      this.packageLoader = this.createPackageLoader();
      this.fetchPackages();
    }
  }

  private void fetchPackages() {
    // 5-minute timeout.
    this.subscriptionLoader.createRequest(accountKey, 5 * 60 * 1000, new ProgressListener() {
      @Override
      public void onProgress(int progress, String message) {
      }

      @Override
      public void onComplete() {
        synchronized (lock) {
          try {
            Account2 subscription = subscriptionLoader.getConnection();
            loadPackagesFor(subscription);
          } catch (Throwable t) {
            onLoadError(t);
          }
        }
      }
    }, 0, 0);
  }

  private void loadPackagesFor(final Account2 subscription) {
    this.packageLoader.createSubscribeTask(accountKey, 5 * 60 * 1000, new ProgressListener() {
      @Override
      public void onProgress(int progress, String message) {
      }

      @Override
      public void onComplete() {
        synchronized (lock) {
          try {
            Result[] packages = packageLoader.getPackages();
            storeResult(subscription, packages);
          } catch (Throwable t) {
            onLoadError(t);
          }
        }
      }
    });
  }

  private void storeResult(Account2 subscription, Result[] packages) {
    subscriptionLoader = null;
    packageLoader = null;

    nextRefreshTime = currentTime() + (60 * 60 * 1000);

    // With no packages, expiry is Long.MAX_VALUE. With status 0 it is Long.MIN_VALUE. Otherwise it
    // is the subscription's expiry date in milliseconds.
    if (packages.length == 0) {
      expiry = Long.MAX_VALUE;
    } else if (subscription.getStatus() == 0) {
      expiry = Long.MIN_VALUE;
    } else {
      expiry = subscription.getExpiry().getTime();
    }
  }

  private void onLoadError(Throwable t) {
    subscriptionLoader = null;
    packageLoader = null;

    nextRefreshTime = currentTime() + (60 * 60 * 1000);
  }

  /**
   * Subclasses can override these hooks to supply their own clock and loaders.
   */
  protected long currentTime() {
    return System.currentTimeMillis();
  }

  protected RequestFactory createSubscriptionLoader() {
    return new SubscriptionServiceFactory();
  }

  protected PackageService createPackageLoader() {
    return new RequestService();
  }

}
