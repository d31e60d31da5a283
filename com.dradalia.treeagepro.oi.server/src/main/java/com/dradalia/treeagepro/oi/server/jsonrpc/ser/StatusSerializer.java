package com.dradalia.treeagepro.oi.server.jsonrpc.ser;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.dradalia.treeagepro.oi.Status;

import java.io.IOException;

public class StatusSerializer extends StdSerializer<Status> {

    public StatusSerializer() {
        super(Status.class);
    }

    @Override
    public void serialize(Status value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Written as an object, so clients get the code and its text and not only the enum name.
        gen.writeStartObject();
        gen.writeStringField("name", value.name());
        gen.writeNumberField("code", value.getCode());
        gen.writeStringField("description", value.getDescription());
        gen.writeEndObject();
    }
}
