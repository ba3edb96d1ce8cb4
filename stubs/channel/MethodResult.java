package channel;

/** Stand-in for Flutter's MethodChannel.Result: the reply to a platform call. */
public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);
}
