/*
 * Serves an HTML page on GET. It renders the ossLicense.vm Velocity template, found under the
 * tableenhancer templates path, through the injected TemplateRenderer with an empty context.
 */
package com.tngtech.confluence.plugins.oss;

import com.atlassian.templaterenderer.TemplateRenderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OssLicenseServlet extends HttpServlet {

    private final TemplateRenderer templateRenderer;

    public OssLicenseServlet(TemplateRenderer templateRenderer) {
        this.templateRenderer = templateRenderer;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Map<String, Object> velocityContext = createVelocityContext();

        // The content type and charset are set before getWriter is called, because the servlet
        // writer takes its character encoding from the response at the moment it is obtained.
        resp.setContentType("text/html;charset=utf-8");
        templateRenderer
                .render("/com/tngtech/confluence/plugins/tableenhancer/templates/ossLicense.vm", velocityContext, resp.getWriter());
    }

    private Map<String, Object> createVelocityContext() {
        return new HashMap<String, Object>();
    }
}
