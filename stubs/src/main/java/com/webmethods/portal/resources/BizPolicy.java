// Stand-in for My webMethods Server's business-policy message resources (used as a class literal only).
package com.webmethods.portal.resources;

public class BizPolicy
{
}
