package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A join of the event conditions of a schedule rule.
 * No member is read by the providers; unknown input members are ignored.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConditionJoin
{
}
