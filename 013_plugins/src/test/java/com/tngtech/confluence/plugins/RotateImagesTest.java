/*
 * Runs the rotate-images app inside the host. It rotates stored PNG and JPEG attachments through
 * the REST service object and checks the status codes for missing, undecodable, unwritable and
 * unauthorised cases. It also checks the licence refusal and the OSS licence pages over real HTTP,
 * and the image dark mode macro with and without a licence. Attachments all go on the host's demo
 * page through one AttachmentManager. Sign-ins set AuthenticatedUserThreadLocal, which the
 * after-each hook clears.
 */
package com.tngtech.confluence.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.tngtech.atlassian.license.util.LicenseService;
import com.tngtech.confluence.plugins.macro.ImageDarkModeAndRotationMacro;
import com.tngtech.confluence.plugins.macro.service.LicenseWarningService;
import com.tngtech.confluence.plugins.rest.endpoints.RotateImagesRestService;

import jakarta.ws.rs.core.Response;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.host.Host;
import standin.host.HostServer;
import standin.host.HostServices;
import standin.host.Plugin;

class RotateImagesTest {
    /**
     * One host for the whole class, used both to find the plugin and to serve HTTP in send.
     */
    private static final Host HOST = new Host();
    private final AttachmentManager attachmentManager = HostServices.get().getBean(AttachmentManager.class);

    /**
     * Picks the app by its plugin key; orElseThrow fails with NoSuchElementException if the host
     * hasn't loaded it.
     */
    private static Plugin rotateImages() {
        return HOST.getPlugins().stream().filter(p -> p.getKey().equals("com.tngtech.confluence.plugins.rotate-images"))
                .findFirst().orElseThrow();
    }

    /**
     * Clears the signed-in user so the next test starts anonymous whatever this one set.
     */
    @AfterEach
    void signOut() {
        AuthenticatedUserThreadLocal.set(null);
    }

    private static void signIn(String name) {
        AuthenticatedUserThreadLocal.set(HostServices.get().getBean(UserAccessor.class).getUserByName(name));
    }

    /**
     * Stores the bytes as the attachment's content on the demo page; tests then rotate by the id
     * of the returned attachment.
     */
    private Attachment attach(String name, String mediaType, byte[] contents) throws Exception {
        Attachment attachment = new Attachment(name, mediaType, contents);
        attachment.setContainer(Host.demoPage());
        attachmentManager.saveAttachment(attachment, null, attachment.getContentsAsStream());
        return attachment;
    }

    /**
     * A 30 by 10 image, so a quarter turn must give 10 by 30; only a 4 by 4 block is painted, and
     * every other pixel keeps the default value 0, whose red channel is 0.
     */
    private static byte[] image(int type, String format) throws Exception {
        BufferedImage image = new BufferedImage(30, 10, type);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                image.setRGB(x, y, 0xffff0000); // the top left corner is red
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /**
     * Each call makes a fresh service instance through the plugin by class name, and the id is
     * cast to int for the service's parameter.
     */
    private Response rotate(long id, boolean counterClockwise) {
        RotateImagesRestService service = (RotateImagesRestService) rotateImages().create(RotateImagesRestService.class.getName());
        return (Response) service.rotate((int) id, counterClockwise);
    }

    @Test
    void rotatingPngAndJpegSavesANewVersionTurnedEachWay() throws Exception {
        signIn("admin");
        // Counts the files in the system temp directory whose names start with imageio, so the end
        // of the test can check the writers left none behind.
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        FilenameFilter imageIoCache = (dir, name) -> name.startsWith("imageio");
        int cacheFiles = tmp.list(imageIoCache).length;
        for (Attachment attachment : List.of(attach("wide.png", "image/png", image(BufferedImage.TYPE_INT_ARGB, "png")),
                attach("wide-rgb.png", "image/png", image(BufferedImage.TYPE_INT_RGB, "png")),
                attach("wide.jpg", "image/jpeg", image(BufferedImage.TYPE_INT_RGB, "jpg")))) {
            // The PNGs turn counter-clockwise and the JPEG clockwise, so both directions are
            // tested; the entity must be the download path of version 2 of that attachment.
            boolean counterClockwise = attachment.getFileName().endsWith(".png");
            Response response = rotate(attachment.getId(), counterClockwise);
            assertEquals(200, response.getStatus());
            assertEquals("/download/attachments/" + Host.demoPage().getId() + "/" + attachment.getFileName() + "?version=2",
                    response.getEntity());
            // Reads back the newest stored version, which must now be 10 wide and 30 high.
            BufferedImage rotated = ImageIO.read(attachmentManager.getAttachment(attachment.getId()).getContentsAsStream());
            assertEquals(10, rotated.getWidth());
            assertEquals(30, rotated.getHeight());
            // the red corner goes to the bottom left counter-clockwise, to the top right clockwise
            int red = rotated.getRGB(counterClockwise ? 0 : 9, counterClockwise ? 29 : 0) >> 16 & 0xff;
            // Shifting by 16 and masking with 0xff takes the red channel from the packed RGB int;
            // other samples the opposite corner, and the bounds of 200 and 50 leave room for
            // JPEG's lossy colours.
            int other = rotated.getRGB(counterClockwise ? 9 : 0, counterClockwise ? 0 : 29) >> 16 & 0xff;
            assertTrue(red > 200 && other < 50, attachment.getFileName() + ": " + red + ", " + other);
        }
        // The count of imageio files must be back at its value from before the rotations.
        assertEquals(cacheFiles, tmp.list(imageIoCache).length, "the image writers close their cache streams");
    }

    @Test
    void missingAttachmentUnauthorisedUserAndUnreadableImageGiveTheirStatus() throws Exception {
        signIn("admin");
        // An unknown id gives 404, and three bytes that no reader decodes give 500.
        assertEquals(404, rotate(999999, false).getStatus());
        assertEquals(500, rotate(attach("broken.png", "image/png", new byte[] {1, 2, 3}).getId(), false).getStatus());
        // a JPEG named .jfif is read, but no writer takes that name: nothing is saved
        Attachment jfif = attach("photo.jfif", "image/jpeg", image(BufferedImage.TYPE_INT_RGB, "jpg"));
        // The .jfif attachment gives 500 and is still at version 1 afterwards.
        assertEquals(500, rotate(jfif.getId(), false).getStatus());
        assertEquals(1, attachmentManager.getAttachment(jfif.getId()).getVersion());
        // Signed in as user rather than admin, an image that would otherwise rotate gives 401.
        signIn("user");
        assertEquals(401, rotate(attach("other.png", "image/png", image(BufferedImage.TYPE_INT_ARGB, "png")).getId(), false).getStatus());
    }

    /** Sends the request to the host, served on a free port meanwhile. */
    private static HttpResponse<String> send(String path, HttpRequest.BodyPublisher post) throws Exception {
        // Port 0 lets the server bind a free port, read back from its first connector; finally
        // stops the server even when the request throws, so every call starts and stops its own.
        Server server = new HostServer(HOST).start(0);
        try {
            URI uri = URI.create("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path);
            HttpRequest.Builder request = HttpRequest.newBuilder(uri);
            // A null publisher sends a GET, and any other sends a POST with that body.
            return HttpClient.newHttpClient().send((post == null ? request : request.POST(post)).build(),
                    HttpResponse.BodyHandlers.ofString());
        } finally {
            server.stop();
        }
    }

    @Test
    void theHostRefusesTheRotationWithoutLicence() throws Exception {
        // Over HTTP and without a licence, the rotation POST is answered with 401 and a body
        // naming LICENSE_REQUIRED.
        HttpResponse<String> response = send("/rest/rotate-images/1.0/attachment/1?counterClockwise=true",
                HttpRequest.BodyPublishers.noBody());
        assertEquals(401, response.statusCode());
        assertTrue(response.body().contains("LICENSE_REQUIRED"), response.body());
    }

    @Test
    void theRotateImagesAndTheFontsAppEachServeTheirOwnOssLicencePage() throws Exception {
        // Each app serves its own page: PNGJ appears only on the rotate-images one and DejaVu only
        // on the fonts one.
        String rotateImages = send("/plugins/servlet/rotate-images/oss-licenses", null).body();
        assertTrue(rotateImages.contains("<td>PNGJ</td>") && !rotateImages.contains("DejaVu"), rotateImages);
        String fonts = send("/plugins/servlet/fonts/oss-licenses", null).body();
        assertTrue(fonts.contains("DejaVu") && !fonts.contains("PNGJ"), fonts);
    }

    /**
     * Builds the macro around a licence manager holding a valid licence only when licensed is
     * true, and a LicenseService whose handler reports no product licences.
     */
    private static ImageDarkModeAndRotationMacro macro(boolean licensed) {
        PluginLicense license = mock(PluginLicense.class);
        when(license.isValid()).thenReturn(true);
        PluginLicenseManager licenseManager = () -> licensed ? Option.some(license) : Option.none();
        LicenseService licenseService = new LicenseService(licenseManager, List::of);
        return new ImageDarkModeAndRotationMacro(new LicenseWarningService(licenseService, new I18nResolver(), new XhtmlContent()),
                new I18nResolver(), new VelocityHelperService());
    }

    @Test
    void unlicensedTheMacroWarnsOnlyForPreviewAndDisplay() throws Exception {
        // Unlicensed, display output carries the warning text, while pdf output is the empty
        // string.
        String display = macro(false).execute(new HashMap<>(), "", new ConversionContext(Host.demoPage(), "display", "desktop"));
        assertTrue(display.contains("There is no valid licence for Image dark mode and rotation."), display);
        assertEquals("", macro(false).execute(new HashMap<>(), "", new ConversionContext(Host.demoPage(), "pdf", "desktop")));
    }

    @Test
    void licensedTheMacroNeedsAPageAndRendersTheIframeContainer() throws Exception {
        // Without a page in the conversion context the macro throws with this exact message.
        MacroExecutionException error = assertThrows(MacroExecutionException.class,
                () -> macro(true).execute(new HashMap<>(), "", new ConversionContext(null, "display", "desktop")));
        assertEquals("The macro can only be used on a page.", error.getMessage());

        Map<String, String> parameters = new HashMap<>();
        String container = macro(true).execute(parameters, "", new ConversionContext(Host.demoPage(), "display", "desktop"));
        assertTrue(container.contains("var params = {\"pageId\":\"" + Host.demoPage().getId() + "\"}"), container);
        assertTrue(container.contains("[\"com.tngtech.confluence.plugins.rotate-images:entrypoint-imageDarkModeMacroDisplay\"]"), container);
        assertTrue(container.contains("\"http://localhost:8090/plugins/servlet/com.tngtech.confluence.plugins.rotate-images/iframe?\""), container);
    }
}
