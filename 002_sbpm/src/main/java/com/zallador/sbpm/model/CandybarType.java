package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Constants for the possible Candybar types.
 * Candybar types include Process Type, Task Type and Case Type.
 */
@XmlRootElement
public class CandybarType
{
    public static final String PROCESS_TYPE = "ProcessType";

    public static final String TASK_TYPE = "TaskType";

    public static final String CASE_TYPE = "CaseType";
}
