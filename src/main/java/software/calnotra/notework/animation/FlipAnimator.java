package software.calnotra.notework.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import software.calnotra.notework.R;

/**
 * Turns a list item round its vertical axis. Halfway, when the item is edge-on, the back (delete)
 * side replaces the face; after reverse() the turn goes the other way and the face comes back.
 */
public class FlipAnimator extends Animation
{
	View mFace;
	View mBack;
	boolean bReverse = false;
	boolean bSwapped = false;
	Camera mCamera = new Camera();
	float mCenterX;
	float mCenterY;

	public FlipAnimator(View itemView)
	{
		mFace = itemView.findViewById(R.id.content_face);
		mBack = itemView.findViewById(R.id.content_back);
		setDuration(300);
	}

	public void reverse()
	{
		bReverse = true;
	}

	@Override
	public void initialize(int width,int height,int parentWidth,int parentHeight)
	{
		super.initialize(width,height,parentWidth,parentHeight);
		mCenterX = width / 2f;
		mCenterY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,Transformation t)
	{
		float degrees = 180 * interpolatedTime;
		if (interpolatedTime >= 0.5f)
		{
			// The second half shows the other side, turned from edge-on back to flat.
			degrees -= 180;
			if (!bSwapped)
			{
				mFace.setVisibility(bReverse ? View.VISIBLE : View.GONE);
				mBack.setVisibility(bReverse ? View.GONE : View.VISIBLE);
				bSwapped = true;
			}
		}
		if (bReverse)
			degrees = -degrees;

		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-mCenterX,-mCenterY);
		matrix.postTranslate(mCenterX,mCenterY);
	}
}
