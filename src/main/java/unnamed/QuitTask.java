/*
 * A Runnable that calls AccountManager.quit, so that quitting can be scheduled as a task.
 */
package unnamed;

final class QuitTask
implements Runnable
{
	@Override
	public void run()
	{
		AccountManager.quit();
	}
}
