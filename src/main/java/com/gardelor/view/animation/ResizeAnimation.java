package com.gardelor.view.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the layout width and height of a view, so the final size stays after the animation.
 * Sizes are in pixels or a layout constant such as MATCH_PARENT, which stays as it is when from
 * and to are equal.
 */
public class ResizeAnimation extends Animation {

	/**
	 * 300 ms.
	 */
	private static final long DURATION = 300;

	private View view;
	private float fromWidth;
	private float fromHeight;
	private float toWidth;
	private float toHeight;

	public ResizeAnimation(View view, float fromWidth, float fromHeight, float toWidth, float toHeight) {
		this.view = view;
		this.fromWidth = fromWidth;
		this.fromHeight = fromHeight;
		this.toWidth = toWidth;
		this.toHeight = toHeight;
		setDuration(DURATION);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: from 100 to 300 px at interpolatedTime 0.5 gives 200. The cast truncates.
		// MATCH_PARENT (-1) with from equal to to stays -1.
		view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
		view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
		// A changed layout parameter takes effect only after a new layout pass.
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		// Tells the parent that the bounds change on every frame.
		return true;
	}
}
