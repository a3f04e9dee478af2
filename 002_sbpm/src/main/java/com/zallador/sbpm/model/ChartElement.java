/*
 * Holds one label and value pair for a chart, both kept as strings, so a numeric value is not
 * parsed here.
 */
package com.zallador.sbpm.model;

/**
 * This class holds a chart element.
 *
 */
public class ChartElement {
	String chartLabel;
	String chartValue;

	public String getChartLabel() {
		return chartLabel;
	}

	public void setChartLabel(String chartLabel) {
		this.chartLabel = chartLabel;
	}

	public String getChartValue() {
		return chartValue;
	}

	public void setChartValue(String chartValue) {
		this.chartValue = chartValue;
	}

}
