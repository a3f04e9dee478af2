// Stand-in for My webMethods Server's content address (com.webmethods.portal.service.content.IContentURI).
package com.webmethods.portal.service.content;

public interface IContentURI
{
}
