/*
 * Drives CalendarView under Robolectric through several checks. It checks the title and day grid
 * for the current month and for months reached with the next and previous buttons. It checks that
 * an attribute chooses the grid's item layout and that grid clicks reach a listener. assertMonth
 * rebuilds the expected grid from a Calendar set to day 1, with blank cells before the month's
 * first weekday.
 */
package valrarix._engine30;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Stays -1 until the listener lambda stores a position.
	 */
	private int clicked = -1;

	@Test
	public void showsMonthAndChangesIt() {
		CalendarView view = new CalendarView(context);
		Calendar month = Calendar.getInstance();
		// Set to day 1 so that DAY_OF_WEEK gives the weekday the month starts on.
		month.set(Calendar.DAY_OF_MONTH, 1);
		assertMonth(view, month, true);

		view.findViewById(R.id.calendarview_next).performClick();
		month.add(Calendar.MONTH, 1);
		// The next month never contains today, so no cell is activated.
		assertMonth(view, month, false);

		view.findViewById(R.id.calendarview_previous).performClick();
		view.findViewById(R.id.calendarview_previous).performClick();
		// Two steps back from next month gives the previous month.
		month.add(Calendar.MONTH, -2);
		assertMonth(view, month, false);
	}

	@Test
	public void layoutAttributeChoosesItemLayoutAndClicksReachListener() {
		CalendarView view = new CalendarView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.calendarItemLayout, "@android:layout/simple_list_item_1").build());
		// Child 1 is the grid; this test and assertMonth both rely on that child order.
		GridView grid = (GridView) view.getChildAt(1);
		// The root of simple_list_item_1 has the id text1, so a matching id shows the attribute's
		// layout was inflated.
		assertEquals(android.R.id.text1, grid.getAdapter().getView(0, null, grid).getId());

		view.setOnItemClickListener((parent, v, position, id) -> clicked = position);
		grid.performItemClick(null, 10, 10);
		// The listener receives the grid position unchanged.
		assertEquals(10, clicked);
	}

	/** Title "July 2025"; the US week starts on Sunday, so day 1 sits in its weekday's column. */
	private void assertMonth(CalendarView view, Calendar month, boolean current) {
		// Runs posted work so the title and adapter reflect the last click.
		ShadowLooper.idleMainLooper();
		TextView title = view.findViewById(R.id.calendarview_title);
		assertEquals(String.format("%tB %<tY", month), title.getText().toString());

		GridView grid = (GridView) view.getChildAt(1);
		Adapter adapter = grid.getAdapter();
		// The count of blank cells before day 1. For example, a month starting on Tuesday gives 2,
		// so cells 0 and 1 hold null.
		int first = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The grid holds only the blanks plus the days, with no trailing fill.
		assertEquals(first + days, adapter.getCount());
		if(first>0)
			assertNull(adapter.getItem(first-1));
		// %tF compares only the date, so the time of day stored in the item does not matter.
		assertEquals(String.format("%tF", month), String.format("%tF", adapter.getItem(first)));
		TextView last = (TextView) adapter.getView(first+days-1, null, grid);
		assertEquals(String.valueOf(days), last.getText().toString());

		// The cell for today's day number; it is activated only when the current month is shown.
		int today = first + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		assertEquals(current, adapter.getView(today, null, grid).isActivated());
	}
}
