package valrarix._engine30;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Dialog with one checkbox per android:entries row. OK saves the checked android:entryValues as a
 * string set under the key; they are checked again when the dialog reopens.
 */
public class PreferenceCheckBoxList extends DialogPreference {
	private String[] entries;
	protected String[] values;
	private ListView listView;
	
	public PreferenceCheckBoxList(Context context, AttributeSet attribSet) {
		super(context, attribSet);
		
		// obtainStyledAttributes needs the ids in ascending order, as entries < entryValues are.
		TypedArray typedArray = context.obtainStyledAttributes(attribSet, new int[] {android.R.attr.entries, android.R.attr.entryValues});
		entries = toStrings(typedArray.getTextArray(0));
		values = toStrings(typedArray.getTextArray(1));
		typedArray.recycle();
	}
	
	/**
	 * Adapter for the rows; a subclass may give its own row views.
	 */
	protected BaseAdapter createAdapter(String[] array) {
		return new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice, array);
	}
	
	@Override
	protected View onCreateDialogView() {
		listView = new ListView(getContext());
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(createAdapter(entries));
		
		Set<String> saved = getSharedPreferences().getStringSet(getKey(), Collections.<String>emptySet());
		for(int i = 0; i < values.length; i++)
			listView.setItemChecked(i, saved.contains(values[i]));
		
		return listView;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if(!positiveResult)
			return;
		
		Set<String> checked = new HashSet<String>();
		for(int i = 0; i < values.length; i++)
			if(listView.isItemChecked(i))
				checked.add(values[i]);
		
		if(callChangeListener(checked))
			getSharedPreferences().edit().putStringSet(getKey(), checked).apply();
	}
	
	private static String[] toStrings(CharSequence[] array) {
		if(array==null)
			return null;
		
		String[] strings = new String[array.length];
		for(int i = 0; i < array.length; i++)
			strings[i] = array[i].toString();
		return strings;
	}
}
