/*
 * JAXB root element that carries a list of IDs together with an email subject and message body.
 * All three are plain properties that read as null until set.
 */
package com.zallador.sbpm.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ServiceInput 
{
	private List<String> ids;
	
	/**
	 * JAXB names this property from its getter and setter exactly as spelled, emailMesageBody.
	 */
	private String emailMesageBody;
	
	private String emailSubject;

	public List<String> getIds()
	{
		return ids;
	}

	public void setIds(List<String> ids)
	{
		this.ids = ids;
	}

	public String getEmailMesageBody()
	{
		return emailMesageBody;
	}

	public void setEmailMesageBody(String emailMesageBody)
	{
		this.emailMesageBody = emailMesageBody;
	}

	public String getEmailSubject()
	{
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject)
	{
		this.emailSubject = emailSubject;
	}		
}
