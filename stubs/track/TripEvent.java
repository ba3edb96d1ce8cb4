package track;

/** Stand-in for an outside track-recording library's TripEvent type; app.model only holds references to it. */
public class TripEvent {
}
