package registry;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Tink's PrimitiveRegistry: the registered constructors and wrappers. */
public class RegistrySnapshot {
    public final Map<ConstructorKey, ConstructorEntry> constructors = new HashMap<>();
    public final Map<Class, WrapperEntry> wrappers = new HashMap<>();
}
