/*
 * Reacts to an authentication task's callbacks by updating a RegistrationModel under its lock.
 * Progress messages prefixed "code:" store an activation code. On completion it either registers
 * with the authenticator's codes or turns the outcome into a numeric state.
 */
package unnamed;

import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;

/** Progress listener that finishes registration once authentication completes. */
class ConnectListener implements ProgressListener {
  final RegistrationModel connection;
  final Authenticator authenticator;
  
  ConnectListener(RegistrationModel connection, Authenticator authenticator) {
    this.connection = connection;
    this.authenticator = authenticator;
  }
  
  @Override
  public void onProgress(int progress, String message) {
    synchronized (connection.lock) {
      if (message.startsWith("code:")) {
        // Drops the five-character prefix, so "code:1234" stores "1234".
        connection.setStoredActivationCode(message.substring(5));
      }
    }
  }

  @Override
  public void onComplete() {
    // Cleared before taking the lock, so it is reset even when the state check skips the outcome.
    connection.pendingTask = null;

    synchronized (connection.lock) {
      // States 13, 14, 15 and 16 are final here; the outcome is ignored in them.
      if (connection.state != 13 &&
          connection.state != 15 &&
          connection.state != 14 &&
          connection.state != 16) {

        try {
          if (authenticator.isAuthenticated()) { // success

            connection.activationCode = authenticator.getActivationCode();
            connection.serverActivationCode = authenticator.getServerActivationCode();

            connection.registerWithActivation(connection.activationCode,
                                                   connection.serverActivationCode);

          } else {
            connection.setState(12);
          }

        } catch (AuthException ex) {
          connection.setState(11);
        } catch (TimeoutFailure ex) {
          connection.setState(10);
        } catch (OperationCancelledException ex) {
          connection.setState(6);
        } catch (InterruptedFailure ex) {
          connection.setState(12);
        } catch (Throwable ex) {
          // Any other failure maps to state 9; an unauthenticated result and an interrupt both
          // give 12.
          connection.setState(9);
        }
      }
    }
  }
}
