/*
 * Relays the browser's proofreading text to the configured checking server. Each POST body is read
 * as a string and re-posted to the server URL plus /checkDocument. A 200 reply is streamed back as
 * XML, and any other status is passed on to the caller as an error with the same code.
 */
package com.tngtech.confluence.plugins.afterthedeadline.servlet;

import com.tngtech.confluence.plugins.afterthedeadline.settings.AtDSettingsManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class HttpProxyServlet extends HttpServlet {
	private static final Logger logger = Logger.getLogger (HttpProxyServlet.class);
	private AtDSettingsManager atdSettingsManager;
	
	public void setAtDSettingsManager(AtDSettingsManager atdSettingsManager) {
		this.atdSettingsManager=atdSettingsManager;
	}
	
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		HttpClient httpClient=new HttpClient();
		PostMethod postMethod = new PostMethod(atdSettingsManager.getSettings().getAtDServer()+"/checkDocument");
		postMethod.setRequestHeader("User-Agent", "AtD Confluence Plugin/0.1");
		String text = IOUtils.toString(request.getReader());
		logger.debug("Sending text for proofreading: "+text);
		RequestEntity requestEntity= new StringRequestEntity(text);
		postMethod.setRequestEntity(requestEntity);
		try {
			int code = httpClient.executeMethod(postMethod);
			if(code==HttpServletResponse.SC_OK) {
				response.setContentType("text/xml");
				IOUtils.copy(postMethod.getResponseBodyAsStream(), response.getOutputStream());
			} else {
				response.sendError(code);
			}
		} finally {
			// Releasing in finally returns the connection even when the upstream call or the copy
			// throws.
			postMethod.releaseConnection();
		}
	}
}
