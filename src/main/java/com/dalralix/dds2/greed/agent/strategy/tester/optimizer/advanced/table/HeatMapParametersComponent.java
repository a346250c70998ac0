/*
 * Shows one checkbox per optimization parameter and lets at most two stay checked, passing each
 * new pair to a listener. A checkbox click updates HeatMapParametersModel, which calls
 * updateCheckBoxPanel after each accepted change to resync the checked and enabled states from its
 * selected set. build must run before any model change, since the resync loops over the checkbox
 * set that build creates.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.ParameterPair;
import com.dalralix.ui.components.checkbox.CommonCheckBox;
import com.dalralix.ui.components.panel.CommonPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.border.EmptyBorder;

public class HeatMapParametersComponent {

    /**
     * The strut gives the flow row a height of at least 350 pixels, and the checkbox grid is laid
     * out within that row.
     */
    private static final int MARGIN_TOP = 350;

    private Set<CommonCheckBox> optimizerParameterCheckBoxes;

    private final HeatMapParametersModel model;

    public HeatMapParametersComponent(Map<String, OptimizationParameter> optimizationParameters,
                                      Consumer<ParameterPair> onPairChangedListener) {
        this.model = new HeatMapParametersModel(optimizationParameters);
        this.model.addListeners(onPairChangedListener, this::updateCheckBoxPanel);
    }

    public void setSelectedParameters(String firstParameterName, String secondParameterName) {
        // Clearing comes first because selectValue ignores additions once two names are selected.
        // Every call resyncs the checkboxes, and the second addition fires the pair listener if
        // the pair differs from the last one reported.
        model.removeAll();
        model.selectValue(firstParameterName);
        model.selectValue(secondParameterName);
    }

    public CommonPanel build() {
        Map<String, OptimizationParameter> parameters = model.getSelectedOptimizationParameters();

        final CommonPanel parameterWrapperPanel = new CommonPanel(new FlowLayout());
        // One row per parameter in a single column.
        final CommonPanel parametersPanel = new CommonPanel(new GridLayout(parameters.size(), 1));

        optimizerParameterCheckBoxes = new HashSet<>();

        for (String parameterName : parameters.keySet()) {
            CommonCheckBox parameterCheckBox = createCheckBox(parameterName);
            optimizerParameterCheckBoxes.add(parameterCheckBox);

            parametersPanel.add(parameterCheckBox);
        }

        // Applies the model's preselected pair to the new checkboxes.
        updateCheckBoxPanel();

        parametersPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        parameterWrapperPanel.add(Box.createVerticalStrut(MARGIN_TOP));
        parameterWrapperPanel.add(parametersPanel, BorderLayout.CENTER);

        return parameterWrapperPanel;
    }

    private CommonCheckBox createCheckBox(String title) {
        CommonCheckBox commonCheckBox = new CommonCheckBox();

        // The name is the key that updateCheckBoxPanel matches against the selected set.
        commonCheckBox.setName(title);
        commonCheckBox.setText(title);

        // Changes made by setSelected in the resync do not fire action events, so only user clicks
        // reach the model.
        commonCheckBox.addActionListener((e) -> {
            if (commonCheckBox.isSelected()) {
                model.selectValue(title);
            } else {
                model.removeSelection(title);
            }
        });

        return commonCheckBox;
    }

    private void updateCheckBoxPanel() {
        Set<String> selected = model.getSelectedParameters();
        boolean enabled = false;

        // With parameters A, B and C and {A, B} selected, C is unchecked and disabled. Unchecking
        // B leaves {A}, so B and C are enabled again.
        if (selected.size() < 2) {
            enabled = true;
        }

        for (CommonCheckBox checkBox : optimizerParameterCheckBoxes) {
            if (selected.contains(checkBox.getName())) {
                checkBox.setSelected(true);
                checkBox.setEnabled(true);
            } else {
                checkBox.setSelected(false);
                checkBox.setEnabled(enabled);
            }
        }

        // With one parameter or none, no pair can be formed, so every checkbox is disabled.
        if (model.getSelectedOptimizationParameters().size() <= 1) {
            disablePanel();
        }
    }

    private void disablePanel() {
        optimizerParameterCheckBoxes.forEach(commonCheckBox -> commonCheckBox.setEnabled(false));
    }

}
