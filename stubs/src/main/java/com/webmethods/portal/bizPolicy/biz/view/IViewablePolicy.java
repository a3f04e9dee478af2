// Stand-in for My webMethods Server's viewable policy (com.webmethods.portal.bizPolicy.biz.view.IViewablePolicy).
package com.webmethods.portal.bizPolicy.biz.view;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.IBizPolicy;
import com.webmethods.portal.service.meta2.view.impl.ThingView;
import com.webmethods.portal.system.IURI;

public interface IViewablePolicy extends IBizPolicy
{
    ThingView view(IContext context, IURI thing);
}
