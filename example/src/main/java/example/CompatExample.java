/*
 * Starts an embedded Jetty server for the host on a free port and drives it with a cookie-keeping
 * HTTP client. This shows how the admin servlet answers an anonymous visitor, a plain user and a
 * system admin, and how StaticContextServiceJakarta reads a parameter inside and outside a
 * request. After stopping the server, it calls each compat wrapper directly on beans from
 * HostServices. Order matters: logins precede the admin requests in one cookie session, the page
 * is saved before its id is used, and the authenticated user is set before the actions run.
 */
package example;

import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.longrunning.LongRunningTaskId;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.core.task.longrunning.LongRunningTask;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.websudo.WebSudoManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.tngtech.atlassian.compat.confluence10.admin.AbstractAdminServlet;
import com.tngtech.atlassian.compat.confluence10.content.CustomPageManagerConfluence10;
import com.tngtech.atlassian.compat.confluence10.context.StaticContextServiceJakarta;
import com.tngtech.atlassian.compat.confluence10.permissions.ContentPermissionManagerWrapperConfluence10;
import com.tngtech.atlassian.compat.confluence10.permissions.PermissionManagerWrapperConfluence10;
import com.tngtech.atlassian.compat.confluence10.space.SpaceManagerWrapperConfluence10;
import com.tngtech.atlassian.compat.confluence10.struts.ProfileActionStruts;
import com.tngtech.atlassian.compat.confluence10.struts.SpaceAdminActionStruts;
import com.tngtech.atlassian.compat.confluence10.taskManager.LongRunningTaskManagerWrapperConfluence10;
import com.tngtech.atlassian.compat.confluence9.permissions.PermissionManagerWrapperConfluence9;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import standin.host.Host;
import standin.host.HostServer;
import standin.host.HostServices;

/** Uses the compat libraries against the stand-in host the way an app does, and prints each outcome. */
public class CompatExample {

    /**
     * Adds only the template path; the login, user, rendering and WebSudo services go to
     * AbstractAdminServlet through the constructor.
     */
    public static class AdminServlet extends AbstractAdminServlet {
        public AdminServlet(LoginUriProvider loginUriProvider, UserManager userManager, TemplateRenderer templateRenderer,
                WebSudoManager webSudoManager) {
            super(loginUriProvider, userManager, templateRenderer, webSudoManager);
        }

        @Override
        protected String getTemplate() {
            return "example/admin.vm";
        }
    }

    /**
     * Reads name through StaticContextServiceJakarta instead of the request argument, so a body of
     * Hello Ada for ?name=Ada shows that the service found the current request by itself.
     */
    public static class HelloServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.getWriter().print("Hello " + new StaticContextServiceJakarta().getParameter("name"));
        }
    }

    /**
     * Looks a host bean up by type; every wrapper built after the server stops gets its Confluence
     * service this way.
     */
    private static <T> T service(Class<T> type) {
        return HostServices.get().getBean(type);
    }

    /**
     * Reports the status code followed by the Location header when there is one, or else the
     * trimmed body. The client keeps HttpClient's default of not following redirects, so a
     * redirect shows where it points instead of the page it leads to.
     */
    private static String get(HttpClient client, String url) throws Exception {
        HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString());
        return response.statusCode() + " " + response.headers().firstValue("Location").orElse(response.body().trim());
    }

    public static void main(String[] args) throws Exception {
        // Port 0 leaves the choice to the system; the port actually bound is read from the first
        // connector on the next line.
        Server server = new HostServer(new Host()).start(0);
        String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        String admin = base + "/plugins/servlet/compat-example/admin?tab=1";
        // The CookieManager keeps the session cookie between calls, which is what lets the login
        // requests below affect the later admin requests.
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        // No login has happened yet, so this shows the admin servlet's answer to an anonymous
        // visitor.
        System.out.println("admin page, outside WebSudo: " + get(client, admin));
        get(client, base + "/login.action?os_username=user");
        get(client, base + "/authenticate.action");
        // The two unprinted calls before this log in as user and call authenticate.action in the
        // same cookie session, so the admin page is now requested by a signed-in user who is not
        // an admin.
        System.out.println("admin page, as a plain user: " + get(client, admin));
        get(client, base + "/login.action?os_username=admin");
        // Only the login changes from the previous request: the session now belongs to admin.
        System.out.println("admin page, as system admin: " + get(client, admin));
        System.out.println("request parameter: " + get(client, base + "/plugins/servlet/compat-example/hello?name=Ada"));
        // Runs on the main thread with no request in progress, showing what the service gives when
        // there is no current request.
        System.out.println("request parameter outside a request: " + new StaticContextServiceJakarta().getParameter("name"));
        // Everything after this calls beans directly, without HTTP, so the server is no longer
        // needed.
        server.stop();

        // The account named user is the space creator, permission holder and task user for all
        // later calls.
        ConfluenceUser ada = service(UserAccessor.class).getUserByName("user");
        SpaceManagerWrapperConfluence10 spaces = new SpaceManagerWrapperConfluence10(service(SpaceManager.class));
        Space space = spaces.createSpace("EX", "Example", "An example space", ada);
        Space changed = spaces.getSpace("EX");
        changed.setName("Example space");
        // Saves the renamed space with the space as created passed as its previous state; reading
        // EX again shows which name was kept.
        spaces.saveSpace(changed, space);
        System.out.println("space EX is named: " + spaces.getSpace("EX").getName());

        Page page = new Page();
        page.setSpace(space);
        page.setTitle("Welcome");
        page.setBodyAsString("<p>Welcome to <em>the example</em>.</p>");
        // Saving through PageManager gives the page the id used by the lookup by id below.
        service(PageManager.class).saveContentEntity(page);
        CustomPageManagerConfluence10 pages = new CustomPageManagerConfluence10(service(PageManager.class));
        // The body carries p and em tags, so these prints show the text as the wrapper returns it,
        // looked up both by id and by space key and title.
        System.out.println("page text by id: " + pages.getBodyAsStringWithoutMarkupFromPageId(page.getId()));
        System.out.println("page text by space and title: " + pages.getBodyAsStringWithoutMarkupFromSpaceAndPageName("EX", "Welcome"));
        // No page has this title in EX, so this prints what the wrapper gives for an unknown page.
        System.out.println("missing page: " + pages.getBodyAsStringWithoutMarkupFromSpaceAndPageName("EX", "Nowhere"));

        LongRunningTaskManagerWrapperConfluence10 tasks = new LongRunningTaskManagerWrapperConfluence10(service(LongRunningTaskManager.class));
        LongRunningTaskId taskId = tasks.startLongRunningTask(ada, new LongRunningTask() {
            // volatile because run may execute on a task thread while the getters are read from
            // another.
            private volatile boolean done;

            @Override
            public void run() {
                done = true;
            }

            @Override
            public String getName() {
                return "Reindex example space";
            }

            @Override
            public int getPercentageComplete() {
                // Progress has only two states: 0 before run and 100 after it.
                return done ? 100 : 0;
            }

            @Override
            public boolean isComplete() {
                return done;
            }
        });
        System.out.println("task looked up for its user: " + tasks.getLongRunningTask(ada, taskId).getName());
        // The same task id asked for by admin rather than its starter shows whether the wrapper
        // scopes tasks to their user.
        System.out.println("task looked up for another user: " + tasks.getLongRunningTask(service(UserAccessor.class).getUserByName("admin"), taskId));

        // Grants user only VIEW, so the two checks below contrast an ungranted EDIT through the
        // Confluence 10 wrapper with the granted VIEW through the Confluence 9 one, both on the
        // same empty attachment.
        service(PermissionManager.class).grant("user", Permission.VIEW);
        Attachment attachment = new Attachment("logo.png", "image/png", new byte[0]);
        System.out.println("user may edit (Confluence 10 wrapper): "
                + new PermissionManagerWrapperConfluence10(service(PermissionManager.class)).hasPermission(ada, Permission.EDIT, attachment));
        System.out.println("user may view (Confluence 9 wrapper): "
                + new PermissionManagerWrapperConfluence9(service(PermissionManager.class)).hasPermission(ada, Permission.VIEW, attachment));
        // Restricts the page in EX before that space's permission sets are read and printed.
        service(ContentPermissionManager.class).restrict(space, page.getId());
        System.out.println("content permission sets of EX: "
                + new ContentPermissionManagerWrapperConfluence10(service(ContentPermissionManager.class)).getPermissionSets(ada, space));

        // The actions read the current user from this thread-local, so it is set before they run.
        AuthenticatedUserThreadLocal.set(ada);
        ProfileActionStruts profile = new ProfileActionStruts();
        System.out.println("profile action: " + profile.execute() + ", user " + profile.getAuthenticatedUserFullName());
        System.out.println("space admin action: " + new SpaceAdminActionStruts().execute());
    }
}
