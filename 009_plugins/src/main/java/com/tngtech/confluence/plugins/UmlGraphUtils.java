/*
 * Does the file work for the macro: it extracts classpath resources into a directory and writes a
 * diagram body to a file named after its MD5 digest and a counter suffix. It also copies the
 * rendered PNG into a download resource and deletes both files afterwards. writeStringToFile
 * returns the digest that the plugin combines with tmpDir and the suffix, so cleanTmpFiles can
 * rebuild the same graph<digest><num> names. It holds no state besides its logger.
 */
package com.tngtech.confluence.plugins;

import com.atlassian.confluence.importexport.resource.DownloadResourceWriter;
import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.renderer.v2.macro.MacroException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class UmlGraphUtils {

	private static final Logger log = Logger.getLogger(UmlGraphUtils.class);
	private static final String separator = System.getProperty("file.separator");

	/**
	 * Builds homeDir + separator + resource and copies the resource there only when the file is
	 * missing or overwrite is true. It then marks the file executable so extracted scripts can be
	 * run, and returns the path even when nothing was copied.
	 */
	String loadResource(String resource, String homeDir, Class currentClass, boolean overwrite) throws MacroException {
		try (InputStream in = ClassLoaderUtils.getResourceAsStream(resource, currentClass)) {
			File tmpFile = new File(homeDir + separator + resource);

			if (!tmpFile.exists() || overwrite) {
				copyStreamIntoFile(in, homeDir + separator + resource);
			}

			tmpFile.setExecutable(true);
		} catch (IOException e) {
			log.error("loadResource() - Couldn't extract the resource: " + e, e);
			throw new MacroException("Couldn't extract the resource: " + e, e);
		}

        return homeDir + separator + resource;
    }

	String getMd5Digest(String input) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");

			md5.update(input.getBytes());
			// The digest is read as a positive BigInteger and printed as 32 uppercase hex digits
			// with zero padding. A digest starting with a zero byte, which BigInteger alone would
			// print as 30 digits, therefore still yields 32. The input bytes come from the
			// platform default charset.
			BigInteger result = new BigInteger(1, md5.digest());
			return String.format("%1$032X", result);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("unable to calculate MD5 Digest: " + e, e);
		}
	}

	/**
	 * Rebuilds the two names used by writeStringToFile and the render script. Failure to delete
	 * either file is only logged, so a render still succeeds when cleanup fails.
	 */
	void cleanTmpFiles(String md5, String tmpDir, String num) {
		String tmpJavaName = tmpDir + "graph" + md5 + num + ".java";
		File tmpJava = new File(tmpJavaName);
		if (!tmpJava.delete()) { // If the java file from the macro body was not deleted successfully
			log.error("cleanTmpFiles() - Couldn't delete " + tmpJavaName);
		}

		String tmpPngName = tmpDir + "graph" + md5 + num + ".png";
		File tmpPng = new File(tmpPngName);
		if (!tmpPng.delete()) { // If the rendered png file was not deleted successfully
			log.error("cleanTmpFiles() - Couldn't delete " + tmpPngName);
		}
	}

	void copyStreamIntoFile(InputStream inputStream, String outputFile) throws MacroException {
		// Without a stream nothing is written and the call returns normally, leaving any existing
		// file untouched.
		if (inputStream == null) {
			log.error("copyStreamIntoFile() - no input stream given for outputFile " + outputFile);
			return;
		}
		OutputStream out = null;

		try {
			try {
				out = new FileOutputStream(outputFile);
				byte buf[] = new byte[1024];
				int len;
				while ((len = inputStream.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				if (out != null) {
					out.close();
				}
			}
		} catch (FileNotFoundException ex) {
			log.error("copyStreamIntoFile() - " + ex.getMessage() + " in the specified directory.");
			throw new MacroException(ex + " in the specified directory.", ex);
		} catch (IOException e) {
			log.error("copyStreamIntoFile() - IOException: " + e, e);
			throw new MacroException("Error copying stream: " + e, e);
		}
	}

	/**
	 * Copies the file into the writer's stream and returns the file length measured before
	 * copying. A missing file surfaces as FileNotFoundException from the input stream and becomes
	 * a MacroException; renderUmlGraph ignores the returned size.
	 */
	long makeDownloadableResource(DownloadResourceWriter downloadResourceWriter, String imageFile) throws MacroException {
		if (log.isDebugEnabled())
			log.debug("makeDownloadableResource() - input: " + imageFile);

		long imageSize = -1;
		OutputStream outputStreamImage = null;
		FileInputStream fileInputStream = null;
		try {
			try {
				outputStreamImage = downloadResourceWriter.getStreamForWriting();

				File inFile = new File(imageFile);
				imageSize = inFile.length();
				// It is simpler this way than to use BufferedOutputStream

				fileInputStream = new FileInputStream(inFile);

				byte buf[] = new byte[1024];
				int len;
				while ((len = fileInputStream.read(buf)) > 0){
					outputStreamImage.write(buf, 0, len);
				}
			} finally {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (outputStreamImage != null) {
					outputStreamImage.close();
				}
			}
			return imageSize;
		} catch (FileNotFoundException e) {
			log.error("makeDownloadableResource() - file not found: " + e, e);
			throw new MacroException("Couldn't create a downloadable temporary file: " + e, e);
		} catch (IOException e) {
			log.error("makeDownloadableResource() - ioException: " + e, e);
			throw new MacroException("Couldn't create a downloadable temporary file: " + e, e);
		}
	}

	/**
	 * Hashes the body, writes it with the platform default charset to
	 * tmpDir/graph<digest><num>.java and returns the digest; e.g. digest D and num _1000 give
	 * graphD_1000.java.
	 */
	String writeStringToFile(String body, String tmpDir, String num) throws MacroException {
		OutputStream outputStream = null;
		OutputStreamWriter out = null;
		try {
			String bodyMd5Digest = getMd5Digest(body);

			if (log.isDebugEnabled())
				log.debug("writeStringToFile() - md5 digest: " + bodyMd5Digest);

			try {
				outputStream = new FileOutputStream(tmpDir + "graph" + bodyMd5Digest + num + ".java");
				out = new OutputStreamWriter(outputStream); // Write body to java file
				out.write(body);
			} finally {
				if (out != null) {
					out.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			}

			return bodyMd5Digest;
		} catch (FileNotFoundException e) {
			log.error("writeStringToFile() - Couldn't create a temporary file containing the macro's body: " + e, e);
			throw new MacroException("Couldn't create a temporary file containing the macro's body: " + e, e);
		} catch (IOException e) {
			log.error("writeStringToFile() - Couldn't create a temporary file containing the macro's body: " + e, e);
			throw new MacroException("Couldn't create a temporary file containing the macro's body: " + e, e);
		}
	}

}
