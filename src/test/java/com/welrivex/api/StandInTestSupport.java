package com.welrivex.api;

import ecmengine.EcmEngineStandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the engine stand-in on free loopback ports for each test, with a user "demo" (password
 * "secret", authority ADMIN) and a passwordless user "guest" (authority READ).
 */
abstract class StandInTestSupport {

	static final String HOST = "127.0.0.1";

	@TempDir
	Path tempDir;

	EcmEngineStandIn engine;
	int port;
	int customPort;

	@BeforeEach
	void startEngine() throws IOException {
		engine = new EcmEngineStandIn(tempDir.resolve("storage"), List.of("demo:secret:ADMIN", "guest::READ"));
		engine.start(0, 0);
		port = engine.getEnginePort();
		customPort = engine.getCustomPort();
	}

	@AfterEach
	void stopEngine() throws IOException {
		engine.close();
	}

	Path file(String name, String content) throws IOException {
		Path path = tempDir.resolve("local").resolve(name);
		Files.createDirectories(path.getParent());
		return Files.writeString(path, content);
	}

	/** The open file descriptors of this process that point at path (Linux /proc). */
	static long openHandles(Path path) throws IOException {
		Path target = path.toRealPath();
		try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd"))) {
			return descriptors.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(target);
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	static String read(Path path) throws IOException {
		return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
	}
}
