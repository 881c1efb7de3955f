/*
 * Handles a file attachment; ChatViewController obtains it through ServiceLocator.
 */
package unnamed;

public interface ContentHandlerService {
	void handleContent(final FileAttachment item);	
}
