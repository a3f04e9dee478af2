package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Model class to represent a task and its comments
 * 
 */
@XmlRootElement
public class TaskCommentsAll extends TaskCommentsBase{
   
}
