package net.cyratro.android.recastes.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import net.cyratro.android.recastes.R;

/**
 * Swipe refresh layout whose scroll-up check can come from a callback instead of the default child
 * test.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout
{
	/**
	 * Callback interface for determining if swipe to refresh is allowed.
	 */
	public interface CanChildScrollUpCallback
	{
		boolean canScrollUp();
	}

	// Callback implementation
	private CanChildScrollUpCallback scrollUpCallback;

	/**
	 * Constructor
	 */
	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Set colour scheme
		setColorSchemeResources(R.color.primary);
	}

	/**
	 * Sets the scroll up callback. This callback is used by this swipe to refresh layout to
	 * determine whether swipe to refresh should be enabled/disabled.
	 */
	public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback)
	{
		scrollUpCallback = callback;
	}

	/**
	 * Can we scroll up?
	 */
	@Override
	public boolean canChildScrollUp()
	{
		// A set callback fully replaces the default check. With none set, or after it is reset to
		// null, the superclass decides.
		if (null != scrollUpCallback)
			return scrollUpCallback.canScrollUp();
		return super.canChildScrollUp();
	}
}
