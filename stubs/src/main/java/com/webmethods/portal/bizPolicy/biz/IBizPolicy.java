// Stand-in for My webMethods Server's business policy marker (com.webmethods.portal.bizPolicy.biz.IBizPolicy).
package com.webmethods.portal.bizPolicy.biz;

public interface IBizPolicy
{
}
