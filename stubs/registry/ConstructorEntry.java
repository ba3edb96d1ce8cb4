package registry;

/** Stand-in for Tink's PrimitiveConstructor: makes primitives of one class from keys of another. */
public class ConstructorEntry {
    public final Class keyClass;
    public final Class primitiveClass;

    public ConstructorEntry(Class keyClass, Class primitiveClass) {
        this.keyClass = keyClass;
        this.primitiveClass = primitiveClass;
    }
}
