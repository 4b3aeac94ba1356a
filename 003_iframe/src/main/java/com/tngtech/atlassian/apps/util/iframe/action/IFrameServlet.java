/*
 * Answers GET requests with an HTML page that loads the requested web resources. Without a
 * webResources parameter it renders an error template and stops. Otherwise it writes tags for the
 * resources and renders a head and a tail Velocity template around them from filtered request
 * parameters. It joins the three parts, passes them through SourceReplacer and prints the result.
 * The product name and major version from VelocityService decide which platform helper writes the
 * tags.
 */
package com.tngtech.atlassian.apps.util.iframe.action;

import com.atlassian.webresource.api.UrlMode;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.WebResource;
import com.atlassian.webresource.api.assembler.WebResourceAssembler;
import com.atlassian.webresource.api.assembler.WebResourceSet;
import com.atlassian.webresource.api.assembler.resource.PluginCssResource;
import com.atlassian.webresource.api.assembler.resource.PluginJsResource;
import com.tngtech.atlassian.apps.util.iframe.VelocityService;
import com.tngtech.atlassian.apps.util.iframe.util.SourceReplacer;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IFrameServlet extends HttpServlet {
    private final VelocityService velocityService;
    private final PageBuilderService pageBuilderService;
    private final SourceReplacer sourceReplacer;

    public IFrameServlet(VelocityService velocityService, PageBuilderService pageBuilderService, SourceReplacer sourceReplacer) {
        this.velocityService = velocityService;
        this.pageBuilderService = pageBuilderService;
        this.sourceReplacer = sourceReplacer;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Every value of a repeated webResources key is required below, while every other key
        // keeps only its first value.
        String[] webResources = req.getParameterMap().get("webResources");

        // The error template is rendered straight to the response with an empty context, and
        // nothing else is written.
        if (webResources == null) {
            velocityService.render("/com/tngtech/atlassian/apps/util/iframe/velocity/iframe-creation-error.vm", new HashMap<>(), resp.getWriter());

            return;
        }

        DataKeyValidator dataKeyValidator = new DataKeyValidator();

        // Drops null values, the three reserved keys and any key failing DataKeyValidator.
        // Example: webResources=a&foo=1&foo=2&Bad=x&initialColorMode=dark yields {foo=1}, because
        // Bad fails the lowercase-first rule. Parameter map keys are unique, so toMap never meets
        // a duplicate.
        Map<String, String> requestParams = req.getParameterMap().entrySet().stream()
                .filter(entry -> entry.getValue() != null)
                .filter(entry -> !entry.getKey().equals("webResources"))
                .filter(entry -> !entry.getKey().equals("initialDataTheme"))
                .filter(entry -> !entry.getKey().equals("initialColorMode"))
                .filter(entry -> dataKeyValidator.check(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue()[0]));

        // The copy lets decorator=none reach only the head template. A decorator value sent in the
        // request is overwritten here but stays unchanged in requestParams for the tail.
        Map<String, String> params = new HashMap<>(requestParams);
        params.put("decorator", "none");

        Writer webResourceWriter = new StringWriter();

        WebResourceAssembler pageAssembler = pageBuilderService.assembler();

        for (String webResource : webResources) {
            pageAssembler.resources().requireWebResource(webResource);
        }

        WebResourceSet baseResources = pageAssembler.assembled().drainIncludedResources();

        // The predicate rejects every CSS resource and any JS resource whose string form contains
        // both tzdetect and jira, while usesPlatform7 only picks which helper writes the tags.
        if (usesPlatform7()) {
            Platform7WebResourceSetHelper.writeHtmlTags(baseResources, webResourceWriter, UrlMode.AUTO, resource -> !isCssResource(resource) && !isJiraTzResource(resource));
        } else {
            Platform6WebResourceSetHelper.writeHtmlTags(baseResources, webResourceWriter, UrlMode.AUTO, resource -> !isCssResource(resource) && !isJiraTzResource(resource));
        }
       
        webResourceWriter.flush();

        Map<String, Object> contextHead = velocityService.getDefaultContext();
        contextHead.put("params", params);
        contextHead.put("product", velocityService.getProduct());
        contextHead.put("dataKeyValidator", dataKeyValidator);

        // Theme and color mode were kept out of requestParams, so only the head template receives
        // them, and only when at least one value was sent.
        String[] initialDataTheme = req.getParameterMap().get("initialDataTheme");
        if (initialDataTheme != null && initialDataTheme.length > 0) {
            contextHead.put("initialDataTheme", initialDataTheme[0]);
        }

        String[] initialColorMode = req.getParameterMap().get("initialColorMode");
        if (initialColorMode != null && initialColorMode.length > 0) {
            contextHead.put("initialColorMode", initialColorMode[0]);
        }

        // Set before the first resp.getWriter() call on this path, because the servlet API applies
        // the charset to the writer only if it is set first.
        resp.setContentType("text/html; charset=utf-8");
        
        Writer responseHeadWriter = new StringWriter();
        velocityService.render(
                "/com/tngtech/atlassian/apps/util/iframe/velocity/iframe_head.vm",
                contextHead,
                responseHeadWriter);

        // The tail sees requestParams without decorator=none, a URLEncoder instance and the same
        // validator.
        Map<String, Object> contextTail = velocityService.getDefaultContext();
        contextTail.put("requestParams", requestParams);
        contextTail.put("urlEncoder", new URLEncoder());
        contextTail.put("dataKeyValidator", dataKeyValidator);

        Writer responseTailWriter = new StringWriter();
        velocityService.render(
                "/com/tngtech/atlassian/apps/util/iframe/velocity/iframe_tail.vm",
                contextTail,
                responseTailWriter);

        // Head, resource tags and tail are joined with the platform line separator, so
        // SourceReplacer works on the whole page at once.
        String modifiedHtml = sourceReplacer.replaceSource(String.format("%s%n%s%n%s", responseHeadWriter, webResourceWriter, responseTailWriter));

        resp.getWriter().print(modifiedHtml);
    }

    /**
     * Product names must match exactly, including case. Example: Confluence 9 or Jira 10 gives
     * true, Confluence 8 or Jira 9 gives false, and any other product gives false whatever its
     * version.
     */
    private boolean usesPlatform7() {
        if (velocityService.getProduct().equals("Confluence")) {
            return velocityService.getMajorVersion() >= 9;
        } else if (velocityService.getProduct().equals("Jira")) {
            return velocityService.getMajorVersion() >= 10;
        }

        return false;
    }

    private boolean isCssResource(WebResource resource) {
        return resource instanceof PluginCssResource;
    }

    /**
     * The match runs on toString text, so both substrings must appear somewhere in the resource's
     * string form.
     */
    private boolean isJiraTzResource(WebResource resource) {
        return (resource instanceof PluginJsResource) && resource.toString().contains("tzdetect") && resource.toString().contains("jira");
    }
}
