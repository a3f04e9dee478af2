/*
 * Runs the portal command exportDataAsXML from the wm_migration set with the caller's context and
 * properties, turns the DOM Document it returns into text, and writes that text to a new temporary
 * file whose name is returned.
 */
package com.zallador.sbpm.export;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.command.ICommand;
import com.webmethods.portal.bizPolicy.command.ICommandBean;
import com.webmethods.portal.bizPolicy.command.ICommandManager;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.util.Debug;
import com.webmethods.rtl.util.FileUtil;
import com.webmethods.rtl.util.xml.XMLUtil;

import java.util.Map;

import org.w3c.dom.Document;

public class ExportAppSpace implements IBCRuntimeContentExport {

	/**
	 * Returns a fresh instance on every call, since the class holds no state.
	 */
	public static ExportAppSpace getInstance() {
		return new ExportAppSpace();
	}

	/**
	 * Exports the AppSpace content as XML into a temporary file.
	 * 
	 * @return the temporary file name, or an empty string on failure
	 */
	@Override
	public String export(IContext p_Context, Map<String, String> p_PropertiesMap) {
		String strFileName = "";
		try {
			ICommand oExportCommand = ((ICommandManager) PortalSystem
					.getCommandProvider()).getCommand(p_Context,
					"exportDataAsXML", "wm_migration");
			ICommandBean oExportCommandBean = oExportCommand.createBean(
					p_Context, p_PropertiesMap);
			Object oDocument = oExportCommand.handle(p_Context,
					oExportCommandBean);
			String strExportContent = XMLUtil.toString((Document) oDocument);
			strFileName = FileUtil.getTempFile("xml");
			FileUtil.writeString(strFileName, strExportContent);

		} catch (Exception e) {
			// Any exception, including a command result that is not a Document, is logged at debug
			// level and yields an empty string, even if the temporary file was already created.
			Debug.debug(e.getMessage());
			strFileName = "";
		}
		return strFileName;
	}
}
