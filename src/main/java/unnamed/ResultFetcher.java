/*
 * Starts an XMPP connect operation with the given login and connection options, then reads its
 * outcome as a stream error. startRequest must run before getResult, which reads the stored
 * operation.
 */
package unnamed;

import xmpp.stream.ErrorState;

public class ResultFetcher
{
  private XmppClient.AsyncOperation request;

  public XmppClient.AsyncOperation
    startRequest( final String username,
                  final String password,
                  final String clientIdentity,
                  final String cloid,
                  final int security,
                  final String resource,
                  final boolean redirect,
                  final boolean tryEncryptedFirst,
                  final boolean mustAuthenticateEncrypted,
                  final long timeout,
                  XmppClient.ProgressListener listener ) {

    request = new XmppConnectTask( username,
                                   password,
                                   clientIdentity,
                                   cloid,
                                   security,
                                   resource,
                                   redirect,
                                   tryEncryptedFirst,
                                   mustAuthenticateEncrypted );

    // The listener is added before start, so it is already registered when the operation begins
    // under the timeout.
    request.addListener( listener );
    request.start( timeout );

    return request;
  }

  public ErrorState.StreamError getResult()
    throws XmppClient.ExecutionFailure,
           XmppClient.OperationCancelledException,
           XmppClient.InterruptedFailure
  {
    // Casts whatever the operation returns; the checked exceptions come from the operation itself.
    return (ErrorState.StreamError) request.getResult();
  }
}
