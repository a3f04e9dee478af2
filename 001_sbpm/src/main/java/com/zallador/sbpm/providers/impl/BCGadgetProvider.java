/*
 * Builds a GadgetList from every gadget definition registered with the portal's gadget provider,
 * optionally filtered by a comma-separated list that is matched case-insensitively. Both methods
 * stamp the list with this bundle's Bundle-Version header. getGadgetList also looks up the user in
 * the directory to set a display name, and filters and reports by gadget name.
 * getGadgetListFromModules filters and reports by the first module ID of each definition.
 * PortalException failures are rewrapped in SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.Activator;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.BCGadget.GadgetInfo;
import com.zallador.sbpm.model.BCGadget.GadgetList;
import com.zallador.sbpm.model.IConstants;
import com.zallador.sbpm.providers.IBCGadgetProvider;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.schema.bcgadget.GadgetDefinition;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.util.StringTools;
import com.webmethods.sc.directory.DirectorySystemFactory;
import com.webmethods.sc.directory.IDirectoryPrincipal;
import com.webmethods.sc.directory.IDirectorySession;
import com.webmethods.sc.directory.IDirectoryUser;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

/**
 * Gadget provider which lists the gadget definitions registered with the portal. 
 *
 */
public class BCGadgetProvider implements IBCGadgetProvider {
	
	@Override
	public GadgetList getGadgetList(String user, String gadgetNames) throws SbpmException {
		
		// input gadget names
		ArrayList<String> gadgetNamesList = null;
		if (!StringTools.isEmpty(gadgetNames)) {
			// The input is lowercased before splitting so it can be compared with lowercased
			// gadget names below; for example "Inbox,Tasks" becomes entries "inbox" and "tasks".
			// Empty input leaves the list null, which means no filter.
			gadgetNamesList = StringTools.getDelimitedList(gadgetNames.toLowerCase(), ",");
		}
		
		GadgetList list = new GadgetList();
		
		@SuppressWarnings("unchecked")
		Dictionary<String, String> headers = Activator.getContext().getBundle().getHeaders();
		// The version comes from the OSGi manifest header of the bundle held by Activator.
		String version = headers.get("Bundle-Version");
		list.setVersion(version);
		
		// Get the registered gadget definition from BCGadgetService
		com.webmethods.portal.service.bcgadget.IBCGadgetProvider provider = (com.webmethods.portal.service.bcgadget.IBCGadgetProvider) PortalSystem.getBCGadgetProvider();
		List<GadgetDefinition> gadgetDefinitionList = null; 
		try {
			// This API is used to obtain a user's display name and set it in the response object
			IDirectorySession session = DirectorySystemFactory.getDirectorySystem().createSession();
			// The principal is looked up by name as a user type and then cast to IDirectoryUser to
			// read the full name shown in the response.
			IDirectoryPrincipal principal = session.lookupPrincipalByName(user, IConstants.TYPE_USER);
			IDirectoryUser directoryUser = (IDirectoryUser)principal;
			list.setUserDisplayName(directoryUser.getFullName());


			// This call shares the try block with the directory lookup, so a PortalException from
			// the lookup aborts before any definitions are read.
			gadgetDefinitionList = provider.getAllGadgetDefinitions();
		} catch (PortalException e) {
			throw new SbpmException(e);
		}
		
		// getting the gadget names and its url
		List <GadgetInfo> gadgets = new ArrayList<GadgetInfo>();
		// Definitions keep the provider's order; the original-case name and the URL are copied for
		// each one that passes the filter.
		for (GadgetDefinition gadgetDefintion : gadgetDefinitionList) {
			
			String gadgetName = gadgetDefintion.getGadgetName();
			// sometimes the UI asks for only specific gadgets
			if (gadgetNamesList != null && !gadgetNamesList.contains(gadgetName.toLowerCase())) {
				continue;
			}
			GadgetInfo gadget = new GadgetInfo();
			gadget.setGadgetName(gadgetName);
			gadget.setUrl(gadgetDefintion.getGadgetURL());
			gadgets.add(gadget);
		}
		
		list.setGadgets(gadgets);
		return list;
	}
	
	@Override
	public GadgetList getGadgetListFromModules(String gadgetModules) throws SbpmException {
		
		// input gadget modules
		ArrayList<String> gadgetModulesList = null;
		if (!StringTools.isEmpty(gadgetModules)) {
			// Lowercased before splitting, like the name filter, so module IDs are compared
			// case-insensitively.
			gadgetModulesList = StringTools.getDelimitedList(gadgetModules.toLowerCase(), ",");
		}
		
		GadgetList list = new GadgetList();
		
		@SuppressWarnings("unchecked")
		Dictionary<String, String> headers = Activator.getContext().getBundle().getHeaders();
		String version = headers.get("Bundle-Version");
		list.setVersion(version);
		
		// Get the registered gadget definition from BCGadgetService
		com.webmethods.portal.service.bcgadget.IBCGadgetProvider provider = (com.webmethods.portal.service.bcgadget.IBCGadgetProvider) PortalSystem.getBCGadgetProvider();
		List<GadgetDefinition> gadgetDefinitionList = null; 
		try {
			gadgetDefinitionList = provider.getAllGadgetDefinitions();
		} catch (PortalException e) {
			throw new SbpmException(e);
		}
		
		// getting the gadget module ids and its url
		List <GadgetInfo> gadgets = new ArrayList<GadgetInfo>();
		for (GadgetDefinition gadgetDefintion : gadgetDefinitionList) {
			
			// Only the first entry of each definition's module list is used, both for filtering
			// and as the reported module ID. For example, a filter of "a,b" keeps a definition
			// whose modules are [b, c] but drops one whose modules are [c, b].
			GadgetDefinition.GadgetModules gadgetModule = gadgetDefintion.getGadgetModules();
			// sometimes the UI asks for only specific gadgets
			if (gadgetModulesList != null && !gadgetModulesList.contains(gadgetModule.getModule().get(0).toLowerCase())) {
				continue;
			}
			GadgetInfo gadget = new GadgetInfo();
			gadget.setModuleId(gadgetModule.getModule().get(0));
			// Module definitions carry only the module ID and URL; the gadget name is not set
			// here.
			gadget.setUrl(gadgetDefintion.getGadgetURL());
			gadgets.add(gadget);
		}
		
		list.setGadgets(gadgets);
		return list;
	}
}
