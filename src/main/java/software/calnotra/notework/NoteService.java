package software.calnotra.notework;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;

import software.calnotra.notework.interfaces.ClipboardListener;
import software.calnotra.notework.views.MainView;

/**
 * Runs the floating overlay. Started with action "mainservice", it creates one MainView and feeds
 * clipboard changes to it; stopping it removes both overlay windows.
 */
public class NoteService extends Service
{
	MainView mMainView;
	ClipboardListener mClipboardListener;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		// A second start keeps the overlay that is already showing.
		if (mMainView == null && "mainservice".equals(intent.getAction()))
		{
			mMainView = new MainView(this);
			mClipboardListener = new ClipboardListener();
			mClipboardListener.register(this,mMainView);
		}
		// Redelivered after a restart, so the action is still there.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy()
	{
		if (mMainView != null)
		{
			((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(mClipboardListener);
			mMainView.cleanView();
		}
		super.onDestroy();
	}
}
