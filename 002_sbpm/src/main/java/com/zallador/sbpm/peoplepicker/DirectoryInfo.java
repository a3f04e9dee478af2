/*
 * JAXB bean describing a directory by component name, database ID and directory service ID, each
 * exposed as a plain getter/setter pair.
 */
package com.zallador.sbpm.peoplepicker;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DirectoryInfo {
    String componentName;
    Integer dbID;
    /**
     * Typed as Object, so any value may be set here; JAXB has to work from the value's runtime
     * type when writing it out.
     */
    Object dirServiceID;

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public Integer getDbID() {
        return dbID;
    }

    public void setDbID(Integer dbID) {
        this.dbID = dbID;
    }

    public Object getDirServiceID() {
        return dirServiceID;
    }

    public void setDirServiceID(Object dirServiceID) {
        this.dirServiceID = dirServiceID;
    }
}
