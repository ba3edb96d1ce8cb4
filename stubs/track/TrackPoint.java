package track;

/** Stand-in for an outside track-recording library's TrackPoint type; app.model only holds references to it. */
public class TrackPoint {
}
