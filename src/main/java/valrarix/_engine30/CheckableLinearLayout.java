package valrarix._engine30;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * List row that a ListView can check; the state is handed to its Checkable children, for example a
 * CheckedTextView.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private boolean checked = false;
	
	public CheckableLinearLayout(Context context, AttributeSet attribSet) {
		super(context, attribSet);
	}
	
	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child instanceof Checkable)
				((Checkable) child).setChecked(checked);
		}
	}
	
	@Override
	public boolean isChecked() {
		return checked;
	}
	
	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
