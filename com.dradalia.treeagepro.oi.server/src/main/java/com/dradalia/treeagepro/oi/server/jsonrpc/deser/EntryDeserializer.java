/*
 * Turns a JSON object of the form {"key": ..., "value": ...} into a String-keyed map entry, and
 * accepts only these two fields in this order. deserialize checks the opening brace, has
 * getTextField read each field in turn, then requires the closing brace.
 */
package com.dradalia.treeagepro.oi.server.jsonrpc.deser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.Map;

public class EntryDeserializer extends StdDeserializer<Map.Entry<String, ?>> {

    public EntryDeserializer() {
        super(Map.Entry.class);
    }

    @Override
    public Map.Entry<String, ?> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        if (p.getCurrentToken() != JsonToken.START_OBJECT) {
            throw ctxt.wrongTokenException(p, Map.Entry.class, JsonToken.START_OBJECT, null);
        }
        // Order matters: an object that lists "value" before "key" fails on its first field.
        String key = getTextField("key", p, ctxt);
        String value = getTextField("value", p, ctxt);
        if (p.nextToken() != JsonToken.END_OBJECT) {
            throw ctxt.wrongTokenException(p, Map.Entry.class, JsonToken.END_OBJECT, null);
        }
        return new AbstractMap.SimpleEntry<>(key, value);
    }

    private String getTextField(String name, JsonParser p, DeserializationContext ctxt) throws IOException {
        // The field name is trimmed before comparison, so " key " also matches.
        if (p.nextToken() != JsonToken.FIELD_NAME || !p.getText().trim().equals(name)) {
            throw ctxt.wrongTokenException(p, Map.Entry.class, JsonToken.FIELD_NAME, null);
        }
        // A non-string value such as 5 or null gives null here, and strings are trimmed, so " b "
        // becomes "b".
        String value = p.nextTextValue();
        return value == null ? null : value.trim();
    }
}
