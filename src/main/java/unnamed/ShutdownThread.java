/*
 * A Thread subclass whose run only calls Shutdown.perform.
 */
package unnamed;

final class ShutdownThread extends Thread {
    
    @Override
    public void run() {
        Shutdown.perform();
    }
}
