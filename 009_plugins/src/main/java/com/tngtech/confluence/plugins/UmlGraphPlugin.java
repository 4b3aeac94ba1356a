/*
 * Renders a Confluence macro body into a PNG diagram by running an external shell or batch script,
 * then fills a Velocity template with the image's download path and pixel size. Every execute call
 * first runs fileInitialisation. While the static setupDone flag is false, it unpacks the platform
 * script, UmlGraph.jar and sequence.pic from the classpath under the Confluence home and checks
 * that the needed tools are on the path. The body is then normalised, wrapped for sequence
 * diagrams, and written to a uniquely named file in tmpDir. The script renders it in that
 * directory, and the PNG is copied into a download resource, measured and deleted. The static
 * setupDone and isTesting flags and the paths recorded during setup are shared by all instances;
 * setup runs under the class lock, and the paths are read by every later render.
 */
package com.tngtech.confluence.plugins;

import com.atlassian.confluence.importexport.resource.DownloadResourceWriter;
import com.atlassian.confluence.importexport.resource.ExportDownloadResourceManager;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;
import com.atlassian.renderer.v2.macro.BaseMacro;
import com.atlassian.renderer.v2.macro.MacroException;
import com.atlassian.spring.container.ContainerManager;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.ImageIcon;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UmlGraphPlugin extends BaseMacro {

    /**
     * Base directory, <Confluence home>/temp/umlgraph, into which the classpath resources are
     * extracted.
     */
    private static String homeDir;
    /**
     * Working directory for renders; it ends with a separator because file names are appended to
     * it directly, as in tmpDir + "graph" + digest + num.
     */
    private static String tmpDir;
    private static String umlGraphJarPath = "resetME";
    private static String umlGraphPath = "resetME";
    private static String seqPicPath = "resetME";
    private static String toolsJar = "resetME";
    private static String ghostscriptExe = "resetME";
    /**
     * Path of the extracted doswhich.cmd script; whereIsInWindowsPath runs it, so it must be set
     * before any Windows path check.
     */
    private static String doswhich;

	private static final String MACRO_BODY_TEMPLATE = "umlgraph.vm";
	private static final String MACRO_NAME = "UmlGraphPlugin";

	private static final Logger log = Logger.getLogger(UmlGraphPlugin.class);
	/**
	 * Factor applied to the image's pixel size for the template; at 1 a 400x300 PNG is reported as
	 * width 400 and height 300.
	 */
	private static final double scale = 1;

	private ExportDownloadResourceManager exportDownloadResourceManager;
	private BootstrapManager bootstrapManager;
	private UmlGraphUtils umlGraphUtils;

    public void setTmpDir(String s) {
        tmpDir = s;
    }

    public String getSeqPicPath() {
        return seqPicPath;
    }

    public String getUmlGraphPath() {
        return umlGraphPath;
    }

    /**
     * The text of each constant is both the exact, case-sensitive value accepted for the macro's
     * type parameter and the second argument given to the render script.
     */
    private enum DiagramType {
		SEQUENCE("sequence"),
		CLASS("class");

		private String text;

		DiagramType(String text) {
			this.text = text;
		}
		public String getText() {
			return this.text;
		}
	}

	// is set to true from tests
	private static boolean isTesting = false;
	/**
	 * Static, so it also governs instances built afterwards. When set, the constructor skips the
	 * container lookup, and setup skips the path checks and tolerates a missing tools jar.
	 */
	public static void setTesting(boolean b) {
		isTesting = b;
	}

	public UmlGraphPlugin() {
		super();

		// Outside tests the download resource manager is fetched from the container at
		// construction; setExportDownloadResourceManager can replace it later.
		if (!isTesting)
			this.exportDownloadResourceManager = (ExportDownloadResourceManager) ContainerManager.getComponent("exportDownloadResourceManager");
	}

	public boolean isInline() {
		return false;
	}

	public boolean hasBody() {
		return true;
	}

	/**
	 * The body reaches execute unrendered, so diagram source is written to the file exactly as
	 * typed.
	 */
	public RenderMode getBodyRenderMode() {
		return RenderMode.NO_RENDER;
	}

    public void setExportDownloadResourceManager(ExportDownloadResourceManager exportDownloadResourceManager) {
        this.exportDownloadResourceManager = exportDownloadResourceManager;
    }

	public void setBootstrapManager(BootstrapManager bootstrapManager) {
		this.bootstrapManager = bootstrapManager;
	}

    /**
     * Static, as the paths, so setup runs once for all instances. It is set only after every step
     * succeeds, so a failing call leaves it false and the next render retries the whole setup.
     */
    private static boolean setupDone = false;

    void fileInitialisation() throws MacroException {
        if (setupDone)
            // no more initialization required
            return;

		String javaHome = System.getProperty("java.home");

        // tools.jar is looked for under java.home/lib, then under the parent's lib; e.g. java.home
        // /opt/jdk/jre gives /opt/jdk/jre/lib/tools.jar, then /opt/jdk/jre/../lib/tools.jar.
        toolsJar = javaHome + File.separator + "lib" + File.separator + "tools.jar";
		if (!new File(toolsJar).exists())
            // try the lib directory of the parent directory of java.home
			toolsJar = javaHome + File.separator + ".." + File.separator + "lib" + File.separator + "tools.jar";

		// On Mac OS the result of the two checks above is always replaced by the parent of
		// java.home plus /Classes/classes.jar.
		if (System.getProperty("os.name").contains("Mac OS")) {
			// The MacOS seems to follow a different approach
			toolsJar = new File(javaHome).getParent() + "/Classes/classes.jar";
		}

        File tools = new File(toolsJar);
        // Outside tests a missing or unreadable jar stops setup with a MacroException; in tests it
        // is only logged and setup continues.
        if (!tools.exists() || !tools.canRead()) {
			if (!isTesting)
            	throw new MacroException("can't find " + tools.getAbsolutePath());
			else
				log.warn("fileInitialisation() - unable to find tools.jar here: " + tools.getAbsolutePath());
        }

        // homeDir becomes <Confluence home>/temp/umlgraph and tmpDir its temp subdirectory.
        // forceMkdir creates missing parents and leaves an existing directory alone.
        homeDir = new File(new File(this.bootstrapManager.getConfluenceHome(), "temp"), "umlgraph").getAbsolutePath();
        tmpDir = new File(homeDir, "temp").getAbsolutePath() + File.separator;

		if (log.isDebugEnabled())
			log.debug("fileInitialisation() - homeDir: " + homeDir);

        try {
			FileUtils.forceMkdir(new File(homeDir));
        } catch (IOException e) {
			log.error("fileInitialisation() - Unexpected error creating umlgraph home dir " + homeDir + ": " + e, e);
            throw new MacroException("Unexpected error creating umlgraph home dir " + homeDir + ": " + e, e);
        }
		try {
			FileUtils.forceMkdir(new File(tmpDir));
		} catch (IOException e) {
			log.error("fileInitialisation() - Unexpected error creating umlgraph temp dir " + tmpDir + ": " + e, e);
            throw new MacroException("Unexpected error creating umlgraph temp dir " + tmpDir + ": " + e, e);
		}

        try {
            // Only the script for the running platform is extracted into umlGraphPath; overwrite
            // true refreshes the scripts and the jar from the classpath on every setup.
            if (System.getProperty("os.name").contains("Windows")) {
                umlGraphPath = umlGraphUtils.loadResource("umlgraphWindows.bat", homeDir, UmlGraphPlugin.class, true);
            }
            else {
                umlGraphPath = umlGraphUtils.loadResource("umlgraphLinux.sh", homeDir, UmlGraphPlugin.class, true);
            }
            umlGraphJarPath = umlGraphUtils.loadResource("UmlGraph.jar", homeDir, UmlGraphPlugin.class, true);

			boolean overwrite = false;
			if (overwrite) {
				FileUtils.deleteDirectory(new File(tmpDir));
			}
            seqPicPath = umlGraphUtils.loadResource("sequence.pic", homeDir, UmlGraphPlugin.class, overwrite); // pic file included by sequence diagram bodies

			// "copy" command in pic file includes the file in the current directory
			// so we need to copy it into temporary folder. it is copied only once while initialization
			FileUtils.copyFileToDirectory(new File(seqPicPath), new File(tmpDir));
			log.info("fileInitialisation() - Copying the sequence.pic into temporary folder: cp " + seqPicPath + " " + tmpDir);

			// Each check method acts only on its own platform, as decided by File.separatorChar,
			// and returns at once elsewhere, so both are called unconditionally. doswhich is
			// extracted before the Windows checks because they run it. gs is checked only on Unix;
			// on Windows a Ghostscript name is chosen below.
			if (!isTesting) {
                // check the path environment variable for good measure
                // if all seems to be fine, then we go ahead to render
				makeSureCommandsInUnixPath("dot", "java", "pic2plot", "gs", "pnmcrop", "pnmscale", "pnmtopng");

                doswhich = umlGraphUtils.loadResource("doswhich.cmd", homeDir, UmlGraphPlugin.class, true);
				makeSureCommandsInWindowsPath("dot", "java", "pic2plot", "pnmcrop", "pnmscale", "pnmtopng");

				// The command name found, not its full path, is stored and later passed to the
				// render script; off Windows the fixed string returned for non-Windows systems is
				// passed instead.
				ghostscriptExe = makeSureOneCommandInWindowsPath("gswin32c", "gswin64c");
			}

			// setup is now done - the next calls can return earlier since we have
			// already done the initialization phase
            setupDone = true;
        } catch (IOException e) {
			log.error("fileInitialisation() - error setting things up: " + e, e);
            throw new MacroException("Error while initialising the temporary directory: " + e, e);
        }

    }

	/**
	 * Checks the commands in the given order and stops at the first one missing, so the error
	 * names only that command. Interruption or an I/O failure while running which also ends in a
	 * MacroException.
	 */
	private void makeSureCommandsInUnixPath(String ... commands) throws MacroException {
		if (File.separatorChar=='/') {
			// on unix just use 'which'; its last non-empty output line is taken
            // as the path of the command
			for (String command : commands) {
				String path = null;
				BufferedReader errorReader = null;
                BufferedReader outputReader = null;
				try {
					Process process = Runtime.getRuntime().exec(new String[]{"which", command});
					process.waitFor();
					try {
						errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
						String res = null;
						while ((res = errorReader.readLine()) != null) {
							if (log.isDebugEnabled())
								log.debug("makeSureCommandsInUnixPath() - " + res);
						}

						outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
						while ((res = outputReader.readLine()) != null) {
							if (res.length() > 0)
								path = res;

							if (log.isDebugEnabled())
								log.debug("makeSureCommandsInUnixPath() - " + res);
						}
					} finally {
						if (errorReader != null)
							errorReader.close();
						if (outputReader != null)
							outputReader.close();
					}
				} catch (InterruptedException e) {
					log.error("makeSureCommandsInUnixPath() - got error: " + e, e);
					throw new MacroException("Couldn't accomplish the command execution, reason: " + e, e);
				} catch (IOException e) {
					log.error("makeSureCommandsInUnixPath() - got error: " + e, e);
					throw new MacroException("IOError during the command execution: " + e, e);
				}
                // If which prints nothing, for example for a command not on PATH, path stays null.
                if (path == null) {
                    log.error("makeSureCommandsInUnixPath() - command " + command + " is not in the path");
                    throw new MacroException("command " + command + " is not in the path");
                }
                log.info("makeSureCommandsInUnixPath() - command " + command + " is in path: " + path);
			}
		}
	}

	/**
	 * Same check as the Unix variant, but each lookup goes through whereIsInWindowsPath; the first
	 * command not found aborts with a MacroException naming it.
	 */
	private void makeSureCommandsInWindowsPath(String ... commands) throws MacroException {
		if (File.separatorChar=='\\') {
            for (String command : commands) {
				String path = whereIsInWindowsPath(command);
                if (path == null) {
                    log.error("makeSureCommandsInWindowsPath() - command " + command + " is not in the path");
                    throw new MacroException("command " + command + " is not in the path");
                }
                log.info("makeSureCommandsInWindowsPath() - command " + command + " is in path: " + path);
            }
        }
    }

	/**
	 * This function checks whether one of the commands is in the windows(!) path and
	 * returns the first command from the list which is found.
	 * If none of the commands are found a MacroException is thrown.
	 *
	 * @param commands the possible commands to search for
	 * @return the command name found in the windows path
	 * @throws MacroException if none of the commands are found in the windows path
	 */
	private String makeSureOneCommandInWindowsPath(String ... commands) throws MacroException {
		if (File.separatorChar=='\\') {
			// Names are tried in argument order, so with both present gswin32c is returned.
			for (String command : commands) {
				if (whereIsInWindowsPath(command) != null)
					return command;
			}
			String commandsText = Arrays.toString(commands);
			log.error("none of the commands " + commandsText + " is in the path");
			throw new MacroException("none of the commands " + commandsText + " is in the path");
		} else {
			// nobody interested in that on *nix systems
			return "notRelevantForNonWindowsSystems";
		}
	}

	/**
	 * @return the full path of the command in the windows(!) path variable or null if command is not found in the path
	 */
	private String whereIsInWindowsPath(String command) throws MacroException {
		// Runs the doswhich script with the command as its argument and waits for it to exit. It
		// logs the script's stderr at debug level and keeps the last non-empty stdout line as the
		// path.
		String path = null;
		BufferedReader errorReader = null;
		BufferedReader outputReader = null;
		try {
			String[] commandAndArgs = {doswhich, command};
			Process process = Runtime.getRuntime().exec(commandAndArgs);
			process.waitFor();

			try {
				errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				String res = null;
				while ((res = errorReader.readLine()) != null) {
					if (log.isDebugEnabled())
						log.debug("whereIsInWindowsPath() - " + res);
				}

				outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				while ((res = outputReader.readLine()) != null) {
					if (res.length() > 0)
						path = res;

					if (log.isDebugEnabled())
						log.debug("whereIsInWindowsPath() - " + res);
				}
			} finally {
				if (errorReader != null)
					errorReader.close();
				if (outputReader != null)
					outputReader.close();
			}
		} catch (InterruptedException e) {
			log.error("whereIsInWindowsPath() - got error: " + e, e);
			throw new MacroException("Couldn't accomplish the command execution, reason: " + e, e);
		} catch (IOException e) {
			log.error("whereIsInWindowsPath() - got error: " + e, e);
			throw new MacroException("IOError during the command execution: " + e, e);
		}
		return path;
	}

	// Adds commands for including sequence.pic into our body obtained from user
	private static String arrangeBody(String body) {
		// The copy line is resolved against the working directory, which is why fileInitialisation
		// copies sequence.pic into tmpDir and renderDiagram runs there; e.g. body A becomes the
		// four lines .PS, copy "sequence.pic";, A and .PE.
		return ".PS" + "\n" + "copy \"sequence.pic\";" + "\n" + body + "\n" + ".PE\n";
	}

	public String execute(Map parameters, String body, RenderContext renderContext) throws MacroException {
		return renderUmlGraph(parameters, body, renderContext);
	}

	/**
	 * Order matters: setup must run first because it sets tmpDir and the tool paths. The PNG must
	 * also be copied to the download resource and measured before cleanTmpFiles deletes it.
	 */
	private String renderUmlGraph(Map parameters, String body, RenderContext renderContext) throws MacroException {
        synchronized (UmlGraphPlugin.class) {
            fileInitialisation();
        }

		DiagramType diagramType = getDiagramType(parameters);

		// A null username becomes an empty string before the writer is requested.
		DownloadResourceWriter downloadResourceWriter = this.exportDownloadResourceManager.getResourceWriter(StringUtils.defaultString(AuthenticatedUserThreadLocal.getUsername()), MACRO_NAME, ".png");

		// DownloadResourceWriter is for the user
		// the diagram itself is rendered into the temporary directory
		body = body.replace("\r\n", "\n"); // normalize windows line ends
		// Line ends are normalised and sequence bodies wrapped before hashing, so the same diagram
		// typed with CRLF or LF yields the same digest.
		if (diagramType == DiagramType.SEQUENCE) {
			body = arrangeBody(body);
		}

        // The counter suffix keeps names unique when identical bodies, which share a digest,
        // render at once. E.g. with counter 1000, tmpDir/graph<digest>_1000.java is written and
        // tmpDir/graph<digest>_1000.png is expected from the script.
        String num = getNewNum();
		String bodyMd5Digest = umlGraphUtils.writeStringToFile(body, tmpDir, num);

		String imageFile = tmpDir + "graph" + bodyMd5Digest + num;
		renderDiagram(imageFile, diagramType);
		umlGraphUtils.makeDownloadableResource(downloadResourceWriter, imageFile + ".png");

        // ImageIcon waits for the image to load, so width and height are available for the
        // template before the file is deleted.
        Image img = new ImageIcon(imageFile + ".png").getImage();

		umlGraphUtils.cleanTmpFiles(bodyMd5Digest, tmpDir, num);

		Map<String, Object> context = setContext();
		context.put("width", (int) (scale * img.getWidth(null)));
		context.put("height", (int) (scale * img.getHeight(null)));
		context.put("image_path", downloadResourceWriter.getResourcePath());
		// The body in the context is the normalised one, wrapped in .PS and .PE for sequence
		// diagrams.
		context.put("body", body);
		context.put("wysiwyg", renderContext.isRenderingForWysiwyg());
		context.put("image_type", "png");

		return VelocityUtils.getRenderedTemplate(MACRO_BODY_TEMPLATE, context);
	}

    /**
     * Seeded with the current time in milliseconds and advanced atomically, so concurrent renders
     * in one instance never get the same suffix.
     */
    private AtomicLong num = new AtomicLong(System.currentTimeMillis());

    /**
     * Returns the counter with a leading underscore and advances it: seed 1000 gives _1000, then
     * _1001.
     */
    private String getNewNum(){
        long s = num.getAndIncrement();
        return "_" + s;
    }

	/**
	 * Returns Confluence's default Velocity context, which renderUmlGraph extends with the image
	 * data.
	 */
	public Map<String, Object> setContext() {
		return MacroUtils.defaultVelocityContext();
	}

	/**
	 * Starts the platform script with working directory tmpDir and passes, in order, imageFile,
	 * the diagram type text, the UmlGraph.jar path, the tools jar path and the Ghostscript command
	 * name.
	 */
	private void renderDiagram(String imageFile, DiagramType type) throws MacroException {
        try {
			// generate png by running the umlgraph script in the temporary directory
            String[] commandAndArgs = {umlGraphPath, imageFile, type.getText(), umlGraphJarPath, toolsJar, ghostscriptExe};
            log.info("renderDiagram() - going to execute " + Arrays.toString(commandAndArgs));
			Process proc = Runtime.getRuntime().exec(commandAndArgs, null, new File(tmpDir));

			// Separate StreamLogger threads drain both output pipes while this thread waits, so
			// the script cannot block on a full pipe and stall waitFor.
			StreamLogger stdoutLogger = new StreamLogger(proc.getInputStream(), log, "renderDiagram() - STDOUT of umlgraph script: ");
			StreamLogger stderrLogger = new StreamLogger(proc.getErrorStream(), log, "renderDiagram() - STDERR of umlgraph script: ");

			stdoutLogger.start();
			stderrLogger.start();

			proc.waitFor();

			log.info("renderDiagram() - rendering done.");
        } catch (InterruptedException e) {
			log.error("renderDiagram() - got error: " + e, e);
            throw new MacroException("Couldn't accomplish the umlgraph execution, reason: " + e, e);
        } catch (IOException e) {
			log.error("renderDiagram() - got error: " + e, e);
            throw new MacroException("IOError during the umlgraph execution: " + e, e);
        }
	}

	/**
	 * The type parameter must be present and equal to sequence or class exactly. When it is
	 * absent, the text <empty> matches nothing, so the error reads Unknown diagram type <empty>.
	 */
	private DiagramType getDiagramType(Map parameters) throws MacroException {
		String typeParameter = "<empty>";
		if (parameters.containsKey("type")) {
			typeParameter = (String) parameters.get("type");
		}

		for (DiagramType type : DiagramType.values()) {
			if (typeParameter.equals(type.getText())) {
				return type;
			}
		}
		throw new MacroException("Unknown diagram type " + typeParameter);
	}

    public String getTmpDir() {
        return tmpDir;
    }

	/**
	 * Setup and rendering call this helper directly, so it must be injected before the first
	 * execute.
	 */
	public void setUmlGraphUtils(UmlGraphUtils umlGraphUtils) {
		this.umlGraphUtils = umlGraphUtils;
	}
}
