package hosts;

/** Stand-in for an outside host (unidentified in the first commit). */
public interface Host {
}
