package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The privileges of one item in a {@link PrivilegeList}.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemPrivileges
{
}
