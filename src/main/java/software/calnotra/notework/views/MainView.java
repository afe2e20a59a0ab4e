/*
 * Runs a floating sidebar as two overlay windows: a full-screen main window holding a text editor,
 * a horizontal clipboard-history list and action buttons, and a small handle window docked at the
 * right edge. createView builds both, reloads the static ClipboardDataList from the database and
 * leaves only the handle showing. Tapping the handle or flinging it leftwards opens the sidebar; a
 * tap or rightward fling on the workspace, the back key, or a rightward drag in the editor starts
 * the close animation through AnimationManager. Opening and closing swap the handle window between
 * focusable and non-focusable layouts by removing and re-adding it.
 */
package software.calnotra.notework.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import software.calnotra.notework.R;
import software.calnotra.notework.adapters.ClipboardAdapter;
import software.calnotra.notework.animation.AnimationManager;
import software.calnotra.notework.info.ClipboardDataList;
import software.calnotra.notework.info.ClipboardInfo;
import software.calnotra.notework.interfaces.IDrawerListener;
import software.calnotra.notework.interfaces.IEventListener;

public class MainView implements IDrawerListener, IEventListener {

	/**
	 * Selects which window attachViewToWindowManager and its focusable variant create; any other
	 * value adds no window.
	 */
	static final int MAIN_TYPE = 0;
	static final int HANDLE_TYPE = 1;
	/**
	 * Divides the editor swipe threshold in detectContentSwipe; at the value 1 it yields 50 / 2 =
	 * 25 px with integer division.
	 */
	static int mNumPage=1;
	WindowManager.LayoutParams vContentLayoutParams;
	WindowManager.LayoutParams vHandleLayoutParams;
	WindowManager wManager;
	View mainView;
	View workSpaceView;
	View handleView;
	ImageView singleImageView;
	ImageView imageHandle;
	AnimationManager animManager;
	EditText editContent;
	ClipboardAdapter mAdapter;
	RecyclerView mRecyclerView;
	TextView mTextViewEmpty;
	/**
	 * Fling checks compare the distance between the down and up points with SWIPE_MIN_DISTANCE in
	 * pixels, and the horizontal fling velocity, in pixels per second, with
	 * SWIPE_THRESHOLD_VELOCITY.
	 */
	private static final int SWIPE_MIN_DISTANCE = 20;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	boolean mIsDown=false;
	/**
	 * Coordinates of the previous editor touch event, so each move delta measures motion since the
	 * last event rather than since the press.
	 */
	float mPreviousX=0;
	float mPreviousY=0;
	/**
	 * Assumed to match the seek bar's starting progress; each change alters the text size by the
	 * progress difference in pixels, never below 12sp.
	 */
	int oldProgressLevel = 50;
	/**
	 * Assigned in createView after the text watcher that enables and disables it is attached; the
	 * watcher reads it only on later text changes.
	 */
	View vSave;

	int iFirstStart = 0;

	public MainView(Context context) {
		createView(context);
	}

	/**
	 * Order matters: the windows are added before touch listeners are set, the list is cleared
	 * before initialize reloads it, and the adapter wraps that same list instance, so later
	 * changes to it show only after notifyDataSetChanged.
	 */
	void createView(final Context context) {
		iFirstStart = 0;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because each root becomes its own overlay window through
		// WindowManager.addView.
		mainView = layoutInflater.inflate(R.layout.main_view, null);
		handleView = layoutInflater.inflate(R.layout.handle_view, null);
		workSpaceView = mainView.findViewById(R.id.workspace_view);
		// Both lookups use the same id but search different layouts: one image inside the main
		// view, one inside the handle view.
		imageHandle = mainView.findViewById(R.id.handle_image);
		singleImageView = handleView.findViewById(R.id.handle_image);
		editContent = mainView.findViewById(R.id.edit);

		animManager = new AnimationManager(context,this);
		wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		attachViewToWindowManager(context,mainView,MAIN_TYPE);
		attachViewToWindowManager(context,handleView,HANDLE_TYPE);
		setupGestureTouchEventListener(context);
		mainView.setVisibility(View.VISIBLE);
		setupClipboardList(context);
		mRecyclerView = mainView.findViewById(R.id.recycler_id);
		mTextViewEmpty = mainView.findViewById(R.id.textempty_id);
		ClipboardDataList.initialize(context);
		mAdapter = new ClipboardAdapter(ClipboardDataList.getList(),this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// handleOnTouchEvent returns false, so the editor still receives every touch for cursor
		// placement and selection.
		editContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleOnTouchEvent(event);
			}
		});
		editContent.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of a back press is consumed, so one press starts one
				// close animation; the key-up is left unhandled.
				if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getAction()==KeyEvent.ACTION_DOWN)) {
					animManager.startCloseAnimation(workSpaceView);
					return true;
				}
				return false;
			}
		});
		editContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the save button enabled only while the editor holds text.
				if (TextUtils.isEmpty(editContent.getText()))
				{
					vSave.setEnabled(false);
				}
				else
					vSave.setEnabled(true);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		SeekBar mSeekBar = mainView.findViewById(R.id.zoombar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// getTextSize is in pixels, matching the COMPLEX_UNIT_PX used when the size is set
				// back.
				float curFont = editContent.getTextSize();
				// Example: progress 50→60 adds 10 px to the current size, and 60→55 then removes 5
				// px, but never below 12sp.
				int difProgress = Math.abs(progress - oldProgressLevel);
				if (progress>oldProgressLevel)
				{
					editContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, curFont+difProgress);
				}
				else{
					// The 12sp floor is converted to pixels for the current display before the
					// comparison.
					editContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(curFont-difProgress,
							TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, seekBar.getResources().getDisplayMetrics())));
				}
				oldProgressLevel = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		vSave = mainView.findViewById(R.id.idsave);

		vSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (TextUtils.isEmpty(editContent.getText())){
					Toast.makeText(v.getContext(),"Content is empty!",Toast.LENGTH_SHORT).show();
				}
				else {

					// The clip label is the current date in day-month-year form in the default
					// locale; the clip text is the whole editor content.
					Calendar c = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
					String formattedDate = df.format(c.getTime());

					ClipboardManager clipboard = (ClipboardManager)v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(formattedDate,editContent.getText());
					clipboard.setPrimaryClip(clip);
				}
			}
		});

		mainView.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the history in memory and in the database, then redraws the list and
				// shows its empty-state text.
				ClipboardDataList.reset(context);
				mAdapter.notifyDataSetChanged();
				updateRecyclerVisibility();
			}
		});
		// Sets the list or the empty-state text for the rows initialize has just loaded.
		updateRecyclerVisibility();

		mainView.findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(editContent.getText()))
					editContent.selectAll();
			}
		});

		mainView.findViewById(R.id.select_cut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (TextUtils.isEmpty(editContent.getText()))
						return;
					// Places the selected range on the clipboard, then removes it; the selection may
					// run backwards, and an empty one cuts nothing.
					int start = Math.min(editContent.getSelectionStart(),editContent.getSelectionEnd());
					int end = Math.max(editContent.getSelectionStart(),editContent.getSelectionEnd());
					if (start == end)
						return;
					ClipboardManager clipboard = (ClipboardManager)v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					// Example: a selection from 7 back to 2 gives start 2 and end 7, so characters
					// 2 through 6 are put on the clipboard and then deleted.
					clipboard.setPrimaryClip(ClipData.newPlainText("cut",editContent.getText().subSequence(start,end)));
					editContent.getText().replace(start,end,"");
				}
				catch (Exception e){

				}
			}
		});

		mainView.findViewById(R.id.select_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(editContent.getText()))
					return;
				// The selection may run backwards; any other exception from its bounds is swallowed,
				// and the clipboard is left unchanged.
				try {
					String s = editContent.getText().toString().substring(Math.min(editContent.getSelectionStart(),editContent.getSelectionEnd()),
							Math.max(editContent.getSelectionStart(),editContent.getSelectionEnd()));
					ClipboardManager clipboard = (ClipboardManager)v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("copy",s);
					clipboard.setPrimaryClip(clip);
				}
				catch (Exception e){

				}
			}
		});

		mainView.findViewById(R.id.share_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(editContent.getText())){
					return;
				}
                // The overlay is collapsed before the chooser opens; FLAG_ACTIVITY_NEW_TASK lets
                // startActivity run from a context that is not an activity.
                onCloseSideBar();
				try {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, editContent.getText().toString());
					sendIntent.setType("text/plain");
					Intent shareIntent = Intent.createChooser(sendIntent,v.getContext().getResources().getText(R.string.send_to));
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					v.getContext().startActivity(shareIntent);
				}catch (Exception e){Log.d("share",e.getMessage());}
			}
		});
		// Finishes in the collapsed state, with the workspace hidden and the handle shown.
		mainView.setVisibility(View.INVISIBLE);
		handleView.setVisibility(View.VISIBLE);
	}

	/**
	 * Changes visibility only when the list's current state disagrees with whether
	 * ClipboardDataList is empty; an empty or not yet created list shows the empty-state text.
	 */
	void updateRecyclerVisibility() {
		if (ClipboardDataList.isListEmpty()) {
			if (mRecyclerView.getVisibility() == View.VISIBLE) {
				mRecyclerView.setVisibility(View.GONE);
				mTextViewEmpty.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (mRecyclerView.getVisibility()!=View.VISIBLE) {
				mRecyclerView.setVisibility(View.VISIBLE);
				mTextViewEmpty.setVisibility(View.GONE);

			}
		}
	}

	@Override
	public void onUpdateVisibility() {
		updateRecyclerVisibility();
	}

	@Override
	public void onDeleteItem(Context ctx, ClipboardInfo item) {
		// Only database rows matching the item's text are deleted here; the in-memory list and the
		// adapter are not touched.
		ClipboardDataList.deleteContent(ctx,item);
	}

	@Override
	public void onClickItemClipboard(String content) {
		// Replaces the editor's whole text with the tapped entry.
		editContent.setText(content);
	}

	/***************Listener*******************************/
	@Override
	public void onChangeClipboardData() {
		// Called after ClipboardListener handles a clip change, whether or not a new entry was
		// added; redraws all rows.
		updateRecyclerVisibility();
		mAdapter.notifyDataSetChanged();
	}


	/***************Listener*****End**************************/


	void setupClipboardList(Context ctx) {
		// Empties the shared static list so initialize, which only appends, does not duplicate
		// rows when a new MainView is created.
		if (ClipboardDataList.getList() != null)
			ClipboardDataList.getList().clear();
	}

	/**
	 * Open-state variant: the handle window omits FLAG_NOT_FOCUSABLE. Overlay windows need
	 * TYPE_APPLICATION_OVERLAY from Android O onward. Only MAIN_TYPE and HANDLE_TYPE add a window.
	 */
	void attachFocusableViewToWindowManager(Context context,View view,int type){
 		int windowType;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		// The handle hugs the right edge, centred vertically, while the main window fills the
		// screen and is right-aligned.
		if (type == HANDLE_TYPE) {
			vHandleLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					windowType,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
							WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
			vHandleLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			wManager.addView(view,vHandleLayoutParams);
		}
		else if (type == MAIN_TYPE) {
			vContentLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					windowType,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
							WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
			vContentLayoutParams.gravity = Gravity.RIGHT;
			wManager.addView(view,vContentLayoutParams);
		}
	}
	/**
	 * Collapsed-state layout: the handle window is FLAG_NOT_FOCUSABLE so it does not take keyboard
	 * focus, while the main window stays focusable for the editor. FLAG_NOT_TOUCH_MODAL passes
	 * touches outside a window to the windows behind it, and FLAG_WATCH_OUTSIDE_TOUCH reports them
	 * as ACTION_OUTSIDE.
	 */
	void attachViewToWindowManager(Context context,View view,int type){
		int windowType;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		if (type == HANDLE_TYPE) {
			vHandleLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					windowType,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
							WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			vHandleLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			wManager.addView(view,vHandleLayoutParams);
		}
		else if (type == MAIN_TYPE) {
			vContentLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					windowType,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
							WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
			vContentLayoutParams.gravity = Gravity.RIGHT;
			wManager.addView(view,vContentLayoutParams);
		}
	}
	void detectContentSwipe(float deltaX, float deltaY) {
		// Closes when a move goes right by at least 50 / (mNumPage + 1) px and at most 30 px
		// vertically; with mNumPage at 1 that is 25 px. The editor is disabled first, and
		// onOpenSideBar enables it again.
		if (mNumPage>0 && deltaX>=SWIPE_THRESHOLD_VELOCITY/(mNumPage+1) && Math.abs(deltaY)<=30) {
			editContent.setEnabled(false);
			animManager.startCloseAnimation(workSpaceView);
		}
	}

	/**
	 * ACTION_MOVE falls through to the ACTION_UP case, so mIsDown is cleared by the first move as
	 * well as by the release.
	 */
	boolean handleOnTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mIsDown = true;
			}
			break;
			case MotionEvent.ACTION_MOVE: {
				float deltaX = x - mPreviousX;
				float deltaY = y - mPreviousY;
				detectContentSwipe(deltaX,deltaY);
			}
			// falls through
			case MotionEvent.ACTION_UP: {
				mIsDown = false;
			}
			break;
		}
		// Stored for every action, including down, so the first move's delta is measured from the
		// press point.
		mPreviousX = x;
		mPreviousY = y;
		return false;
	}

	/**
	 * Removes both overlay windows, so both must still be attached when it is called.
	 */
	public void cleanView() {
		wManager.removeView(handleView);
		wManager.removeView(mainView);
	}

	@Override
	public void onOpenSideBar() {
		// Window flags are changed by removing the handle and re-adding it with the focusable
		// layout, which replaces vHandleLayoutParams; the editor is re-enabled after
		// detectContentSwipe may have disabled it.
		wManager.removeView(handleView);
		attachFocusableViewToWindowManager(mainView.getContext(),handleView,HANDLE_TYPE);
        editContent.setEnabled(true);
		handleView.setVisibility(View.INVISIBLE);
		mainView.setVisibility(View.VISIBLE);
		animManager.startOpenAnimation(workSpaceView);
	}

	@Override
	public void onCloseSideBar() {
		// Restores the non-focusable handle layout and swaps the windows' visibility at once, with
		// no animation.
		wManager.removeView(handleView);
		attachViewToWindowManager(mainView.getContext(),handleView,HANDLE_TYPE);
		mainView.setVisibility(View.INVISIBLE);
		handleView.setVisibility(View.VISIBLE);
	}

	/**
	 * One listener serves both views and picks the detector by which view was touched, the handle
	 * or the workspace.
	 */
	void setupGestureTouchEventListener(Context context) {
		final GestureDetector gestureHandleDetector = new GestureDetector(context, new SidebarHandleTouchDetector());
		final GestureDetector gestureContentDetector = new GestureDetector(context, new SidebarContentTouchDetector());
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v==handleView) {
					Rect imageRect = new Rect();
					imageHandle.getHitRect(imageRect);
					imageRect.contains((int)event.getX(),(int)event.getY());
					return gestureHandleDetector.onTouchEvent(event);
				}
				return gestureContentDetector.onTouchEvent(event);
			}
		};
		handleView.setOnTouchListener(gestureListener);
		workSpaceView.setOnTouchListener(gestureListener);
	}

	/**
	 * Workspace gestures: a confirmed single tap or a rightward fling closes the sidebar, and
	 * flings are ignored while an animation runs. onDown returns true so the view keeps receiving
	 * the rest of each gesture.
	 */
	class SidebarContentTouchDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event)
		{
			animManager.startCloseAnimation(workSpaceView);
			return super.onSingleTapConfirmed(event);
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			try {
				if (animManager.isAnimationStarted()) {
					return false;
				}
				// right to left swipe: ignored
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) >
						SWIPE_THRESHOLD_VELOCITY) {
				}
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) >
						SWIPE_THRESHOLD_VELOCITY) {
					animManager.startCloseAnimation(workSpaceView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public void onLongPress(MotionEvent event) {}
		@Override
		public boolean onDown(MotionEvent event)
		{
			return true;
		}
	}

	/**
	 * Handle gestures: a confirmed single tap, or a leftward fling of more than 20 px at over 50
	 * px/s, opens the sidebar; rightward flings do nothing.
	 */
	class SidebarHandleTouchDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event)
		{
			onOpenSideBar();
			return super.onSingleTapConfirmed(event);
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			try {
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) >
						SWIPE_THRESHOLD_VELOCITY) {
					onOpenSideBar();
				}
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) >
						SWIPE_THRESHOLD_VELOCITY) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public void onLongPress(MotionEvent event) {}
		/**
		 * Consumes double taps; GestureDetector confirms a single tap only when no second tap
		 * follows, so a double tap does not open the sidebar.
		 */
		public boolean onDoubleTap(MotionEvent event)
		{
			return true;
		}
	}
}
