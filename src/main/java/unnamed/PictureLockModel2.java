/*
 * Observable model for setting up a picture lock. Choosing a picture or resetting moves it to
 * state 1, recording lock points moves it to 5, and a confirmation drawing, compared point by
 * point within a scaled tolerance, moves it to 6 (failed) or 7 (passed). Every state change
 * notifies observers. save writes the points, file name and next route into the save route's
 * params and returns that route.
 */
package unnamed;

import codec.barcode.ImageInfo;
import java.util.ArrayList;
import util.StringUtils;

public class PictureLockModel2 extends WeakObservable implements PictureLockModel {
	
	/**
	 * Both limits are 1, so isAllowed accepts exactly one point: 0 or 2 points give false, 1 point
	 * gives true while state is 1 to 4.
	 */
	private final int minimumPointCount = 1;
	private final int requiredPointCount = 1;
	private ArrayList points;
	private int tolerance = 20;
	private String fileName;
	private ChatItem2 nextRoute;
	private ChatItem2 saveRoute;
	private ChatItem2 optionalRoute;
	private int state; // 1 = picture set or lock reset, 5 = lock points set, 6 = confirmation failed, 7 = confirmation passed
	
	public PictureLockModel2(){
		points = new ArrayList();
		try {
			// The base tolerance of 20 is multiplied by the display scale and truncated, e.g.
			// scale 1.33 gives 26.6, stored as 26. If the service cannot be created, tolerance
			// stays 20 and state keeps its default of 0.
			tolerance = (int) (((ImageInfo) ServiceLocator.create(ImageInfo.class)).getScale() * tolerance);
			state = 0;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ChatItem2 save() {
		Point[] pa = new Point[points.size()];
		pa = (Point[]) points.toArray(pa);
		// saveRoute must be set through setSaveRoute before save is called, since its params are
		// written directly.
		saveRoute.getParams().setValue("message", pa);
		saveRoute.getParams().setValue("file", fileName);		
		saveRoute.getParams().setValue("next route", nextRoute);
		return saveRoute;
	}

	@Override
	public boolean isLockConfirmed() {
		return (state == 7);
	}

	@Override
	public boolean isLocked() {
		return true;
	}

	@Override
	public void resetPictureLock() {
		points.clear();
		setState(1);
	}

	@Override
	public ChatItem2 getPictureLockModel() {
		return optionalRoute;
	}

	@Override
	public boolean isLockAvailable() {
		return optionalRoute != null;
	}

	@Override
	public boolean isAllowed(ArrayList points) {
		return (points.size() > 0 && points.size() >= minimumPointCount && points.size() <= requiredPointCount && state >= 1 && state <= 4);
	}

	@Override
	public void setPictureLock(ArrayList aPoints) {
		points.clear();
		points.addAll(aPoints);
		setState(5);					
	}

	@Override
	public boolean isAnyLocked(ArrayList aPoints) {
		// State 6 is accepted as well as 5, so the user can draw the confirmation again after a
		// failed attempt.
		if(aPoints.size() > 0 && (state == 5 || state == 6)) {
			return true;				
		}
		return false;
	}

	// Compares the points with the stored lock points within the tolerance
	@Override
	public void applyLock(ArrayList points) {
		// Points are matched by index, so order matters, and a count mismatch fails at once.
		// Squared distances are compared to avoid a square root: with tolerance 20, an offset of
		// (12,16) gives 400, which is not above 400 and passes; (15,16) gives 481 and fails.
		if(points.size() == this.points.size()) {
			for(int i = 0; i < points.size(); i++) {
				double distance = Math.pow(((Point) points.get(i)).x - ((Point) this.points.get(i)).x, 2) +
						Math.pow(((Point) points.get(i)).y - ((Point) this.points.get(i)).y, 2);
				if(distance > Math.pow(tolerance, 2)) {
					setState(6);
					return;
				}
			}
			setState(7);
		} else setState(6);
	}

	@Override
	public void setPicture(String fileName) {
		this.fileName = fileName;
		setState(1);
	}
	
	public void setNextRoute(ChatItem2 nextRoute) {
		this.nextRoute = nextRoute;
	}
	
	public void setOptionalRoute(ChatItem2 optionalRoute) {
		this.optionalRoute = optionalRoute;
	}
	
	public void setSaveRoute(ChatItem2 saveRoute) {
		this.saveRoute = saveRoute;
	}
	
	public String getPictureFile() {
		return fileName;
	}

	@Override
	public boolean isPictureLocked(String file) {		
		// True only for a non-empty file name while lock points have not been recorded yet (states
		// 0 to 4).
		return (!StringUtils.isEmpty(file) && state >= 0 && state <= 4);
	}
	
	private void setState(int newState) {
		// Valid states are 0 to 7; observers are notified even when the new state equals the old
		// one.
		if(newState < 0 || newState > 7) {
			throw new IllegalArgumentException(getClass().getName() + ".setState - invalid state " + newState);
		}
		state = newState;
		notifyObservers();
	}

	public int getState() {
		return state;
	}

}
