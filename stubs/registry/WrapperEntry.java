package registry;

/** Stand-in for Tink's PrimitiveWrapper: wraps primitives of its input class. */
public interface WrapperEntry {
    Class getInputClass();
}
