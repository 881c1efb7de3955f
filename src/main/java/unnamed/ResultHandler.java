/*
 * Callbacks for an operation's start, progress, completion and error.
 */
package unnamed;

public interface ResultHandler<T>
{
  public void onStart( Object op );
  public void onProgress( T op, T progress );
  public void onComplete( T op );
  public void onError( T op );
}
