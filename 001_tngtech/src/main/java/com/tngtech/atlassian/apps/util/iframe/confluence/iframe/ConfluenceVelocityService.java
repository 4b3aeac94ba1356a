/*
 * Adapts Confluence's Velocity helper to the VelocityService interface. Shared iframe code can
 * then get a default context, the product name and major version, and render templates without
 * using Confluence classes directly.
 */
package com.tngtech.atlassian.apps.util.iframe.confluence.iframe;

import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.GeneralUtil;
import com.tngtech.atlassian.apps.util.iframe.VelocityService;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfluenceVelocityService implements VelocityService {
	private static final Logger log = LoggerFactory.getLogger(ConfluenceVelocityService.class);

	private final VelocityHelperService velocityHelperService;

	public ConfluenceVelocityService(VelocityHelperService velocityHelperService) {
		this.velocityHelperService = velocityHelperService;
	}

	@Override
	public Map<String,Object> getDefaultContext() {
		return MacroUtils.defaultVelocityContext();
	}

	@Override
	public String getProduct() {
		return "Confluence";
	}

	@Override
	public int getMajorVersion() {
		final String versionString = GeneralUtil.getVersionNumber();
		// Splits on a literal dot and parses the first part, so "8.5.3" gives 8. A string with no
		// dot is parsed whole, and a non-numeric first part throws NumberFormatException.
		return Integer.parseInt(versionString.split("\\.")[0]);
	}

	@Override
	public void render(String templateLocation, Map<String, Object> context, Writer writer) {
		try {
			// The whole template is rendered to a String before any write. A write failure is only
			// logged with the template location, so the caller sees no exception.
			writer.write(velocityHelperService.getRenderedTemplate(templateLocation, context));
		} catch (IOException e) {
			log.error("Error occurred rendering template: {}", templateLocation, e);
		}
	}
}
