/*
 * Builds cached reflective accessors for fields and constructors and uses them to read and write
 * object fields by name. A field lookup walks the class and its superclasses, wraps the found
 * Field in a ReflectiveFieldAccessor that makes it accessible, and stores it in fieldAccessorCache
 * under a "className.fieldName" key, so later calls skip the search. Constructors are cached the
 * same way in constructorCache. Accessors can be composed into ChainedAccessor values that read a
 * field of a field and stop at the first null. The caches and the named-lock map are static, so
 * every caller on every thread shares them.
 */
package com.dorbefen.locationmanager.util;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectionHelper {

    // Cache for frequently used reflection objects
    public static final ConcurrentHashMap<String, Object> locks = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Field> fieldCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Constructor<?>> constructorCache = new ConcurrentHashMap<>();
    /**
     * Keys look like "com.example.Foo.count". The class part is whatever class the caller passed,
     * not necessarily the class that declares the field.
     */
    public static final ConcurrentHashMap<String, FieldAccessor> fieldAccessorCache = new ConcurrentHashMap<>();

    /**
     * Generic field value accessor
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(@NonNull Object target, @NonNull String fieldName, @NonNull Class<T> fieldType) {
        // A null field value is returned as null without a type check. Field.get boxes primitives,
        // so an int field passes only when fieldType is Integer.class, not int.class.
        Object value = getFieldValue(target, fieldName);
        if (value == null) return null;

        if (fieldType.isInstance(value)) {
            return (T) value;
        } else {
            throw new ClassCastException("Field " + fieldName + " value is not of type " + fieldType.getName());
        }
    }

    public static void setFieldValue(@NonNull Object target, @NonNull String fieldName, Object value) {
        // The accessor is looked up by the target's runtime class. A field declared in a
        // superclass is still found, but it is cached under the subclass name.
        FieldAccessor accessor = createFieldAccessor(target.getClass(), fieldName);
        accessor.set(target, value);
    }

    public static Object getFieldValue(@NonNull Object target, @NonNull String fieldName) {
        FieldAccessor accessor = createFieldAccessor(target.getClass(), fieldName);
        return accessor.get(target);
    }

    // === Field Accessor Factory ===

    public static ConstantProvider createConstantProvider(Class<?> fieldType, Object value) {
        return new FixedConstantProvider(value);
    }

    public static ChainedAccessor nullChainedAccessor() {
        return target -> null;
    }

    public static Object discard(Object o) {
        return null;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static <K, V> V getOrCompute(@NonNull ConcurrentHashMap<K, V> fieldCache, K key, ValueFactory<K, V> factory) {
        // computeIfAbsent runs the factory at most once per key. If the factory throws, nothing is
        // stored and the exception reaches the caller, so a missing field is searched for again on
        // every call.
        return fieldCache.computeIfAbsent(key, factory::apply);
    }

    public static FieldAccessor wrapField(Field field, String fieldName) {
        return new ReflectiveFieldAccessor(field);
    }

    public static FieldAccessor createFieldAccessor(Field field) {
        // This is keyed on the declaring class, so it can create a separate cache entry from the
        // one createFieldAccessor(Class, String) makes for the same field reached through a
        // subclass.
        String key = field.getDeclaringClass().getName() + "." + field.getName();
        return getOrCompute(fieldAccessorCache, key, fieldKey -> ReflectionHelper.wrapField(field, fieldKey));
    }

    @NonNull
    public static Object getOrCreateLock(@NonNull String lockName) {
        return locks.computeIfAbsent(lockName, discard ->
                ReflectionHelper.newPlaceholder(lockName));
    }

    public static Object newPlaceholder(String ignored) {
        return new Object();
    }

    @FunctionalInterface
    public interface ConstantProvider {
        Object invoke(Object... args);
    }
    @FunctionalInterface
    public interface ChainedAccessor {
        Object invoke(Object object);
    }

    @FunctionalInterface
    public interface ValueFactory<T, R> {
        R apply(T t);
    }

    public static class Replacements {
    }

    public static FieldAccessor wrapFieldOrThrow(Class locationProviderClass, String fieldName, String message) {
        try {
            // NoSuchFieldException is checked, so it is rewrapped as a RuntimeException; this lets
            // the lookup run inside the computeIfAbsent factory.
            return new ReflectiveFieldAccessor(findField(locationProviderClass, fieldName));
        } catch (NoSuchFieldException noSuchFieldException) {
            throw new RuntimeException("Field not found: " + fieldName + " in " + locationProviderClass.getName(), noSuchFieldException);
        }
    }

    @FunctionalInterface
    public interface FieldAccessor {
        Object get(Object target);

        /**
         * Accessors written as lambdas are read-only; only ReflectiveFieldAccessor overrides this
         * to write.
         */
        default void set(Object target, Object value) {
            throw new UnsupportedOperationException("set not supported");
        }
    }

    public static Field findField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        Class<?> current = clazz;
        // The loop stops after Object, whose superclass is null. The search runs from clazz upward
        // and returns the first match, so a subclass field hides a same-named field in a
        // superclass.
        while (current != null) {
            try {
                return current.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + clazz.getName() + " hierarchy");
    }

    public static ReflectionHelper.FieldAccessor createFieldAccessor(@NonNull Class<?> clazz, @NonNull String fieldName) {
        String key = clazz.getName() + "." + fieldName;
        return getOrCompute(fieldAccessorCache, key, discard->
                ReflectionHelper.wrapFieldOrThrow(clazz, fieldName, "Field not found: " + fieldName + " in " + clazz.getName()));
    }

    // === Constructor Invoker Factory ===

    public static ConstructorInvoker createConstructorInvoker(@NonNull Class<?> clazz,
                                                              @NonNull Class<?>... parameterTypes) {
        // Example: Foo with parameters (int, String) gives the key "com.example.Foo.[int, class
        // java.lang.String]", so each parameter list is cached separately.
        String key = clazz.getName() + "." + Arrays.toString(parameterTypes);
        Constructor<?> constructor = getOrCompute(constructorCache, key, discard ->
                ReflectionHelper.findConstructor(clazz, parameterTypes, "Constructor not found in " + clazz.getName()));

        return createConstructorInvoker(constructor);
    }

    public static Constructor findConstructor(Class<?> clazz, Class<?>[] parameterTypes, String message) {
        try {

        // getDeclaredConstructor finds constructors of any visibility, but only those declared by
        // clazz itself; constructors are never inherited.
        return clazz.getDeclaredConstructor(parameterTypes);
    } catch (NoSuchMethodException noSuchMethodException) {
        throw new RuntimeException("Constructor not found in " + clazz.getName() , noSuchMethodException);
        }}

    public static ConstructorInvoker createConstructorInvoker(Constructor<?> constructor) {
        return new ReflectiveConstructorInvoker(constructor);
    }

    @FunctionalInterface
    public interface ConstructorInvoker {
        Object invoke(Object... args);
    }

    public static class ReflectiveConstructorInvoker implements ConstructorInvoker {
        public final Constructor<?> constructor;

        public ReflectiveConstructorInvoker(Constructor<?> constructor) {
            this.constructor = constructor;
            // setAccessible runs once here, so invoke can call a non-public constructor without
            // further setup.
            constructor.setAccessible(true);
        }

        @Override
        public Object invoke(Object... args) {
            try {
                // Any failure surfaces as a RuntimeException carrying the cause. This includes an
                // exception thrown by the constructor body, which reflection wraps in
                // InvocationTargetException, and a wrong argument count.
                return constructor.newInstance(args);
            } catch (Exception e) {
                throw new RuntimeException(
                        "Constructor invocation failed: " + constructor + " with " + (args == null ? 0 : args.length) + " args",
                        e
                );
            }
        }
    }

    public static class ReflectiveFieldAccessor implements FieldAccessor {
        public final Field field;

        public ReflectiveFieldAccessor(Field field) {
            this.field = field;
            field.setAccessible(true);
        }

        @Override
        public Object get(Object target) {
            try {
                // For a static field, Field.get ignores the target. For an instance field, a null
                // target makes Field.get throw NullPointerException.
                return field.get(target);
            } catch (IllegalAccessException illegalAccessException) {
                throw new RuntimeException("Field get failed: " + field.getName(), illegalAccessException);
            }
        }

        @Override
        public void set(Object target, Object value) {
            try {
                field.set(target, value);
            } catch (IllegalAccessException illegalAccessException) {
                throw new RuntimeException("Field set failed: " + field.getName(), illegalAccessException);
            }
        }
    }

    public static class FixedConstantProvider implements ConstantProvider {
        public final Object value;

        public FixedConstantProvider(Object value) {
            this.value = value;
        }

        @Override
        public Object invoke(Object... args) {
            return value; // always return the same constant
        }
    }

    public static ChainedAccessor createChainedAccessor(ChainedAccessor intermediate, FieldAccessor fieldAccessor) {
        return target -> getChained(intermediate, fieldAccessor, target);
    }

    public static class ChainedFieldAccessor implements ChainedAccessor {
        public final FieldAccessor first;
        public final FieldAccessor second;

        public ChainedFieldAccessor(FieldAccessor first, FieldAccessor second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public Object invoke(Object target) {
            // A null intermediate object yields null instead of a NullPointerException. For
            // example, reading a.b.c when a.b is null returns null.
            Object mid = first.get(target);
            if (mid == null) return null;
            return second.get(mid);
        }
    }

    public static ChainedAccessor lift(FieldAccessor fieldAccessor) {
        // Wraps a single-level accessor as a ChainedAccessor so it can be the first link passed to
        // createChainedAccessor(ChainedAccessor, FieldAccessor). For example, lift(a) chained with
        // b and then with c reads three levels deep.
        return target -> getValue(fieldAccessor, target);
    }

    public static ChainedAccessor createChainedAccessor(FieldAccessor first, FieldAccessor second) {
        return new ChainedFieldAccessor(first, second);
    }

    public static  Object getValue(FieldAccessor chained, Object capturedThis) {
        return chained.get(capturedThis);
    }

    public static Object getChained(ChainedAccessor unwrapper, FieldAccessor fieldAccessor, Object capturedThis) {
        // Uses the same null short-circuit as ChainedFieldAccessor, but the first step may itself
        // be a chain of any depth.
        Object mid = unwrapper.invoke(capturedThis);
        if (mid == null) return null;
        return fieldAccessor.get(mid);
    }
}
