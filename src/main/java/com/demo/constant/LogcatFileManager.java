/*
 * Runs one background thread that reads the output of a logcat process and appends each line to a
 * file named after the start date. start creates the thread only when none is running. stop
 * signals the thread and forgets it, so a later start opens a new process and, on a new day, a new
 * file.
 */
package com.demo.constant;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies the app's log, as logcat shows it to the app, into one file a day, log/yyyy-MM-dd.log
 * under the app's external files folder, or its internal one when there is no external storage.
 */
public class LogcatFileManager {

	private static LogcatFileManager instance;

	private final File logDir;
	private LogDumper logDumper;

	public static synchronized LogcatFileManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the singleton does not hold on to the calling
			// screen.
			instance = new LogcatFileManager(context.getApplicationContext());
		}
		return instance;
	}

	private LogcatFileManager(Context context) {
		File dir = context.getExternalFilesDir("log");
		logDir = dir != null ? dir : new File(context.getFilesDir(), "log");
	}

	/** Starts copying unless it already runs. */
	public synchronized void start() {
		if (logDumper == null) {
			String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
			// The date is fixed when the dump starts, so a dump running past midnight keeps
			// writing to the first day's file.
			logDumper = new LogDumper(new File(logDir, day + ".log"));
			logDumper.start();
		}
	}

	public synchronized void stop() {
		if (logDumper != null) {
			logDumper.stopDump();
			logDumper = null;
		}
	}

	/** Reads logcat's output line by line and appends each line to the file. */
	private static class LogDumper extends Thread {

		private final File file;
		private volatile boolean running = true;
		/**
		 * volatile because run sets it on the dumper thread while stopDump reads it on the
		 * caller's thread.
		 */
		private volatile Process process;

		LogDumper(File file) {
			this.file = file;
		}

		void stopDump() {
			running = false;
			if (process != null) {
				// Destroying the process ends its output, so a readLine blocked on the next log
				// line returns or throws instead of waiting.
				process.destroy();
			}
		}

		@Override
		public void run() {
			FileOutputStream out = null;
			try {
				file.getParentFile().mkdirs();
				process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
				// The file is opened in append mode, so restarts on the same day add to it.
				out = new FileOutputStream(file, true);
				String line;
				// running is checked before each read, so a stopDump that arrives before exec
				// finishes makes the loop read nothing, and the finally still destroys the
				// process.
				while (running && (line = reader.readLine()) != null) {
					out.write((line + "\n").getBytes());
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (process != null) {
					process.destroy();
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
