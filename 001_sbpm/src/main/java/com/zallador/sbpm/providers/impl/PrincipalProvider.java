/*
 * Reads and writes user profiles held in the portal directory and in a principal attribute
 * provider, stores profile pictures as content in a repository, and keeps lists of mobile device
 * tokens per platform as XML in principal attributes. Profile reads take first name, last name and
 * email from the directory principal and every other field from the provider aliased by
 * USER_PROFILE_PAP. Profile writes first check canEdit, then write the directory name and email
 * (system directory only), then the provider fields, then the picture content, and last the
 * picture reference. Device registration reads the stored XML through getRegisteredDevices, edits
 * it as a DOM and saves it back through updateRegisteredDevices. Most failures reach callers
 * wrapped in SbpmException, and BCLocalizedException carries localized message codes.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Device;
import com.zallador.sbpm.model.IConstants;
import com.zallador.sbpm.model.PrincipalInfo;
import com.zallador.sbpm.model.PrincipalList;
import com.zallador.sbpm.model.ProfilePhoto;
import com.zallador.sbpm.model.UserProfile;
import com.zallador.sbpm.providers.IPrincipalProvider;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.BizException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.dir.impl.PrincipalBizPolicy;
import com.webmethods.portal.bizPolicy.command.ICommandManager;
import com.webmethods.portal.bizPolicy.command.dir.ModifyPrincipal;
import com.webmethods.portal.bizPolicy.command.dir.ModifyPrincipalEx;
import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.IMechanicsManager;
import com.webmethods.portal.mech.dir.IDirSystemMechanics;
import com.webmethods.portal.mech.dir.IPrincipalAttributeMechanics;
import com.webmethods.portal.service.content.IContentManager;
import com.webmethods.portal.service.content.IContentService;
import com.webmethods.portal.service.content.IContentStore;
import com.webmethods.portal.service.content.IContentURI;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.dir.IDirPrincipalList;
import com.webmethods.portal.service.dir.IDirService;
import com.webmethods.portal.service.dir.factory.IDirServiceFactory;
import com.webmethods.portal.service.meta2.MetaException;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.encode.HTMLEncoder;
import com.webmethods.rtl.util.Debug;
import com.webmethods.rtl.util.StringTools;
import com.webmethods.rtl.util.xml.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class contains implementations of user profile related functionalities
 * 
 */
public class PrincipalProvider implements IPrincipalProvider {

	/**
	 * Repository path used to look up the content service. The static block below sets it once,
	 * and every picture read, write and delete uses it.
	 */
	private static String CONTENT_SERVICE_URI = null;
	/**
	 * System property that names the content repository for profile pictures.
	 */
	private static String CONTENT_REPO_PROP = "profilePhoto.contentRepoName";
	/**
	 * Alias resolved with PortalSystem.acquireURI to reach the system directory service in
	 * getSystemDirectoryService.
	 */
	private static String SYSTEM_DIRECTORY_SERVICE_ALIAS = "system.directory.service";
	/**
	 * Alias of the principal attribute provider. It holds every profile field except first name,
	 * last name and email, and also the photo reference and the device subscription lists.
	 */
	public final static String USER_PROFILE_PAP = "pap.user.profile";
	/**
	 * updateUserProfile appends "/" and the profile's user id, so user "jdoe" gets
	 * "/userProfile/pic/jdoe" as the path its picture is bound to.
	 */
	public final static String PROFILE_PHOTO_URI_PREFIX = "/userProfile/pic";
	static {
		// Runs once at class load, so the property is read only then. With no property set the
		// repo name is "system" and the URI becomes "/system".
		String repoName = System.getProperty(CONTENT_REPO_PROP, "system");
		CONTENT_SERVICE_URI = "/" + repoName;
		System.out.println("Using Repo URI:" + repoName);
	}

	/**
	 * When type is the role type, returns the role names of the current user. Any other type lists
	 * principals of that type from every directory service. For roles only the name array is
	 * filled and the PrincipalInfo list stays empty. For other types both are filled in step, one
	 * entry per principal.
	 */
	public PrincipalList listPrincipalsByType(String userId, int type)
			throws SbpmException {
		PrincipalList principalresp = new PrincipalList();
		try {
			Debug.debug("Inside listPrincipalsByType() with params, userId :"
					+ userId + " type :" + type);

			List<String> principalList = new ArrayList<String>();
			List<PrincipalInfo> principalInfoList = new ArrayList<PrincipalInfo>();
			// The context is built for userId, so role memberships and directory listings are
			// resolved as that user.
			IContext context = ProviderHelper.getCurrentContext(userId);

			// directory URI of the current user
			IURI principalURI = context.getUserDirectoryURI();
			if (type == IConstants.TYPE_ROLE) {
				// type 2 is role
				PrincipalBizPolicy principalBizPolicy = (PrincipalBizPolicy) ProviderHelper
						.getBizPolicy("principal");
				// Roles are read as the memberships of the current user's own directory entry, not
				// as all roles in the directory.
				IDirPrincipalList dirPrincipalList = principalBizPolicy
						.getRoleMembership(context, principalURI);
				Iterator iterator = dirPrincipalList.iterator();
				while (iterator.hasNext()) {
					Object obj = iterator.next();
					// Entries that are not IDirPrincipal are skipped silently, here and in the
					// listing branch below.
					if (obj instanceof IDirPrincipal) {
						String role = ((IDirPrincipal) obj).getName();
						principalList.add(role);
					}
				}
			} else {
				// Makes one listPrincipals call per directory service and appends the results in
				// service order, so a name found in two services appears twice.
				List<IThingID> dirServiceList = getDirectoryServiceList(context);
				String fullName = "";
				for (IThingID thingID : dirServiceList) {
					// The 0 and -1 arguments are passed unchanged to listPrincipals for every
					// service.
					IDirPrincipalList dirPrincipalList = ProviderHelper
							.getDirServiceBizPolicy().listPrincipals(context,
									thingID, type, 0, -1);

					Iterator iterator = dirPrincipalList.iterator();
					while (iterator.hasNext()) {
						Object obj = iterator.next();
						if (obj instanceof IDirPrincipal) {
							PrincipalInfo principalInfo = new PrincipalInfo();
							String userName = ((IDirPrincipal) obj).getName();
							// Type 0 takes the principal's firstName property as the display name,
							// and any other non-role type reads a "groupName" property. A null
							// result is stored as the PrincipalInfo name.
							if (type == 0) {
								fullName = (String) ((IDirPrincipal) obj)
										.getProperty(IAllProps.firstName);
							} else {
								fullName = (String) ((IDirPrincipal) obj)
										.getProperty("groupName");
							}

							principalList.add(userName);
							principalInfo.setPrincipalId(userName);
							principalInfo.setPrincipalName(fullName);
							principalInfoList.add(principalInfo);

						}
					}
				}
			}
			Debug.debug("principalList :" + principalList);
			// Example: principals "a" and "b" give the array ["a","b"] alongside two PrincipalInfo
			// objects with the same ids.
			String[] userNames = principalList
					.toArray(new String[principalList.size()]);
			principalresp.setPrincipalList(userNames);
			principalresp.setPrincipalListFullname(principalInfoList);
		} catch (PortalException e) {
			// A PortalException gets an extra Throwable wrapper before SbpmException. Runtime and
			// other exceptions are wrapped directly. All three are printed first.
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new SbpmException(re);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}

		return principalresp;
	}

	/**
	 * Copies the services from listDirectoryServices into a new list in the same order. The names
	 * are gathered only for the debug log.
	 */
	protected List<IThingID> getDirectoryServiceList(IContext context)
			throws PortalException {
		IThingIDList thingIDList = ProviderHelper.getDirSystemBizPolicy()
				.listDirectoryServices(context);
		List<IThingID> dirList = thingIDList.getList();
		List<IThingID> dirServiceList = new ArrayList<IThingID>();
		List<String> dirServiceNames = new ArrayList<String>();
		IThingID thingID = null;
		for (Iterator iterator = dirList.iterator(); iterator.hasNext();) {
			thingID = (IThingID) iterator.next();
			dirServiceList.add(thingID);
			dirServiceNames.add(thingID.getThing().getName());
		}
		Debug.debug("dirServiceNames :" + dirServiceNames);
		Debug.debug("dirServiceList :" + dirServiceList);
		return dirServiceList;
	}

	/**
	 * Builds a full profile for userId. After the directory fields, each provider field is read as
	 * a String, the LDAP flag comes from the principal's directory service, and the picture
	 * content is loaded when a photo URI is stored. Every failure, including the localized
	 * empty-picture error, reaches the caller wrapped in SbpmException.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings({"MDM_STRING_BYTES_ENCODING", "DM_DEFAULT_ENCODING"})
	public UserProfile getUserProfile(String userId) throws SbpmException {
		UserProfile profile = new UserProfile();

		try {
			// get the URI for the the caller

			IURI principalURI = ProviderHelper.getCurrentUserURI(userId);
			IDirPrincipal principal = ProviderHelper.getDirSystemBizPolicy()
					.lookupPrincipalByURI(
							ProviderHelper.getCurrentContext(userId),
							principalURI);
			// firstName, lastName and email always come from the principal

			profile.setFirstName((String) principal
					.getProperty(IAllProps.firstName));
			profile.setLastName((String) principal
					.getProperty(IAllProps.lastName));
			profile.setEmail((String) principal.getProperty(IAllProps.email));
			// The id set on the profile is the argument as passed, not a value read from the
			// directory.
			profile.setUserID(userId);

			// get the user profile PAP

			// we store all information there.
			IThingID principalAttributeProviderID = (IThingID) PortalSystem
					.getPortalSystem().acquireURI(USER_PROFILE_PAP);
			// Each read below uses this provider and the principal's directory URI, one call per
			// field. Every result is cast to String, so a stored value of another type fails with
			// ClassCastException and is wrapped like any other error.
			IPrincipalAttributeMechanics pam = getPrincipalAttributeMechanics(principalAttributeProviderID);

			// get all the attributes
			Object attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.photoURI);
			profile.setProfilePicURI((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.city);
			profile.setCity((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.address_state);
			profile.setProvince((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.locale);
			profile.setLocale((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.phone1_areacode);
			profile.setPhone1AreaCode((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.phone1_extension);
			profile.setPhone1Extension((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.middle_name);
			profile.setMiddleName((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.address1);
			profile.setAddress1((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.address2);
			profile.setAddress2((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.postal_code);
			profile.setPostalCode((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID,
					IAllProps.phone1_country_code);
			profile.setPhone1CountryCode((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.address_custom);
			profile.setCustomAddress((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.phone1);
			profile.setPhone1Number((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.user_title);
			profile.setTitle((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.name_suffix);
			profile.setNameSuffix((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.country_region_id);
			profile.setRegionId((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.date_format);
			profile.setDefaultDateFormat((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.time_format);
			profile.setDefaultTimeFormat((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.number_format);
			profile.setDefaultNumberFormat((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.currency_format);
			profile.setDefaultCurrencyFormat((String) attrVal);

			attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.time_zone);
			profile.setDefaultTimeZone((String) attrVal);

			// The flag reflects the directory service that owns this principal, as resolved by
			// getDirectoryService.
			IDirService dirService = getDirectoryService(principalURI);

			if (dirService.isLdapDirectory()) {
				profile.setIsLdapUser(true);
			} else {
				profile.setIsLdapUser(false);
			}

			// get the profile pic

			if (StringTools.isEmpty(profile.getProfilePicURI())) {
				// no pic stored. so returning.
				return profile;
			}

			// getImageContent HTML-encodes the URI before looking up the content.
			IContentStore store = getImageContent(profile.getProfilePicURI());

			InputStream in = store.getInputStream(false);
			// Empty content counts as an error, not as "no picture". It is thrown inside the try,
			// so it reaches the caller as an SbpmException.
			byte b[] = ProviderHelper.convertToByteArray(in);
			if (b.length == 0) {
				throw new BCLocalizedException("SBPAPII0033",
						ProviderHelper.getUserLocale(userId));
			}
			in.close();
			// The stored bytes are the picture string that addUpdateProfilePic wrote with the
			// default charset, so decoding with the default charset turns them back into that
			// string.
			profile.setProfilePic(new String(b));
			profile.setProfilePicMimeType(store.getMimeType());

		} catch (PortalException pe) {
			throw new SbpmException(new Throwable(pe));
		} catch (IOException ie) {
			throw new SbpmException(ie);
		} catch (Exception e) {
			throw new SbpmException(e);
		}
		return profile;
	}

	/**
	 * Updates the profile of profile.getUserID() on behalf of userId, who must pass canEdit for
	 * that principal. BCLocalizedException passes through unchanged and everything else becomes
	 * SbpmException.
	 */
	public void updateUserProfile(UserProfile profile, String userId)
			throws SbpmException, BCLocalizedException {
        // Built from the target's id before any check; for example, user "jdoe" gives
        // "/userProfile/pic/jdoe".
        String profilePicBaseUri=PROFILE_PHOTO_URI_PREFIX +"/"+ profile.getUserID();

		try {


			// user is the caller's URI and principalUri is the profile owner's. They are the same
			// principal when a user edits their own profile.
			IURI user = ProviderHelper.getCurrentUserURI(userId);
			IURI principalUri = ProviderHelper.getCurrentUserURI(profile
					.getUserID());
			

			IThingID principalAttributeProviderID = (IThingID) PortalSystem
					.getPortalSystem().acquireURI(USER_PROFILE_PAP);

			// Rejects the whole update before anything is written. The message receives both ids,
			// caller first.
			if (!canEdit(principalUri, user)) {
				throw new BCLocalizedException("SBPAPII0034",
						ProviderHelper.getUserLocale(userId), new String[] {
								userId, profile.getUserID() });
			}
			ICommandManager cm = (ICommandManager) PortalSystem
					.getCommandProvider();
			// Fetched up front but used only at the end to store the photo reference.
			ModifyPrincipal mp = (ModifyPrincipal) cm.getCommand(
					ProviderHelper.getCurrentContext(userId), "modifyPrincipal",
					principalUri);

			IContext context = ProviderHelper.getCurrentContext(userId);

			IDirPrincipal principal = ProviderHelper.getDirSystemBizPolicy()
					.lookupPrincipalByURI(
							ProviderHelper.getCurrentContext(userId),
							principalUri);
            IDirService dirService = getDirectoryService(principalUri);
			// Last name, first name and email are written back only for the system directory;
			// otherwise those three profile fields are ignored. Each write skips a null value, so
			// a missing first name leaves the stored one unchanged.
			if (dirService.isSystemDirectory()) {
                //if it is system directory update also lastname firstname email

                modifyPrincipal(principal.getDirectoryURI(),
                        dirService, IAllProps.lastName,
                        profile.getLastName());
                modifyPrincipal(principal.getDirectoryURI(),
                        dirService, IAllProps.firstName,
                        profile.getFirstName());
                modifyPrincipal(principal.getDirectoryURI(),
                        dirService, IAllProps.email,
                        profile.getEmail());
			}

			// Writes every field from getProfileAsProperties in a single modifyPrincipalEx call,
			// null values included.
			updateProfile(context, principalUri, profile);

			// Stores the picture only when both the picture text and the MIME type are present. On
			// success it replaces the profile's photo URI with the bound content URI. On a content
			// error it leaves the URI as it was.
			addUpdateProfilePic(profile, profilePicBaseUri);
			// after adding the profile pic in the repository, add the reference
			// in user profile pap.
			if (!StringTools.isEmpty(profile.getProfilePicURI())) {
				// If no new picture was sent but the incoming profile still carries a photo URI,
				// that URI is written back as is. An empty URI leaves the stored reference
				// untouched.
				mp.modifyPrincipal(ProviderHelper.getCurrentContext(userId),
						principalUri, principalAttributeProviderID,
						IAllProps.photoURI, profile.getProfilePicURI());
			}

		} catch (BCLocalizedException e) {
			// Rethrown as is so the caller keeps the localized code. It sits before the broader
			// catches, which would otherwise wrap it.
			throw e;
		} catch (RuntimeException re) {
			throw new SbpmException(new Throwable(re));
		} catch (Exception pe) {
			throw new SbpmException(pe);
		}
	}

	/**
	 * Maps each provider field of the profile to its attribute name. First name, last name, email
	 * and photo URI are left out because other calls write them. Null fields stay in the map as
	 * null values, which HashMap allows.
	 */
	private Map<String, Object> getProfileAsProperties(UserProfile profile) {
		Map<String, Object> userProfileProps = new HashMap<String, Object>();
		userProfileProps.put(IAllProps.phone1_areacode,
				profile.getPhone1AreaCode());
		userProfileProps.put(IAllProps.phone1_extension,
				profile.getPhone1Extension());
		userProfileProps.put(IAllProps.middle_name, profile.getMiddleName());
		userProfileProps.put(IAllProps.address1, profile.getAddress1());
		userProfileProps.put(IAllProps.address2, profile.getAddress2());
		userProfileProps.put(IAllProps.city, profile.getCity());
		userProfileProps.put(IAllProps.address_state, profile.getProvince());
		userProfileProps.put(IAllProps.postal_code, profile.getPostalCode());
		userProfileProps.put(IAllProps.phone1_country_code,
				profile.getPhone1CountryCode());
		userProfileProps.put(IAllProps.address_custom,
				profile.getCustomAddress());
		userProfileProps.put(IAllProps.phone1, profile.getPhone1Number());
		userProfileProps.put(IAllProps.user_title, profile.getTitle());
		userProfileProps.put(IAllProps.name_suffix, profile.getNameSuffix());
		userProfileProps.put(IAllProps.locale, profile.getLocale());
		userProfileProps.put(IAllProps.country_region_id, profile.getRegionId());
		userProfileProps.put(IAllProps.date_format,
				profile.getDefaultDateFormat());
		userProfileProps.put(IAllProps.time_format,
				profile.getDefaultTimeFormat());
		userProfileProps.put(IAllProps.number_format,
				profile.getDefaultNumberFormat());
		userProfileProps.put(IAllProps.currency_format,
				profile.getDefaultCurrencyFormat());
		userProfileProps.put(IAllProps.time_zone, profile.getDefaultTimeZone());

		return userProfileProps;
	}

	/**
	 * Writes one attribute directly through the directory service. A null value skips the write
	 * and leaves the stored value unchanged.
	 */
	private void modifyPrincipal(IURI principalUri, IDirService dirService,
			String attrName, String attrValue) throws SbpmException {
		try {
			if (attrValue != null) {
				dirService.setAttribute(principalUri, attrName, attrValue);
			}
		} catch (PortalException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}

	/**
	 * Writes one attribute through a ModifyPrincipal command against the attribute provider,
	 * wrapping BizException in SbpmException.
	 */
	private void modifyPrincipal(ModifyPrincipal mp, IContext context,
			IURI principalUri, IThingID principalAttributeProviderID,
			String attrName, String attrValue) throws SbpmException {
		try {
			mp.modifyPrincipal(context, principalUri,
					principalAttributeProviderID, attrName, attrValue);
		} catch (BizException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}

	/**
	 * Loads picture content by URI. A null or empty URI returns an empty ProfilePhoto with no
	 * fields set. A URI whose lookup yields no store throws SBPAPII0046 with the URI, and empty
	 * content throws SBPAPII0033. Both localized errors reach the caller unwrapped; only
	 * IOException is wrapped here.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings({"MDM_STRING_BYTES_ENCODING", "DM_DEFAULT_ENCODING"})
	public ProfilePhoto getProfilePic(String profilePicURI,String userId)
			throws SbpmException, BCLocalizedException {
		ProfilePhoto returnValue = new ProfilePhoto();
		if (profilePicURI != null && !"".equals(profilePicURI)) {
			try {
				IContentStore store = getImageContent(profilePicURI);
				if(store==null){
					throw new BCLocalizedException("SBPAPII0046",
							ProviderHelper.getUserLocale(userId),new String[]{profilePicURI});
				}
				InputStream in = store.getInputStream(false);
				byte b[] = ProviderHelper.convertToByteArray(in);
				if (b.length == 0) {
					throw new BCLocalizedException("SBPAPII0033",
							ProviderHelper.getUserLocale(userId));
				}
				in.close();
				// Decoding with the default charset gives back the string form in which
				// addUpdateProfilePic stored the picture.
				returnValue.setPhoto(new String(b));
				returnValue.setMimeType(store.getMimeType());
				// The length comes from the store's metadata, which addUpdateProfilePic sets to
				// the string's character count.
				returnValue.setLen(store.getLength());
			} catch (IOException ie) {
				throw new SbpmException(ie);
			}
		}
		return returnValue;
	}

	/**
	 * Deletes a picture and clears its owner's photo reference. The owner is taken from the URI
	 * itself and must pass canEdit for the caller before anything is removed.
	 */
	public void deleteProfilePic(String profilePhotoURI, String userId)
			throws SbpmException, BCLocalizedException {

		try {
			// the principal name is the file name between the last '/' and the last '.'
			int st = profilePhotoURI.lastIndexOf('/');
			int end = profilePhotoURI.lastIndexOf('.');
			// A URI that lacks either a '/' or a '.' returns silently, with nothing deleted and no
			// error.
			if (st == -1 || end == -1)
				return;

			// Example: for "/pic/jdoe.png" the text between st+1 and end is "jdoe". If the last
			// '.' comes before the last '/', end is below st+1 and substring throws
			// StringIndexOutOfBoundsException, which passes through uncaught.
			String principal = profilePhotoURI.substring(st + 1, end);
			IURI user = ProviderHelper.getCurrentUserURI(userId);
			IURI principalUri = ProviderHelper.getCurrentUserURI(principal);

			// Checked before the content is destroyed. The message receives the caller id and the
			// owner name.
			if (!canEdit(principalUri, user)) {
				throw new BCLocalizedException("SBPAPII0034",
						ProviderHelper.getUserLocale(userId), new String[] {
								userId, principal });
			}

			IThingID principalAttributeProviderID = (IThingID) PortalSystem
					.getPortalSystem().acquireURI(USER_PROFILE_PAP);

			// delete the actual image from the repository
			IContentService service = getContentService(CONTENT_SERVICE_URI);
			IContentURI contentURI = service.acquireURI(profilePhotoURI);
			// The content is destroyed before the reference is cleared. If the attribute write
			// below fails, the exception is wrapped and the content stays deleted.
			service.destroy(contentURI);

			// set the photoURI to null
			ICommandManager cm = (ICommandManager) PortalSystem
					.getCommandProvider();

			ModifyPrincipal mp = (ModifyPrincipal) cm.getCommand(
					ProviderHelper.getCurrentContext(userId), "modifyPrincipal",
					principalUri);

			// Writing null into photoURI removes the reference to the content destroyed above.
			mp.modifyPrincipal(ProviderHelper.getCurrentContext(userId),
					principalUri, principalAttributeProviderID,
					IAllProps.photoURI, null);

		} catch (MetaException ie) {
			// Only MetaException and PortalException are wrapped here. Runtime exceptions reach
			// the caller unwrapped.
			throw new SbpmException(new Throwable(ie));
		} catch (PortalException pe) {
			throw new SbpmException(new Throwable(pe));
		}

	}

	/**
	 * Resolves a picture URI to its content store in the configured repository, HTML-encoding the
	 * URI first. Returns the lookup result as is, so callers such as getProfilePic check it for
	 * null.
	 */
	protected IContentStore getImageContent(String profilePhotoURI)
			throws SbpmException {
		IContentStore store = null;
		try {
			profilePhotoURI = htmlEncode(profilePhotoURI);
			IContentService service = getContentService(CONTENT_SERVICE_URI);
			IContentURI contentURI = service.acquireURI(profilePhotoURI);
			store = (IContentStore) getContentManager().lookup(contentURI);

		} catch (PortalException pe) {
			throw new SbpmException(new Throwable(pe));
		}
		return store;
	}

	/**
	 * Stores the profile's picture string under profilePhotoURI and returns quietly when the
	 * picture or the MIME type is empty. Portal errors are printed and swallowed, so callers carry
	 * on with the profile's photo URI unchanged.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings({"MDM_STRING_BYTES_ENCODING", "DM_DEFAULT_ENCODING"})
	protected void addUpdateProfilePic(UserProfile profile,
			String profilePhotoURI) {

		String base64Pic = profile.getProfilePic();
		String mimeType = profile.getProfilePicMimeType();
		if (StringTools.isEmpty(base64Pic) || StringTools.isEmpty(mimeType)) {
			return;
		}
		
		InputStream in = null;
		IContentURI contentURI = null;
		IContentStore store = null;
		try {

			IContentService service = getContentService(CONTENT_SERVICE_URI);
			contentURI = service.acquireURI(profilePhotoURI);
			// An existing store at the URI is reused and its stream replaced. New content is
			// created only when the lookup gives none.
			store = (IContentStore) getContentManager().lookup(contentURI);
			if (store == null) {
				store = service.createContent();
			}

			in = new ByteArrayInputStream(base64Pic.getBytes());

			store.setInputStream(in);
			store.setInsoConvert(false);
			// The length is the character count. It equals the number of bytes written only while
			// every character encodes to one byte in the default charset, as base64 text does.
			store.setLength(base64Pic.length());
			store.setMimeType(mimeType);
			// bind returns the URI the content ended up at. That value, not the requested path, is
			// stored on the profile for updateUserProfile to record.
			contentURI = service.bind(contentURI, store);
			profile.setProfilePicURI(contentURI.toString());
		} catch (MetaException e) {
			e.printStackTrace();
		} catch (PortalException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing a ByteArrayInputStream has no effect, so errors here are ignored.
				if(in!=null) in.close();
			} catch (Exception e) {
			}
		}

	}
	/**
	 * True when user may modify principalUri's attributes in the profile attribute provider. The
	 * caller's IURI is cast to IThingID, so any other runtime type throws ClassCastException.
	 */
	public boolean canEdit(IURI principalUri, IURI user) throws PortalException {
		IThingID principalAttributeProviderID = (IThingID) PortalSystem
				.getPortalSystem().acquireURI(USER_PROFILE_PAP);

		IPrincipalAttributeMechanics pam = getPrincipalAttributeMechanics(principalAttributeProviderID);
		return pam.canModifyPrincipal((IThingID)user,principalUri,
				principalAttributeProviderID);
	}

	/**
	 * Tries three lookups in order: the "principalattribute" mechanics tied to the provider, then
	 * the provider's own mechanics, then the general "principalattribute" mechanics. Only the last
	 * result is cast without a type check, so a mismatch there throws ClassCastException.
	 */
	protected IPrincipalAttributeMechanics getPrincipalAttributeMechanics(
			IThingID principalAttributeProviderID) throws PortalException {
		
			IMechanicsManager mm = (IMechanicsManager) PortalSystem
					.getMechanicsProvider();
			IMechanics mechanics = mm.getMechanics(
					"principalattribute",
					principalAttributeProviderID);
			if (mechanics instanceof IPrincipalAttributeMechanics) {
				return (IPrincipalAttributeMechanics) mechanics;
			}
			mechanics = mm.getMechanics(principalAttributeProviderID);
			if (mechanics instanceof IPrincipalAttributeMechanics) {
				return (IPrincipalAttributeMechanics) mechanics;
			}
			return (IPrincipalAttributeMechanics) mm.getMechanics("principalattribute");
	}

	/**
	 * Acquires the content service at the given repository path, "/system" when no repo property
	 * is set.
	 */
	public IContentService getContentService(String uri) {
		IContentManager mgr = getContentManager();
		IURI iuri = mgr.acquireURI(uri);
		return mgr.acquireService(iuri);
	}

	/**
	 * Fetches the "content" component from PortalSystem on every call, without caching.
	 */
	public IContentManager getContentManager() {
		return (IContentManager) PortalSystem
				.getComponentProvider("content");
	}

	/**
	 * Returns only the picture. It reads the photoURI attribute for userId and delegates to
	 * getProfilePic, using the UserProfile only to hold the URI. An empty URI gives an empty
	 * ProfilePhoto, and every exception, including the localized ones from getProfilePic, comes
	 * back as SbpmException.
	 */
	public ProfilePhoto getUserProfilePic(String userId) throws SbpmException {
		UserProfile profile = new UserProfile();
		ProfilePhoto profilePhoto = null;
		try {
			IURI principalURI = ProviderHelper.getCurrentUserURI(userId);
			IDirPrincipal principal = ProviderHelper.getDirSystemBizPolicy()
					.lookupPrincipalByURI(
							ProviderHelper.getCurrentContext(userId),
							principalURI);

			IThingID principalAttributeProviderID = (IThingID) PortalSystem
					.getPortalSystem().acquireURI(USER_PROFILE_PAP);
			IPrincipalAttributeMechanics pam = getPrincipalAttributeMechanics(principalAttributeProviderID);

			Object attrVal = pam.getAttribute(principal.getDirectoryURI(),
					principalAttributeProviderID, IAllProps.photoURI);
			profile.setProfilePicURI((String) attrVal);

			// get the profile pic
			profilePhoto = getProfilePic(profile.getProfilePicURI(), userId);

		} catch (PortalException pe) {
			throw new SbpmException(new Throwable(pe));
		} catch (Exception ie) {
			throw new SbpmException(ie);
		}
		return profilePhoto;
	}

	public void setUserProfile(UserProfile userProfile,
			IPrincipalAttributeMechanics pam) throws SbpmException{

	}

	/**
	 * Returns null when the mechanics behind the alias is not a directory service factory.
	 */
	private IDirService getSystemDirectoryService() throws Exception {

		IThingID thingID = (IThingID) PortalSystem.getPortalSystem()
				.acquireURI(SYSTEM_DIRECTORY_SERVICE_ALIAS);

		IMechanicsManager mechanicsManager = (IMechanicsManager) PortalSystem
				.getMechanicsProvider();

		IMechanics mechanics = mechanicsManager.getMechanics(thingID);
		if (!(mechanics instanceof IDirServiceFactory))
			return null;
		IDirServiceFactory dirFactory = (IDirServiceFactory) mechanics;

		return (IDirService) dirFactory.getDirServiceInstance(thingID);

	}

	/**
	 * Finds the directory service that owns principalUri. The directory system mechanics looks up
	 * the principal and yields its directory service thing ID, whose mechanics must be a directory
	 * service factory; otherwise the method returns null.
	 */
	private IDirService getDirectoryService(IURI principalUri)
			throws Exception {

		IMechanicsManager mm = (IMechanicsManager) PortalSystem
				.getComponentProvider(IMechanicsManager.class);

		IDirSystemMechanics dirSystemMechanics = (IDirSystemMechanics) mm
				.getMechanics("directorysystem");

		IThingID dirThingID = dirSystemMechanics.lookupPrincipalByURI(
				principalUri).getDirectoryServiceThingID();

		IMechanicsManager mechanicsManager = (IMechanicsManager) PortalSystem
				.getMechanicsProvider();

		IMechanics mechanics = mechanicsManager.getMechanics(dirThingID);
		if (!(mechanics instanceof IDirServiceFactory))
			return null;

		IDirServiceFactory dirFactory = (IDirServiceFactory) mechanics;

		return (IDirService) dirFactory.getDirServiceInstance(dirThingID);

	}

	/**
	 * Applies all provider fields in one modifyPrincipalEx command against the profile attribute
	 * provider, in the given context.
	 */
	private void updateProfile(IContext context, IURI principalURI,
			UserProfile profile) throws Exception {

		ICommandManager cm = (ICommandManager) PortalSystem
				.getComponentProvider(ICommandManager.class);
		ModifyPrincipalEx mp = (ModifyPrincipalEx) cm.getCommand(context,
				"modifyPrincipalEx", principalURI);

		IThingID principalAttributeProviderID = (IThingID) PortalSystem
				.getPortalSystem().acquireURI(USER_PROFILE_PAP);

		Map<String, Object> properties = getProfileAsProperties(profile);

		mp.modifyPrincipalEx(context, principalURI,
				principalAttributeProviderID, properties);
	

	}

	/**
	 * Throws SBPAPII0020 before any change when IS is not up for userID. Otherwise it stamps
	 * userID onto the caller's Device object so it is part of the JSON body, posts the body to the
	 * push notifier registerDevice path and returns the response text.
	 */
	public String registerDeviceForIS(String userID, Device deviceInfo)
			throws SbpmException, BCLocalizedException {
		String dataFromIS = null;

		if (!ProviderHelper.isISUp(userID)) {
			throw new BCLocalizedException("SBPAPII0020",
					ProviderHelper.getUserLocale(userID));
		}
		deviceInfo.setUserId(userID);

		try {
			ObjectMapper mapper = new ObjectMapper();
			String postData = mapper.writeValueAsString(deviceInfo);
		   	String path = "/invoke/pushnotifier/registerDevice";
			dataFromIS = ProviderHelper.getDataFromIS(path, userID, postData);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}

		return dataFromIS;
	}

	/**
	 * True only when the token, app name, platform and user id are all non-empty.
	 */
	public boolean verifyDeviceInfo(Device deviceInfo) {
		if (StringTools.isEmpty(deviceInfo.getDeviceToken())
				|| StringTools.isEmpty(deviceInfo.getMobileAppName())
				|| StringTools.isEmpty(deviceInfo.getPlatform())
				|| StringTools.isEmpty(deviceInfo.getUserId())) {
			return false;
		}
		return true;
	}

	/**
	 * Adds deviceInfo's token under its app in the stored list for its platform. Returns false for
	 * incomplete device data, a list at the size limit, or a token already listed under that app.
	 * Synchronized on this instance so two registrations cannot read the same list and overwrite
	 * each other's addition. The list owner is deviceInfo.getUserId(); userID only supplies the
	 * context.
	 */
	public synchronized boolean registerMobileDevice(String userID,
			Device deviceInfo) throws SbpmException {
		try {
			String xmlString = getRegisteredDevices(userID, deviceInfo);
			if (!verifyDeviceInfo(deviceInfo)) {
				return false;
			}
			// refuse once the stored registration list reaches 900 characters
			if (!StringTools.isEmpty(xmlString) && xmlString.length() >= 900) {
				return false;
			}

			Document doc;
			Element app = null;
			Element platform = null;
			Element regID = null;
			Element regApps = null;

			// With no stored list, the new App element becomes the document element itself.
			// Example: app "A" with token "t1" gives <App name="A"><regID>t1</regID></App>.
			if (StringTools.isEmpty(xmlString)) {
					 doc = XMLUtil.newDocument();
					 regApps = doc.createElement("App");
				regApps.setAttribute("name", deviceInfo.getMobileAppName());
				doc.appendChild(regApps);
			 
			} else {
			 
					doc = XMLUtil.loadDocumentFromXML(xmlString);
					  
					// getElementsByTagName searches all descendants, so the root App and every App
					// nested under it are checked in document order.
					NodeList appList = doc.getElementsByTagName("App");

					for (int i = 0; i < appList.getLength(); i++) {
						
						app = (Element) appList.item(i);
						if (app.getAttribute("name").equals(
								deviceInfo.getMobileAppName())) {
							
							NodeList regAppList = app
									.getElementsByTagName("regID");

							for (int j = 0; j < regAppList.getLength(); j++) {
								regID = (Element) regAppList.item(j);
								// The token comparison is exact and case-sensitive.
								if (regID != null
										&& regID.getTextContent().equals(
												deviceInfo.getDeviceToken())) {
									// token already registered
									return false;
								}

							}
								
							Element registrationID = doc.createElement("regID");
							registrationID.appendChild(doc.createTextNode(deviceInfo.getDeviceToken()));
							app.appendChild(registrationID);
					    	updateRegisteredDevices(ProviderHelper.getCurrentContext(userID), deviceInfo, doc);
							
					    	return true;
							

						}

					}
					// the app is not registered yet: add it to the stored list
					regApps = doc.createElement("App");
					regApps.setAttribute("name", deviceInfo.getMobileAppName());
					// The new App is appended inside the document element, which is the first App.
					// For example, adding app "B" with token "t2" gives <App
					// name="A"><regID>t1</regID><App name="B"><regID>t2</regID></App></App>.
					doc.getDocumentElement().appendChild(regApps);
			 
			}


			// Reached from both the new-document and the new-App paths. It adds the token under
			// that App and saves the whole document.
			Element registrationID = doc.createElement("regID");
			registrationID.appendChild(doc.createTextNode(deviceInfo.getDeviceToken()));
			regApps.appendChild(registrationID);
			updateRegisteredDevices(ProviderHelper.getCurrentContext(userID), deviceInfo, doc);
	    	return true;

	   } catch (RuntimeException re) {		
			throw new SbpmException(new Throwable(re));
		} catch (Exception pe) {			
			 throw new SbpmException(pe);
		} 		

	}

	/**
	 * Serializes doc and writes it to the platform's subscription attribute for deviceInfo's user
	 * in the profile attribute provider. Only an exact "Android" selects android_subscription;
	 * every other platform value, other casings included, goes to ios_subscription. A null doc
	 * leaves the writer empty, so the stored value becomes the empty string.
	 */
	private void updateRegisteredDevices(IContext context,
			Device deviceInfo, Document doc) throws SbpmException {
		try {
			IURI principalURI = ProviderHelper
					.getCurrentUserURI(deviceInfo.getUserId());

			IThingID principalAttributeProviderID = (IThingID) PortalSystem
					.getPortalSystem().acquireURI(USER_PROFILE_PAP);

			ICommandManager cm = (ICommandManager) PortalSystem
					.getCommandProvider();

			ModifyPrincipal mp = (ModifyPrincipal) cm.getCommand(context,
					"modifyPrincipal", principalURI);

			String column;
			if (deviceInfo.getPlatform().equals("Android")) {
				column = "android_subscription";
			} else {
				column = "ios_subscription";
			}

			Transformer transformer = TransformerFactory
					.newInstance().newTransformer();
			StreamResult result = new StreamResult(
					new StringWriter());
			if (doc != null) {
				
				DOMSource source = new DOMSource(doc);
				transformer.transform(source, result);
				  
			}
			String newXmlString = result.getWriter().toString();
			mp.modifyPrincipal(context, principalURI,
					principalAttributeProviderID, column, newXmlString);

		} catch (RuntimeException re) {		
			throw new SbpmException(new Throwable(re));
		} catch (Exception pe) {			
			 throw new SbpmException(pe);
		} 
	}

	/**
	 * Removes the token from the first App whose name matches and saves the list. Returns true
	 * once such an App is found, even if no token matched, and false when nothing is stored or no
	 * App matches.
	 */
	public synchronized boolean deregisterMobileDevice(String userID,
			Device deviceInfo) throws SbpmException {
		try {
			String xmlString = getRegisteredDevices(userID, deviceInfo);

			Document doc;
			Element app = null;
			Element platform = null;
			Element regID = null;

			if (!StringTools.isEmpty(xmlString)) {
				doc = XMLUtil.loadDocumentFromXML(xmlString);
				NodeList appList = doc.getElementsByTagName("App");

				for (int i = 0; i < appList.getLength(); i++) {
					app = (Element) appList.item(i);
					if (app.getAttribute("name").equals(
							deviceInfo.getMobileAppName())) {
						NodeList regAppList = app
								.getElementsByTagName("regID");

						for (int j = 0; j < regAppList.getLength(); j++) {
							regID = (Element) regAppList.item(j);
							if (regID.getTextContent().equals(deviceInfo.getDeviceToken())) {
								app.removeChild(regID);

							}
						}

						// The root's name attribute is not a child node, so once its last regID is
						// gone the whole list is cleared, and updateRegisteredDevices stores it as
						// an empty string.
						if (!doc.getDocumentElement().hasChildNodes()) {
							doc = null;
						}

				    	updateRegisteredDevices(ProviderHelper.getCurrentContext(userID), deviceInfo, doc);

						return true;
					}
				}
				return false;
	 
			} else {
				return false;
			}

	  } catch (RuntimeException re) {		
			throw new SbpmException(new Throwable(re));
		} catch (Exception pe) {			
			 throw new SbpmException(pe);
		} 
	}

	/**
	 * Reads the raw XML list for deviceInfo's platform, using the same column rule as
	 * updateRegisteredDevices. The principal is the one named by deviceInfo.getUserId(), resolved
	 * in userID's context.
	 */
	public String getRegisteredDevices(String userID, Device deviceInfo)
			throws SbpmException {
		String xmlString = null;
		try {
			IURI principalURI = ProviderHelper
					.getCurrentUserURI(deviceInfo.getUserId());
			IDirPrincipal principal = ProviderHelper.getDirSystemBizPolicy()
					.lookupPrincipalByURI(
							ProviderHelper.getCurrentContext(userID),
							principalURI);

			IThingID principalAttributeProviderID = (IThingID) PortalSystem
					.getPortalSystem().acquireURI(USER_PROFILE_PAP);
			IPrincipalAttributeMechanics pam = getPrincipalAttributeMechanics(principalAttributeProviderID);

			ICommandManager cm = (ICommandManager) PortalSystem
					.getCommandProvider();

			ModifyPrincipal mp = (ModifyPrincipal) cm.getCommand(
					ProviderHelper.getCurrentContext(userID), "modifyPrincipal",
					principalURI);

			String column;
			if (deviceInfo.getPlatform().equals("Android")) {
				column = "android_subscription";
			} else {
				column = "ios_subscription";
			}
			xmlString = (String) pam.getAttribute(principal.getDirectoryURI(),
					 principalAttributeProviderID, column);

	  } catch (RuntimeException re) {		
			throw new SbpmException(new Throwable(re));
		} catch (Exception pe) {			
			 throw new SbpmException(pe);
		} 	

		return xmlString;
	}

	/**
	 * Escapes the string with the platform's HTMLEncoder; used on picture URIs before content
	 * lookup.
	 */
	private String htmlEncode(String inputString) {
		HTMLEncoder htmlEncoder = HTMLEncoder.encoder();
		return htmlEncoder.encode(inputString);
	}

	/**
	 * Attribute names used for both directory and attribute-provider reads and writes. Changing a
	 * value here changes which stored attribute the matching reads and writes use.
	 */
	public interface IAllProps {
		String firstName = "firstName";
		String lastName = "lastName";
		String email = "email";
		String photoURI = "photoURI";
		String phone1_areacode = "phone1_areacode";
		String phone1_extension = "phone1_extension";
		String middle_name = "middle_name";
		String address1 = "address1";
		String address2 = "address2";
		String city = "city";
		String address_state = "address_state";
		String postal_code = "postal_code";
		String phone1_country_code = "phone1_country_code";
		String address_custom = "address_custom";
		String phone1 = "phone1";
		String user_title = "user_title";
		String name_suffix = "name_suffix";
		String locale = "locale";
		String country_region_id = "country_region_id";
		String date_format = "date_format";
		String time_format = "time_format";
		String number_format = "number_format";
		String currency_format = "currency_format";
		String time_zone = "time_zone";
		String recentFailedLoginInfo = "recentFailedLoginInfo";
		String disabledUntil = "disabledUntil";

	}

}
