/*
 * Handles an intro-page link that switches the workbench to the perspective named by its
 * "perspective" parameter. It first hides any open intro view in the active page. It then matches
 * the parameter, ignoring case, against four fixed names and opens the matching perspective in the
 * active window. With no parameter nothing happens, an unrecognised value only hides the intro,
 * and any exception is logged and not passed on to the caller.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.util.Properties;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class ShowPerspectiveIntroAction implements IIntroAction {
  @Override
  public void run(IIntroSite introSite, Properties params) {
    try {
      String level = params.getProperty("perspective");
      if (level != null) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        for (IViewReference viewReference : page.getViewReferences()) {
          if ("org.eclipse.ui.internal.introview".equals(viewReference.getId())) {
            // Puts the active part back to the restored state, neither maximised nor minimised,
            // before the intro view is closed.
            page.setPartState(page.getActivePartReference(), IWorkbenchPage.STATE_RESTORED);
            page.hideView(viewReference);
          }
        }
        if (level.equalsIgnoreCase("Building")) {
          workbench.showPerspective("com.dradalia.treeagepro.ui.modelBuildingPerspective", window);
        }
        else if (level.equalsIgnoreCase("Analysis")) {
          workbench.showPerspective("com.dradalia.treeagepro.ui.modelAnalysisPerspective", window);
        }
        else if (level.equalsIgnoreCase("Simple")) {
          workbench.showPerspective("com.dradalia.treeagepro.ui.simplePerspective", window);
        }
        else if (level.equalsIgnoreCase("Advanced")) {
          workbench.showPerspective("com.dradalia.treeagepro.ui.advancedPerspective", window);
        }
      }
    } catch (Exception e) {
      LoggingUtil.getLog().error("", e);
    }
  }
}
