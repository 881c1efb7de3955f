/*
 * Lazily creates one shared Container through ServiceLocator and returns it on every later call.
 * Failure to instantiate is raised as an Error.
 */
package net.lorralin;

import net.jalvovia.Container;

import unnamed.ServiceLocator;

public class ImageUtilHolder {

  private static volatile Container instance = null;

  public static Container getInstance() {
    // The volatile field plus this second check inside the lock stop a thread that waited on the
    // lock from replacing an instance another thread just created.
    if (instance == null) {
      synchronized (Container.class) {
        if (instance == null) {
          try {
            instance = (Container) ServiceLocator.create(Container.class);
          } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            throw new Error("ImageUtil not registered with Container");
          } catch (InstantiationException ex) {
            ex.printStackTrace();
            throw new Error("ImageUtil not registered with Container");
          }
        }
      }
    }
    return instance;
  }
}
