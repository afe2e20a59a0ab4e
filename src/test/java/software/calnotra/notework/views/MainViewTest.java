/*
 * Drives the overlay's MainView through a running NoteService. It covers opening and closing the
 * workspace by tap, fling, swipe and back key, the editor's save, select, cut, copy, zoom and
 * share controls, and the clipboard history with its flip-to-delete items. Before each test the
 * overlay is started through Overlay, so clipboard changes from any source reach the view, and
 * idle moves the paused main looper's clock on so animations finish. History appears newest first
 * in the list but oldest first in the database.
 */
package software.calnotra.notework.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import software.calnotra.notework.MainActivity;
import software.calnotra.notework.NoteService;
import software.calnotra.notework.Overlay;
import software.calnotra.notework.R;
import software.calnotra.notework.db.ContentDatabase;
import software.calnotra.notework.info.ClipboardDataListTest;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest
{
	Application app = RuntimeEnvironment.getApplication();
	ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
	ServiceController<NoteService> service;
	MainView view;

	@Before
	public void startOverlay()
	{
		service = Overlay.start(Robolectric.buildActivity(MainActivity.class).setup().get());
		view = Overlay.view(service);
	}

	/**
	 * Runs every task that falls due within the given time, animation frames included.
	 */
	static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Sends a gesture: the first point is DOWN, the last UP, the ones between MOVE, 20 ms apart. */
	static void touch(View target,float... xy)
	{
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2)
		{
			// With four values, as in touch(v,5,40,5,40), there is only a DOWN and an UP, which
			// makes a tap; each point between the first and last becomes a MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// i counts values rather than points, so i*10 places the points at 0, 20, 40 ms and so
			// on after the shared down time.
			target.dispatchTouchEvent(MotionEvent.obtain(down,down + i * 10,action,xy[i],xy[i + 1],0));
		}
	}

	/**
	 * Open means the workspace is visible and the handle is INVISIBLE, not GONE.
	 */
	boolean isOpen()
	{
		return view.mainView.getVisibility() == View.VISIBLE && view.handleView.getVisibility() == View.INVISIBLE;
	}

	void open()
	{
		// The 500 ms idle lets the opening animation finish before the test goes on.
		view.onOpenSideBar();
		idle(500);
	}

	void clip(String text)
	{
		clipboard.setPrimaryClip(ClipData.newPlainText("test",text));
	}

	/**
	 * Opens its own ContentDatabase, reads column 1 in database order, then closes both the cursor
	 * and the database.
	 */
	List<String> rows()
	{
		List<String> list = new ArrayList<>();
		ContentDatabase db = new ContentDatabase(app);
		Cursor c = db.getAllContents();
		while (c.moveToNext())
			list.add(c.getString(1));
		c.close();
		db.close();
		return list;
	}

	View item(int position)
	{
		// Measuring and idling make the RecyclerView lay out, so view holders exist; position 0
		// holds the newest clip.
		view.mRecyclerView.measure(0,0);
		idle(100);
		return view.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * A tap on the handle opens the workspace and a left-to-right drag does not. A right-to-left
	 * fling opens it and starts the workspace animation straight away, before any idle.
	 */
	@Test
	public void tapOrRightToLeftFlingOnHandleOpensWorkspace()
	{
		assertFalse(isOpen());
		touch(view.handleView,5,40,5,40);
		idle(400);
		assertTrue(isOpen());

		view.onCloseSideBar();
		touch(view.handleView,10,40,40,40,70,40);
		idle(400);
		assertFalse(isOpen());
		touch(view.handleView,60,40,40,40,20,40,0,40);
		assertTrue(isOpen());
		assertNotNull(view.workSpaceView.getAnimation());
	}

	/**
	 * A tap on the workspace closes it and shows the handle again. A right-to-left fling leaves it
	 * open, while a left-to-right fling or the back key on the editor closes it.
	 */
	@Test
	public void tapFlingSwipeOrBackKeyClosesWorkspace()
	{
		open();
		touch(view.workSpaceView,5,10,5,10);
		idle(1000);
		assertFalse(isOpen());
		assertEquals(View.VISIBLE,view.handleView.getVisibility());

		open();
		touch(view.workSpaceView,65,10,45,10,25,10,5,10);
		idle(1000);
		assertTrue(isOpen());
		touch(view.workSpaceView,5,10,25,10,45,10,65,10);
		idle(1000);
		assertFalse(isOpen());

		open();
		view.editContent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
		idle(1000);
		assertFalse(isOpen());
	}

	@Test
	public void swipeOnEditorClosesOnlyFrom25pxRightWithin30pxVertically()
	{
		// Each pair is (dx, dy) from (50,50), and it is repeated so the UP lands on the MOVE
		// point. Only the last two close the workspace: 24 px right is too short, 30 px left is
		// the wrong way, and 31 px vertical is too far, so 25 and 30 are inclusive bounds.
		float[][] moves = {{24,0},{-30,0},{25,31},{25,-31},{25,30},{25,-30}};
		for (int i = 0; i < moves.length; i++)
		{
			open();
			touch(view.editContent,50,50,50 + moves[i][0],50 + moves[i][1],50 + moves[i][0],50 + moves[i][1]);
			idle(1000);
			assertEquals("move " + i,i >= 4,!isOpen());
		}
	}

	@Test
	public void saveCopiesEditorTextToClipboardAndHistory()
	{
		// With the editor empty, Save is disabled; clicking it anyway only shows a toast and
		// leaves the clipboard empty. Each save puts the text on the clipboard with today's date
		// as the label and also stores it in the history and the database.
		open();
		assertFalse(view.vSave.isEnabled());
		view.vSave.performClick();
		assertEquals("Content is empty!",ShadowToast.getTextOfLatestToast());
		assertFalse(clipboard.hasPrimaryClip());

		view.editContent.setText("first note");
		assertTrue(view.vSave.isEnabled());
		view.vSave.performClick();
		view.editContent.setText("second note");
		view.vSave.performClick();
		ClipData saved = clipboard.getPrimaryClip();
		assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()),saved.getDescription().getLabel());
		assertEquals("second note",saved.getItemAt(0).getText().toString());
		assertEquals(List.of("second note","first note"),ClipboardDataListTest.contents());
		assertEquals(List.of("first note","second note"),rows());
		view.editContent.setText("");
		assertFalse(view.vSave.isEnabled());
	}

	@Test
	public void selectAllCutAndCopyEditTheText()
	{
		// With nothing in the editor, all three buttons leave the clipboard empty.
		open();
		view.mainView.findViewById(R.id.select_cut).performClick();
		view.mainView.findViewById(R.id.select_copy).performClick();
		view.mainView.findViewById(R.id.select_all).performClick();
		assertFalse(clipboard.hasPrimaryClip());

		view.editContent.setText("hello big world");
		view.mainView.findViewById(R.id.select_all).performClick();
		assertEquals(0,view.editContent.getSelectionStart());
		assertEquals(15,view.editContent.getSelectionEnd());

		// Copying 6..10 of "hello big world" gives "big ", labelled "copy", and it is added to the
		// history and the database.
		view.editContent.setSelection(6,10);
		view.mainView.findViewById(R.id.select_copy).performClick();
		assertEquals("copy",clipboard.getPrimaryClipDescription().getLabel());
		assertEquals(List.of("big "),ClipboardDataListTest.contents());
		assertEquals(List.of("big "),rows());

		// The reversed selection 5..0 still cuts "hello", which goes to the front of the history.
		view.editContent.setSelection(5,0);
		view.mainView.findViewById(R.id.select_cut).performClick();
		assertEquals(" big world",view.editContent.getText().toString());
		assertEquals(List.of("hello","big "),ClipboardDataListTest.contents());
	}

	@Test
	public void zoomBarChangesTextSizeByProgressDifference()
	{
		SeekBar zoom = view.mainView.findViewById(R.id.zoombar);
		// The text size moves by the change in progress, in px: 30 + (60−50) = 40, then 40 +
		// (55−60) = 35. Progress 0 would give 35 − 55 = −20, so 12 sp is set instead.
		assertEquals(50,zoom.getProgress());
		view.editContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,30);
		zoom.setProgress(60);
		assertEquals(40,view.editContent.getTextSize(),0.01);
		zoom.setProgress(55);
		assertEquals(35,view.editContent.getTextSize(),0.01);
		zoom.setProgress(0);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,12,app.getResources().getDisplayMetrics()),view.editContent.getTextSize(),0.01);
	}

	@Test
	public void shareClosesWorkspaceAndSendsEditorText()
	{
		// Share with an empty editor starts nothing and keeps the workspace open. With text it
		// closes the workspace and starts a chooser titled "Send to" that wraps an ACTION_SEND
		// carrying the text.
		open();
		view.mainView.findViewById(R.id.share_content).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(isOpen());

		view.editContent.setText("to share");
		view.mainView.findViewById(R.id.share_content).performClick();
		assertFalse(isOpen());
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER,chooser.getAction());
		assertEquals("Send to",chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND,send.getAction());
		assertEquals("to share",send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void clearEmptiesHistoryAndShowsEmptyText()
	{
		clip("one");
		clip("two");
		assertEquals(View.VISIBLE,view.mRecyclerView.getVisibility());
		// The settings button empties both the list and the database, hides the list and shows the
		// empty text; the next clip brings the list back.
		view.mainView.findViewById(R.id.settings).performClick();
		assertTrue(ClipboardDataListTest.contents().isEmpty());
		assertTrue(rows().isEmpty());
		assertEquals(View.GONE,view.mRecyclerView.getVisibility());
		assertEquals(View.VISIBLE,view.mTextViewEmpty.getVisibility());
		clip("three");
		assertEquals(View.VISIBLE,view.mRecyclerView.getVisibility());
		assertEquals(View.GONE,view.mTextViewEmpty.getVisibility());
	}

	@Test
	public void tapOnHistoryItemPutsItInEditor()
	{
		clip("older");
		clip("newer");
		open();
		// Position 1 holds the older clip; a tap copies its text into the editor and shows a
		// toast.
		item(1).performClick();
		assertEquals("click clipboard",ShadowToast.getTextOfLatestToast());
		assertEquals("older",view.editContent.getText().toString());
		item(0).performClick();
		assertEquals("newer",view.editContent.getText().toString());
	}

	@Test
	public void longPressFlipsItemAndTapThenDeletesIt()
	{
		clip("keep");
		clip("drop");
		open();
		View drop = item(0);
		// A long press flips the item to its back, and a second long press flips it back to the
		// face; 1000 ms covers the 300 ms turn.
		drop.performLongClick();
		idle(1000);
		assertEquals(View.VISIBLE,drop.findViewById(R.id.content_back).getVisibility());
		assertEquals(View.GONE,drop.findViewById(R.id.content_face).getVisibility());
		drop.performLongClick();
		idle(1000);
		assertEquals(View.GONE,drop.findViewById(R.id.content_back).getVisibility());
		assertEquals(View.VISIBLE,drop.findViewById(R.id.content_face).getVisibility());

		drop.performLongClick();
		idle(1000);
		// A tap on the back side removes the item from the list, the database and the adapter;
		// removing the last one shows the empty text.
		drop.performClick();
		assertEquals(List.of("keep"),ClipboardDataListTest.contents());
		assertEquals(List.of("keep"),rows());
		assertEquals(1,view.mRecyclerView.getAdapter().getItemCount());

		View keep = item(0);
		keep.performLongClick();
		idle(1000);
		keep.performClick();
		assertTrue(rows().isEmpty());
		assertEquals(View.VISIBLE,view.mTextViewEmpty.getVisibility());
	}

	@Test
	public void clipFromAnyAppGoesToFrontOfHistoryOnce()
	{
		// Clipping "a" again moves it to the front of the list without a duplicate, and the
		// database keeps a single "a" row in its first place.
		clip("a");
		clip("b");
		clip("a");
		assertEquals(List.of("b","a"),ClipboardDataListTest.contents());
		assertEquals(List.of("a","b"),rows());
		assertEquals(2,view.mRecyclerView.getAdapter().getItemCount());
	}

	@Test
	public void historyIsReloadedWhenOverlayStartsAgain()
	{
		clip("a");
		clip("b");
		// After the service is destroyed and started again, the list shows the stored rows in
		// database order, and a new clip goes to the front.
		service.destroy();
		view = Overlay.view(Overlay.start(Robolectric.buildActivity(MainActivity.class).setup().get()));
		assertEquals(List.of("a","b"),ClipboardDataListTest.contents());
		clip("c");
		assertEquals(List.of("c","a","b"),ClipboardDataListTest.contents());
	}
}
