/*
 * Handles GET the same way as OssLicenseServlet, but is written against the jakarta.servlet API so
 * it can run in containers using that namespace.
 */
package com.tngtech.confluence.plugins.oss;

import com.atlassian.templaterenderer.TemplateRenderer;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OssLicenseServletJakarta extends HttpServlet {

  private final TemplateRenderer templateRenderer;

  public OssLicenseServletJakarta(TemplateRenderer templateRenderer) {
    this.templateRenderer = templateRenderer;
  }


  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    Map<String, Object> velocityContext = createVelocityContext();
    // Setting the charset before getWriter matters, because the writer's encoding is fixed when it
    // is obtained.
    response.setContentType("text/html;charset=utf-8");
    templateRenderer.render("com/tngtech/confluence/plugin/fonts/templates/ossLicense.vm", velocityContext,
        response.getWriter());
  }

  private Map<String, Object> createVelocityContext() {
    // A new, empty map is built on every request, so no state is shared between requests.
    return new HashMap<>();
  }
}
