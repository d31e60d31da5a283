/*
 * Configures the p2 UI so that available software is limited to DradaLia group units whose version
 * fits the running product. The constructor and updateForPreferences set display options.
 * getVisibleAvailableIUQuery installs a DradaliaQuery whenever the current query is of another
 * type, so queries set by those methods are replaced on the next read. The version window starts
 * at the product's major.minor.micro and ends at that base with the license timestamp as its
 * qualifier.
 */
package com.dradalia.treeagepro.app.p2;

import com.dradalia.treeagepro.license.LicenseManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.VersionRange;
import org.eclipse.equinox.p2.metadata.expression.ExpressionUtil;
import org.eclipse.equinox.p2.metadata.expression.SimplePattern;
import org.eclipse.equinox.p2.query.ExpressionMatchQuery;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.ui.Policy;

/**
 * p2 UI policy limiting available software to DradaLia feature groups at the running product's
 * version.
 */
public class DradaLiaPolicy extends Policy {
    /**
     * Taken from the product's defining bundle when the policy is created; a bundle version such
     * as 5.2.1.qualifier gives "5.2.1". Field initializers run before the constructor body, so the
     * value is set before any DradaliaQuery reads it.
     */
    private String currentVersionBase = String.format("%d.%d.%d",
        Platform.getProduct().getDefiningBundle().getVersion().getMajor(),
        Platform.getProduct().getDefiningBundle().getVersion().getMinor(),
        Platform.getProduct().getDefiningBundle().getVersion().getMicro());

    /**
     * Filters units by the running environment, shows group units, points the repository
     * preference link at the p2 sites page, and lets the update wizard show several units at once.
     */
    public DradaLiaPolicy() {
        super();
        setFilterOnEnv(true);
        setVisibleAvailableIUQuery(QueryUtil.createIUGroupQuery());
        setRepositoryPreferencePageId("org.eclipse.equinox.internal.p2.ui.sdk.SitesPreferencePage");
        setRepositoryPreferencePageName("Repository Preferences");
        setUpdateWizardStyle(UPDATE_STYLE_MULTIPLE_IUS);
    }

    /**
     * Shows repositories, applies changes with a forced restart, lists only the latest versions
     * without category grouping, shows drill-down requirements, and makes every installed unit
     * visible.
     */
    public void updateForPreferences() {
        setRepositoriesVisible(true);
        setRestartPolicy(RESTART_POLICY_FORCE_APPLY);
        setShowLatestVersionsOnly(true);
        setGroupByCategory(false);
        setShowDrilldownRequirements(true);
        setVisibleAvailableIUQuery(QueryUtil.createIUGroupQuery());
        setVisibleInstalledIUQuery(QueryUtil.ALL_UNITS);
    }

    @Override
    public IQuery<IInstallableUnit> getVisibleInstalledIUQuery() {
        return super.getVisibleInstalledIUQuery();
    }

    @Override
    public IQuery<IInstallableUnit> getVisibleAvailableIUQuery() {
        // Any query set in the constructor or in updateForPreferences is replaced by a
        // DradaliaQuery on first read.
        if (!(super.getVisibleAvailableIUQuery() instanceof DradaliaQuery)) {
            setVisibleAvailableIUQuery(new DradaliaQuery());
        }
        return super.getVisibleAvailableIUQuery();
    }

    @Override
    public IStatus getNoProfileChosenStatus() {
        return super.getNoProfileChosenStatus();
    }

    /**
     * Inner class, so it reads currentVersionBase from its enclosing policy; the version range and
     * license timestamp are fixed when the query is constructed.
     */
    class DradaliaQuery extends ExpressionMatchQuery<IInstallableUnit> {
        public DradaliaQuery() {

            // Matches group IUs whose id starts with "com.dradalia" but not
            // "com.dradalia.treeagepro.ui.product" and not "org.eclipse". The version must lie in
            // [base, base.timestamp]; for example, base "5.2.1" with license timestamp T admits
            // 5.2.1 up to 5.2.1.T.
            super(IInstallableUnit.class,
                ExpressionUtil.parse("properties[$0] == true  && version ~= $1 && id ~= $2 && !(id ~= $3) && !(id ~= $4)"),
                new Object[] { QueryUtil.PROP_TYPE_GROUP,
                    new VersionRange(String.format("[%s, %s]", currentVersionBase, currentVersionBase + "." +
                            LicenseManager.getLicenseTimestamp())), SimplePattern.compile("com.dradalia*"),
                    SimplePattern.compile("org.eclipse*"), SimplePattern.compile("com.dradalia.treeagepro.ui.product*") });
        }

        @Override
        public boolean isMatch(IInstallableUnit node) {
            return super.isMatch(node);
        }
    }
}
