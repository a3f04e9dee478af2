/*
 * Declares fetching a TaskChart without any user id, possibly failing with SbpmException.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.TaskChart;

public interface ITaskChartProvider
{
   TaskChart getTaskChart() throws SbpmException;
}
