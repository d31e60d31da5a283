/*
 * Builds a numeric formatting preferences page with three fixed formatting groups, plus one extra
 * group for each enabled payoff that is not already active. Each group's widgets map to six
 * preference keys that share the group's key prefix. createControls must run first, because it
 * sets composite, prefsCache and extraGroups. Each fillFields call then runs setPreferences, which
 * takes a fresh preference snapshot, grows the extra-group array if needed, gives each group a
 * type, payoff and label based on calcType, and hides groups with no type. saveFields writes back
 * only the groups that have a type.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.google.common.primitives.Ints;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.widgets.NumericFormattingGroup;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Numeric editor pages
 */
public class NumericFormattingPage extends TreePreferencesPage {
    /** Container for controls on the form */
    private Composite composite;

    /** Numeric groups */
    private final NumericFormattingGroup[] groups = new NumericFormattingGroup[3];

    /** Groups for extra payoffs */
    private NumericFormattingGroup[] extraGroups;

    /** Required view model preferences */
    private TreePreferencesCache prefsCache;

    /** Current payoff of the active group */
    private String activePayoff;

    /**
     * Regular constructor
     */
    public NumericFormattingPage() {
        super(Messages.dlg_NumericFormattingPage_NumericFormatting);
    }

    @Override
    protected Control createControls(Composite parent) {
        composite = parent;
        // All three fixed groups are created here, even if the calculation type later leaves some
        // of them hidden.
        Arrays.setAll(groups, idx->new NumericFormattingGroup(parent, NumericFormattingPage.this));
        // prefsCache must be assigned before getExtraPayoffs, because that method reads it.
        prefsCache = new TreePreferencesCache(getPrefSet());

        int[] extraPayoffNumbers = getExtraPayoffs();
        // The number of extra groups is set by the payoffs enabled now; setPreferences can later
        // grow the array but never shrinks it.
        extraGroups = new NumericFormattingGroup[extraPayoffNumbers.length];
        Arrays.setAll(extraGroups, idx->new NumericFormattingGroup(parent, NumericFormattingPage.this));

        return parent;
    }

    private int[] getExtraPayoffs() {
        // Collect enabled payoff numbers other than the active ones
        List<Integer> activePayoffs = TreePreferencesUtils.getActivePayoffs(prefsCache);
        // The active payoff list is turned into an int array to serve as the exclusion set, so the
        // result is the enabled payoffs minus the active ones.
        return Ints.toArray(TreePreferencesUtils.getEnabledPayoffsExcept(prefsCache, Ints.toArray(activePayoffs)));
    }

    @Override
    protected void refreshControls() {
    	// Every group, fixed and extra, has its related controls disabled, whether it is visible
    	// or not.
    	for (NumericFormattingGroup group : groups) {
    		group.disableRelatedControls();
    	}
    	for (NumericFormattingGroup group : extraGroups) {
    		group.disableRelatedControls();
    	}
    }

    @Override
    protected void relateControls() {
    	for (NumericFormattingGroup group : groups) {
    		group.relateControls();
    	}
    	for (NumericFormattingGroup group : extraGroups) {
    		group.relateControls();
    	}
    }

    @Override
    protected void fillFields() {
        // setPreferences must run before filling, because it assigns the group types and key
        // prefixes that fillGroup depends on.
        boolean extraGroupsAdded = setPreferences();

        for (NumericFormattingGroup group : groups) {
        	fillGroup(group);
        }
        for (NumericFormattingGroup group : extraGroups) {
        	fillGroup(group);
        }

        // Relayout is needed so that groups marked excluded in setPreferences stop taking space.
        composite.layout();

        // The scroll minimum size is recomputed only when new groups were created, since only then
        // can the content grow.
        if (extraGroupsAdded) {
            ScrolledComposite sc = findScrolledComposite();

            if (sc != null) {
                sc.setMinSize(computeSize());
            }
        }
    }

    private ScrolledComposite findScrolledComposite() {
        Composite parent = composite;

        // The walk checks composite itself and at most three of its ancestors, and returns null if
        // none of them is a ScrolledComposite.
        for (int i = 0; parent != null && i < 4; i++) {
            if (parent instanceof ScrolledComposite) {
                return (ScrolledComposite) parent;
            }

            parent = parent.getParent();
        }

        return null;
    }

    private void fillGroup(NumericFormattingGroup group) {

    	// Groups with a null type are hidden and have no key prefix, so they are skipped.
    	if(group.getGroupType() != null) {
	    	// Keys are built as prefix plus suffix, for example prefix + "evDecPlaces".
	    	String keyPrefix = group.getNumericFormatGroup();
	        fill(keyPrefix + "evDecPlaces", group.getSpinnerDecimalPlaces());
	        fill(keyPrefix + "evDecTrailZeros", group.getCheckZeros());
	        fill(keyPrefix + "thousandsSep", group.getCheckUse());
	        fill(keyPrefix + "chopOffKMBPercent", group.getViewerShow());
	        fill(keyPrefix + "unitsType", group.getViewerUnits());
	        fill(keyPrefix + "unitsText", group.getTextPrefSuf());
    	}
    }

    @Override
    protected void saveFields() {
    	for (NumericFormattingGroup group : groups) {
			setGroup(group);
		}
    	for (NumericFormattingGroup group : extraGroups) {
			setGroup(group);
		}
    }

	private void setGroup(NumericFormattingGroup group) {
		// These are the same six key suffixes as in fillGroup, so the two lists must be kept in
		// step.
		if(group.getGroupType() != null) {
		    String keyPrefix = group.getNumericFormatGroup();
		    set(keyPrefix + "evDecPlaces", group.getSpinnerDecimalPlaces());
		    set(keyPrefix + "evDecTrailZeros", group.getCheckZeros());
		    set(keyPrefix + "thousandsSep", group.getCheckUse());
		    set(keyPrefix + "chopOffKMBPercent", group.getViewerShow());
		    set(keyPrefix + "unitsType", group.getViewerUnits());
		    set(keyPrefix + "unitsText", group.getTextPrefSuf());
		}
	}

    /**
     * Refreshes the snapshot, assigns each group its role, and returns true only when new extra
     * groups were created.
     */
    private boolean setPreferences() {
        // get the latest snapshot from preferences and setup group members
        prefsCache = new TreePreferencesCache(getPrefSet());
        boolean extraGroupsAdded = false;

        int[] extraPayoffNumbers = getExtraPayoffs();

        // The array only ever grows; if fewer payoffs are enabled than before, the surplus groups
        // are turned off further down.
        if (extraPayoffNumbers.length > extraGroups.length) {
            // More payoff numbers are available for use, so adjust the length of the payoff groups array
            extraGroupsAdded = true;
            // Arrays.copyOf pads the new slots with null, so growing from 2 to 4 leaves slots 2
            // and 3 null for the loop below to fill.
            extraGroups = Arrays.copyOf(extraGroups, extraPayoffNumbers.length);

            // If some groups have been added to the array, create a numeric edit widget for them
            for (int i = 0; i < extraGroups.length; i++) {
                if (extraGroups[i] == null) {
                    extraGroups[i] = new NumericFormattingGroup(composite, this);
                }
            }
        }

        String calcTreeType = get("calcType");
        boolean useCustomPayoffNames = Boolean.parseBoolean(get("useCustomPayoffNames"));

        // Groups 1 and 2 are reset so that only the cost-effectiveness branch turns them back on;
        // group 0 is set in every branch.
        groups[1].setPreferences(null, null, null);
        groups[2].setPreferences(null, null, null);
        activePayoff = "";

        // calcType is compared without regard to case, and any value other than simple,
        // cost-effectiveness or benefit-cost falls to the multi-attribute case.
        if (calcTreeType.equalsIgnoreCase(PrefConst.V_SIMPLE)) {
            activePayoff = get("mainPayoff");
            String customMainPayoffName = get("customPayoffName" + activePayoff);

            // The custom name is used only when the flag is on and a name is stored; otherwise the
            // label is the message plus a space plus the number, such as "Payoff 2".
            String payoffText = useCustomPayoffNames && customMainPayoffName != null ? customMainPayoffName :
                Messages.dlg_NumericFormattingPage_payoff + " " + activePayoff;

            groups[0].setPreferences("forPayoff", activePayoff, payoffText);
        }
        else if (calcTreeType.equalsIgnoreCase(PrefConst.V_COST_EFFECTIVENESS)) {
            String costPayoff = get("ceCostPayoff");
            // The payoff string must parse as an integer; Integer.valueOf normalizes it, so "02"
            // looks up "customPayoffName2".
            String costPayoffName = get("customPayoffName" + Integer.valueOf(costPayoff));

            String costPayoffText = useCustomPayoffNames && costPayoffName != null ? costPayoffName :
                Messages.dlg_NumericFormattingPage_cost;

            String effPayoff = get("ceEffPayoff");
            String effPayoffName = get("customPayoffName" + Integer.valueOf(effPayoff));

            String effPayoffText = useCustomPayoffNames && effPayoffName != null ? effPayoffName :
                Messages.dlg_NumericFormattingPage_effectiveness;

            groups[0].setPreferences("forPayoff", costPayoff, costPayoffText);
            groups[1].setPreferences("forPayoff", effPayoff, effPayoffText);
            // The third group covers the combined cost-effectiveness format, with a label such as
            // "Cost - Effectiveness".
            groups[2].setPreferences("forCostEffectiveness", null, costPayoffText + " - " + effPayoffText);
        }
        else if (calcTreeType.equalsIgnoreCase(PrefConst.V_BENEFIT_COST)) {
            String benPayoff = get("bcBenPayoff");
            benPayoff = get("customPayoffName" + Integer.valueOf(benPayoff));
            benPayoff = useCustomPayoffNames && benPayoff != null ? benPayoff : Messages.dlg_NumericFormattingPage_benefit;

            String costPayoff = get("bcCostPayoff");
            costPayoff = get("customPayoffName" + Integer.valueOf(costPayoff));
            costPayoff = useCustomPayoffNames && costPayoff != null ? costPayoff : Messages.dlg_NumericFormattingPage_cost;

            // Benefit-cost uses a single combined group, so groups 1 and 2 stay reset.
            groups[0].setPreferences("forBenefitCost", null, benPayoff + " - " + costPayoff);
        }
        else {
        	groups[0].setPreferences("forMultiAttribute", null, Messages.dlg_NumericFormattingPage_multiAttibute);
        }

        // Set up groups for extra payoffs
        for (int i = 0; i < extraPayoffNumbers.length; i++) {
            int payoffNumber = extraPayoffNumbers[i];
            // A stored payoff name is preferred, with "Payoff n" as the fallback.
            String payoffName = prefsCache.getPayoffName(payoffNumber, "Payoff " + payoffNumber);
            extraGroups[i].setPreferences("forPayoff", Integer.toString(payoffNumber), payoffName);
        }

        // Set up groups for disabled payoff numbers if needed
        for (int i = extraPayoffNumbers.length; i < extraGroups.length; i++) {
            // Slots left over from an earlier, larger payoff set get a null type, which hides them
            // below.
            extraGroups[i].setPreferences(null, null, null);
        }

        // Hide all disabled groups
        for (NumericFormattingGroup group : groups) {
        	// Setting GridData.exclude as well as visibility keeps hidden groups from leaving
        	// gaps; the cast requires each group's layout data to be a GridData.
        	boolean visible = group.getGroupType() != null;
            group.setVisible(visible);
            ((GridData)group.getLayoutData()).exclude = !visible;
        }
        for (NumericFormattingGroup group : extraGroups) {
        	boolean visible = group.getGroupType() != null;
        	group.setVisible(visible);
        	((GridData)group.getLayoutData()).exclude = !visible;
        }

        // fillFields uses this value to decide whether to resize the enclosing ScrolledComposite.
        return extraGroupsAdded;
    }

    @Override
    public String getDescription2() {
        return "Set numeric formatting for the active payoff sets.";
    }

    /**
     * Formats the value using the numeric format settings
     *
     * @param value The value
     * @param decimalPlaces The decimal places
     * @param showTrailingZeros Do show trailing zeros
     * @param thousandsSeparators Show thousands separators
     * @param drop K, M, B
     * @param unitsVisible Number or percentage
     * @param unitName Units name
     *
     * @return The formatted value
     */
    public String formatNumber(
        double value, int decimalPlaces, boolean showTrailingZeros, boolean thousandsSeparators, String drop,
        String unitsVisible, String unitName) {

        // The helper comes from the current snapshot, which is replaced on each fillFields call.
        return prefsCache.getNumericFormattingHelper().formatNumber(
            value, decimalPlaces, showTrailingZeros, thousandsSeparators, drop, unitsVisible, unitName);
    }

    
}
