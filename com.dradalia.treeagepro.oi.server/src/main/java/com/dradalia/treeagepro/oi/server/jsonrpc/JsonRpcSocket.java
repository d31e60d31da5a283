/*
 * Serves one client connection with JSON-RPC 2.0 over a raw socket. It reads successive JSON
 * values, answers each request object or array batch, and writes every reply followed by a zero
 * byte. A method name "Service.method" is resolved by reflection on the interface
 * com.dradalia.treeagepro.oi.rmi.I<Service> and invoked on the object registered under Service.
 * start runs run on a new thread, and run configures the mapper before anything uses it. Each
 * connection has its own mapper, registry and Application.
 */
package com.dradalia.treeagepro.oi.server.jsonrpc;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.oi.DetachedNode;
import com.dradalia.treeagepro.oi.server.internal.Application;
import com.dradalia.treeagepro.oi.server.jsonrpc.deser.EntryDeserializer;
import com.dradalia.treeagepro.oi.server.jsonrpc.ser.GraphSerializer;
import com.dradalia.treeagepro.oi.server.jsonrpc.ser.StatusSerializer;
import com.dradalia.treeagepro.usage.UsageHelper;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class JsonRpcSocket {

    private final Socket socket;
    /**
     * Created by configureJackson at the start of run; it is null before that.
     */
    private ObjectMapper mapper;
    /**
     * Maps the service part of a method name to the object that receives the call; it is filled at
     * the start of run.
     */
    private Map<String, Object> registry;

    public JsonRpcSocket(final Socket socket) {
        this.socket = socket;
    }

    public void start() {
        final Thread t = new Thread(this::run);
        t.setName("JsonRpcSocket thread");
        t.start();
    }

    private void configureJackson() {
        // Enums are written as their toString text instead of as ordinal numbers.
        mapper = JsonMapper.builder().disable(SerializationFeature.WRITE_ENUMS_USING_INDEX)
                .enable(SerializationFeature.WRITE_ENUMS_USING_TO_STRING).build();
        // Map.Entry values are written as objects with their key and value as separate properties;
        // EntryDeserializer reads them back.
        mapper.configOverride(Map.Entry.class).setFormat(JsonFormat.Value.forShape(JsonFormat.Shape.OBJECT));
        // a node's parent links back to it (Jackson would loop without end): the tree is written down through the children
        mapper.configOverride(DetachedNode.class).setIgnorals(JsonIgnoreProperties.Value.forIgnoredProperties("parent"));
        // Without this, each writeValue to the socket output would close the stream and end the
        // connection after the first reply.
        mapper.getFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);

        final SimpleModule module = new SimpleModule("amodule", new Version(1, 0, 0, null));
        module.addSerializer(new GraphSerializer());
        module.addSerializer(new StatusSerializer());
        module.addDeserializer(Map.Entry.class, new EntryDeserializer());
        mapper.registerModule(module);
    }

    public void run() {
        configureJackson();

        try {
            // The keys are the names clients put before the dot, e.g. "Tree.<method>" calls the
            // tree service.
            this.registry = new HashMap<>();
            final Application app = new Application();
            registry.put("Application", app);
            registry.put("Tree", app.getTreeService());
            registry.put("Node", app.getNodeService());

            // One parser over the whole input stream lets values arrive back to back. Both streams
            // are closed when the loop ends.
            try (JsonParser in = mapper.getFactory().createParser(socket.getInputStream());
                    OutputStream out = socket.getOutputStream()) {
                while (true) {
                    try {
                        JsonNode node = mapper.readTree(in);
                        // The parser gives null once the client ends its input, and that ends the
                        // connection.
                        if (node == null) {
                            break;
                        }
                        UsageHelper.setUsed(5);
                        JsonNode response = handleNode(node);
                        // Each reply ends with a single zero byte, so the client can split the
                        // output stream into replies.
                        if (response != null) {
                            mapper.writeValue(out, response);
                            out.write(0);
                        }
                    } catch (JsonProcessingException e) {
                        LoggingUtil.getLog().error("", e);

                        JsonNode response = errorParseError();
                        mapper.writeValue(out, response);
                        out.write(0);
                    }
                }
            }
        } catch (Exception e) {
            ConsoleManager.getInstance().getRemoteConsole()
                    .write("Closing JSON-RPC connection with the error: " + e, false);
        }
    }

    /**
     * An object is a single request and an array is a batch. Any other JSON value is an invalid
     * request with a null id.
     */
    private JsonNode handleNode(JsonNode node) {
        if (node.isObject()) {
            return handleObject((ObjectNode) node);
        } else if (node.isArray()) {
            return handleArray((ArrayNode) node);
        } else {
            return errorInvalidRequest(null);
        }
    }

    private ArrayNode handleArray(ArrayNode nodes) {
        final ArrayNode responses = mapper.createArrayNode();
        // Elements go back through handleNode, so replies keep input order and nested arrays are
        // handled as batches too. Only an empty nested array yields no entry.
        for (JsonNode node : nodes) {
            JsonNode response = handleNode(node);
            if (response != null) {
                responses.add(response);
            }
        }

        // A batch without any responses gets no reply at all.
        if (responses.size() > 0) {
            return responses;
        } else {
            return null;
        }
    }

    /**
     * Checks the envelope, splits the method name and resolves it by reflection. Every failure
     * becomes a JSON-RPC error object, so this never returns null. A request without an id still
     * gets a reply, with id set to JSON null.
     */
    private ObjectNode handleObject(ObjectNode node) {
        final String jsonrpc = asText(node, "jsonrpc");
        final String methodName = asText(node, "method");
        final JsonNode id = node.get("id");
        // jsonrpc must read as the text 2.0, and a method member must be present.
        if (!"2.0".equals(jsonrpc) || methodName == null) {
            return errorInvalidRequest(id);
        }

        // The split is at the first dot, so any further dots stay in the method part.
        int dotIndex = methodName.indexOf('.');
        if (dotIndex == -1) {
            return errorMethodNotFound(id, methodName);
        }

        String service = methodName.substring(0, dotIndex);
        String method = methodName.substring(dotIndex + 1);

        try {
            final JsonNode params = node.get("params");
            // Parameters are matched by position; a missing params member means zero arguments.
            final int paramLen = params != null ? params.size() : 0;
            // Only name and parameter count are compared, so overloads of equal arity are not told
            // apart; the first one getMethods lists is used.
            final Method methodEntry = Arrays
                    .stream(Class.forName("com.dradalia.treeagepro.oi.rmi.I" + service).getMethods())
                    .filter(m -> m.getName().equals(method) && m.getParameterTypes().length == paramLen).findFirst()
                    .orElse(null);

            if (methodEntry == null) {
                return errorMethodNotFound(id, methodName);
            }

            Object[] substitutedParams = new Object[paramLen];
            Type[] types = methodEntry.getGenericParameterTypes();
            for (int i = 0; i < paramLen; i++) {
                // Each argument is converted to the method's generic parameter type, so typed
                // collections and the registered Map.Entry deserializer apply.
                substitutedParams[i] = mapper.readValue(mapper.treeAsTokens(params.get(i)),
                        mapper.getTypeFactory().constructType(types[i]));
            }
            Object result = methodEntry.invoke(registry.get(service), substitutedParams);
            // A null result, as from a void method, is sent as "result": null.
            return createResultResponse(id, mapper.valueToTree(result));
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return errorMethodNotFound(id, methodName);
        } catch (IllegalArgumentException | JsonProcessingException e) {
            return errorInvalidParams(id, methodName);
        } catch (InvocationTargetException e) {
            return errorServerError(id, e.getTargetException());
        } catch (Exception e) {
            return errorInternalError(id, e);
        }
    }

    /**
     * Returns null for a missing member; any present value, not just a string, is converted to
     * text.
     */
    private static String asText(JsonNode node, String name) {
        JsonNode value = node.get(name);
        return value != null ? value.asText() : null;
    }

    private ObjectNode createResultResponse(JsonNode id, JsonNode result) {
        final ObjectNode node = createResponse(id);
        node.set("result", result);
        return node;
    }

    private ObjectNode errorParseError() {
        return createErrorResponse(null, -32700, "Parse error");
    }

    private ObjectNode errorInvalidRequest(JsonNode id) {
        return createErrorResponse(id, -32600, "Invalid Request", "Not a valid JSON-RPC 2.0 request.");
    }

    private ObjectNode errorMethodNotFound(JsonNode id, String methodName) {
        return createErrorResponse(id, -32601, "Method not found", methodName);
    }

    private ObjectNode errorInvalidParams(JsonNode id, String methodName) {
        return createErrorResponse(id, -32602, "Invalid params", methodName);
    }

    private ObjectNode errorInternalError(JsonNode id, Object error) {
        return createErrorResponse(id, -32603, "Internal error", error);
    }

    private ObjectNode errorServerError(JsonNode id, Object error) {
        return createErrorResponse(id, -32000, "Exception", error);
    }

    private ObjectNode createErrorResponse(JsonNode id, int code, String message) {
        return createErrorResponse(id, code, message, null);
    }

    /**
     * Builds {jsonrpc, id, error: {code, message, data}}. data is serialized with the configured
     * mapper and left out when null.
     */
    private ObjectNode createErrorResponse(JsonNode id, int code, String message, Object data) {
        final ObjectNode node = createResponse(id);
        final ObjectNode error = mapper.createObjectNode();
        error.put("code", code);
        error.put("message", message);
        if (data != null) {
            error.set("data", mapper.valueToTree(data));
        }
        node.set("error", error);
        return node;
    }

    private ObjectNode createResponse(JsonNode id) {
        final ObjectNode n = mapper.createObjectNode();
        n.put("jsonrpc", "2.0");
        n.set("id", id);
        return n;
    }

}
