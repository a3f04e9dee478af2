package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
List containing details to draw task status chart
*/
@XmlRootElement
public class TaskChartList {
   
    private Collection<TaskChart> taskChart;
    
    public TaskChartList() {
      
    }
    
    /**
     * @return taskChart 
     */
    public Collection<TaskChart> getTaskChart() {
        return  taskChart;
    }
    
    /**
     * @param taskChart
     */
    public void  setTaskChart(Collection<TaskChart> taskChart) {
        this.taskChart =  taskChart;
    }
    
    
}
