package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.providers.ITaskProvider;

/**
 * See {@link ITaskProvider} interface methods for details
 *
 */
public class TaskProvider implements ITaskProvider {
    
}
