package messaging;

/** Stand-in for Flutter's BinaryMessenger.BinaryReply: takes the reply to a message. */
public interface ReplyHandler {
    void reply(Object reply);
}
