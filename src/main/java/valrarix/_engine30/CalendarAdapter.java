package valrarix._engine30;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The days of one month for a 7-column grid: blank cells up to the first day's weekday (counted
 * from the locale's first day of the week), then one cell per day. Today's cell is activated.
 */
public class CalendarAdapter extends BaseAdapter {
	private Calendar today = Calendar.getInstance();
	/**
	 * The first day of the shown month.
	 */
	private final Calendar month = Calendar.getInstance();
	private int itemLayoutID;
	
	public CalendarAdapter() {
		showTodaysMonth();
	}
	
	public void setItemLayoutID(int itemLayoutID) {
		this.itemLayoutID = itemLayoutID;
	}
	
	public void setPreviousMonth() {
		month.add(Calendar.MONTH, -1);
		notifyDataSetChanged();
	}
	
	public void setNextMonth() {
		month.add(Calendar.MONTH, 1);
		notifyDataSetChanged();
	}
	
	/**
	 * Shows the month of the last taken today (see updateNow).
	 */
	public void reset() {
		showTodaysMonth();
		notifyDataSetChanged();
	}
	
	/**
	 * Takes today's date anew, for example after midnight, so the right cell is marked.
	 */
	public void updateNow() {
		today = Calendar.getInstance();
		notifyDataSetChanged();
	}
	
	/**
	 * Month and year in the device's language, for example "July 2025".
	 */
	public String getCurrentMonthTitle(Context context) {
		return DateUtils.formatDateTime(context, month.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
	}
	
	@Override
	public int getCount() {
		return getBlankCount() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * The cell's date, or null for a blank cell.
	 */
	@Override
	public Calendar getItem(int position) {
		final int day = position - getBlankCount() + 1;
		if(day<1)
			return null;
		
		Calendar date = (Calendar) month.clone();
		date.set(Calendar.DAY_OF_MONTH, day);
		return date;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if(view==null)
			view = (TextView) LayoutInflater.from(parent.getContext()).inflate(itemLayoutID, parent, false);
		
		final Calendar date = getItem(position);
		view.setText(date==null ? "" : String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
		// Activated rather than selected: GridView resets the selected state of its cells.
		view.setActivated(date!=null && date.get(Calendar.YEAR)==today.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR)==today.get(Calendar.DAY_OF_YEAR));
		return view;
	}
	
	private void showTodaysMonth() {
		month.setTimeInMillis(today.getTimeInMillis());
		month.set(Calendar.DAY_OF_MONTH, 1);
	}
	
	private int getBlankCount() {
		return (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
	}
}
