// Stand-in for the SlidingMenu library's SlidingMenu: a View holding the menu behind the activity's content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Slides the content aside to show the menu on the left: toggle, showContent, or a swipe from the content's left
 * margin. LEFT, TOUCHMODE_MARGIN and SLIDING_CONTENT are the only modes.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behind;
	private View above;
	private int behindOffset;
	private float fadeDegree;
	private boolean fadeEnabled;
	private boolean open;
	private float downX;
	private boolean dragging;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	/**
	 * How much of the content stays in view while the menu is open, in pixels.
	 */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	/**
	 * Moves the activity's content view into this menu and puts the menu in its place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		above = content.getChildAt(0);
		content.removeView(above);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
	}

	public void toggle() {
		if (open) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		if (open) {
			return;
		}
		open = true;
		if (openListener != null) {
			openListener.onOpen();
		}
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int menuWidth = width - behindOffset;
		behind.getLayoutParams().width = menuWidth;
		behind.setVisibility(View.VISIBLE);
		if (above != null) {
			above.setTranslationX(menuWidth);
			above.setAlpha(fadeEnabled ? 1 - fadeDegree : 1);
		}
	}

	public void showContent() {
		if (!open) {
			return;
		}
		open = false;
		if (closeListener != null) {
			closeListener.onClose();
		}
		behind.setVisibility(View.GONE);
		if (above != null) {
			above.setTranslationX(0);
			above.setAlpha(1);
		}
		if (closedListener != null) {
			closedListener.onClosed();
		}
	}

	/**
	 * Closed: a swipe that starts in the content's left margin opens the menu. Open: a touch on the content
	 * closes it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			return open && above != null && ev.getX() >= above.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			dragging = !open && downX <= slop * 4 && ev.getX() - downX > slop;
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (open) {
				showContent();
			} else if (dragging) {
				showMenu();
			}
			dragging = false;
		}
		return true;
	}
}
