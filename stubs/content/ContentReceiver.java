package content;

import android.content.ClipData;
import android.view.ContentInfo;
import android.view.View;
import android.widget.TextView;

/** Stand-in for androidx.core's ViewCompat.performReceiveContent. */
public final class ContentReceiver {
    private ContentReceiver() {
    }

    /**
     * Hands the content to the view and returns what it did not take, or null. Below API 31 a text
     * view takes the clip's text in place of its selection.
     */
    public static Object performReceiveContent(View view, Object content) {
        if (content instanceof ContentInfo) {
            return view.performReceiveContent((ContentInfo) content);
        }
        if (!(view instanceof TextView)) {
            return content;
        }
        TextView text = (TextView) view;
        ClipData clip = ((LegacyContentBuilder) content).clip;
        StringBuilder inserted = new StringBuilder();
        for (int i = 0; i < clip.getItemCount(); i++) {
            inserted.append(clip.getItemAt(i).coerceToText(view.getContext()));
        }
        int start = Math.max(0, text.getSelectionStart());
        int end = Math.max(start, text.getSelectionEnd());
        text.setText(new StringBuilder(text.getText()).replace(start, end, inserted.toString()));
        return null;
    }
}
