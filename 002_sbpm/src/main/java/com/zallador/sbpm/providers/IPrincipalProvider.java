/*
 * Declares user profile reads and updates, profile photo fetch and delete, and listing of
 * principals by an int list type. It also covers registering and deregistering a user's mobile
 * Device. Photo, profile update and IS registration calls may also throw BCLocalizedException.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Device;
import com.zallador.sbpm.model.PrincipalList;
import com.zallador.sbpm.model.ProfilePhoto;
import com.zallador.sbpm.model.UserProfile;
import com.webmethods.portal.mech.dir.IPrincipalAttributeMechanics;

public interface IPrincipalProvider {
	
	/**
	 * Relative service path for device registration, under the pushnotifier namespace.
	 */
	String MBC_REGISTER_DEVICE_URL = "/invoke/pushnotifier/registerDevice";
	
	UserProfile getUserProfile(String userId) throws SbpmException;
	
	ProfilePhoto getProfilePic(String profilePicUri, String userId) throws SbpmException, BCLocalizedException;
	
	void deleteProfilePic(String profilePhotoUri, String userId) throws SbpmException, BCLocalizedException;
	
	void updateUserProfile(UserProfile userProfile, String userId) throws SbpmException, BCLocalizedException;
	
	PrincipalList listPrincipalsByType(String userId, int listType) throws SbpmException;
	
	/**
	 * Unlike the other profile methods, this one takes no user id but an
	 * IPrincipalAttributeMechanics.
	 */
	void setUserProfile(UserProfile userProfile,IPrincipalAttributeMechanics attributeMechanics ) throws SbpmException;
	
	ProfilePhoto getUserProfilePic(String userId) throws SbpmException;
	
	String registerDeviceForIS(String userId,Device device)throws SbpmException, BCLocalizedException ;
	
	/**
	 * These two report the outcome as a boolean, while registerDeviceForIS returns a String.
	 */
	boolean registerMobileDevice(String userId, Device device) throws SbpmException;
	boolean deregisterMobileDevice(String userId, Device device) throws SbpmException;
	
}
