package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.BCGadget.GadgetList;

/**
 * The Interface IBCGadgetProvider.
 */
public interface IBCGadgetProvider {

  /**
   * Gets the gadget list.
   *
   * @param userId       the user id
   * @param gadgetNames  the gadget names, comma separated
   * @return the gadget list
   * @throws SbpmException the sbpm exception
   */
  GadgetList getGadgetList(String userId, String gadgetNames)
          throws SbpmException;


  /**
   * Gets the gadget list from module.
   *
   * @param gadgetModules the gadget modules, comma separated
   * @return the gadget list from module
   * @throws SbpmException the sbpm exception
   */
  GadgetList getGadgetListFromModules(String gadgetModules)
          throws SbpmException;
}
