package animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Animates the properties of a view, such as its alpha, over a duration.
 */
public class ViewAnimationHelper {
	public static ViewPropertyAnimator animate(View view) {
		return view.animate();
	}
}
