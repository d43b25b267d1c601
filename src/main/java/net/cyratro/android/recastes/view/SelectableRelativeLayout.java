package net.cyratro.android.recastes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import net.cyratro.android.recastes.R;

/**
 * A ListView compatible relative layout that can also be selected.
 */
public class SelectableRelativeLayout extends RelativeLayout implements Checkable
{
	/**
	 * Have we been selected?
	 */
	private boolean checked = false;

	/**
	 * Instantiate a SelectableRelativeLayout from XML
	 */
	public SelectableRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Set our checked state to the newly given state
	 */
	@Override
	public void setChecked(boolean checked)
	{
		this.checked = checked;
		// Unchecking sets the background to null, so any background set elsewhere is lost when the
		// row is unchecked.
		setBackgroundDrawable(checked ? getResources().getDrawable(R.drawable.selected_rect) : null);
	}

	/**
	 * Is our state checked?
	 */
	@Override
	public boolean isChecked()
	{
		return checked;
	}

	/**
	 * Toggle our checked state
	 */
	@Override
	public void toggle()
	{
		// Goes through setChecked so the background always follows the flag.
		setChecked(!checked);
	}
}
