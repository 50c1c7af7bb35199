/*
 * Wraps ViewPager touch interception so that any Throwable it throws is swallowed and reported as
 * no interception.
 */
package cyrato.view.custom.toggle;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ReaderPager extends ViewPager
{

	public ReaderPager(Context context)
	{
		super(context);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.onInterceptTouchEvent(ev);
		}
		catch (Throwable throwable)
		{
			return false;
		}
	}

}
