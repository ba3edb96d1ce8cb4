package endicon;

import android.widget.AutoCompleteTextView;
import android.widget.Checkable;

/** Stand-in for Material's dropdown-menu end icon: its text view and its checked arrow. */
public class DropdownDelegate {
    public AutoCompleteTextView autoCompleteView;
    public Checkable endIcon;
    public boolean popupDirty;

    public void setEndIconChecked(boolean checked) {
        if (endIcon != null) {
            endIcon.setChecked(checked);
        }
    }
}
