/*
 * JAXB-bindable holder for a collection of alias strings flagged as duplicates, which starts null
 * until the setter fills it.
 */
package com.zallador.sbpm.model.BCDashboard;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BCDashboardAliasCheck {
    Collection<String> duplicateAliases;

    public Collection<String> getDuplicateAliases() {
        return duplicateAliases;
    }

    public void setDuplicateAliases(Collection<String> duplicateAliases) {
        this.duplicateAliases = duplicateAliases;
    }
}
