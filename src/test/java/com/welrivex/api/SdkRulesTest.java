/*
 * Checks the helper rules that the SDK's calls rest on. FileUtils must pick a free download name
 * and stop reading a stream at a given size. MessageDigestUtil must give two Base64 forms of a
 * SHA-256 digest. ProfileList enforces a duplicate rule and a ten-entry limit, and EcmContent
 * orders registered profile keys and refuses bad input. The static profile-key list of EcmContent
 * is the only state shared between tests, so its test clears that list on entry and exit.
 */
package com.welrivex.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.common.utils.FileUtils;
import com.welrivex.api.common.utils.MessageDigestUtil;
import com.welrivex.api.socket.proto.SocketMessageProto.ProfileEntry;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the calls rest on: free download names, the password digest, the profile limits
 * and order, and reading a file from a stream.
 */
class SdkRulesTest {

	@TempDir
	Path tempDir;

	@Test
	void takenDownloadNamesGetTheNextFreeNumber() throws Exception {
		// None of the parent folders exist yet, so the first call must return the same path and
		// create those folders.
		Path report = tempDir.resolve("new/dir/report.pdf");
		File first = FileUtils.checkOriginalFileExist(report.toString(), 0);
		assertEquals(report.toFile(), first);
		assertTrue(Files.isDirectory(report.getParent()));
		Files.createFile(report);
		Files.createFile(tempDir.resolve("new/dir/report (1).pdf"));
		// With report.pdf and report (1).pdf both taken, the next free name is report (2).pdf,
		// with the number placed before the extension.
		assertEquals("report (2).pdf", FileUtils.checkOriginalFileExist(report.toString(), 0).getName());

		Path readme = Files.createFile(tempDir.resolve("readme"));
		// A name without an extension gets the number at its end.
		assertEquals("readme (1)", FileUtils.checkOriginalFileExist(readme.toString(), 0).getName());
	}

	@Test
	void passwordDigestIsSha256InBase64() throws Exception {
		// The expected values come from the JDK's own SHA-256 over UTF-8 bytes. One utility method
		// must therefore use the URL-safe alphabet without padding, and the other the standard
		// padded alphabet.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest("p@ss-word".getBytes(StandardCharsets.UTF_8));
		assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(digest),
				MessageDigestUtil.getSHA256AndBase64URLSafeEncode("p@ss-word"));
		assertEquals(Base64.getEncoder().encodeToString(digest), MessageDigestUtil.getSHA256AndBase64Encode("p@ss-word"));
		// The two methods differ on empty input: the URL-safe one gives null, while the standard
		// one still returns a digest of zero bytes.
		assertNull(MessageDigestUtil.getSHA256AndBase64URLSafeEncode(""));
		assertEquals("47DEQpj8HBSa+/TImW+5JCeuQeRkm5NMpJWZG3hSuFU=", MessageDigestUtil.getSHA256AndBase64Encode(""));
	}

	@Test
	void profileListRefusesRepeatedKeysAndMoreThanTen() throws Exception {
		ProfileList list = new ProfileList();
		list.setData("k0", "v");
		// A repeated key is refused even when its value differs.
		assertThrows(Exception.class, () -> list.setData("k0", "again"));
		for (int i = 1; i < 10; i++) {
			list.setData("k" + i, "v");
		}
		// Keys k0 to k9 fill the list to ten, so an eleventh key is refused.
		assertThrows(Exception.class, () -> list.setData("k10", "v"));

		List<ProfileEntry> ten = new ArrayList<>();
		list.getProfileEntry().forEach(ten::add);
		// A batch of those same ten entries is refused even on an empty list, while a batch of
		// nine is accepted.
		assertThrows(Exception.class, () -> new ProfileList().setData(ten));
		ProfileList nine = new ProfileList();
		nine.setData(ten.subList(0, 9));
		assertEquals(9, nine.getSize());
	}

	@Test
	void contentProfilesPutRegisteredKeysFirst() {
		// The key list is static, so it is cleared here and again in finally to keep other tests
		// unaffected.
		EcmContent.clearProfileKey();
		try {
			// The returned number is the key's index, 0 for the first key.
			assertEquals(0, EcmContent.addProfileKey("A"));
			EcmContent.addProfileKey("B");
			EcmContent content = new EcmContent(new ByteArrayInputStream(new byte[1]), "f.bin", 1);
			content.putProfile("C", "3");
			content.putProfile("A", "1");
			List<String> entries = new ArrayList<>();
			for (ProfileEntry entry : content.getProfileList()) {
				entries.add(entry.getKey() + "=" + entry.getValue());
			}
			// Registered keys come first in registration order, and B appears with an empty value
			// because it was never put. The unregistered C follows them.
			assertEquals(List.of("A=1", "B=", "C=3"), entries);
			for (int i = 2; i < 10; i++) {
				EcmContent.addProfileKey("K" + i);
			}
			// A, B and K2 to K9 make ten registered keys, so an eleventh gets -1 instead of an
			// index.
			assertEquals(-1, EcmContent.addProfileKey("overflow"));
		} finally {
			EcmContent.clearProfileKey();
		}
	}

	@Test
	void streamReadStopsAtTheFileSize() throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[1500]));
		// Only 1200 of the 1500 bytes are read, which leaves 300 in the stream; the buffer's
		// position counts the bytes written into it.
		assertEquals(1200, FileUtils.readStreamToByteBuffer(in, 1200).position());
		assertEquals(300, in.available());
	}

	@Test
	void contentRefusesMissingFilesAndEmptySizes() {
		// A missing file and a zero size both fail at construction.
		assertThrows(EcmApiException.class, () -> new EcmContent(tempDir.resolve("missing.txt").toString()));
		assertThrows(EcmApiException.class, () -> new EcmContent("name.txt", 0));
	}
}
