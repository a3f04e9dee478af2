// Stand-in for My webMethods Server's command (com.webmethods.portal.bizPolicy.command.ICommand).
package com.webmethods.portal.bizPolicy.command;

import com.webmethods.portal.bizPolicy.IContext;

import java.util.Map;

public interface ICommand
{
    ICommandBean createBean(IContext context, Map<String, String> properties);

    Object handle(IContext context, ICommandBean bean);
}
