/*
 * Runs ECMApiTest.main with in-memory standard streams and checks what it prints. Input is
 * newline-separated, comma-separated commands: 1 uploads, 2 downloads into a folder, and 99 quits.
 * Each run logs in afresh with the host and port from the support class.
 */
package com.welrivex.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The sample program as a user runs it: arguments, then commands on standard input. Every command
 * closes the connection, so each later one goes through TransferManager's reconnect.
 */
class ECMApiTestCliTest extends StandInTestSupport {

	/**
	 * Standard error of the latest run, kept here because run returns only standard output.
	 */
	private String err;

	/**
	 * Restores System.in, out and err in finally, so a run that throws cannot leave later tests
	 * printing into a buffer.
	 */
	private String run(String input, String... args) {
		InputStream in = System.in;
		PrintStream out = System.out;
		PrintStream errStream = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ByteArrayOutputStream printedErr = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
			System.setErr(new PrintStream(printedErr, true, StandardCharsets.UTF_8));
			ECMApiTest.main(args);
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(errStream);
		}
		err = printedErr.toString(StandardCharsets.UTF_8);
		return printed.toString(StandardCharsets.UTF_8);
	}

	/**
	 * The four arguments main needs: host, port, user and password.
	 */
	private String[] login(String password) {
		return new String[] { HOST, Integer.toString(port), "demo", password };
	}

	@Test
	void tooFewArgumentsPrintUsage() {
		// Only three arguments, so main must print the usage line.
		String printed = run("", HOST, Integer.toString(port), "demo");
		assertTrue(printed.contains("parameter [uri][port][userID][password] required."), printed);
	}

	@Test
	void connectsAndQuitsLeavingNoThreadRunning() throws InterruptedException {
		String printed = run("99\n", login("secret"));
		assertTrue(printed.contains("successful connection."), printed);
		// Any thread still showing KeepConnectionWorker on its stack gets two seconds to end after
		// 99 before the test fails.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			boolean pinging = Arrays.stream(thread.getStackTrace())
					.anyMatch(frame -> frame.getClassName().contains("KeepConnectionWorker"));
			if (pinging) {
				thread.join(2000);
				assertFalse(thread.isAlive(), "ping thread still running");
			}
		}
	}

	@Test
	void wrongPasswordShowsAuthenticationFailure() {
		String printed = run("99\n", login("wrong"));
		assertFalse(printed.contains("successful connection."), printed);
		assertTrue(err.contains("Authentication failed"), err);
	}

	@Test
	void uploadsAFileAndRejectsAShortCommand() throws Exception {
		Path local = file("scan.jpg", "jpeg bytes");
		// The short command "1,a" must be reported without ending the loop, and the following
		// six-field upload must print an id of 36 hex digits and dashes.
		String printed = run("1,a\n1,SRC,docs," + local + ",{\"kind\":\"scan\"},2\n99\n", login("secret"));
		assertTrue(printed.contains("Invalid upload command"), printed);
		assertTrue(printed.matches("(?s).*successful upload: [0-9a-f-]{36}.*"), printed);
	}

	@Test
	void downloadsUnderTheUploadedNameAndReportsAnUnknownId() throws Exception {
		Path local = file("scan.jpg", "jpeg bytes");
		String uploaded = run("1,SRC,docs," + local + ",meta-1,2\n99\n", login("secret"));
		Matcher id = Pattern.compile("successful upload: (\\S+)").matcher(uploaded);
		assertTrue(id.find(), uploaded);

		Path folder = tempDir.resolve("downloads");
		// One run downloads the id from the earlier run, then an unknown id; the second must print
		// code 430 and its message on separate lines.
		String printed = run("2," + id.group(1) + "," + folder + "\n2,no-such-id," + folder + "\n99\n", login("secret"));
		assertTrue(printed.contains("successful download:  " + id.group(1) + " scan.jpg meta-1"), printed);
		assertEquals("jpeg bytes", read(folder.resolve("scan.jpg")));
		assertTrue(printed.contains("430\nNot found file in DB"), printed);
	}
}
