// Part of the stand-in host: the part of Confluence's REST API that lists a page's attachments,
// GET /rest/api/content/PAGE_ID/child/attachment.
package standin.host;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentRestServlet extends HttpServlet {
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String[] parts = String.valueOf(request.getPathInfo()).split("/");
        List<Attachment> attachments = parts.length == 4 && parts[2].equals("child") && parts[3].equals("attachment")
                ? attachmentsOf(parts[1]) : null;
        if (attachments == null) {
            response.sendError(404);
            return;
        }
        // Only id, title, media type and download link are written, and every attachment comes in
        // one response without start, limit or size, unlike Confluence's paged results.
        JSONArray results = new JSONArray();
        for (Attachment attachment : attachments) {
            results.put(new JSONObject().put("id", "att" + attachment.getId()).put("title", attachment.getFileName())
                    .put("metadata", new JSONObject().put("mediaType", attachment.getMediaType()))
                    .put("_links", new JSONObject().put("download", attachment.getDownloadPath())));
        }
        response.setContentType("application/json");
        response.getWriter().print(new JSONObject().put("results", results));
    }

    /** The latest versions of the attachments of the page with this id, or null when there is no such page. */
    static List<Attachment> attachmentsOf(String pageId) {
        Page page = pageId.matches("\\d+") ? HostServices.get().getBean(PageManager.class).getById(Long.parseLong(pageId)) : null;
        return page == null ? null : HostServices.get().getBean(AttachmentManager.class).getLatestVersionsOfAttachments(page);
    }
}
