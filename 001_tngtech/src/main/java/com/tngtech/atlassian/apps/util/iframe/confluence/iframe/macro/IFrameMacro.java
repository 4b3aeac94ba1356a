/*
 * Base for Confluence macros that show their content in an iframe. A subclass passes its module id
 * and the Velocity helper, then calls renderInIframe. That method packs the app key, the macro
 * parameters and the web resources into a default macro Velocity context and renders one fixed
 * container template.
 */
package com.tngtech.atlassian.apps.util.iframe.confluence.iframe.macro;

import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class IFrameMacro implements Macro {
	private final String moduleId;
	protected final VelocityHelperService velocityHelperService;

	public IFrameMacro(String moduleId, VelocityHelperService velocityHelperService) {
		this.moduleId = moduleId;
		this.velocityHelperService = velocityHelperService;
	}

	protected String renderInIframe(String appKey, Map<String, String> params, List<String> webResources) {
		final Map<String, Object> context = MacroUtils.defaultVelocityContext();

		context.put("moduleId", moduleId);
		// leave out the raw macro body entry
		context.put("params", new Gson().toJson(params.entrySet().stream()
			.filter(entry -> !entry.getKey().equals(": = | RAW | = :"))
			.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))));
		// Parameters and resources go into the context as JSON strings for the template to embed.
		// For example, the list [a, b] becomes ["a","b"].
		context.put("webResources", new Gson().toJson(webResources));
		// From this path the container is always rendered non-fullscreen.
		context.put("fullScreen", false);
		context.put("appKey", appKey);

		return velocityHelperService.getRenderedTemplate("com/tngtech/atlassian/apps/util/iframe/confluence/velocity/simple-iframe-container.vm",
			context);
	}
}
