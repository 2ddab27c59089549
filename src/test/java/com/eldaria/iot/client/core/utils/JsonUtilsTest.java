/*
 * Checks JsonUtils both ways. Writing leaves null fields out. toObject ignores unknown fields and
 * returns null on malformed JSON, while toObjectWithException throws IOException for the same
 * input. A blank string throws NullPointerException, and toList uses a stricter mapper that gives
 * null when it meets an unknown field.
 */
package com.eldaria.iot.client.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonUtilsTest {

    /**
     * count is a boxed Integer so it can stay null and be left out when written.
     */
    public static class Item {
        public String name;
        public Integer count;
    }

    @Test
    public void writesWithoutNulls() {
        Item item = new Item();
        item.name = "cola";
        // count was never set, so it is null and omitted, leaving only name.
        assertEquals("{\"name\":\"cola\"}", JsonUtils.toJson(item));

        StringWriter writer = new StringWriter();
        JsonUtils.writeValue(writer, item);
        assertEquals("{\"name\":\"cola\"}", writer.toString());
    }

    @Test
    public void readsIgnoringUnknownFields() {
        // price has no field in Item, yet parsing succeeds and count still reads as 2.
        Item item = JsonUtils.toObject("{\"name\":\"cola\",\"count\":2,\"price\":3}", Item.class);
        assertEquals(Integer.valueOf(2), item.count);

        // The anonymous TypeReference subclass keeps the full generic type, so the inner maps come
        // back with Integer values.
        List<Map<String, Integer>> list = JsonUtils.toObject("[{\"a\":1}]", new TypeReference<List<Map<String, Integer>>>() {
        });
        assertEquals(Integer.valueOf(1), list.get(0).get("a"));
    }

    @Test
    public void readsBadJsonAsNullOrThrows() throws Exception {
        assertNull(JsonUtils.toObject("{name", Item.class));
        try {
            JsonUtils.toObjectWithException("{name", Item.class);
            fail("parsed");
        } catch (IOException e) {
            // thrown to the caller
        }
        try {
            // A blank string fails with NullPointerException, unlike the malformed input above,
            // which gives null.
            JsonUtils.toObject(" ", Item.class);
            fail("parsed blank");
        } catch (NullPointerException e) {
            // blank is refused before parsing
        }
    }

    @Test
    public void readsListsWithTheirOwnMapper() {
        List<Item> items = JsonUtils.toList("[{\"name\":\"a\"},{\"name\":\"b\"}]", Item.class);
        assertEquals("b", items.get(1).name);
        // the list mapper does not ignore unknown fields
        assertNull(JsonUtils.toList("[{\"name\":\"a\",\"price\":3}]", Item.class));
    }
}
