package actions;

/**
 * Stand-in for a Play services class that carries a value to a listener; kind 12 is a location
 * availability.
 */
public final class ValueAction {
    public final int kind;
    public final Object argument;

    public ValueAction(int kind, Object argument) {
        this.kind = kind;
        this.argument = argument;
    }
}
