package unnamed;

/**
 * Callbacks for an operation's lifecycle; each one gets the operation it reports on.
 */
public interface ResultHandler
{
  public void onStart( Object op );
  public void onProgress( Object op, Object progress );
  public void onComplete( Object op );
  public void onError( Object op );
}
