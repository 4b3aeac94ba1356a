// Part of the stand-in host: /download/resources/PLUGIN/NAME serves a plugin's download resources
// from the classpath, /download/temp/FILE the download folder, /download/attachments/PAGE/NAME
// the latest version of an attachment.
package standin.host;

import com.atlassian.confluence.importexport.resource.ExportDownloadResourceManager;
import com.atlassian.confluence.pages.Attachment;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class DownloadServlet extends HttpServlet {
    private final Host host;

    public DownloadServlet(Host host) {
        this.host = host;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getPathInfo() == null ? "" : request.getPathInfo();
        if (path.startsWith("/temp/")) {
            File folder = HostServices.get().getBean(ExportDownloadResourceManager.class).getDownloadFolder();
            File file = new File(folder, path.substring("/temp/".length()));
            if (!file.getParentFile().equals(folder) || !file.isFile()) {
                response.sendError(404);
                return;
            }
            response.setContentType(URLConnection.guessContentTypeFromName(file.getName()));
            Files.copy(file.toPath(), response.getOutputStream());
            return;
        }
        if (path.startsWith("/attachments/")) {
            String[] parts = path.split("/", 4);
            // A version parameter is not read; the latest version always answers.
            List<Attachment> attachments = parts.length < 4 ? null : ContentRestServlet.attachmentsOf(parts[2]);
            for (Attachment attachment : attachments == null ? List.<Attachment>of() : attachments) {
                if (attachment.getFileName().equals(parts[3])) {
                    response.setContentType(attachment.getMediaType());
                    attachment.getContentsAsStream().transferTo(response.getOutputStream());
                    return;
                }
            }
        }
        if (path.startsWith("/resources/")) {
            String[] parts = path.substring("/resources/".length()).split("/", 2);
            String location = parts.length < 2 ? null : resourceLocation(parts[0], parts[1]);
            InputStream in = location == null ? null : getClass().getClassLoader().getResourceAsStream(location);
            if (in != null) {
                try (in) {
                    String type = URLConnection.guessContentTypeFromName(location);
                    response.setContentType(type != null ? type : location.endsWith(".js") ? "text/javascript"
                            : location.endsWith(".css") ? "text/css" : "application/octet-stream");
                    in.transferTo(response.getOutputStream());
                }
                return;
            }
        }
        response.sendError(404);
    }

    /** The classpath location of a plugin's download resource NAME (or of a file in a folder resource). */
    String resourceLocation(String pluginKey, String name) {
        if (name.contains("..")) {
            return null;
        }
        for (Plugin plugin : host.getPlugins()) {
            // Only the plugin part of a PLUGIN:MODULE key is compared, so the name is looked for
            // in every resource module of that plugin, where the host serves it from the named
            // module.
            if (!plugin.getKey().equals(pluginKey.split(":")[0])) {
                continue;
            }
            List<Element> resources = new ArrayList<>(plugin.modules("resource"));
            for (Element webResource : plugin.modules("web-resource")) {
                resources.addAll(PluginDescriptors.children(webResource, "resource"));
            }
            for (Element resource : resources) {
                String resourceName = resource.getAttribute("name");
                if (!"download".equals(resource.getAttribute("type"))) {
                    continue;
                }
                if (resourceName.equals(name)) {
                    return resource.getAttribute("location");
                }
                if (resourceName.endsWith("/") && name.startsWith(resourceName)) {
                    return resource.getAttribute("location") + name.substring(resourceName.length());
                }
            }
        }
        return null;
    }
}
