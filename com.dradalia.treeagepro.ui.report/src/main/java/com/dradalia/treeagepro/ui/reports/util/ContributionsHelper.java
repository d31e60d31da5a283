/*
 * Builds nested MenuSection hierarchies inside a JFace contribution manager from
 * backslash-separated paths, then adds an action to the innermost section. A path such as
 * "Reports\Charts\Open" is split into segments. Each segment except the last names a section,
 * which is looked up by id among the existing items or else created and attached. The last segment
 * is passed to the action factory as the action's name. contributeSection follows the same route
 * but adds no action.
 */
package com.dradalia.treeagepro.ui.reports.util;

import com.dradalia.treeagepro.ui.reports.impl.MenuSection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;

public class ContributionsHelper {
  public static Optional<IAction> contributeAction(IContributionManager mgr,
      String menuPath, IAction action) {
    return contributeAction(mgr, menuPath, name -> action);
  }

  public static Optional<IAction> contributeAction(IContributionManager mgr,
      String menuPath, Function<String, IAction> action) {
    List<String> path = parseMenuPath(menuPath);
    return contributeAction(mgr, path, action);
  }

  public static Optional<IAction> contributeAction(IContributionManager mgr,
      List<String> menuPath, Function<String, IAction> action) {
    if (menuPath.isEmpty())
      return Optional.empty();
    // The returned section is the one for the second-to-last segment; for "Reports\Charts\Open" it
    // finds or creates Reports, then Charts inside it, and returns Charts.
    var section = createMenu(mgr, null, menuPath, 0);
    var newAction = action.apply(menuPath.get(menuPath.size() - 1));
    section.add(newAction);
    return Optional.ofNullable(newAction);
  }

  public static void contributeSection(IContributionManager mgr,
      String menuPath) {
    var path = parseMenuPath(menuPath);
    if (path.isEmpty())
      return;
    createMenu(mgr, null, path, 0);
  }

  public static MenuSection createMenu(IContributionManager mgr,
      MenuSection parentSection, List<String> path,
      int i) {
    // Recursion stops at the last index because that segment is the leaf (action) name, not a
    // section.
    if (i == path.size() - 1) {
      return parentSection;
    }
    var sectionName = path.get(i);

    // Sections are searched among the parent's items, or among the manager's top-level items at
    // the root, and a newly created one is attached to that same container.
    var section = findCreateSection(name -> {
      var section1 = new MenuSection(name);
      if (parentSection != null)
        parentSection.add(section1);
      else
        mgr.add(section1);
      return section1;
    }, parentSection != null ? parentSection.getContributionItems() : Arrays.asList(mgr.getItems()),
        sectionName);
    return createMenu(mgr, section, path, i + 1);
  }

  public static MenuSection findCreateSection(Function<String, MenuSection> createSection,
      List<IContributionItem> items,
      String name) {
    for (var item : items) {
      // Only MenuSection items match, compared by id, and the first match in item order is reused,
      // so an existing section is never created twice.
      if (item instanceof MenuSection && item.getId().equals(name))
        return (MenuSection) item;
    }
    return createSection.apply(name);
  }

  public static List<String> parseMenuPath(String menuPath) {
    try {
      // The regex "\\\\" matches a single backslash; a null path throws inside the try and yields
      // an empty list.
      return Arrays.asList(menuPath.split("\\\\"));
    } catch (Exception e) {
      return Collections.emptyList();
    }
  }

}
