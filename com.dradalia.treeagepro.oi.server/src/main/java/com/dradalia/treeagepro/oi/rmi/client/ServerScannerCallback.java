/*
 * Receives the clients a finished scan reports: available ones, a fallback, or none.
 */
package com.dradalia.treeagepro.oi.rmi.client;

import java.util.List;

public interface ServerScannerCallback {
    void scanFinished(List<RMIClient> availables);
}
