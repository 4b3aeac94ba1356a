/*
 * Drains an input stream on its own thread, logging each line at info level behind a fixed prefix.
 * This keeps a child process's output pipe emptying while another thread waits for that process to
 * finish.
 */
package com.tngtech.confluence.plugins;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class StreamLogger extends Thread {
	InputStream stream;
	Logger log;
	String prefix;

	StreamLogger(InputStream stream, Logger log, String prefix) {
		this.stream = stream;
		this.log = log;
		// A null prefix becomes empty, so the concatenation in run never prints the text null.
		this.prefix = prefix == null ? "" : prefix;
	}

	@Override
	public void run() {
		BufferedReader br = null;
		try {
			InputStreamReader isr = new InputStreamReader(stream);
			br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				log.info(prefix + line);
			}
		} catch (IOException e) {
			log.error("error logging stream: " + e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(br);
		}
	}
}
