/*
 * Holds the parameter names and values of the heat map cell a filter was chosen from, one pair for
 * the X axis and one for the Y axis. FilterByHeatMapCellLabel leaves out any axis whose name is
 * null.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

public class FilterParam {

	private String coordinateXName;
	private Object coordinateXValue;

	private String coordinateYName;
	private Object coordinateYValue;

	public FilterParam(String coordinateXName, Object coordinateXValue, String coordinateYName, Object coordinateYValue) {
		this.coordinateXName = coordinateXName;
		this.coordinateXValue = coordinateXValue;
		this.coordinateYName = coordinateYName;
		this.coordinateYValue = coordinateYValue;
	}

	public String getCoordinateXName() {
		return coordinateXName;
	}

	public Object getCoordinateXValue(){
		return coordinateXValue;
	}

	public String getCoordinateYName() {
		return coordinateYName;
	}

	public Object getCoordinateYValue(){
		return coordinateYValue;
	}
}
