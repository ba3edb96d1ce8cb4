package messaging;

/** Stand-in for Flutter's EventChannel.EventSink: sends events to Dart. */
public interface EventSink {
    void success(Object event);
}
