// Stand-in for My webMethods Server's command parameter bean (com.webmethods.portal.bizPolicy.command.ICommandBean).
package com.webmethods.portal.bizPolicy.command;

public interface ICommandBean
{
}
