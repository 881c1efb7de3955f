/*
 * Checks a drawn picture-lock pattern against stored points when unlocking. The constructor copies
 * the template points from AppConfig's extra contacts, scales the match radius by the display
 * scale, and loads the persisted lock handler, whose type field holds the failed-attempt count and
 * whose retry limit caps it. setRoutes compares a drawing, counts and persists failures, and on a
 * match clears the counters and marks the lock done. nextRoute then picks the fail route, turning
 * encryption off first, while attempts stay below the limit; otherwise it picks the back route,
 * with the success route stored in its params.
 */
package unnamed;

import codec.barcode.ImageInfo;
import java.util.ArrayList;
import app.services.ScreenLockLocator;

public class PictureLockRoute extends WeakObservable implements RouteProvider {
	
	private ArrayList templatePoints;
	private ChatItem2 successRoute;
	private ChatItem2 failRoute;
	private ChatItem2 backRoute;
	private int attempts;
	private int radius = 20;
	private TransferState lockProgress;
	private String fileName;
	
	public PictureLockRoute() {
		try {
			templatePoints = new ArrayList();
			ContactList contacts = AppConfig.getInstance().getExtraContacts();
			for (int i = 0; i < contacts.size(); i++) {
				// Each point is copied into a new Point, so later changes to the template do not
				// touch the config's list.
				Point p = (Point) contacts.get(i);
				templatePoints.add(new Point(p.x, p.y));
			}
			radius = (int) (((ImageInfo) ServiceLocator.create(ImageInfo.class)).getScale() * radius);
			lockProgress = ScreenLockLocator.getScreenLockHandler();
			fileName = lockProgress.getGuid();
			attempts = lockProgress.getType(); // Number of previous attempts
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}			
	}

	@Override
	public ChatItem2 getHomeRoute2() {
		return successRoute;
	}

	@Override
	public boolean isReady() {
		return (successRoute != null);
	}

	public String getFileName() {
		return fileName;
	}

	// Compares the drawn points with the stored ones; a point outside the radius counts as a failed attempt
	@Override
	public boolean setRoutes(ArrayList list) {
		if(list.size() == 0) return false;
		// A drawing with a different point count returns false without counting as an attempt.
		if(list.size() == templatePoints.size()) {
			for(int i = 0; i < list.size(); i++) {
				double distance = Math.pow(((Point) list.get(i)).x - ((Point) templatePoints.get(i)).x, 2) +
						Math.pow(((Point) list.get(i)).y - ((Point) templatePoints.get(i)).y, 2);
				if(distance > Math.pow(radius, 2)) {
					incrementAttempts();
					// Returns true when this failure reaches the retry limit: with 3 retries,
					// going from 2 to 3 attempts returns true, while going from 0 to 1 returns
					// false.
					return (attempts >= lockProgress.getRetries());
				}
			}

			// ok
			attempts = 0;
			// On a match the persisted offset and attempt count are cleared and the lock is marked
			// done, which makes isActive false.
			lockProgress.setOffset(0L);
			lockProgress.setType(0);
			lockProgress.setDone(true);
			return true;
		}
		return false;
	}

	private void incrementAttempts() {
		// The count is written back to the handler at once, so it carries over to the next
		// PictureLockRoute instance.
		attempts++;
		lockProgress.setType(attempts);
	}

	@Override
	public ChatItem2 nextRoute() {
		// Once attempts reach the retry limit, the fail route is no longer returned; the back
		// route is returned instead, with the success route under "routeBack".
		if (attempts < lockProgress.getRetries()) {
			try {
				((ApplicationControl) ServiceLocator.create(ApplicationControl.class)).setEncrypted(false);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			return failRoute;
		} else {
			backRoute.getParams().setValue("routeBack", successRoute);
			return backRoute;
		}
	}
	
	public void setSuccessRoute(ChatItem2 route) {
		successRoute = route;
	}
	
	public void setFailRoute(ChatItem2 route) {
		failRoute = route;
	}
	
	public void setBackRoute(ChatItem2 route) {
		backRoute = route;
	}

	public boolean isActive() {
		return !lockProgress.isDone();
	}

}
