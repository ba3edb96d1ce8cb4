package constructors;

/**
 * Stand-in for Gson's ObjectConstructor: makes a new, empty instance.
 */
public interface ObjectConstructor {
    Object construct();
}
