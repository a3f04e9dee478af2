package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * POJO holding one entry of a case's activity history: an AgileApps history record
 * 
 */
@XmlRootElement
public class CaseActivityHistory extends CaseActivityComment
{
}
