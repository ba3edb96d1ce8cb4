package keyevents;

/** Stand-in for Flutter's KeyEventChannel response: whether the framework handled a key. */
public interface KeyResponse {
    void onFrameworkResponse(boolean handled);
}
