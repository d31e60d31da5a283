/*
 * Builds the display preferences page with up to three groups: appearance (theme and round tabs),
 * tree display (empty node label, antialiasing) and graph defaults (two scale spinners and a plot
 * step count). The appearance group exists only when the workbench's application context supplies
 * a theme engine, so each later use of its controls is guarded by the engine or a null check.
 * fillFields reads values from the theme engine, the SWT renderer's preference node, the page's
 * preference store and ApplicationPrefs, and saveFields writes them back to the same places. A
 * theme change may queue a workbench restart that runs after all values are saved.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.ApplicationPrefs;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.saveimage.ImageDimensionsComposite;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

public class DisplayPage extends AbstractPreferencesPage
{
    // --- Fields
    private ComboViewer themeCombo;
    /**
     * Null when the application context has no theme engine; then themeCombo and
     * useRoundTabsCheckBox are never created and stay null.
     */
    private IThemeEngine engine;
    private Button useRoundTabsCheckBox;
    private Button disableAntialiasing;
    private Text emptyLabelText;
    private Spinner graphScaleSpinner;
    private Spinner dashboardScaleSpinner;
    private Spinner survivalPlotStepsSpinner;

    public DisplayPage()
    {
        super(Messages.dlg_DisplayPage_Display);
    }

    @Override
    protected Control createControls(Composite parent)
    {
        // The theme engine is looked up once here and kept for fillFields and saveFields, which
        // skip the theme combo when it is null.
        engine = PlatformUI.getWorkbench().getService(MApplication.class).getContext().get(IThemeEngine.class);
        if (engine != null)
        {
            createAppearanceGroup(parent);
        }

        createTreePreferencesGroup(parent);

        createGraphPreferencesGroup(parent);

        return parent;
    }

    private void createAppearanceGroup(Composite parent)
    {
        Group appearanceGroup = new Group(parent, SWT.NONE);
        appearanceGroup.setText("Appearance");
        appearanceGroup.setLayout(GridLayoutFactory.swtDefaults().spacing(LayoutConstants.getSpacing()).numColumns(2).create());
        appearanceGroup.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());

        Label themeLabel = new Label(appearanceGroup, SWT.NONE);
        themeLabel.setText("Theme (restart required):");
        themeCombo = new ComboViewer(appearanceGroup, SWT.READ_ONLY);
        // Combo entries are the ITheme objects themselves, shown by their label, so saveFields can
        // cast the selection straight back to ITheme.
        themeCombo.setLabelProvider(LabelProvider.createTextProvider(obj -> ((ITheme) obj).getLabel()));
        themeCombo.setContentProvider(ArrayContentProvider.getInstance());
        ArrayList<ITheme> themes = getAllThemes();
        themeCombo.setInput(themes);
        themeCombo.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        useRoundTabsCheckBox = DialogUtilities.createCheckBox(appearanceGroup, "Use round tabs", false);
        useRoundTabsCheckBox.setToolTipText("Inapplicable for some themes");
    }

    private void createTreePreferencesGroup(Composite parent)
    {
        Group treePreferencesGroup =  new Group(parent, SWT.NONE);
        treePreferencesGroup.setText("Tree Display Preferences");
        treePreferencesGroup.setLayout(GridLayoutFactory.swtDefaults().spacing(LayoutConstants.getSpacing()).numColumns(2).create());
        treePreferencesGroup.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());

        Label emptyTextLabel = new Label(treePreferencesGroup, SWT.NONE);
        emptyTextLabel.setText(Messages.dlg_DisplayPage_EmptyLabelText);
        emptyLabelText = DialogUtilities.createText(treePreferencesGroup);
        emptyLabelText.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        disableAntialiasing = DialogUtilities.createCheckBox(treePreferencesGroup, Messages.dlg_DisplayPage_DisableAntialiasing, false);
    }

    @SuppressWarnings("restriction")
    private ArrayList<ITheme> getAllThemes()
    {
        ArrayList<ITheme> themes = new ArrayList<>(engine.getThemes());
        // Two themes are dropped by id, so they can never be picked here; the rest are ordered by
        // their display label.
        themes.removeIf(t -> t.getId().equals("org.eclipse.e4.ui.css.theme.high-contrast")
                || t.getId().equals("org.eclipse.e4.ui.css.theme.e4_dark"));
        themes.sort(Comparator.comparing(ITheme::getLabel));
        return themes;
    }

    private static IEclipsePreferences getSwtRendererPreferences()
    {
        // Instance-scope node of the SWT renderer bundle; the round-tabs flag is read from and
        // written to this node under "USE_ROUND_TABS", not to this page's store.
        return InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.workbench.renderers.swt");
    }

    private void createGraphPreferencesGroup(Composite parent)
    {
        Group graphPreferencesGroup =  new Group(parent, SWT.NONE);
        graphPreferencesGroup.setText("Graph Preferences");
        graphPreferencesGroup.setLayout(new GridLayout(2, false));
        graphPreferencesGroup.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());

        // With 2 digits the spinner shows hundredths: the range 25 to 400 reads 0.25 to 4.00, and
        // each step of 5 moves by 0.05.
        graphScaleSpinner = createSpinner(graphPreferencesGroup, "Default Graph Scale:",
                "Affects all graphs except on dashboards\nand Markov Plot/Survival Plot views", 25, 400, 2, 5, 10);

        dashboardScaleSpinner = createSpinner(graphPreferencesGroup, "Default Dashboard/Plot Scale:",
                "Affects graphs on dashboards and\nMarkov Plot/Survival Plot views", 25, 400, 2, 5, 10);

        survivalPlotStepsSpinner = createSpinner(graphPreferencesGroup, "Default Survival Plot Steps:",
                "Affects Survival Plot and Markov Calc Plot views", 2, 10_000, 0, 1, 10);
        // Limits typing to five characters, the length of "10000", which is the spinner's maximum.
        survivalPlotStepsSpinner.setTextLimit(Integer.toString(10_000).length());
    }

    /**
     * Adds a right-aligned label and a bordered spinner as the next two cells of the parent's
     * two-column grid, both with the same tooltip; min, max, digits and increments go straight to
     * the spinner.
     */
    private static Spinner createSpinner(Composite parent, String labelText, String tooltip, int min, int max, int digits, int increment, int pageIncrement)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(labelText);
        label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
        label.setToolTipText(tooltip);

        Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setMinimum(min);
        spinner.setMaximum(max);
        spinner.setDigits(digits);
        spinner.setIncrement(increment);
        spinner.setPageIncrement(pageIncrement);
        spinner.setToolTipText(tooltip);
        return spinner;
    }

    @Override
    protected void fillFields()
    {
        if (engine != null)
        {
            ITheme activeTheme = engine.getActiveTheme();
            if (activeTheme != null)
            {
                // The active theme is selected only if it compares equal to one of the listed
                // themes; a filtered-out theme leaves the combo without a selection.
                themeCombo.setSelection(new StructuredSelection(activeTheme));
            }
        }

        IEclipsePreferences swtRendererPreferences = getSwtRendererPreferences();
        // useRoundTabsCheckBox is null when no theme engine was found, so the flag is then neither
        // shown nor saved.
        if (swtRendererPreferences != null && useRoundTabsCheckBox != null)
        {
            boolean useRoundTabs = swtRendererPreferences.getBoolean("USE_ROUND_TABS", false);
            useRoundTabsCheckBox.setSelection(useRoundTabs);
        }

        disableAntialiasing.setSelection(getPreferenceStore().getBoolean("disableAntialiasing"));

        // A missing label string becomes empty text, since SWT's Text.setText does not accept
        // null.
        String emptyNodeLabel = Objects.requireNonNullElse(getPreferenceStore().getString("emptyTreeNodeLabelText"), "");
        emptyLabelText.setText(emptyNodeLabel);

        // Defaults apply when nothing is stored: 1.0 for graphs and 0.9 for dashboards and plots.
        graphScaleSpinner.setSelection(getScalePref("ChartsScale", 1.0));
        dashboardScaleSpinner.setSelection(getScalePref("DashboardChartsScale", 0.9));

        survivalPlotStepsSpinner.setSelection(ApplicationPrefs.getInt("SurvivalPlotSteps", 200));
    }

    @Override
    protected void saveFields()
    {
        // Becomes true only when the theme changed and the user answers yes to the restart
        // question.
        boolean restartNeeded = false;

        if (engine != null)
        {
            ITheme theme = (ITheme) themeCombo.getStructuredSelection().getFirstElement();
            // Reference comparison: picking the already active theme neither changes the theme nor
            // asks about restarting.
            if (theme != null && theme != engine.getActiveTheme())
            {
                // The second argument asks the engine to persist the new theme, so it is kept
                // across the restart.
                engine.setTheme(theme, true);
                restartNeeded = MessageDialog.openQuestion(getShell(), "Restart required",
                        "DradaLia Pro must be restarted for the theme change to take full effect."
                        + " Do you want to restart DradaLia Pro now?");
            }
        }

        IEclipsePreferences swtRendererPreferences = getSwtRendererPreferences();
        if (swtRendererPreferences != null && useRoundTabsCheckBox != null)
        {
            swtRendererPreferences.putBoolean("USE_ROUND_TABS", useRoundTabsCheckBox.getSelection());
            try
            {
                // Flushing writes the node out now; a failure is only logged, and the remaining
                // preferences are still saved.
                swtRendererPreferences.flush();
            }
            catch (BackingStoreException e)
            {
                LoggingUtil.getLog().error("", e);
            }
        }

        getPreferenceStore().setValue("disableAntialiasing", disableAntialiasing.getSelection());

        String emptyNodeLabel = emptyLabelText.getText();
        // Only truly empty text is replaced; text made of spaces alone is saved as typed.
        if (Strings.isNullOrEmpty(emptyNodeLabel))
        {
            // An empty label is stored as ten spaces
            emptyNodeLabel = "          ";
        }
        getPreferenceStore().setValue("emptyTreeNodeLabelText", emptyNodeLabel);

        // Spinner values are divided by 100, so 90 saves a scale of 0.9.
        setScalePref("ChartsScale", graphScaleSpinner.getSelection());
        setScalePref("DashboardChartsScale", dashboardScaleSpinner.getSelection());

        ApplicationPrefs.putInt("SurvivalPlotSteps", survivalPlotStepsSpinner.getSelection());

        if (restartNeeded)
        {
            // The restart is queued with asyncExec, so it runs after this method returns, with
            // every preference above already written.
            getShell().getDisplay().asyncExec(PlatformUI.getWorkbench()::restart);
        }
    }

    private static int getScalePref(String prefId, double defaultScale)
    {
        return ImageDimensionsComposite.convertDoubleScaleToSpinnerScale(ApplicationPrefs.getDouble(prefId, defaultScale));
    }

    private static void setScalePref(String prefId, int scale)
    {
        ApplicationPrefs.putDouble(prefId, scale / 100.0);
    }
}
