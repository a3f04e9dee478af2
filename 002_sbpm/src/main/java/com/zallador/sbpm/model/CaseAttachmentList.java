/*
 * Wraps a collection of CaseAttachment objects with two record counts and a Message from the cases
 * package as one JAXB root element. Each field is set on its own, and nothing here derives the
 * counts from the collection or checks them against each other.
 */
package com.zallador.sbpm.model;

import com.zallador.sbpm.model.cases.Message;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * POJO holding a case's attachments with record counts and a message
 */
@XmlRootElement
public class CaseAttachmentList
{
    /**
     * Primitive counts read 0 until set, so an unset count cannot be told apart from zero.
     */
    private int totalRecords;

    private Collection<CaseAttachment> caseAttachments;

    private Message message;

    private int recordCount;

    public int getTotalRecords()
    {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords)
    {
        this.totalRecords = totalRecords;
    }

    public Collection<CaseAttachment> getCaseAttachments()
    {
        return caseAttachments;
    }

    public void setCaseAttachments(Collection<CaseAttachment> caseAttachments)
    {
        this.caseAttachments = caseAttachments;
    }

    public Message getMessage()
    {
        return message;
    }

    public void setMessage(Message message)
    {
        this.message = message;
    }

    public int getRecordCount()
    {
        return recordCount;
    }

    public void setRecordCount(int recordCount)
    {
        this.recordCount = recordCount;
    }

}
