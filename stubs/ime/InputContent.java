package ime;

import inputcontent.InputContentImpl;

/** Stand-in for androidx.core's InputContentInfoCompat: content that an input method commits. */
public class InputContent {
    public final InputContentImpl impl;

    public InputContent(InputContentImpl impl) {
        this.impl = impl;
    }
}
