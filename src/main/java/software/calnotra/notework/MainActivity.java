/*
 * Lets the user start or stop NoteService, asking first for the permission to draw over other
 * apps. The start button either goes straight to checkOverlayPermission or, when overlays are not
 * allowed, swaps in a retry/close screen whose retry button calls the same method.
 * checkOverlayPermission starts the service at once if overlays work, or opens the system settings
 * page; onActivityResult then checks again and either starts the service or shows the retry screen
 * again. Starting the service also closes this activity.
 */
package software.calnotra.notework;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity
{
	/**
	 * Sent with the settings request and matched in onActivityResult, so results from other
	 * requests are ignored.
	 */
	static int OVERLAY_PERMISSION_REQUEST_CODE = 1365;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		final View btnStart = findViewById(R.id.id_btn_start);
		final View btnStop = findViewById(R.id.id_btn_stop);

		btnStart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!isOverlayAllowed())
					confirmOrRetry();
				else
					checkOverlayPermission();
			}
		});

		btnStop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The stop button ends the service and closes the activity in one tap.
				stopOverlayService();
				finish();
			}
		});

	}

	void stopOverlayService()
	{
		stopService(new Intent(this,NoteService.class));
	}

	void startOverlayService()
	{
		Intent it = new Intent(getBaseContext(),NoteService.class);
		it.setAction("mainservice");
		startService(it);
		// Closes the activity once the service is started, so only the service stays running.
		finish();
	}

	void confirmOrRetry()
	{
		// Replaces the whole content view, so the start and stop buttons are no longer on screen
		// after this.
		setContentView(R.layout.activity_main);
		View btnRetry = findViewById(R.id.id_btn_retry);
		View btnClose = findViewById(R.id.id_btn_close);

		btnRetry.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkOverlayPermission();
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}

	boolean isOverlayAllowed()
	{
		// Below API 23 the overlay permission is granted at install, so there is nothing to check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.canDrawOverlays(MainActivity.this);
		else
			return true;
	}

	public void checkOverlayPermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (!canDrawOverlays(MainActivity.this))
			{
				// The "package:" URI opens the overlay settings page for this app, not the general
				// list.
				Intent it = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(it, OVERLAY_PERMISSION_REQUEST_CODE);
			}
			else
				startOverlayService();
		}
		else
			startOverlayService();
		
	}

	public static boolean canDrawOverlays(Context context)
	{
		// Up to API 23 the platform check is used; above that the permission is tested by actually
		// adding a window.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
		{
			return Settings.canDrawOverlays(context);
		}
		try
		{
			WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (mgr == null)
				return false; //getSystemService might return null
			// Probe by adding and removing an empty overlay view
			View viewToAdd = new View(context);
			// A zero-sized, transparent window that cannot take focus or touches, so the probe
			// shows nothing; API 26 and later need TYPE_APPLICATION_OVERLAY, older versions use
			// TYPE_SYSTEM_ALERT.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
																			  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
																				  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
																			  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
																			  PixelFormat.TRANSPARENT);

			viewToAdd.setLayoutParams(params);
			mgr.addView(viewToAdd, params);
			mgr.removeView(viewToAdd);
			// Adding the window worked, so overlays are allowed; any exception from addView or
			// removeView falls through to false.
			return true;
		}
		catch (Exception e)
		{
			Log.d("MainActivity","Overlay not allowed");
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE)
		{
			// Below API 23 the settings screen is never launched, so no result is expected there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (!canDrawOverlays(MainActivity.this))
				{
					Toast.makeText(this, "permission not granted", Toast.LENGTH_SHORT).show();
					confirmOrRetry();
				}
				else
					startOverlayService();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			// Consumes the settings item without doing anything else.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
