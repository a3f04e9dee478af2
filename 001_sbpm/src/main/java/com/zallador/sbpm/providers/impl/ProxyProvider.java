/*
 * Forwards a proxied REST call for a user. invoke turns the model's method string into a METHOD,
 * builds the target URL with getURL, and passes both to the ProviderHelper call chosen by server
 * type, returning that call's response string unchanged.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.RESTModel;
import com.zallador.sbpm.providers.IProxyProvider;
import com.zallador.sbpm.providers.impl.RestServiceHandler.METHOD;
import com.zallador.sbpm.providers.impl.RestServiceHandler.SERVER_TYPE;

public class ProxyProvider  implements IProxyProvider{
    private static final String DEFAULT_PROTOCOL = "http";

    @Override
    public String invoke(String userID, RESTModel proxyModel) throws SbpmException, BCLocalizedException {
        String response = null;
        METHOD requestMethod = null;
        
        // A null method or exactly "GET" becomes GET. "POST", "PUT" and "DELETE" map to their
        // constants. Matching is case-sensitive, so "post" or "PATCH" throws SBPAPIE0005 with the
        // raw method string as the message argument.
        if(proxyModel.getRequestMethod() != null && (proxyModel.getRequestMethod() == null || (!proxyModel.getRequestMethod().equals(METHOD.GET.name())))) {
            if(proxyModel.getRequestMethod().equals(METHOD.POST.name())) {
                requestMethod = METHOD.POST;
            } else if(proxyModel.getRequestMethod().equals(METHOD.PUT.name())) {
                requestMethod = METHOD.PUT;
            } else if(proxyModel.getRequestMethod().equals(METHOD.DELETE.name())) {
                requestMethod = METHOD.DELETE;
            } else {
                throw new BCLocalizedException("SBPAPIE0005", ProviderHelper.getUserLocale(userID), new String[] { proxyModel.getRequestMethod() });
            }
        } else {
            requestMethod = METHOD.GET;
        }
        
        
        // IS, AA, MWS and AE each have their own helper. Every other server type, ECP included,
        // goes to invokeGenericREST.
        if(proxyModel.getServerType().equals(SERVER_TYPE.IS.name())){
            response = ProviderHelper.invokeISREST(getURL(proxyModel), userID, proxyModel.getData(), requestMethod, proxyModel);
        } else if(proxyModel.getServerType().equals(SERVER_TYPE.AA.name())) {
            response = ProviderHelper.invokeAAREST(getURL(proxyModel), userID, proxyModel.getData(), requestMethod, proxyModel);
        } else if(proxyModel.getServerType().equals(SERVER_TYPE.MWS.name())) {
            response = ProviderHelper.invokeMWSREST(getURL(proxyModel), userID, proxyModel.getData(), requestMethod, proxyModel);
        } else if(proxyModel.getServerType().equals(SERVER_TYPE.AE.name())) {
            response = ProviderHelper.invokeAEREST(getURL(proxyModel), userID, proxyModel.getData(), requestMethod, proxyModel);
        } else {
            response = ProviderHelper.invokeGenericREST(getURL(proxyModel), userID, proxyModel.getData(), requestMethod, proxyModel);
        }
        return response;
    }
    
    /**
     * With no host, the model's url is returned as is and must already be absolute. Otherwise the
     * protocol, host, optional port and url are joined, so the url should begin with a slash.
     */
    private String getURL(RESTModel proxyModel){
        StringBuilder urlBuilder = new StringBuilder();
        String protocol = DEFAULT_PROTOCOL;
        if(proxyModel.getProtocol() != null) {
            protocol = proxyModel.getProtocol();
        }
        if(proxyModel.getHost() == null || proxyModel.getHost() == null ) {
            return proxyModel.getUrl();
        } else {
            urlBuilder.append(protocol).append("://").append(proxyModel.getHost()).append(proxyModel.getPort() == null ? "" : ":" + proxyModel.getPort()).append(proxyModel.getUrl());
        }
        return urlBuilder.toString();
    }

}
