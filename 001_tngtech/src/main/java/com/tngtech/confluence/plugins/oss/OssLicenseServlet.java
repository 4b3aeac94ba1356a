/*
 * Answers GET requests by rendering one fixed Velocity template as UTF-8 HTML with an empty
 * context, using the javax servlet API.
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
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    Map<String, Object> velocityContext = createVelocityContext();
    // The content type and charset are set before getWriter, because the writer's encoding is
    // fixed once it is obtained.
    response.setContentType("text/html;charset=utf-8");
    templateRenderer.render("com/tngtech/confluence/plugin/fonts/templates/ossLicense.vm", velocityContext,
        response.getWriter());
  }

  private Map<String, Object> createVelocityContext() {
    // The template receives no variables.
    return new HashMap<>();
  }
}
