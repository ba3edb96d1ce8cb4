package connectivity;

import messaging.EventSink;

/** Stand-in for the connectivity plugin's receiver: the sink it reports to and the connectivity it reads. */
public class ConnectivityReceiver {
    public EventSink events;
    public Connectivity connectivity;
}
