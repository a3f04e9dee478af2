package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Logo;
import com.zallador.sbpm.providers.ICustomizationProvider;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.content.IContentManager;
import com.webmethods.portal.service.content.IContentService;
import com.webmethods.portal.service.content.IContentStore;
import com.webmethods.portal.service.content.IContentURI;
import com.webmethods.portal.service.meta2.MetaException;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.util.Debug;
import com.webmethods.rtl.util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides methods for Logo Customization in MWS stored in the content repository/service.
 * 
 * 
 */
public class CustomizationProvider implements ICustomizationProvider{
	
	
	private static String CONTENT_SERVICE_URI = null;
	private static String CONTENT_REPO_PROP = "logo.contentRepoName";
	public static final String	LOGO_URI_PREFIX						= "/logo";
	
	/**
	 * Read once at class load. With -Dlogo.contentRepoName=logos the service URI is "/logos",
	 * otherwise "/system". Later changes to the property have no effect.
	 */
	static
	{
		String repoName = System.getProperty(CONTENT_REPO_PROP, "system");
		CONTENT_SERVICE_URI = "/" + repoName;
	}

	/**
	 * Update the logo for MWS interface in content repository. Sets the uri of the stored content on the passed logo object.
	 * 
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings({
		"MDM_STRING_BYTES_ENCODING", "DM_DEFAULT_ENCODING" })
	public void addUpdateLogo(Logo logo) {
		String logoBaseUri=LOGO_URI_PREFIX;
		String base64Pic = logo.getLogoImage();
		String mimeType = logo.getMimeType();
		InputStream in = null;
		
		// A null or empty image leaves the stored logo untouched.
		if (StringTools.isEmpty(base64Pic)) {
			return;
		}
		IContentStore store = null;
		IContentURI contentURI = null;
			
		try {
			IContentService service = getContentService(CONTENT_SERVICE_URI);
			contentURI = service.acquireURI(logoBaseUri);
			// The existing content at /logo is reused and rebound, so there is only ever one logo
			// per repository.
			store = (IContentStore) getContentManager().lookup(contentURI);
			if (store == null) {
				store = service.createContent();
			}
			in = new ByteArrayInputStream(base64Pic.getBytes());
			store.setInputStream(in);
			store.setInsoConvert(false);
			// The length is the character count. Base64 text is ASCII, so a 4-character string
			// gives 4 bytes.
			store.setLength(base64Pic.length());
			store.setMimeType(mimeType);
			contentURI =service.bind(contentURI, store);
			logo.setLogoURI(contentURI.toString());
		} catch (MetaException e) {
			e.printStackTrace();
		} catch (PortalException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	
	
	/**
	 * Get the logo for MWS interface.
	 * Returns null if no logo is stored yet, else returns a Logo object for the MWS interface
	 * 
	 */	
	@edu.umd.cs.findbugs.annotations.SuppressWarnings({
		"MDM_STRING_BYTES_ENCODING", "DM_DEFAULT_ENCODING" })
	public Logo getLogo(String userId) throws SbpmException, BCLocalizedException {
		String logoURI = LOGO_URI_PREFIX;
		Logo logo = new Logo();
		if(logoURI == null || "".equals(logoURI))
		{
			return logo;
		}
		else
		{
			try{
				IContentStore store = getImageContent(logoURI);
				// Returns null, not an empty Logo, when nothing has been stored at /logo yet.
				if (store == null) {
					Debug.warn("Logo will not be available in MWS Content store for the first time");
					return null;
				}
				InputStream in = store.getInputStream(false);
				byte[] b = ProviderHelper.convertToByteArray(in);
				if (b.length == 0)
					throw new BCLocalizedException("SBPAPII0035",
							ProviderHelper.getUserLocale(userId));

				in.close();

				// Decoded with the platform default charset, matching addUpdateLogo.
				logo.setLogoImage(new String(b));
				logo.setMimeType(store.getMimeType());
			}catch (IOException ie) {
                throw new SbpmException(ie);
            }
		}
		
		return logo;
	}
	
	
	/**
	 * Get the image content stored in the given URI from content store.
	 * 
	 * @param logoURI
	 *            - content uri
	 * @return image content as IContentStore object.
	 * @throws SbpmException
	 */
	protected IContentStore getImageContent(String logoURI)
			throws SbpmException {
		// Stays null when no content is bound at the URI.
		IContentStore store = null;
		try {
			IContentService service = getContentService(CONTENT_SERVICE_URI);
			IContentURI contentURI = service.acquireURI(logoURI);
			store = (IContentStore) getContentManager().lookup(contentURI);
		} catch (PortalException pe) {
			throw new SbpmException(new Throwable(pe));
		}
		return store;
	}
	
	/**
	 * Return the IContentService for the uri passed
	 * 
	 * @param uri
	 *            - content service uri
	 * @return IContentService for the uri passed
	 */
	public IContentService getContentService(String uri) {
		IContentManager mgr = getContentManager();
		IURI iuri = mgr.acquireURI(uri);
		return mgr.acquireService(iuri);
	}

	/**
	 * Return the IContentManager
	 * 
	 * @return The IContentManager object
	 */
	public IContentManager getContentManager() {
		return (IContentManager) PortalSystem.getComponentProvider("content");
	}
	
	
	/**
	 * Delete the logo for MWS interface from content repository.
	 * 
	 */	
	@edu.umd.cs.findbugs.annotations.SuppressWarnings({
			"MDM_STRING_BYTES_ENCODING", "DM_DEFAULT_ENCODING" })
	public void deleteLogo() {
		String logoBaseUri = LOGO_URI_PREFIX;
		IContentURI contentURI = null;
		try {
			IContentService service = getContentService(CONTENT_SERVICE_URI);
			contentURI = service.acquireURI(logoBaseUri);
			service.destroy(contentURI);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
