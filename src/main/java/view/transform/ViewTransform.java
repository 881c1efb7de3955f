package view.transform;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Emulates View transform properties on any API level by attaching itself as a zero-length
 * Animation to the View. The last fill state then keeps alpha and the matrix applied on every
 * draw.
 */
public final class ViewTransform extends Animation {

	/** True when running on an API level below 11. */
	public static final boolean isPreHoneycomb =
		Integer.valueOf(Build.VERSION.SDK).intValue() < 11;

	/** The stored transform objects. */
	private static final WeakHashMap transformCache =
		new WeakHashMap();
	
	private final Camera camera = new Camera();

	private final WeakReference viewRef;
	
	private float alpha = 1.0f;
	private float pivotX;
	private float pivotY;
	private float rotationX;
	private float rotationY;
	private float rotationZ;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float translationX;
	private float translationY;
	
	private boolean hasPivot;
	
	private final RectF oldBounds = new RectF();
	private final RectF newBounds = new RectF();
	private final Matrix matrix = new Matrix();
	
	/**
	 * Creates a ViewTransform for a View.
	 * 
	 * @param view
	 *            Target View
	 */
	private ViewTransform(View view) {
		// Zero duration with fill-after makes applyTransformation's result persist after the
		// animation ends, so the stored values stay visible.
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		
		// Weak reference so this object, reachable from the cache, does not keep the View alive.
		viewRef = new WeakReference(view);
	}

	/**
	 * Gets the current alpha value.
	 */
	public float getAlpha() {
		return alpha;
	}

	/**
	 * Gets the rotation around the z-axis (in degrees).
	 */
	public float getRotationZ() {
		return rotationZ;
	}
	
	/**
	 * Gets the rotation around the x-axis (in degrees).
	 */
	public float getRotationX() {
		return rotationX;
	}
	
	/**
	 * Gets the rotation around the y-axis (in degrees).
	 */
	public float getRotationY() {
		return rotationY;
	}
	
	/**
	 * Gets the scaling factor used on the x-axis.
	 */
	public float getScaleX() {
		return scaleX;
	}
	
	/**
	 * Gets the scaling factor used on the y-axis.
	 */
	public float getScaleY() {
		return scaleY;
	}
	
	/**
	 * Gets the translation value on the x-axis (in px).
	 */
	public float getTranslationX() {
		return translationX;
	}
	
	/**
	 * Gets the translation value on the y-axis (in px).
	 */
	public float getTranslationY() {
		return translationY;
	}
	
	/**
	 * Gets the transformation value on the x-axis (in px). Equivalent to
	 * getTranslationX + getLeft.
	 */
	public float getX() {
		// Returns 0 once the View has been collected.
		final View view = (View) viewRef.get();
		return view == null ? 0.0f : view.getLeft() + translationX;
	}

	/**
	 * Gets the transformation value on the y-axis (in px). Equivalent to
	 * getTranslationY + getTop.
	 */
	public float getY() {
		final View view = (View) viewRef.get();
		return view == null ? 0.0f : view.getTop() + translationY;
	}
	
	/**
	 * Sets the alpha opacity of the View.
	 * 
	 * @param alpha
	 *            The alpha value
	 */
	public void setAlpha(float alpha) {
		// Alpha does not move the View's bounds, so a plain invalidate of the View is enough.
		if (this.alpha != alpha) {
			this.alpha = alpha;
			final View view = (View) viewRef.get();
			if (view != null) {
				view.invalidate();
			}
		}
	}

	/**
	 * Sets the angle by which to rotate the View around the z-axis.
	 * 
	 * @param rotationZ
	 *            The angle in degree
	 */
	public void setRotationZ(float rotationZ) {
		if(this.rotationZ != rotationZ) {
			// Bounds must be captured before the value changes, so the parent redraws both the old
			// and the new area.
			captureOldBounds();
			this.rotationZ = rotationZ;
			invalidateParent();
		}
	}

	/**
	 * Sets the angle by which to rotate the View around the x-axis.
	 * 
	 * @param rotationX
	 *            The angle in degree
	 */
	public void setRotationX(float rotationX) {
		if(this.rotationX != rotationX) {
			captureOldBounds();
			this.rotationX = rotationX;
			invalidateParent();
		}
	}

	/**
	 * Sets the angle by which to rotate the View around the y-axis.
	 * 
	 * @param rotationY
	 *            The angle in degree
	 */
	public void setRotationY(float rotationY) {
		if (this.rotationY != rotationY) {
			captureOldBounds();
			this.rotationY = rotationY;
			invalidateParent();
		}
	}

	/**
	 * Sets the factor by which to scale the view horizontally. 1.0 = no
	 * scaling, 0.5 = half the size etc.
	 * 
	 * @param scaleX
	 *            The horizontal scaling factor
	 */
	public void setScaleX(float scaleX) {
		if (this.scaleX != scaleX) {
			captureOldBounds();
			this.scaleX = scaleX;
			invalidateParent();
		}
	}

	/**
	 * Sets the factor by which to scale the view vertically. 1.0 = no scaling,
	 * 0.5 = half the size etc.
	 * 
	 * @param scaleY
	 *            The vertical scaling factor
	 */
	public void setScaleY(float scaleY) {
		if (this.scaleY != scaleY) {
			captureOldBounds();
			this.scaleY = scaleY;
			invalidateParent();
		}
	}

	/**
	 * Sets the translation value on the x-axis (in px).
	 * 
	 * @param translationX
	 *            The units to move the View by on the x-axis
	 */
	public void setTranslationX(float translationX) {
		if (this.translationX != translationX) {
			captureOldBounds();
			this.translationX = translationX;
			invalidateParent();
		}
	}

	/**
	 * Sets the translation value on the y-axis (in px).
	 * 
	 * @param translationY
	 *            The units to move the View by on the y-axis
	 */
	public void setTranslationY(float translationY) {
		if (this.translationY != translationY) {
			captureOldBounds();
			this.translationY = translationY;
			invalidateParent();
		}
	}

	/**
	 * Sets the x value (in px) of the View by setting translationX relative
	 * to the View's left position.
	 * 
	 * @param x
	 *            The x value of the View
	 */
	public void setX(float x) {
		// Does nothing once the View has been collected.
		final View view = (View) viewRef.get();
		if (view != null) {
			setTranslationX(x - view.getLeft());
		}
	}
	
	/**
	 * Sets the y value (in px) of the View by setting translationY relative
	 * to the View's top position.
	 * 
	 * @param y
	 *            The y value of the View
	 */
	public void setY(float y) {
		final View view = (View) viewRef.get();
		if (view != null) {
			setTranslationY(y - view.getTop());
		}
	}
	
	/**
	 * If the View is gone, oldBounds keeps whatever it held before.
	 */
	private void captureOldBounds() {
		View view = (View) viewRef.get();
		if (view != null) {
			computeBounds(oldBounds, view);
		}
	}
	
	/**
	 * Redraws the union of the old and new transformed bounds in the parent's coordinates. floor
	 * and ceil widen the box to whole pixels so partly covered edges are included.
	 */
	private void invalidateParent() {
		final View view = (View) viewRef.get();
		if (view != null) {
			if (view.getParent() != null) {
	            final RectF bounds = newBounds;
	            computeBounds(bounds, view);
	            bounds.union(oldBounds);
	            
	            ((View) view.getParent())
	            	.invalidate(
	            			(int) Math.floor(bounds.left),
	            			(int) Math.floor(bounds.top),
	            			(int) Math.ceil(bounds.right),
	            			(int) Math.ceil(bounds.bottom));
	        }
		}
	}
	
	/**
	 * Fills bounds with the View's transformed rectangle in parent coordinates. Example: width
	 * 100, height 50, left 10, top 20, no transform gives (10, 20, 110, 70).
	 */
	private void computeBounds(final RectF bounds, final View view) {
        bounds.set(0, 0, view.getWidth(), view.getHeight());

        Matrix matrix = this.matrix;
        matrix.reset();
        buildMatrix(matrix, view);
        matrix.mapRect(bounds);
        
        bounds.offset(view.getLeft(), view.getTop());

        // Straighten coords if rotations flipped them
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }

        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }
	
	/**
	 * Order is rotation about the pivot, then scale about the pivot, then translation, so
	 * translation is never scaled or rotated. When any rotation is set, Camera.getMatrix
	 * overwrites whatever the matrix held.
	 */
	private void buildMatrix(final Matrix matrix, final View view) {
		final float w = (float) view.getWidth();
		final float h = (float) view.getHeight();
        final boolean hasPivot = this.hasPivot;
        
        // Without an explicit pivot, the View's centre is used.
        final float pX = hasPivot ? pivotX : w / 2.0f;
        final float pY = hasPivot ? pivotY : h / 2.0f;
		
		final float rX = rotationX;
		final float rY = rotationY;
		final float rZ = rotationZ;
		if (rX != 0.0f || rY != 0.0f|| rZ != 0.0f) {
			final Camera camera = this.camera;
			camera.save();
			camera.rotateX(rX);
			camera.rotateY(rY);
			camera.rotateZ(-rZ);
			camera.getMatrix(matrix);
			camera.restore();

			// Moves the pivot to the origin before rotating and back afterwards, so rotation
			// happens around the pivot.
			matrix.preTranslate(-pX, -pY);
			matrix.postTranslate(pX, pY);
		}
		
		final float sX = scaleX;
		final float sY = scaleY;
        if (sX != 1.0f || sY != 1.0f) {
        	matrix.postScale(sX, sY);
            // Shifts the scaled View so the pivot stays put. Example: w 100, pX 50, sX 2 gives a
            // shift of -(0.5 * 100) = -50, so 0..200 becomes -50..150, still centred on 50.
            matrix.postTranslate(-(pX / w) * ((sX * w) - w), -(pY / h) * ((sY * h) - h));
        }
		
		matrix.postTranslate(translationX, translationY);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final View view = (View) viewRef.get();
		if (view != null) {
			t.setAlpha(alpha);
			buildMatrix(t.getMatrix(), view);
		}
	}

	/**
	 * Reuses the cached transform only while it is still the View's current animation. If another
	 * animation replaced it, a new one with default values is created and installed.
	 */
	public static ViewTransform of(View view) {
		ViewTransform transformObj = (ViewTransform) transformCache.get(view);
        if (transformObj == null || transformObj != view.getAnimation()) {
        	transformObj = new ViewTransform(view);
            transformCache.put(view, transformObj);
        }
        return transformObj;
	}

}
