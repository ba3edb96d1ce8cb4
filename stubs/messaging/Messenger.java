package messaging;

/** Stand-in for Flutter's BinaryMessenger, which carries channel messages to and from Dart. */
public interface Messenger {
}
