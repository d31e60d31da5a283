package com.dradalia.runtime;

import static com.dradalia.runtime.OsgiRuntime.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.osgi.framework.Bundle;

/**
 * The Object Interface (the oi and oi.server bundles) inside the framework: the server bundle is started as the main
 * UI's startup hook starts it, then the tests act as RMI and JSON-RPC clients on localhost. No licence exists, so the
 * Excel module check refuses RMI clients (NO_EXCEL_MODULE_LICENSE); the calls behind it use the client's
 * constructor that takes the looked-up stubs.
 * Runs in the runtime module (OsgiRuntime, assembled plugins); the oi.server bundle's own build leaves it out.
 */
class ObjectInterfaceInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    private static final String OI = "com.dradalia.treeagepro.oi";
    private static final String SERVER = "com.dradalia.treeagepro.oi.server";
    private static final int JSON_RPC_PORT = 1200;

    private static Class<?> rmiClient;
    private static int rmiPort;

    @BeforeAll
    static void startServers() throws Exception {
        // as the ui bundle's StartupActivator.earlyStartup: the activator schedules a job that starts both servers
        OSGI.bundle(SERVER).start(Bundle.START_TRANSIENT);
        rmiClient = OSGI.loadClass(OI, "com.dradalia.treeagepro.oi.rmi.client.RMIClient");
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            // RMIServer publishes the port it took (first free of 1099-1109) here
            rmiPort = rmiClient.getField("localRmiPort").getInt(null);
            Object client = rmiClient.getConstructor(String.class, int.class).newInstance("localhost", rmiPort);
            if ((Boolean) call(client, "checkAvailability") && reachable(JSON_RPC_PORT)) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Object Interface servers not up: " + call(client, "getError"));
            }
            Thread.sleep(200);
        }
    }

    @Test
    void rmiClientConnectsAndIsRefusedWithoutExcelModuleLicence() throws Exception {
        Class<?> appClass = OSGI.loadClass(OI, "com.dradalia.treeagepro.oi.DradaLiaProApplication");
        Object app = appClass.getConstructor(String.class, int.class).newInstance("localhost", rmiPort);
        assertFalse((Boolean) call(app, "isValid"));
        assertEquals("NO_EXCEL_MODULE_LICENSE", call(app, "getLastStatus").toString());

        // behind the gate: the same services, looked up by the names the server binds
        Object client = rmiClient.getConstructor(String.class, int.class).newInstance("localhost", rmiPort);
        Class<?> iApp = OSGI.loadClass(OI, "com.dradalia.treeagepro.oi.rmi.IApplication");
        Object appService = call(client, "lookupRemoteObject", "com.dradalia.treeagepro.oi.Application");
        Object treeService = call(client, "lookupRemoteObject", "com.dradalia.treeagepro.oi.Tree");
        Object nodeService = call(client, "lookupRemoteObject", "com.dradalia.treeagepro.oi.Node");
        Object direct = appClass.getConstructor(iApp, OSGI.loadClass(OI, "com.dradalia.treeagepro.oi.rmi.ITree"),
                OSGI.loadClass(OI, "com.dradalia.treeagepro.oi.rmi.INode")).newInstance(appService, treeService, nodeService);
        assertTrue((Boolean) call(direct, "isValid"));
        assertEquals(OSGI.bundle(SERVER).getVersion().toString(), call(direct, "getServerVersion"));
        assertFalse((Boolean) call(direct, "isExcelModuleLicensed"));
    }

    @Test
    void clientOfAnotherVersionIsToldOfTheMismatch() throws Exception {
        Object client = rmiClient.getConstructor(String.class, int.class).newInstance("localhost", rmiPort);
        assertFalse((Boolean) call(client, "checkAvailability", "0.0.1"));
        String error = ((Exception) call(client, "getError")).getMessage();
        assertTrue(error.contains("versions mismatch") && error.contains("0.0.1"), error);
        assertTrue((Boolean) call(client, "checkAvailability", OSGI.bundle(SERVER).getVersion().toString()));
    }

    @Test
    void namespacesGetApplicationTreeAndNodeServicesOfTheirOwn() throws Exception {
        Class<?> appClass = OSGI.loadClass(OI, "com.dradalia.treeagepro.oi.DradaLiaProApplication");
        // the client creates its namespace on the server before the licence check refuses it
        Object refused = appClass.getConstructor(String.class, int.class, String.class, boolean.class).newInstance("localhost", rmiPort, "first", false);
        assertEquals("NO_EXCEL_MODULE_LICENSE", call(refused, "getLastStatus").toString());

        Object client = rmiClient.getConstructor(String.class, int.class).newInstance("localhost", rmiPort);
        Object main = call(client, "lookupRemoteObject", "com.dradalia.treeagepro.oi.Application");
        Object second = call(main, "createNamespace", "second", true);
        assertEquals(call(client, "lookupRemoteObject", "com.dradalia.treeagepro.oi.Application.second"), second);
        // a name asked for again answers the namespace made before
        assertEquals(call(client, "lookupRemoteObject", "com.dradalia.treeagepro.oi.Application.first"), call(main, "createNamespace", "first", true));
        for (String service : new String[] {"Application", "Tree", "Node"}) {
            java.util.Set<Object> sets = new java.util.HashSet<>();
            for (String suffix : new String[] {"", ".first", ".second"}) {
                sets.add(call(client, "lookupRemoteObject", "com.dradalia.treeagepro.oi." + service + suffix));
            }
            assertEquals(3, sets.size(), service);
        }
        assertEquals(call(client, "lookupRemoteObject", "com.dradalia.treeagepro.oi.Tree.second"), call(second, "getTreeService"));
    }

    @Test
    void jsonRpcCallsServiceMethodsAndAnswersUnknownMethodsWithAnError() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        try (Socket socket = new Socket("localhost", JSON_RPC_PORT)) {
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();

            JsonNode version = request(mapper, out, in, "{\"jsonrpc\":\"2.0\",\"method\":\"Application.getServerVersion\",\"params\":[],\"id\":1}");
            assertEquals(1, version.get("id").asInt());
            assertEquals(OSGI.bundle(SERVER).getVersion().toString(), version.get("result").asText());

            JsonNode licensed = request(mapper, out, in, "{\"jsonrpc\":\"2.0\",\"method\":\"Application.isExcelModuleLicensed\",\"params\":[],\"id\":2}");
            assertFalse(licensed.get("result").asBoolean(), licensed.toString());

            JsonNode unknown = request(mapper, out, in, "{\"jsonrpc\":\"2.0\",\"method\":\"Tree.noSuchMethod\",\"params\":[\"a\",1],\"id\":3}");
            assertEquals(-32601, unknown.get("error").get("code").asInt(), unknown.toString());
            assertEquals("Tree.noSuchMethod", unknown.get("error").get("data").asText());

            // a method with parameters: no file there, no tree opened
            JsonNode opened = request(mapper, out, in, "{\"jsonrpc\":\"2.0\",\"method\":\"Tree.openTree\",\"params\":[\"/no/such/model.trex\"],\"id\":4}");
            assertEquals("false", String.valueOf(opened.get("result")), opened.toString());
        }
    }

    @Test
    void jsonRpcAnswersAnUnknownServiceBadParamsAndBadJsonWithTheirErrors() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        try (Socket socket = new Socket("localhost", JSON_RPC_PORT)) {
            socket.setSoTimeout(20_000);
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            JsonNode unknown = request(mapper, out, in, "{\"jsonrpc\":\"2.0\",\"method\":\"Foo.bar\",\"params\":[],\"id\":1}");
            assertEquals(-32601, unknown.get("error").get("code").asInt(), unknown.toString());
            // an object where the path (a string) is due
            JsonNode bad = request(mapper, out, in, "{\"jsonrpc\":\"2.0\",\"method\":\"Tree.openTree\",\"params\":[{}],\"id\":2}");
            assertEquals(-32602, bad.get("error").get("code").asInt(), bad.toString());
            // not JSON: the reply ends in NUL too
            assertEquals(-32700, request(mapper, out, in, "{x").get("error").get("code").asInt());
        }
    }

    /** Sends one request and reads its reply, which the server ends with a NUL byte. */
    static JsonNode request(ObjectMapper mapper, OutputStream out, InputStream in, String json) throws Exception {
        out.write(json.getBytes(StandardCharsets.UTF_8));
        out.flush();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        for (int b = in.read(); b != 0; b = in.read()) {
            if (b < 0) {
                throw new AssertionError("connection closed before the NUL byte: " + reply);
            }
            reply.write(b);
        }
        return mapper.readTree(reply.toByteArray());
    }

    private static boolean reachable(int port) {
        try (Socket s = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
