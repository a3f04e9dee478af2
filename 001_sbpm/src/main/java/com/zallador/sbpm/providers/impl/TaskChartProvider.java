/*
 * Builds a fixed task chart of four labelled counts, held as strings, from no input or outside
 * data; each call returns a new TaskChart with its own list.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.ChartElement;
import com.zallador.sbpm.model.TaskChart;
import com.zallador.sbpm.providers.ITaskChartProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * This Class is used for returning task chart.
 * 
 */
public class TaskChartProvider implements ITaskChartProvider {

	/* (non-Javadoc)
	 * @see com.zallador.sbpm.providers.ITaskChartProvider#getTaskChart()
	 */
	public TaskChart getTaskChart() throws SbpmException {
		// The list keeps insertion order, so the elements run from Task_type_1 to Task_type_4,
		// with values summing to 85 (10+20+40+15).
		List<ChartElement> chartElements = new ArrayList<ChartElement>();
		TaskChart taskChart = new TaskChart();
		ChartElement element = new ChartElement();
		element.setChartLabel("Task_type_1");
		element.setChartValue("10");
		chartElements.add(element);
		
		// A new instance is needed before each label and value, because the list holds references,
		// and reusing the old element would overwrite the entry already added.
		element = new ChartElement();
		element.setChartLabel("Task_type_2");
		element.setChartValue("20");
		chartElements.add(element);
		
		element = new ChartElement();
		element.setChartLabel("Task_type_3");
		element.setChartValue("40");
		chartElements.add(element);
		
		element = new ChartElement();
		element.setChartLabel("Task_type_4");
		element.setChartValue("15");
		chartElements.add(element);
		
		taskChart.setChartElements(chartElements);
		
		return taskChart;
	}
}
