package com.dradalia.runtime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * ReportUiInOsgiTest's analysis actions job (Monte Carlo, sensitivity, tornado and Markov reports opened by their actions)
 * in a JVM of its own: beside the other report editor jobs, whose windows use the SWT browser, the JavaFX WebView charts
 * it opens aborted the JVM now and then at its end.
 */
class ReportAnalysesInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @Test
    void analysisActionsOpenTheirReportsWithTheComputedValues() throws Exception {
        System.setProperty(ReportUiInOsgiTest.Jobs.JOB, "analyses");
        try {
            WORKBENCH.runIn("com.dradalia.treeagepro.ui.report", ReportUiInOsgiTest.Jobs.class);
        } finally {
            System.clearProperty(ReportUiInOsgiTest.Jobs.JOB);
        }
    }
}
