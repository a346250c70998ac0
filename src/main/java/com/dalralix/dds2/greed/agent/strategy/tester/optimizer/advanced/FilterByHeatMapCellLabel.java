/*
 * Builds a small panel that shows which heat map cell the results are filtered by, with a button
 * that clears the filter. build must run before updateResetPanel, because the label and button are
 * created there. Passing a FilterParam to updateResetPanel enables the button and shows the cell's
 * names and values. Passing null disables the button and hides the label.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.layout.ColumnLayout;
import com.dalralix.ui.components.panel.CommonPanel;

import java.awt.BorderLayout;

public class FilterByHeatMapCellLabel {

	/**
	 * Names longer than this are cut to 13 characters plus an ellipsis, so a shortened name is 16
	 * characters long.
	 */
	private static final int CHARACTER_LIMIT_FOR_FILTER_LABEL = 15;

	private CommonButton		resetButton;
	private CommonLabel			filteredByLabel;
	private final Runnable		resetFilterListener;
	
	FilterByHeatMapCellLabel(Runnable resetFilterListener) {
		this.resetFilterListener = resetFilterListener;
	}

	public CommonPanel build() {
		CommonPanel resetButtonPanel = new CommonPanel(new ColumnLayout(5, 5, 5, 1));
		CommonPanel filteredByLabelWrapper = buildFilterLabelWithWrapper();
		CommonPanel resetButtonWrapper = buildResetButtonWithWrapper();
		resetButtonPanel.add(filteredByLabelWrapper);
		resetButtonPanel.add(resetButtonWrapper);
		return resetButtonPanel;
	}

	private CommonPanel buildFilterLabelWithWrapper() {
		CommonPanel filteredByLabelWrapper = new CommonPanel(new BorderLayout());
		filteredByLabel = new CommonLabel();
		filteredByLabelWrapper.add(filteredByLabel);
		return filteredByLabelWrapper;
	}

	private CommonPanel buildResetButtonWithWrapper() {
		CommonPanel resetButtonWrapper = new CommonPanel(new BorderLayout());
		resetButton = new CommonButton("Reset Filter");
		// Runs the caller's reset first, then returns the button and label to the unfiltered
		// state.
		resetButton.addActionListener(e -> {
			resetFilterListener.run();
			updateResetPanel(null);
		});
		// Disabled until a filter is applied, since there is nothing to reset yet.
		resetButton.setEnabled(false);
		resetButtonWrapper.add(resetButton);
		return resetButtonWrapper;
	}

	void updateResetPanel(FilterParam filterParam) {
		boolean isEnabled = filterParam != null;
		resetButton.setEnabled(isEnabled);
		filteredByLabel.setVisible(isEnabled);
		// Text is rebuilt only for a real filter; when the label is hidden its old text stays but
		// is not shown.
		if(isEnabled) {
			String filteredByText = generateTextFromCellModel(filterParam);
			filteredByLabel.setText(filteredByText);
		}
	}

	/**
	 * Builds HTML so the X and Y entries fall on separate lines, and leaves out either entry whose
	 * name is null. Example: X name "period" with value 10 and no Y name gives "Filtered by:" on
	 * one line and "period: 10" on the next.
	 */
	private String generateTextFromCellModel(FilterParam filterParam) {
		StringBuilder filteredBy = new StringBuilder();
		filteredBy.append("<html> Filtered by:<br/> ");
		String coordinateX = filterParam.getCoordinateXName();
		String coordinateY = filterParam.getCoordinateYName();

		if(coordinateX != null) {
			String shortedName = getParameterName(coordinateX);
			Object value = filterParam.getCoordinateXValue();
			filteredBy.append(shortedName).append(": ").append(value);
		}
		if(coordinateY != null) {
			String shortedName = getParameterName(coordinateY);
			Object value = filterParam.getCoordinateYValue();
			filteredBy.append("<br/>").append(shortedName).append(": ").append(value);
		}
		filteredBy.append("</html>");
		return filteredBy.toString();
	}

	private String getParameterName(String fullName) {
		if(fullName.length() <= CHARACTER_LIMIT_FOR_FILTER_LABEL) {
			return fullName;
		}
		// Example: "stopLossInPips12" has 16 characters, so it becomes "stopLossInPip...".
		String trimmedName = fullName.substring(0, (CHARACTER_LIMIT_FOR_FILTER_LABEL - 2));
		return trimmedName + "...";
	}
}
