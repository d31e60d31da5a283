// Stand-in for GMF's DiagramContributionItemProvider: the contribution item provider of diagrams (the project's subclass makes the
// actions and menus; none of GMF's own are made here)
package org.eclipse.gmf.runtime.diagram.ui.providers;

import org.eclipse.gmf.runtime.common.ui.services.action.contributionitem.AbstractContributionItemProvider;

public class DiagramContributionItemProvider extends AbstractContributionItemProvider {
}
