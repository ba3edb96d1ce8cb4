package widget;

import android.content.Context;
import android.widget.EditText;

/** Stand-in for an androidx text field that takes rich content from the input method. */
public class ContentEditText extends EditText {
    public ContentEditText(Context context) {
        super(context);
    }
}
