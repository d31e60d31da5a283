/*
 * MenuSection that also carries link text, which ActionsContributionManager shows as a link in the
 * section's title area.
 */
package com.dradalia.treeagepro.ui.reports.impl;

public final class MenuSectionWithLink extends MenuSection
{
    private final String linkText;

    public MenuSectionWithLink(String id, String linkText)
    {
        super(id);
        this.linkText = linkText;
    }

    public String getLinkText()
    {
        return linkText;
    }

}
