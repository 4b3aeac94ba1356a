/*
 * Exercises the Confluence 10 jakarta compatibility classes against beans from HostServices. It
 * covers the admin servlet's three outcomes by session and user, a page's plain text looked up by
 * id or by space and title, and the context service outside a request. It also covers the jakarta
 * response builder and the REST exception mapper. Tests that sign a user in do so through
 * AuthenticatedUserThreadLocal, and the after-each hook clears it. Requests and responses are
 * Mockito mocks that answer only the calls stubbed here.
 */
package com.tngtech.atlassian.compat.confluence10;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.atlassian.confluence.api.service.exceptions.ReadOnlyException;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.rest.v2.api.exception.ServiceExceptionMapper;
import com.atlassian.confluence.rest.v2.api.model.RestError;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.websudo.WebSudoManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.tngtech.atlassian.compat.common.response.ResponseHelper;
import com.tngtech.atlassian.compat.confluence10.admin.AbstractAdminServlet;
import com.tngtech.atlassian.compat.confluence10.content.CustomPageManagerConfluence10;
import com.tngtech.atlassian.compat.confluence10.context.StaticContextServiceJakarta;
import com.tngtech.atlassian.compat.confluence10.response.ResponseBuilderJakarta;
import com.tngtech.atlassian.compat.confluence10.rest.RestExceptionMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.core.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.host.HostServices;

class CompatConfluence10Test {

    /**
     * Runs after every test; without it a user set by the admin test would stay on the thread and
     * change what later tests on that thread see.
     */
    @AfterEach
    void signOut() {
        AuthenticatedUserThreadLocal.set(null);
    }

    /**
     * Looks a bean up by type from HostServices; both the servlet field and the admin test get
     * their host services through this one method.
     */
    private static <T> T service(Class<T> type) {
        return HostServices.get().getBean(type);
    }

    /**
     * The anonymous subclass fixes the template to admin-test.vm, whose rendering, trimmed, the
     * admin test expects to be exactly "admin page".
     */
    private final AbstractAdminServlet adminServlet = new AbstractAdminServlet(service(LoginUriProvider.class),
            service(UserManager.class), service(TemplateRenderer.class), service(WebSudoManager.class)) {
        @Override
        protected String getTemplate() {
            return "admin-test.vm";
        }
    };

    /**
     * Builds a GET for /plugins/servlet/admin?a=1 with an empty context path. The session comes
     * from the stubbed getSession(false), the form that never creates one. webSudo decides whether
     * WebSudoManager.SESSION_ATTRIBUTE reads as TRUE or null.
     */
    private HttpServletRequest request(boolean webSudo) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        HttpSession session = mock(HttpSession.class);
        when(request.getSession(false)).thenReturn(session);
        when(session.getAttribute(WebSudoManager.SESSION_ATTRIBUTE)).thenReturn(webSudo ? Boolean.TRUE : null);
        when(request.getMethod()).thenReturn("GET");
        when(request.getRequestURI()).thenReturn("/plugins/servlet/admin");
        when(request.getContextPath()).thenReturn("");
        when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:8090/plugins/servlet/admin"));
        when(request.getQueryString()).thenReturn("a=1");
        return request;
    }

    @Test
    void adminServletPromptsForWebSudoSendsNonAdminsToLoginAndShowsAdminsThePage() throws Exception {
        HttpServletResponse response = mock(HttpServletResponse.class);
        adminServlet.service(request(false), response);
        // No web sudo in the session: the servlet redirects to /authenticate.action, with the
        // request URI and query URL-encoded as destination, so / becomes %2F, ? becomes %3F and =
        // becomes %3D.
        verify(response).sendRedirect("/authenticate.action?destination=%2Fplugins%2Fservlet%2Fadmin%3Fa%3D1");

        // With web sudo but a non-admin user, the redirect goes instead to the absolute
        // login.action, carrying the full request URL, encoded the same way, as os_destination.
        AuthenticatedUserThreadLocal.set(service(UserAccessor.class).getUserByName("user"));
        response = mock(HttpServletResponse.class);
        adminServlet.service(request(true), response);
        verify(response).sendRedirect("http://localhost:8090/login.action?os_destination="
                + "http%3A%2F%2Flocalhost%3A8090%2Fplugins%2Fservlet%2Fadmin%3Fa%3D1");

        // As admin with web sudo the page is written through response.getWriter() into the
        // StringWriter, after the content type is set to HTML in UTF-8.
        AuthenticatedUserThreadLocal.set(service(UserAccessor.class).getUserByName("admin"));
        response = mock(HttpServletResponse.class);
        StringWriter page = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(page));
        adminServlet.service(request(true), response);
        verify(response).setContentType("text/html;charset=utf-8");
        assertEquals("admin page", page.toString().trim());
    }

    @Test
    void pageTextWithoutMarkupByIdAndBySpaceAndTitle() {
        // Saves one page "Home" in space DOC whose body has markup; both lookups must give its
        // text with the tags dropped, "Hello world".
        PageManager pageManager = new PageManager();
        Page page = new Page();
        page.setTitle("Home");
        page.setSpace(new Space("DOC"));
        page.setBodyAsString("<p>Hello <strong>world</strong></p>");
        pageManager.saveContentEntity(page);
        CustomPageManagerConfluence10 customPageManager = new CustomPageManagerConfluence10(pageManager);

        assertEquals("Hello world", customPageManager.getBodyAsStringWithoutMarkupFromPageId(page.getId()));
        assertEquals("Hello world", customPageManager.getBodyAsStringWithoutMarkupFromSpaceAndPageName("DOC", "Home"));
        // An id one past the saved page and a title absent from the space both give null rather
        // than an exception.
        assertNull(customPageManager.getBodyAsStringWithoutMarkupFromPageId(page.getId() + 1));
        assertNull(customPageManager.getBodyAsStringWithoutMarkupFromSpaceAndPageName("DOC", "Missing"));
    }

    @Test
    void noParameterOutsideARequest() {
        // Created with no request in scope: hasRequest is false and any parameter lookup gives
        // null.
        StaticContextServiceJakarta contextService = new StaticContextServiceJakarta();
        assertEquals(false, contextService.hasRequest());
        assertNull(contextService.getParameter("name"));
    }

    @Test
    void jakartaBuilderSetsStatusAndEntityOnlyWhenPresent() {
        // A 404 built with no entity, type or tag must read all three back as null on the jakarta
        // Response, so the builder passes only what was set.
        ResponseHelper responseHelper = new ResponseHelper(new ResponseBuilderJakarta.Factory());
        Response bare = (Response) responseHelper.status(ResponseHelper.Status.NOT_FOUND).build();
        assertEquals(404, bare.getStatus());
        assertNull(bare.getEntity());
        assertNull(bare.getMediaType());
        assertNull(bare.getEntityTag());

        // ok() then entity gives status 200 and the very same body object.
        Response full = (Response) responseHelper.ok().entity("body").build();
        assertEquals(200, full.getStatus());
        assertEquals("body", full.getEntity());
    }

    @Test
    void restExceptionMapperGivesTheReadOnlyErrorAndHandsOtherExceptionsOn() {
        // ReadOnlyException is turned into a 405 whose RestError message is READ_ONLY by
        // RestExceptionMapper itself; any other exception goes to the wrapped
        // ServiceExceptionMapper, and its response comes back as the same instance.
        ServiceExceptionMapper serviceMapper = mock(ServiceExceptionMapper.class);
        RestExceptionMapper mapper = new RestExceptionMapper(serviceMapper);

        Response readOnly = mapper.toResponse(new ReadOnlyException("read only"));
        assertEquals(405, readOnly.getStatus());
        assertEquals("READ_ONLY", ((RestError) readOnly.getEntity()).getMessage());

        IllegalStateException other = new IllegalStateException();
        Response mapped = Response.serverError().build();
        when(serviceMapper.toResponse(other)).thenReturn(mapped);
        assertSame(mapped, mapper.toResponse(other));
    }
}
