/*
 * Probes a host for RMI registries by checking every port in an inclusive range in parallel, then
 * reports the result through a callback. scan runs one task per port, each building an RMIClient
 * and checking its availability, and waits until all tasks finish. It reports every available
 * client or, if none answered, only the default-port client. A volatile running flag is shared by
 * scan, the completion handlers and cancel, and it rejects a scan that starts while another is
 * flagged.
 */
package com.dradalia.treeagepro.oi.rmi.client;

import com.google.common.base.Predicate;
import com.google.common.base.Throwables;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ServerScanner {
    /**
     * Keeps only clients whose availability check reported them reachable.
     */
    public static final Predicate<RMIClient> IS_AVAILABLE = new Predicate<RMIClient>() {@Override public boolean apply(RMIClient c) {return c.isAvailable();}};
    /**
     * Selects the fallback client to report when no port answered.
     */
    public static final Predicate<RMIClient> WITH_DEFAULT_PORT = new Predicate<RMIClient>() {@Override public boolean apply(RMIClient c) {return c.isDefaultPort();}};

    private final ServerScannerCallback callback;
    private final String host;
    private final int minPort, maxPort;
    /**
     * Set when scan starts and cleared on success, failure or cancel; volatile so other threads
     * see it.
     */
    private volatile boolean running;

    public ServerScanner(ServerScannerCallback cb, String host) {
        this(cb, host, RMIClient.REGISTRY_PORT_MIN, RMIClient.REGISTRY_PORT_MAX);
    }

    public ServerScanner(ServerScannerCallback cb, String host, int minPort, int maxPort) {
        this.callback = cb;
        this.host = host;
        this.minPort = minPort;
        this.maxPort = maxPort;
    }

    /**
     * Returns false at once if a scan is flagged running; otherwise blocks until every probe has
     * finished and returns true.
     */
    public boolean scan() {
        if (isRunning()) {
            return false;
        }
        running = true;

        final List<Callable<RMIClient>> tasks = new ArrayList<Callable<RMIClient>>();
        // Both bounds are inclusive, so ports 1099 to 1101 give three tasks.
        for (int port = minPort; port <= maxPort; ++port) {
            // Gives each task its own final copy of the changing loop variable.
            final int port1 = port;
            tasks.add(new Callable<RMIClient>() {
                @Override public RMIClient call() throws Exception {
                    final RMIClient client = new RMIClient(host, port1);
                    client.checkAvailability();
                    return client;
                }
            });
        }

        final List<Future<RMIClient>> futures;
        try {
            // Uses one thread per port so all probes run together. If maxPort is below minPort the
            // count is zero or less and the constructor throws, which clears the flag and
            // rethrows.
            final ExecutorService pool = Executors.newFixedThreadPool(maxPort - minPort + 1);
            final ListeningExecutorService lpool = MoreExecutors.listeningDecorator(pool);
            try {
                // Waits until every task has completed, whether normally or by exception.
                futures = lpool.invokeAll(tasks);
            } finally {
                pool.shutdown();
            }
        } catch (Exception e) {
            // Clears the flag so a failed start does not block later scans.
            running = false;
            throw Throwables.propagate(e);
        }

        // The listening executor hands back ListenableFutures behind the Future type
        final ListenableFuture<List<RMIClient>> listFuture = Futures.allAsList((List) futures);
        // Every future is already done, so with the direct executor this callback runs on the
        // calling thread before scan returns. If any probe threw, allAsList fails and only
        // onFailure runs, so scanFinished is not called.
        Futures.addCallback(listFuture, new FutureCallback<List<RMIClient>>() {
            @Override public void onSuccess(List<RMIClient> results) {
                running = false;
                final Collection<RMIClient> availables = Collections2.filter(results, IS_AVAILABLE);
                if (availables.isEmpty()) {
                    // Post at least the client with default port
                    final RMIClient defaultClient = Iterables.find(results, WITH_DEFAULT_PORT, null);
                    callback.scanFinished(defaultClient == null ? ImmutableList.<RMIClient>of() : ImmutableList.of(defaultClient));
                } else {
                    callback.scanFinished(ImmutableList.copyOf(availables));
                }
            }
            @Override public void onFailure(Throwable t) {
                running = false;
                // Logs the failure without notifying the callback.
                LoggingUtil.getLog().error("", t);
            }
        }, MoreExecutors.directExecutor());

        return true;
    }

    public boolean isRunning() {
        return running;
    }

    public void cancel() {
        // Only clears the flag so that a later scan is accepted; probes already submitted are not
        // stopped.
        running = false;
    }
}
