package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
Class containing details to draw task status chart
*/
@XmlRootElement
public class TaskChart {

       
    private Collection<ChartElement> chartElements;
    
    public TaskChart() {
      
    }
    
    /**
     * @return chartElements
     */
    public Collection<ChartElement> getChartElements() {
        return  chartElements;
    }
    
    /**
     * @param chartElements
     */
    public void  setChartElements(Collection<ChartElement> chartElements) {
        this.chartElements =  chartElements;
    }
    
}
