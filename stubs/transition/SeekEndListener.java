package transition;

/** Stand-in for androidx.transition's seek spring end listener: the seek it ends. */
public class SeekEndListener {
    public final SeekState seekState;

    public SeekEndListener(SeekState seekState) {
        this.seekState = seekState;
    }
}
