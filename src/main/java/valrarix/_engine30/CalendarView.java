/*
 * Builds a month calendar widget from a header layout and a GridView fed by a CalendarAdapter. The
 * constructor inflates both parts, wires the header's previous and next views to step the
 * adapter's month, and registers an observer on the adapter. Each data change is posted to the
 * main thread, where the header title is reread from the adapter. Grid item clicks go to one
 * optional listener.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header (previous, next and title) stacked above a grid filled by a CalendarAdapter. Default layouts
 * and ids are looked up by name in the app's package; the attributes are R.styleable.CalendarView.
 */
public class CalendarView extends LinearLayout implements AdapterView.OnItemClickListener {
	protected final CalendarAdapter adapter;
	private final CalendarObserver observer = new CalendarObserver();
	/**
	 * Bound to the main looper so title updates run on the UI thread, whichever thread the adapter
	 * notifies from.
	 */
	private final Handler handler;
	
	private ViewGroup headerLayout;
	private GridView calendarLayout;
	
	private AdapterView.OnItemClickListener itemClickListener = null;
	
	public CalendarView(Context context) {
		this(context, null);
	}
	
	public CalendarView(Context context, AttributeSet attribSet) {
		super(context, attribSet);
		
		handler = new Handler(context.getMainLooper());
		
		final Resources res = context.getResources();
		final String packageName = context.getPackageName();
		
		// These overridable lookups and getCalendarAdapter() run inside the constructor, before
		// any subclass field initialisers, so overrides cannot rely on subclass fields;
		// getIdentifier gives 0 for a missing name.
		int headerLayoutResID = getDefaultHeaderLayoutID();
		int calendarLayoutResID = getDefaultCalendarLayoutID();
		int calendarItemLayoutResID = getDefaultCalendarItemLayoutID();
		
		setOrientation(VERTICAL);
		
		if(attribSet!=null) {
			
			// Any attribute left out keeps the default found by name above.
			TypedArray typedArray = context.obtainStyledAttributes(attribSet, R.styleable.CalendarView, 0, 0);
			
			headerLayoutResID = typedArray.getResourceId(R.styleable.CalendarView_calendarHeaderLayout, headerLayoutResID);
			calendarLayoutResID = typedArray.getResourceId(R.styleable.CalendarView_calendarLayout, calendarLayoutResID);
			calendarItemLayoutResID = typedArray.getResourceId(R.styleable.CalendarView_calendarItemLayout, calendarItemLayoutResID);
			
			typedArray.recycle();
		}
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the roots' own layout attributes are not applied; addView
		// then gives each LinearLayout's default params.
		headerLayout = (ViewGroup) inflater.inflate(headerLayoutResID, null);
		calendarLayout = (GridView) inflater.inflate(calendarLayoutResID, null);
		
		addView(headerLayout);
		addView(calendarLayout);
		
		adapter = getCalendarAdapter();
		adapter.setItemLayoutID(calendarItemLayoutResID);
		// Registered before the notify at the end of the constructor, so the title is set once the
		// view is built.
		adapter.registerDataSetObserver(observer);
		calendarLayout.setAdapter(adapter);
		
		// The header must hold TextViews with these ids; otherwise findViewById returns null and
		// the listener setup below throws.
		TextView previous = headerLayout.findViewById(res.getIdentifier("calendarview_previous", "id", packageName));
		TextView next = headerLayout.findViewById(res.getIdentifier("calendarview_next", "id", packageName));
		
		previous.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adapter.setPreviousMonth();		
			}
		});
		
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.setNextMonth();
			}
		});
		
		calendarLayout.setOnItemClickListener(this);
		
		// Fires the observer once so the title shows the adapter's starting month.
		adapter.notifyDataSetChanged();
	}

	public void updateNow() {
		adapter.updateNow();
	}
	
	public void reset() {
		adapter.reset();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Grid clicks are passed through to the listener set above; with none set they are
		// dropped.
		if(itemClickListener!=null)
			itemClickListener.onItemClick(parent, v, position, id);
	}
	
	protected CalendarAdapter getCalendarAdapter() {
		return new CalendarAdapter();
	}
	
	protected int getDefaultHeaderLayoutID() {
		final Context context = getContext();
		return context.getResources().getIdentifier("calendarview_header", "layout", context.getPackageName());
	}
	
	protected int getDefaultCalendarLayoutID() {
		final Context context = getContext();
		return context.getResources().getIdentifier("calendarview_calendar", "layout", context.getPackageName());
	}
	
	protected int getDefaultCalendarItemLayoutID() {
		final Context context = getContext();
		return context.getResources().getIdentifier("calendarview_item", "layout", context.getPackageName());
	}
	
	/**
	 * Runs on the main thread through the handler; the title id is resolved by name on every
	 * change.
	 */
	protected void onChanged() {
		final Context context = getContext();
		final Resources res = context.getResources();
		final String packageName = context.getPackageName();
		
		TextView title = headerLayout.findViewById(res.getIdentifier("calendarview_title", "id", packageName));
		title.setText(adapter.getCurrentMonthTitle(context));
	}
	
	/**
	 * Defers to the outer onChanged through the handler, so no view is touched on the notifying
	 * thread.
	 */
	private class CalendarObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					CalendarView.this.onChanged();
				}
			});
		}
	}
}
