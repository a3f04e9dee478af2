// Stand-in for My webMethods Server's task mechanics ("task" of the mechanics manager); the bundle only obtains it.
package com.webmethods.portal.mech.task.impl;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.task.ITaskMechanics;

public class TaskMechanics implements ITaskMechanics, IMechanics
{
}
