// The stand-in host: a plain stand-in of Confluence that installs every plugin whose
// atlassian-plugin.xml is on the classpath and runs its modules.
//   macro NAME [key=value ...]   body on stdin; prints the macro's output
//   extract FILE                 prints the text each matching extractor takes from the file
//   serve [PORT] [FOLDER]        serves the plugins over HTTP on localhost (default 8090); the
//                                files of FOLDER become attachments of the demo page
//   atd [PORT]                   starts the After the Deadline server stand-in (default 1059)
package standin.host;

import com.atlassian.bonnie.search.extractor.BaseAttachmentContentExtractor;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.ConversionContextOutputType;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.webresource.api.UrlMode;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.WebResource;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.w3c.dom.Element;

import standin.atd.AtDServer;

public class Host {
    private final List<Plugin> plugins = new ArrayList<>();

    public Host() {
        for (Element descriptor : PluginDescriptors.all()) {
            plugins.add(new Plugin(descriptor));
        }
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        if (args.length == 0) {
            out.println("usage: macro NAME [key=value ...] | extract FILE | serve [PORT] [FOLDER] | atd [PORT]");
            System.exit(2);
        }
        if (args[0].equals("atd")) {
            AtDServer.main(Arrays.copyOfRange(args, 1, args.length));
            return;
        }
        Host host = new Host();
        switch (args[0]) {
            case "macro":
                Map<String, String> parameters = new LinkedHashMap<>();
                for (int i = 2; i < args.length; i++) {
                    String[] pair = args[i].split("=", 2);
                    parameters.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
                String body = new String(System.in.readAllBytes(), StandardCharsets.UTF_8);
                try {
                    out.println(host.runMacro(args[1], parameters, body));
                } catch (Exception e) {
                    System.err.println("The macro failed: " + e.getMessage());
                    System.exit(1);
                }
                break;
            case "extract":
                try {
                    for (String text : host.extract(Path.of(args[1]))) {
                        out.println(text);
                    }
                } catch (Exception e) {
                    System.err.println("The extractor failed: " + e.getMessage());
                    System.exit(1);
                }
                break;
            case "serve":
                if (args.length > 2) {
                    attachFolder(Path.of(args[2]));
                }
                new HostServer(host).start(args.length > 1 ? Integer.parseInt(args[1]) : 8090);
                break;
            default:
                out.println("unknown command " + args[0]);
                System.exit(2);
        }
    }

    /** The page the host renders macros on. */
    public static Page demoPage() {
        PageManager pageManager = HostServices.get().getBean(PageManager.class);
        Page page = pageManager.getPage("DEMO", "Demo page");
        if (page == null) {
            page = new Page();
            page.setSpace(new Space("DEMO"));
            page.setTitle("Demo page");
            pageManager.saveContentEntity(page);
        }
        return page;
    }

    /** Puts each file of the folder on the demo page as an attachment. */
    public static void attachFolder(Path folder) throws IOException {
        AttachmentManager attachmentManager = HostServices.get().getBean(AttachmentManager.class);
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                Attachment attachment = new Attachment(file.getFileName().toString(),
                        new FileAttachment(file).getContentType(), Files.readAllBytes(file));
                attachment.setContainer(demoPage());
                attachmentManager.saveAttachment(attachment, null, attachment.getContentsAsStream());
                System.out.println("Attached " + attachment.getFileName() + " as " + attachment.getId()
                        + " to page " + demoPage().getId());
            }
        }
    }

    public String runMacro(String name, Map<String, String> parameters, String body) throws Exception {
        for (Plugin plugin : plugins) {
            for (Element module : plugin.modules("xhtml-macro")) {
                if (module.getAttribute("name").equals(name)) {
                    Macro macro = (Macro) plugin.create(module.getAttribute("class"));
                    // Each xhtml macro runs as if it stood on the demo page, with the fixed output
                    // settings shown; in Confluence the context comes from the content being
                    // rendered and how it is rendered.
                    String output = macro.execute(parameters, body, new ConversionContext(demoPage(),
                            ConversionContextOutputType.DISPLAY.value(), "desktop"));
                    // the page's tags of the web resources the macro required, before its output
                    StringWriter page = new StringWriter();
                    HostServices.get().getBean(PageBuilderService.class).assembler().assembled().drainIncludedResources()
                            .writeHtmlTags(page, UrlMode.AUTO, (Predicate<WebResource>) resource -> true);
                    return page + output;
                }
            }
            for (Element module : plugin.modules("macro")) {
                if (module.getAttribute("name").equals(name)) {
                    BaseMacro macro = (BaseMacro) plugin.create(module.getAttribute("class"));
                    // A new RenderContext is passed, and in these stubs its isRenderingForWysiwyg
                    // is always false; Confluence's render context carries the page being rendered
                    // and reports true while rendering for the rich-text editor.
                    return macro.execute(parameters, body, new RenderContext());
                }
            }
        }
        throw new IllegalArgumentException("No macro named " + name);
    }

    /** The texts of the extractors that take the file, none when no extractor matches it. */
    public List<String> extract(Path file) throws Exception {
        List<String> texts = new ArrayList<>();
        for (Plugin plugin : plugins) {
            for (Element module : plugin.modules("extractor")) {
                BaseAttachmentContentExtractor extractor =
                        (BaseAttachmentContentExtractor) plugin.create(module.getAttribute("class"));
                String text = extractor.extract(new FileAttachment(file));
                if (text != null) {
                    texts.add(text);
                }
            }
        }
        return texts;
    }
}
