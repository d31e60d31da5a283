/*
 * Starts a Python process connected to Java through a Py4J gateway, then forwards Python source
 * text to it and returns the reply. launch starts a GatewayServer with this object as its entry
 * point. A background job feeds the Python process an init script that carries the server's port,
 * while launch blocks on a latch until onPythonDone is called or the job ends. It then fetches a
 * Worker proxy and schedules a job that shuts everything down after ten idle seconds. Each
 * evaluate pushes that deadline back.
 */
package com.dradalia.treeagepro.functions.python;

import com.google.common.io.CharStreams;
import com.dradalia.treeagepro.python.PythonRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import py4j.GatewayServer;

public final class GatewayManager {
    /**
     * Counts down the latch that launch waits on; as a public method of the gateway entry point,
     * it can be called from the Python side.
     */
    public void onPythonDone() {
        lock.countDown();
    }

    public interface Worker {
        void setDradaLia(Object app);
        Object evaluate(String script);
    }

    private Job killerJob;
    private Worker worker;

    private CountDownLatch lock;
    /**
     * Reads the script template from the bundle on each get; on IOException it yields null, so
     * runPython's replace throws a NullPointerException that is then wrapped in a
     * RuntimeException.
     */
    private static final Supplier<String> header = () -> {
        try (InputStream stream = FileLocator.openStream(Platform.getBundle("com.dradalia.treeagepro.parser.python"), new Path("py4j_header.py"), false)) {
            return CharStreams.toString(new InputStreamReader(stream));
        } catch (IOException e) {
            return null;
        }
    };
    private static void runPython(int port) {
        PythonRunner.runPython();

        try {
            Process process = PythonRunner.getProcess().get();
            String initScript = header.get().replace("{port}", Integer.toString(port));

            process.getOutputStream().write(initScript.getBytes());
            process.getOutputStream().close();

            // Any output from the process while it is alive is treated as an error
            try (var processOutput = new InputStreamReader(process.getInputStream())) {
                // Loops while the process exists or unread output remains, polling every 100 ms;
                // the first output seen is read whole and thrown.
                while (PythonRunner.getProcess().isPresent() || processOutput.ready()) {
                    if (processOutput.ready()) {
                        String stderr = CharStreams.toString(processOutput);
                        throw new RuntimeException(stderr);
                    }
                    Thread.sleep(100);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static final int SHUTDOWN_TIME = 10000;

    private void launch() {
        // Port 0 lets the server bind to a free port, which getListeningPort then reports for the
        // init script.
        GatewayServer server = new GatewayServer(this, 0);
        server.start();

        server.getPythonPort();

        int port = server.getListeningPort();

        // A one-element array, so the job lambda can hand its failure back to this thread.
        var status = new RuntimeException[1];
        lock = new CountDownLatch(1);
        Job.createSystem("Python running.", (monitor) -> {
            try {
                runPython(port);
            } catch (RuntimeException e) {
                status[0] = e;
            } finally {
                lock.countDown();
            }
            return Status.OK_STATUS;
        }).schedule();

        try {
            // Released either by onPythonDone or by the job's finally block, so a failed start
            // still unblocks; its exception is rethrown after the server is shut down.
            lock.await();
            if (status[0] != null) {
                server.shutdown();
                throw status[0];
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        worker = (Worker) server.getPythonServerEntryPoint(new Class[] {Worker.class});

        killerJob = Job.createSystem("Py4J GatewayServer killing job", (monitor) -> {
            server.shutdown();
            PythonRunner.killPython();
            return Status.OK_STATUS;
        });

        // Runs after 10000 ms; evaluate cancels and reschedules it, so the server and process stop
        // only after ten seconds without calls.
        killerJob.schedule(SHUTDOWN_TIME);
    }

    void prepare(PythonDradaLiaApp app) {
        // Launches only when PythonRunner reports no process; otherwise the running process is
        // reused and only receives the new app.
        if (PythonRunner.getProcess().isEmpty()) {
            launch();
        }

        worker.setDradaLia(app);
    }

    /**
     * Failures come back as a returned Exception object rather than being thrown;
     * PythonExternalFunctions.toJavaType turns them into evaluation errors.
     */
    public Object evaluate(String py) {
        try {
            killerJob.cancel();
            killerJob.schedule(SHUTDOWN_TIME);
            return worker.evaluate(py);
        }
        catch (Exception e) {
            return e;
        }
    }
}
