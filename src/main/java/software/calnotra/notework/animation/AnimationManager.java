package software.calnotra.notework.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import software.calnotra.notework.R;
import software.calnotra.notework.interfaces.IDrawerListener;

/**
 * Loads a slide-out (close) and a slide-in (open) animation and plays them on a given view. Only
 * the close animation has this class as its listener, so the start/end callbacks, the started flag
 * and the onCloseSideBar call follow only the close animation. The flag is static, so every
 * instance reads and writes the same value.
 */
public class AnimationManager implements Animation.AnimationListener
{
	Animation animOut;
	Animation animIn;
	static boolean bAnimationStarted;
	public IDrawerListener mListener;
	public AnimationManager(Context ctx,IDrawerListener listener)
	{
		animOut = AnimationUtils.loadAnimation(ctx,R.anim.slide_left_to_right);
		animIn = AnimationUtils.loadAnimation(ctx,R.anim.slide_right_to_left);
		animOut.setAnimationListener(this);
		mListener = listener;
	}

	public boolean isAnimationStarted()
	{
		return bAnimationStarted;
	}

	public void startCloseAnimation(View v)
	{
		v.startAnimation(animOut);
	}

	public void startOpenAnimation(View v)
	{
		v.startAnimation(animIn);
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		bAnimationStarted = true;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Tells the listener the side bar has closed before clearing the flag.
		mListener.onCloseSideBar();
		bAnimationStarted = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}
}
