package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the StandOut floating-window library (wei.mark.standout.StandOutWindow), which no
 * package registry serves. Written from this app's callers only (StandoutWallet, StandoutGeneralWin,
 * GetItemList, MainActivity), with just the members they use.
 *
 * A subclass is a Service; each window id it is asked to show becomes an overlay window: an optional
 * title bar (icon, title, close button; tapping the icon lists getDropDownItems) above the body that
 * createAndAttachView fills, sized and placed by getParams. Each shown window posts an ongoing
 * notification. Closing the last window stops the service.
 */
public abstract class StandOutWindow extends Service {

	private static final String ACTION_SHOW = "wei.mark.standout.action.SHOW";
	private static final String ACTION_CLOSE = "wei.mark.standout.action.CLOSE";
	private static final String ACTION_CLOSE_ALL = "wei.mark.standout.action.CLOSE_ALL";
	private static final String EXTRA_ID = "wei.mark.standout.extra.ID";

	/** Services of this process that have a window open, so closeAll starts no idle service. */
	private static final Set<Class<?>> sOpen = new HashSet<Class<?>>();

	private final Map<Integer, Window> mWindows = new LinkedHashMap<Integer, Window>();
	private WindowManager mWindowManager;
	private NotificationManager mNotificationManager;
	private PopupWindow mDropDown;

	/** Shows window id of the given service, starting the service if needed. */
	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(intent(context, cls, ACTION_SHOW, id));
	}

	/** Closes every window of the given service, if it has any open. */
	public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
		synchronized (sOpen) {
			if (!sOpen.contains(cls)) return;
		}
		context.startService(intent(context, cls, ACTION_CLOSE_ALL, 0));
	}

	/** An intent that closes window id of the given service when it is started. */
	public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return intent(context, cls, ACTION_CLOSE, id);
	}

	private static Intent intent(Context context, Class<? extends StandOutWindow> cls, String action, int id) {
		// The id is in the data as well, so PendingIntents of different windows stay apart.
		return new Intent(context, cls).setAction(action).putExtra(EXTRA_ID, id)
				.setData(android.net.Uri.parse("standout://" + cls.getName() + "/" + id));
	}

	// ---- hooks for the subclasses ----

	protected abstract String getAppName();

	protected abstract int getAppIcon();

	/** Fills frame, the window's body, with the window's view. */
	protected abstract void createAndAttachView(int id, FrameLayout frame);

	protected abstract LayoutParams getParams(int id, Window window);

	/** StandOutFlags bits for window id. */
	protected int getFlags(int id) {
		return 0;
	}

	protected String getPersistentNotificationMessage(int id) {
		return "";
	}

	/** Started (as a service intent) when the notification is tapped; null for none. */
	protected Intent getPersistentNotificationIntent(int id) {
		return null;
	}

	/** Rows of the title bar icon's menu; null or empty for no menu. */
	protected List<DropDownListItem> getDropDownItems(int id) {
		return null;
	}

	/** Called before the window is added; true cancels the show. */
	protected boolean onShow(int id, Window window) {
		return false;
	}

	/** Called before the window is removed; true cancels the close. */
	protected boolean onClose(int id, Window window) {
		return false;
	}

	/** Key events that reach the window; true consumes them. */
	protected boolean onKeyEvent(int id, Window window, KeyEvent event) {
		return false;
	}

	/** Data sent to window id by another window; nothing in this app sends any. */
	protected void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
	}

	// ---- the service ----

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		int id = intent == null ? 0 : intent.getIntExtra(EXTRA_ID, 0);
		if (ACTION_SHOW.equals(action)) {
			showWindow(id);
		} else if (ACTION_CLOSE.equals(action)) {
			close(id);
		} else if (ACTION_CLOSE_ALL.equals(action)) {
			closeAllWindows();
		}
		if (mWindows.isEmpty()) stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		dismissDropDown();
		for (Window window : new ArrayList<Window>(mWindows.values())) {
			removeWindow(window);
		}
		super.onDestroy();
	}

	private void showWindow(int id) {
		Window window = mWindows.get(id);
		if (window != null) {
			raise(window);
			return;
		}
		window = new Window(id);
		if (onShow(id, window)) return;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		keepOnScreen(window.mParams, metrics);
		mWindows.put(id, window);
		synchronized (sOpen) {
			sOpen.add(getClass());
		}
		mWindowManager.addView(window, window.mParams);

		// The title is read before the message: the app's message hook clears what getAppName reads.
		String title = getAppName();
		String message = getPersistentNotificationMessage(id);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(getAppIcon())
				.setContentTitle(title)
				.setContentText(message)
				.setOngoing(true);
		Intent tap = getPersistentNotificationIntent(id);
		if (tap != null) {
			builder.setContentIntent(PendingIntent.getService(this, id, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		mNotificationManager.notify(getClass().getName(), id, builder.build());
	}

	/** Closes window id: onClose may cancel; the service stops when no window is left. */
	public final void close(int id) {
		Window window = mWindows.get(id);
		if (window == null || onClose(id, window)) return;
		removeWindow(window);
		if (mWindows.isEmpty()) stopSelf();
	}

	private void closeAllWindows() {
		for (Integer id : new ArrayList<Integer>(mWindows.keySet())) {
			close(id);
		}
	}

	private void removeWindow(Window window) {
		dismissDropDown();
		mWindows.remove(window.mId);
		mWindowManager.removeView(window);
		mNotificationManager.cancel(getClass().getName(), window.mId);
		if (mWindows.isEmpty()) {
			synchronized (sOpen) {
				sOpen.remove(getClass());
			}
		}
	}

	private void raise(Window window) {
		if (mWindows.size() < 2) return;
		mWindowManager.removeView(window);
		mWindowManager.addView(window, window.mParams);
	}

	private static void keepOnScreen(LayoutParams params, DisplayMetrics metrics) {
		params.x = Math.max(0, Math.min(params.x, metrics.widthPixels - params.width));
		params.y = Math.max(0, Math.min(params.y, metrics.heightPixels - params.height));
	}

	private void showDropDown(Window window, View anchor) {
		List<DropDownListItem> items = getDropDownItems(window.mId);
		if (items == null || items.isEmpty()) return;
		dismissDropDown();

		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(8);
		for (final DropDownListItem item : items) {
			TextView row = new TextView(this);
			row.setText(item.text);
			row.setTextColor(Color.BLACK);
			row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
			row.setCompoundDrawablePadding(pad);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDropDown();
					item.action.run();
				}
			});
			list.addView(row);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);

		mDropDown = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mDropDown.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mDropDown.setOutsideTouchable(true);
		mDropDown.showAsDropDown(anchor);
	}

	private void dismissDropDown() {
		if (mDropDown != null) {
			PopupWindow dropDown = mDropDown;
			mDropDown = null;
			dropDown.dismiss();
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	// ---- nested types ----

	/** Bits returned by getFlags. */
	public static class StandOutFlags {
		/** A title bar with the app's icon (drop-down menu), the title and a close button. */
		public static final int FLAG_DECORATION_SYSTEM = 1;
		/** The window can be dragged by its body as well as by its title bar. */
		public static final int FLAG_BODY_MOVE_ENABLE = 1 << 1;
		/** A dragged window stays within the screen. */
		public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 2;
		/** Accepted; this stand-in does not tile windows at the edges. */
		public static final int FLAG_WINDOW_EDGE_TILE_ENABLE = 1 << 3;
		/** A tap on the window raises it above this service's other windows. */
		public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TAP = 1 << 4;
	}

	/** Size and place of a window; x = Integer.MAX_VALUE puts it at the right edge of the screen. */
	public static class LayoutParams extends WindowManager.LayoutParams {
		public LayoutParams(int id, int width, int height, int xpos, int ypos) {
			// TYPE_PHONE: an overlay type still allowed to apps with the old target SDK.
			super(width, height, WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			gravity = Gravity.TOP | Gravity.LEFT;
			x = xpos;
			y = ypos;
		}
	}

	/** A row of the title bar's drop-down menu: a tap runs action. */
	public static class DropDownListItem {
		public final int icon;
		public final String text;
		public final Runnable action;

		public DropDownListItem(int icon, String text, Runnable action) {
			this.icon = icon;
			this.text = text;
			this.action = action;
		}
	}

	/** One floating window: title bar (if decorated) over the body. */
	public class Window extends FrameLayout {
		final int mId;
		final StandOutWindow.LayoutParams mParams;
		final int mFlags;

		Window(int id) {
			super(StandOutWindow.this);
			mId = id;
			// Order the app relies on: getParams, then the title (getAppName), then the body.
			mParams = getParams(id, this);
			mFlags = getFlags(id);

			setBackgroundColor(Color.DKGRAY);
			int border = dp(1);
			setPadding(border, border, border, border);
			LinearLayout column = new LinearLayout(getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			if ((mFlags & StandOutFlags.FLAG_DECORATION_SYSTEM) != 0) {
				column.addView(titleBar(), new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			FrameLayout body = new FrameLayout(getContext());
			body.setBackgroundColor(Color.WHITE);
			column.addView(body, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
			addView(column, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if ((mFlags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) {
				body.setOnTouchListener(new Mover());
			}
			createAndAttachView(id, body);
		}

		private View titleBar() {
			Context context = getContext();
			int size = dp(32);
			LinearLayout bar = new LinearLayout(context);
			bar.setOrientation(LinearLayout.HORIZONTAL);
			bar.setGravity(Gravity.CENTER_VERTICAL);
			bar.setOnTouchListener(new Mover());

			final ImageView icon = new ImageView(context);
			icon.setImageResource(getAppIcon());
			icon.setContentDescription("menu");
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDropDown(Window.this, icon);
				}
			});
			bar.addView(icon, new LinearLayout.LayoutParams(size, size));

			TextView title = new TextView(context);
			title.setText(getAppName());
			title.setTextColor(Color.WHITE);
			title.setSingleLine(true);
			title.setEllipsize(TextUtils.TruncateAt.END);
			title.setPadding(dp(6), 0, dp(6), 0);
			bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

			ImageView closeButton = new ImageView(context);
			closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			closeButton.setContentDescription("close");
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close(mId);
				}
			});
			bar.addView(closeButton, new LinearLayout.LayoutParams(size, size));
			return bar;
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			return onKeyEvent(mId, this, event) || super.dispatchKeyEvent(event);
		}

		/** Drags the window; a tap without a drag brings it to the front if its flags ask for it. */
		private class Mover implements View.OnTouchListener {
			private float mDownX, mDownY;
			private int mStartX, mStartY;
			private boolean mMoved;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = event.getRawX();
					mDownY = event.getRawY();
					mStartX = mParams.x;
					mStartY = mParams.y;
					mMoved = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) (event.getRawX() - mDownX);
					int dy = (int) (event.getRawY() - mDownY);
					int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
					if (!mMoved && Math.abs(dx) < slop && Math.abs(dy) < slop) return true;
					mMoved = true;
					mParams.x = mStartX + dx;
					mParams.y = mStartY + dy;
					if ((mFlags & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0) {
						keepOnScreen(mParams, getResources().getDisplayMetrics());
					}
					mWindowManager.updateViewLayout(Window.this, mParams);
					return true;
				case MotionEvent.ACTION_UP:
					if (!mMoved && (mFlags & StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP) != 0) {
						raise(Window.this);
					}
					return true;
				default:
					return true;
				}
			}
		}
	}
}
