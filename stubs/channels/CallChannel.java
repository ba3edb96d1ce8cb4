package channels;

import handlers.TaggedCallHandler;

import messaging.Messenger;

/** Stand-in for Flutter's MethodChannel: a named channel on a messenger, with the handler of its calls. */
public class CallChannel {
    public final Messenger messenger;
    public final String name;
    public final CallCodec codec;
    public TaggedCallHandler handler;

    public CallChannel(Messenger messenger, String name, CallCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /**
     * Only stores the handler; Flutter's MethodChannel also registers it on the messenger.
     */
    public void setHandler(TaggedCallHandler handler) {
        this.handler = handler;
    }
}
