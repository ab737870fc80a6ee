/*
 * Rotates a view about the vertical axis from fromDegrees to toDegrees while shifting it along the
 * camera's z axis, a card-flip effect. initialize creates the Camera and, in ABSOLUTE mode, scales
 * the stored pivot and depth fractions by the view size; applyTransformation reads those values on
 * every frame, so initialize must run first.
 */
package com.melnelix.peiyinkuangjapanese.base;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private float pivotX;
	private float pivotY;
	private float depth;
	private final float pivotXValue;
	private final float pivotYValue;
	private final float depthValue;
	private Camera camera;
	private int pivotMode = Animation.RELATIVE_TO_SELF;
	
	private final boolean reverse;

	/**
	 * Defaults to ABSOLUTE with 0.5 fractions: a 200x100 view pivots on (100, 50) with depth 100.
	 */
	public Rotate3dAnimation(float fromDegrees,float toDegrees, boolean reverse){
		this(fromDegrees,toDegrees, 0.5f, 0.5f, 0.5f, reverse,ABSOLUTE);
	}


	/**
	 * In modes other than ABSOLUTE, pivot and depth stay exactly as passed and are used as pixel
	 * values.
	 */
	public Rotate3dAnimation(float fromDegrees, float toDegrees,
							 float pivotX, float pivotY, float depth, boolean reverse, int pivotMode) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.depth = depth;
		this.pivotXValue = pivotX;
		this.pivotYValue = pivotY;
		this.depthValue = depth;
		this.reverse = reverse;
		this.pivotMode = pivotMode;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = this.fromDegrees;
		// Linear blend of the angles: 0 to 90 degrees at interpolatedTime 0.5 gives 45.
		float degrees = fromDegrees
				+ (toDegrees - fromDegrees)
				* interpolatedTime;
		final float pivotX = this.pivotX;
		final float pivotY = this.pivotY;
		final Camera camera = this.camera;
		
		final Matrix matrix = t.getMatrix();
		
		camera.save();
		// With reverse, the z offset grows from 0 to depth as time advances; without it, the
		// offset shrinks from depth to 0.
		if (reverse) {
			camera.translate(0.0f, 0.0f, depth * interpolatedTime);
		} else {
			camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
		}
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		
		// Moving the pivot to the origin before the camera matrix and back afterwards makes the
		// turn happen about (pivotX, pivotY) instead of the top-left corner.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.camera = new Camera();
		// in this mode pivot and depth are fractions of the view size
		if(this.pivotMode == Animation.ABSOLUTE){
			this.pivotX = pivotXValue * width;
			this.pivotY = pivotYValue * height;
			// Scaled from the stored fractions on each initialize call.
			this.depth  = depthValue * width;
		}
	}
         
}
