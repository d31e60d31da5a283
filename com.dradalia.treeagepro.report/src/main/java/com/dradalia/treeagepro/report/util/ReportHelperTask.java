/*
 * Runs and renders a BIRT report while recording each chart presentation the engine creates, so
 * callers can fetch a copy of a named chart's model afterwards. run clears the recorded charts and
 * then executes the report. getChart runs the task first if it has not started, then pulls the
 * chart model out of the matching presentation by reflection.
 */
package com.dradalia.treeagepro.report.util;

import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.reportitem.ChartReportItemPresentationBase;
import org.eclipse.birt.chart.reportitem.ChartReportItemPresentationProxy;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.impl.RunAndRenderTask;
import org.eclipse.birt.report.engine.executor.ExecutionContext;
import org.eclipse.birt.report.engine.executor.ExtendedItemManager;
import org.eclipse.birt.report.engine.extension.IReportItemPresentation;
import org.eclipse.birt.report.engine.script.internal.ReportContextImpl;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;

public class ReportHelperTask extends RunAndRenderTask {

  /**
   * Filled during run by the execution context's extended item manager, and emptied by run and by
   * close.
   */
  private final ArrayList<ChartReportItemPresentationProxy> chartList = new ArrayList<>();

  public ReportHelperTask(final ReportHelper r) {
    this(r, new HTMLRenderOption());

  }

  public ReportHelperTask(final ReportHelper r, final IRenderOption option) {
    super(r.engine, r.report);
    setAppContext(r.getApplicationContext());

    // Rendering needs a destination; when the caller gave none, output is discarded, which suits
    // runs made only to build chart models.
    if (option.getOutputFileName() == null && option.getOutputStream() == null) {
      // setting a no-op outputstream
      option.setOutputStream(new OutputStream() {

        @Override
        public void write(final int b) throws IOException {
        }

      });
    }
    setRenderOption(option);

    final ReportParameters rp = r.getDataContextInput().getReportParameters();

    if (rp != null && rp.getReportDesignParameters() != null) {
      setParameterValues(rp.getReportDesignParameters());
    }
  }

  // Collects the chart presentations created while the report runs so getChart can find them
  protected void setupExecutionContext() {
    executionContext = new ExecutionContext(this) {

      // Each call returns a fresh manager, but its presentations still land in the shared
      // chartList.
      public ExtendedItemManager getExtendedItemManager() {
        return new ExtendedItemManager() {

          @Override
          public IReportItemPresentation createPresentation(final ExtendedItemHandle handle) {
            final IReportItemPresentation p = super.createPresentation(handle);
            if (p instanceof ChartReportItemPresentationProxy) {
              chartList.add((ChartReportItemPresentationProxy) p);
            }

            return p;
          }

        };
      }

    };
    executionContext.setReportContext(new ReportContextImpl(executionContext));
  }

  @Override
  public void run() {
    chartList.clear();
    try {
      super.run();
    } catch (final EngineException e) {
      // EngineException is checked, so it is rethrown wrapped by ErrorHandler.
      throw ErrorHandler.wrap(e);
    }

  }

  @Override
  public void close() {
    super.close();
    chartList.clear();
  }

  public Chart getChart(final String name) {
    // Lazy run: only a task that has not started is run, so later calls reuse the charts already
    // collected.
    if (getStatus() == STATUS_NOT_STARTED) {
      run();
    }

    for (final ChartReportItemPresentationProxy proxy : chartList) {
      final String itemName = proxy.getPresentationConfig().getExtendedItemContent().getName();
      if (itemName != null && itemName.equals(name)) {
        try {
          // Reads BIRT's private fields impl and cm by reflection; any lookup or access failure
          // becomes a RuntimeException.
          final Field f = ChartReportItemPresentationProxy.class.getDeclaredField("impl");
          f.setAccessible(true);
          final ChartReportItemPresentationBase rp = (ChartReportItemPresentationBase) f.get(proxy);
          final Field m = ChartReportItemPresentationBase.class.getDeclaredField("cm");
          m.setAccessible(true);
          // A copy is returned so callers can change it without touching the task's model.
          return ((Chart) m.get(rp)).copyInstance();
        } catch (final Exception e) {
          throw new RuntimeException(e); // NOSONAR
        }
      }
    }

    // Null when no recorded chart item has this name.
    return null;
  }

}
