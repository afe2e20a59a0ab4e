/*
 * Starts the overlay the way Start on MainActivity does, then runs NoteService from the intent the
 * activity sent, since Robolectric only records startService calls. It also reads the service's
 * MainView and counts the overlay-type windows the window manager shadow holds. The activity tests
 * and the view tests both use it.
 */
package software.calnotra.notework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSettings;

import software.calnotra.notework.views.MainView;

/** Test helper: starts the overlay as a person does, with Start on MainActivity, and the system then runs NoteService. */
public class Overlay
{
	public static ServiceController<NoteService> start(MainActivity activity)
	{
		// Without this, the device-like window manager refuses the overlay and Start shows the
		// retry screen instead of starting the service.
		ShadowSettings.setCanDrawOverlays(true);
		activity.findViewById(R.id.id_btn_start).performClick();
		Intent started = shadowOf(activity).getNextStartedService();
		// startId 1; building from the recorded intent keeps its "mainservice" action, and idling
		// runs the work MainView posts.
		ServiceController<NoteService> service = Robolectric.buildService(NoteService.class,started).create().startCommand(0,1);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	public static MainView view(ServiceController<NoteService> service)
	{
		// mMainView is package-private, so this helper has to stay in NoteService's package.
		return service.get().mMainView;
	}

	/** The overlay windows on screen. */
	public static int windows()
	{
		int count = 0;
		WindowManager manager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
		// getViews lists each window added and not yet removed; only overlay-type windows are
		// counted.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews())
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
				count++;
		return count;
	}
}
