/*
 * Mutable holder for one activity as read from JSON. Unknown members are ignored, so extra fields
 * in a response do not break the read. The nested author, self link and tag assignments reuse the
 * Principal, Next and TagAssignments types of this package, and each stays null until set.
 */
package com.zallador.sbpm.model.ECP;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An ECP activity (a comment): its text, creation date, author, own link and tag assignments.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class Element {
    private String content;
    /**
     * The date is kept as the raw string it was read as; no date parsing happens here.
     */
    private String creationDate;
    private Principal author;
    /**
     * The self link uses the same Next type as the paging link of ActivityList.
     */
    private Next self;
    private TagAssignments tagAssignments;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public Principal getAuthor() {
        return author;
    }

    public void setAuthor(Principal author) {
        this.author = author;
    }

    public Next getSelf() {
        return self;
    }

    public void setSelf(Next self) {
        this.self = self;
    }

    public TagAssignments getTagAssignments() {
        return tagAssignments;
    }

    public void setTagAssignments(TagAssignments tagAssignments) {
        this.tagAssignments = tagAssignments;
    }

}
