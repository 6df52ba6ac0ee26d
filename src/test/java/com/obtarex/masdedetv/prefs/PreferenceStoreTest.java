package com.obtarex.masdedetv.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    private PreferenceStore store() {
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "ConfigApp");
    }

    @Test
    public void storesAndReadsBackEachSupportedType() {
        Set<String> set = Collections.singleton("a");
        store().put("set", set);
        store().put("string", "texto");
        store().put("bool", true);
        store().put("float", 1.5f);
        store().put("int", 7);
        store().put("long", 8L);

        assertEquals(set, store().get("set"));
        assertEquals("texto", store().get("string"));
        assertEquals(Boolean.TRUE, store().get("bool"));
        assertEquals(1.5f, (Float) store().get("float"), 0f);
        assertEquals(Integer.valueOf(7), store().get("int"));
        assertEquals(Long.valueOf(8L), store().get("long"));
        assertEquals("defecto", store().getOrDefault("absent", "defecto"));
    }

    @Test
    public void leavesTheKeyUnchangedForAnUnsupportedType() {
        store().put("key", "before");
        store().put("key", 2.5d);
        store().put("key", null);
        assertEquals("before", store().get("key"));

        store().put("other", new Object());
        assertNull(store().get("other"));
    }
}
