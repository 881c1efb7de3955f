/*
 * Runs a data wipe with a 30-second limit. When the wipe reports completion, it kills the process
 * if the data was wiped and otherwise moves to TIMEOUT. Each real state change notifies observers,
 * and they read getState.
 */
package app.session;

import XmppClient.ProgressListener;
import unnamed.ApplicationControl;
import unnamed.ChatItem2;
import unnamed.ServiceLocator;
import unnamed.WeakObservable;
import unnamed.WipeDataHelper;

public class ShutdownWatchdog extends WeakObservable {

  /**
   * Always 0 to 2, that is IDLE, STARTING or TIMEOUT; setState rejects any other value.
   */
  private int state = IDLE;
  /**
   * Used only by hasRoute.
   */
  private ChatItem2 route;

  public ShutdownWatchdog(ChatItem2 route) {
    this.route = route;
  }

  /**
   * True if a route was given.
   */
  public boolean hasRoute() {
    return route != null;
  }

  public void start() {
    setState(STARTING);
    final WipeDataHelper wipe = new WipeDataHelper();
    wipe.startWipe(30 * 1000, new ProgressListener() { // 30 seconds
      @Override
      public void onComplete() {
        try {
          if(wipe.isWiped()) {
            killApp();
          } else {
            setState(TIMEOUT);
          }
        } catch(Throwable th) {
          setState(TIMEOUT);
        }
      }
      @Override
      public void onProgress(int code, String message) {
      }
    });
  }

  public int getState() {
    return state;
  }
  
  private void setState(int newState) {
    if(newState < 0 || newState > 2)
      throw new IllegalArgumentException(getClass().getName() + ".setState - illegal state " + newState);
    // Notifies only on a real change, so a second TIMEOUT does not notify observers again.
    if(newState != state) {
      state = newState;
      notifyObservers();
    }
  }

  private void killApp() {
    try {
      ((ApplicationControl) ServiceLocator.create(ApplicationControl.class)).killProcess();
    } catch(IllegalAccessException e) {
      e.printStackTrace();
    } catch(InstantiationException e) {
      e.printStackTrace();
    }
  }

  private static final int IDLE = 0;
  private static final int STARTING = 1;
  private static final int TIMEOUT = 2;

}
