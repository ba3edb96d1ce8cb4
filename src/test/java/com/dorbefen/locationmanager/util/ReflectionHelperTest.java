/*
 * Checks ReflectionHelper against the private fields and private constructor of the nested Holder.
 * It covers writing and reading a field, and a chained accessor that reads next and then name. It
 * also covers the ClassCastException when a read asks for the wrong type, and building an instance
 * through a constructor invoker.
 */
package com.dorbefen.locationmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ReflectionHelperTest {
    static class Holder {
        private String name;
        private final Holder next;

        private Holder(String name, Holder next) {
            this.name = name;
            this.next = next;
        }
    }

    @Test
    public void readsAndWritesPrivateFields() {
        Holder holder = new Holder("a", null);
        ReflectionHelper.setFieldValue(holder, "name", "b");
        assertEquals("b", ReflectionHelper.getFieldValue(holder, "name", String.class));
        ReflectionHelper.ChainedAccessor nextName = ReflectionHelper.createChainedAccessor(
                ReflectionHelper.createFieldAccessor(Holder.class, "next"), ReflectionHelper.createFieldAccessor(Holder.class, "name"));
        assertEquals("b", nextName.invoke(new Holder("c", holder)));
        // This holder's next is null, and the chained accessor returns null instead of throwing.
        assertNull(nextName.invoke(holder));
    }

    @Test(expected = ClassCastException.class)
    public void refusesAValueOfAnotherType() {
        ReflectionHelper.getFieldValue(new Holder("a", null), "name", Integer.class);
    }

    @Test
    public void buildsThroughAConstructorInvoker() {
        // The parameter types pick the two-argument private constructor, and null is passed for
        // next.
        Object built = ReflectionHelper.createConstructorInvoker(Holder.class, String.class, Holder.class).invoke("x", null);
        assertEquals("x", ((Holder) built).name);
    }
}
