/*
 * Adds an icon to each row of a checkbox list preference. The constructor picks two row layouts
 * and an icon name prefix from attributes; the defaults are found by resource name and the
 * preference key. getView places the standard multiple-choice row built by ArrayAdapter beside an
 * ImageView inside a CheckableLinearLayout. It then picks the icon drawable by name from the
 * prefix and the item's value.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

public class PreferenceCheckBoxListWithIcon extends PreferenceCheckBoxList {
	/**
	 * Start of every icon's drawable name; the constructor sets it from the attribute or else the
	 * key.
	 */
	private String prefix = "";
	private int listItemLayoutResID;
	/**
	 * Row layout inflated on API level 10 or lower; listItemLayoutResID is used above that.
	 */
	private int listItemLayout23ResID;
	
	public PreferenceCheckBoxListWithIcon(Context context) {
		this(context, null);
	}
	
	public PreferenceCheckBoxListWithIcon(Context context, AttributeSet attribSet) {
		super(context, attribSet);
		
		// Set default values just in case
		final Resources res = context.getResources();
		final String packageName = context.getPackageName();
		
		// getIdentifier gives 0 when no resource has that name; the attributes below may replace
		// either id.
		listItemLayoutResID = res.getIdentifier("preferencecheckboxlistwithicon_listitem", "layout", packageName);
		listItemLayout23ResID = res.getIdentifier("preferencecheckboxlistwithicon_listitem_23", "layout", packageName);

		if(attribSet!=null) {
			TypedArray typedArray = context.obtainStyledAttributes(attribSet, R.styleable.ListPreferenceWithIcon, 0, 0);

			// Prefix falls back to the preference key when it is not given.
			prefix = typedArray.getString(R.styleable.ListPreferenceWithIcon_iconPrefix);
			if(prefix==null)
				prefix = getKey();
			
			listItemLayoutResID = typedArray.getResourceId(R.styleable.ListPreferenceWithIcon_listitemlayout, listItemLayoutResID);
			listItemLayout23ResID = typedArray.getResourceId(R.styleable.ListPreferenceWithIcon_listitemlayout23, listItemLayout23ResID);
			
			typedArray.recycle();
		} else
			prefix = getKey();
	}
	
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	/**
	 * Only rows inflated after this call use the new layout; recycled rows keep theirs.
	 */
	public void setListItemLayoutResID(int list_item_layout_resid) {
		listItemLayoutResID = list_item_layout_resid;
	}
	
	public int getListItemLayoutResID() {
		return listItemLayoutResID;
	}
	
	public void setListItemLayout23ResID(int list_item_layout23_resid) {
		listItemLayout23ResID = list_item_layout23_resid;
	}
	
	public int getListItemLayout23ResID() {
		return listItemLayout23ResID;
	}
	
	@Override
	protected BaseAdapter createAdapter(String[] array) {
		return new ListAdapterWithIcons(getContext(), array);
	}
	
	protected class ListAdapterWithIcons extends ArrayAdapter<String> {
		public ListAdapterWithIcons(Context context, String[] values) {
			// super.getView inflates or rebinds this built-in row, putting the item's text into
			// its text1 view.
			super(context, android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, values);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Id of the icon view inside the row layout, resolved by name on every call.
			int listItemIconID = getContext().getResources().getIdentifier("preferencecheckboxlistwithicon_listitem_icon", "id", getContext().getPackageName());
			
			CheckableLinearLayout l = null;
			
			if(convertView!=null) {
				l = (CheckableLinearLayout) convertView;
			} else if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1) {
				l = (CheckableLinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(listItemLayout23ResID, null);
			} else {
				l = (CheckableLinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(listItemLayoutResID, null);
			}
			
			if(l!=null) {
				View superView = null;
				
				// The first child that is not the icon is the text row from an earlier call,
				// handed to ArrayAdapter for reuse.
				for(int i = 0; i < l.getChildCount(); i++) {
					View v = l.getChildAt(i);
					
					if(v.getId()!=listItemIconID) {
						superView = v;
						break;
					}
				}
				
				// A freshly inflated layout has no such child, so the row ArrayAdapter builds is
				// added to it below.
				boolean addSuperviewLater = (superView==null);
				
				superView = super.getView(position, superView, parent);
				
				if(superView!=null) {
					if(addSuperviewLater) {
						// The row wraps its content, centres vertically and takes the spare width
						// beside the icon through weight 1.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						
						params.gravity = Gravity.CENTER_VERTICAL;
						params.weight = 1;
						
						superView.setLayoutParams(params);
						
						l.addView(superView);
					}
				}
				
				ImageView icon = l.findViewById(listItemIconID);
				
				// Name is prefix, underscore and the lower-cased value: prefix theme and value
				// Dark give theme_dark. Locale.ENGLISH keeps the lowercasing the same under every
				// device locale. The outer values array must line up by position with the
				// adapter's array.
				icon.setImageResource(getContext().getResources().getIdentifier(prefix + "_" + PreferenceCheckBoxListWithIcon.this.values[position].toLowerCase(Locale.ENGLISH), "drawable", getContext().getPackageName()));
			}
			
			return l;
		}
	}
}
