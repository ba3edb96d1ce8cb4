package channels;

/** Stand-in for Flutter's StandardMethodCodec. */
public final class CallCodec {
    public static final CallCodec INSTANCE = new CallCodec();

    private CallCodec() {
    }
}
