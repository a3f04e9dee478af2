package com.zallador.sbpm.providers;

/**
 * 
 * Interface for task having utility methods, if any
 *
 */

public interface ITaskProvider {

}
