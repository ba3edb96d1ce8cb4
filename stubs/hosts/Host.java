package hosts;

/** Stand-in for an outside host (unidentified). */
public interface Host {
}
