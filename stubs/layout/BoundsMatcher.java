package layout;

/**
 * Stand-in for RecyclerView's ViewBoundsCheck.BoundFlags: tests a child's bounds against its
 * parent's. flags holds a 3-bit group (1 greater, 2 equal, 4 less) for each comparison: child start
 * to parent start (bits 0-2), child start to parent end (4-6), child end to parent start (8-10) and
 * child end to parent end (12-14). A comparison passes when its group is empty or holds its outcome;
 * for example 0x6003 asks childStart >= parentStart and childEnd <= parentEnd.
 */
public class BoundsMatcher {
    public int parentStart;
    public int parentEnd;
    public int childStart;
    public int childEnd;
    public int flags;

    public boolean matches() {
        return passes(0, childStart, parentStart) && passes(4, childStart, parentEnd)
                && passes(8, childEnd, parentStart) && passes(12, childEnd, parentEnd);
    }

    private boolean passes(int shift, int value, int bound) {
        int group = (flags >> shift) & 7;
        int outcome = value > bound ? 1 : value == bound ? 2 : 4;
        return group == 0 || (group & outcome) != 0;
    }
}
