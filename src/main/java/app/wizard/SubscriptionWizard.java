/*
 * Drives a subscription flow as a numbered state machine (0 to 11) and notifies observers on every
 * change. loadSubscription moves from 0 or 3 to 1, then to 2 on success or 3 on failure.
 * loadPackages moves from 2 or 5 to 4, then to 6 when packages exist, 7 when there are none, or 5
 * on failure. subscribeToPackage moves from 6 to 8, then to 11 or 10. Each start method throws
 * IllegalStateException from any other state. Results arrive in completion callbacks, which store
 * the subscription or packages before setting the state.
 */
package app.wizard;

import XmppClient.AsyncOperation;
import XmppClient.ProgressListener;

import unnamed.Account2;
import unnamed.Log2;
import unnamed.PackageService;
import unnamed.RequestFactory;
import unnamed.RequestService;
import unnamed.Result;
import unnamed.SubscriptionServiceFactory;
import unnamed.WeakObservable;

public class SubscriptionWizard extends WeakObservable {
  private Account2 subscription;

  private Result[] packages;

  /**
   * Holds the running subscription or package request and is cleared when it completes. The
   * purchase task is returned to the caller instead.
   */
  private AsyncOperation loader;
  // Current wizard state, from 0 to 11.
  private int state = 0;
  private String msisdn;

  public SubscriptionWizard(String msisdn) {

    if (msisdn == null) {
      throw new IllegalArgumentException("msisdn is required");
    }

    this.msisdn = msisdn;
  }

  /**
   * Rejects values outside 0..11 and notifies observers on each accepted change.
   */
  private void setState(int newState) {
    if (newState < 0 || newState > 11) {
      throw new IllegalArgumentException("Invalid WizardState " + newState);
    }

    this.state = newState;
    this.notifyObservers();
  }

  public Account2 getHomeRoute2() {
    return this.subscription;
  }

  public Result[] getPackages() {
    return this.packages;
  }

  public void loadSubscription() {
    if (state == 0 || state == 3) {
      setState(1);
      final RequestFactory factory = new SubscriptionServiceFactory();
      loader = factory.createRequest(msisdn, 30 * 1000, new ProgressListener() {
        @Override
        public void onProgress(int progress, String message) {
          // do nothing
        }

        @Override
        public void onComplete() {
          try {
            subscription = factory.getConnection();
            // Logs at most the first 8 characters of the user name.
            Log2.info("Retrieved subscription for user " + subscription.getUserName().substring(0,
                Math.min(8, subscription.getUserName().length())));
            setState(2);
          } catch (Throwable t) {
            Log2.error("Subscription load failed", t);
            setState(3);
          }

          // Observers are notified again after loader is cleared, since setState already notified
          // them before it.
          loader = null;
          notifyObservers();
        }
      }, 0, 0);
    } else {
      throw new IllegalStateException(
          "Can not start load of subscription from state " + state);
    }
  }


  public void loadPackages() {
    if (state == 2 || state == 5) {
      setState(4);
      final PackageService packageService = new RequestService();
      // Uses the loaded subscription's msisdn rather than the constructor's, with a 120-second
      // timeout. States 2 and 5 are reached only after subscription was set.
      loader = packageService.createSubscribeTask(subscription.getMsisdn(), 120 * 1000, new ProgressListener() {
        @Override
        public void onProgress(int progress, String message) {
          // do nothing
        }

        @Override
        public void onComplete() {
          try {
            packages = packageService.getPackages();
            Log2.info("Retrieved packages for user " + subscription.getUserName().substring(0,
                Math.min(8, subscription.getUserName().length())));

            if (packages.length > 0) {
              setState(6);
            } else {
              setState(7);
            }
          } catch (Throwable t) {
            Log2.error("Package load failed", t);
            setState(5);
          }

          loader = null;
          notifyObservers();
        }
      });
    } else {
      throw new IllegalStateException(
          "Can not start load of available packages from state " + state);
    }
  }

  /**
   * Returns the purchase task so the caller can track it.
   */
  public AsyncOperation subscribeToPackage(final Result pkg) {
    if (state == 6) {
      setState(8);
      final PackageService packageService = new RequestService();
      return packageService.createPurchaseTask(this.subscription.getMsisdn(), pkg, 120 * 1000, new ProgressListener() {
        @Override
        public void onProgress(int progress, String message) {
          // do nothing.
        }

        @Override
        public void onComplete() {
          try {
            packageService.refreshPackages();
            Log2.info("Subscribed to package " + pkg.getName()
                + " for user " + subscription.getUserName().substring(0,
                Math.min(8, subscription.getUserName().length())));
            setState(11);
          } catch (Throwable t) {
            Log2.error("Failed to subscribe to package " + pkg.getName(), t);
            setState(10);
          }

          notifyObservers();
        }
      });
    } else {
      throw new IllegalStateException(
          "Can not start subscription of package from state " + state);
    }
  }

  public int getState() {
    return this.state;
  }

  /**
   * Does nothing until a subscription has loaded. Expiry state 2 leads to state 9. Otherwise
   * loadPackages runs, which throws unless the state is 2 or 5.
   */
  public void resume() {
    if (subscription != null) {
      if (subscription.getExpiryState() == 2) {
        setState(9);
      } else {
        loadPackages();
      }
    }
  }

  /**
   * Ignored while a request is running (states 1, 4 and 8). Otherwise the state returns to 0, and
   * the loaded subscription and packages are kept.
   */
  public void reset() {
    if (state != 4
        && state != 1
        && state != 8) {
      setState(0);
    }
  }

}
