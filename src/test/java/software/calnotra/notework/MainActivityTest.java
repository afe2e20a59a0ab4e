/*
 * Checks MainActivity, the launcher screen, under Robolectric: its Start and Stop buttons and
 * menu, starting NoteService when overlays may be drawn, the retry screen that asks for the
 * overlay permission, and stopping the overlay. DeviceWindowManager refuses overlay windows until
 * overlays are allowed, so any test that shows the overlay must allow them first. Each test
 * launches a fresh activity from the package's launch intent, and overlay starts go through
 * Overlay, which also counts the overlay windows on screen.
 */
package software.calnotra.notework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import software.calnotra.notework.info.ClipboardDataList;
import software.calnotra.notework.views.MainView;

/**
 * The config installs DeviceWindowManager for every window added in these tests, including the
 * ones MainView adds while NoteService runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.DeviceWindowManager.class)
public class MainActivityTest
{
	/** As on a device: an overlay window is refused while overlays are not allowed. */
	@Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
	public static class DeviceWindowManager extends ShadowWindowManagerImpl
	{
		/**
		 * Only overlay-type windows are checked; every other window goes straight to the
		 * Robolectric shadow.
		 */
		@Implementation
		@Override
		public void addView(View view,ViewGroup.LayoutParams params)
		{
			// Settings.canDrawOverlays returns what ShadowSettings.setCanDrawOverlays last set,
			// and it is false until a test sets it.
			if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					&& !Settings.canDrawOverlays(view.getContext()))
				throw new WindowManager.BadTokenException("permission denied for window type");
			super.addView(view,params);
		}
	}

	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Resolving the launcher intent first also checks that the manifest makes MainActivity the
	 * launcher entry; setup() then takes the activity through create, start and resume.
	 */
	MainActivity launch()
	{
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(),launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class,launcher).setup().get();
	}

	/**
	 * The PopupMenu only supplies an empty Menu, so the test can check that the options menu
	 * inflates and that the settings item is handled.
	 */
	@Test
	public void launcherOpensSettingsScreenWithMenu()
	{
		MainActivity activity = launch();
		assertTrue(activity.findViewById(R.id.id_btn_start).isShown());
		assertTrue(activity.findViewById(R.id.id_btn_stop).isShown());
		Menu menu = new PopupMenu(activity,activity.findViewById(R.id.id_btn_start)).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}

	/**
	 * Overlay.start allows overlays, clicks Start and runs NoteService from the intent the
	 * activity sent; two overlay windows are expected afterwards.
	 */
	@Test
	public void startWithOverlaysAllowedStartsNoteServiceAndFinishes()
	{
		MainActivity activity = launch();
		ServiceController<NoteService> service = Overlay.start(activity);
		assertTrue(activity.isFinishing());
		MainView view = Overlay.view(service);
		assertNotNull(view);
		assertEquals(2,Overlay.windows());
		// A second start keeps the one overlay.
		service.startCommand(0,2);
		assertSame(view,Overlay.view(service));
	}

	/**
	 * Overlays are refused by default here, so clicking Start replaces the layout with the retry
	 * screen, and the Start button is no longer found.
	 */
	@Test
	public void startWithoutOverlayPermissionAsksForItUntilGranted()
	{
		MainActivity activity = launch();
		activity.findViewById(R.id.id_btn_start).performClick();
		assertNull(activity.findViewById(R.id.id_btn_start));
		// Retry asks for the system overlay-permission screen for this package through
		// startActivityForResult, which the shadow records.
		activity.findViewById(R.id.id_btn_retry).performClick();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,request.intent.getAction());
		assertEquals("package:software.calnotra.notework",request.intent.getDataString());

		// A cancelled result while overlays are still refused shows a toast, keeps the retry
		// screen and starts no service.
		shadow.receiveResult(request.intent,Activity.RESULT_CANCELED,null);
		assertEquals("permission not granted",ShadowToast.getTextOfLatestToast());
		assertNotNull(activity.findViewById(R.id.id_btn_retry));
		assertNull(shadowOf(app).getNextStartedService());

		// Once overlays are allowed, an OK result for the same request starts the service with
		// action "mainservice" and finishes the activity.
		ShadowSettings.setCanDrawOverlays(true);
		shadow.receiveResult(request.intent,Activity.RESULT_OK,null);
		assertEquals("mainservice",shadowOf(app).getNextStartedService().getAction());
		assertTrue(activity.isFinishing());
	}

	/**
	 * confirmOrRetry shows the retry screen directly; Close finishes without starting anything.
	 */
	@Test
	public void retryScreenRulesAndOtherResults()
	{
		MainActivity activity = launch();
		activity.confirmOrRetry();
		activity.findViewById(R.id.id_btn_close).performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());

		activity = launch();
		activity.confirmOrRetry();
		ShadowSettings.setCanDrawOverlays(true);
		// A result with request code 1 starts nothing, even with RESULT_OK and overlays allowed.
		activity.onActivityResult(1,Activity.RESULT_OK,null);
		assertNull(shadowOf(app).getNextStartedService());
		// When overlays are already allowed, Retry starts the service at once and opens no
		// settings screen.
		activity.findViewById(R.id.id_btn_retry).performClick();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("mainservice",shadowOf(app).getNextStartedService().getAction());
	}

	/**
	 * A second activity's Stop stops NoteService; the test destroys the service itself and idles
	 * the looper so window removal finishes. Afterwards no overlay windows are left, and the
	 * clipboard listener is gone, so a new clip is not recorded.
	 */
	@Test
	public void stopRemovesBothOverlayWindows()
	{
		ServiceController<NoteService> service = Overlay.start(launch());
		MainActivity activity = launch();
		activity.findViewById(R.id.id_btn_stop).performClick();
		assertEquals(NoteService.class.getName(),shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0,Overlay.windows());
		app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("test","after stop"));
		assertFalse(ClipboardDataList.isContentInList("after stop"));
	}
}
