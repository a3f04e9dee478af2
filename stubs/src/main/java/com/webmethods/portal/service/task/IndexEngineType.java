// Stand-in for My webMethods Server's task search engine kinds (com.webmethods.portal.service.task.IndexEngineType).
package com.webmethods.portal.service.task;

public enum IndexEngineType
{
    DATABASE,
    HPSTRA
}
