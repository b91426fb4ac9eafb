/*
 * Exercises the public calls of EcmApi, EcmApiTrueFriend, EcmApiKbank and EcmCustomApi against the
 * engine opened by the support class. Each result is checked by reading it back through another
 * call, such as a download, getFileInfo, getProfile or getFileMetaData, rather than by the
 * returned response alone. A fresh EcmApi session is opened before every test and closed after it.
 * Tests that need another client class open their own and close it in finally.
 */
package com.welrivex.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrivex.api.biz.EcmFileBizImpl;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.common.model.EcmApiResponse;
import com.welrivex.api.common.model.FileHistory;
import com.welrivex.api.common.model.FileInfo;
import com.welrivex.api.common.type.ProtoMessageType;
import com.welrivex.api.socket.proto.SocketMessageProto.ProfileEntry;
import com.welrivex.api.socket.transfer.TransferManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each public call of EcmApi, EcmApiTrueFriend, EcmApiKbank and EcmCustomApi against the engine
 * stand-in, checked by what comes back from the engine afterwards.
 */
class EcmApiCallsTest extends StandInTestSupport {

	/**
	 * The session for one test, replaced before each test.
	 */
	private EcmApi api;

	@BeforeEach
	void connect() {
		api = EcmApi.connect(HOST, port, "demo", "secret");
	}

	@AfterEach
	void close() {
		api.close();
	}

	/**
	 * Upload body as UTF-8 bytes; the size passed beside it must count bytes, so "streamed" is
	 * given as 8.
	 */
	private static ByteArrayInputStream stream(String content) {
		return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Fails the test with the engine's message if the download did not succeed, otherwise returns
	 * the body decoded as UTF-8.
	 */
	private String downloaded(String fileId) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		EcmApiResponse response = api.download(fileId, out);
		assertTrue(response.isSuccess(), response.getErrorMessage());
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Insertion order is kept so a test can compare the order of keys as well as the contents; a
	 * repeated key keeps its first place and takes the last value.
	 */
	private static Map<String, String> profiles(EcmApiResponse response) {
		Map<String, String> profiles = new LinkedHashMap<>();
		for (ProfileEntry entry : response.getProfile().getProfileEntry()) {
			profiles.put(entry.getKey(), entry.getValue());
		}
		return profiles;
	}

	@Test
	void sessionReportsAuthorityAndReconnectsAfterClose() {
		assertTrue(api.isConnected());
		assertEquals("ADMIN", api.getAuthority());
		// Closing twice must not throw. The next call reconnects, and an unknown id comes back as
		// a failed reply, not an exception.
		api.close();
		api.close();
		assertFalse(api.getFileInfo("unknown").isSuccess());
		assertTrue(api.isConnected());
	}

	@Test
	void aServerThatDropsEveryConnectionFailsTheLoginInsteadOfReconnectingForever() throws Exception {
		// Port 0 gives a free loopback port, and the server accepts and closes every connection at
		// once. try-with-resources closes it at the end, which makes accept throw and ends the
		// thread.
		try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					while (true) {
						dropping.accept().close();
					}
				} catch (IOException e) {
					// The server socket was closed: the test is over.
				}
			}).start();
			assertThrows(EcmApiException.class, () -> EcmApi.connect(HOST, dropping.getLocalPort(), "demo", "secret"));
		}
	}

	@Test
	void kbankLogsInWithoutPasswordOnlyForAPasswordlessUser() {
		// Login without a password works for "guest", which reads back READ authority. "demo"
		// without its password, and an unknown user, must both throw.
		EcmApiKbank kbank = EcmApiKbank.connect(HOST, port, "guest");
		try {
			assertEquals("READ", kbank.getAuthority());
		} finally {
			kbank.close();
		}
		assertThrows(EcmApiException.class, () -> EcmApiKbank.connect(HOST, port, "demo"));
		assertThrows(EcmApiException.class, () -> EcmApi.connect(HOST, port, "nobody", "secret"));
	}

	@Test
	void uploadsFromAPathWithEachProfileForm() throws Exception {
		Path local = file("a.txt", "from disk");
		// Path upload with a metadata string, which getFileMetaData must return unchanged.
		EcmApiResponse plain = api.upload("SRC", "IMAGE", "docs", local.toString(), "{\"m\":1}", 2);
		assertTrue(plain.isSuccess());
		assertEquals("from disk", downloaded(plain.getFileId()));
		assertEquals("{\"m\":1}", api.getFileMetaData(plain.getFileId()).getMetaData());

		ProfileList list = new ProfileList();
		list.setData("dept", "sales");
		// ProfileList form with the boolean set to true; the body must still download intact.
		String moved = api.upload("SRC", "IMAGE", "docs", local.toString(), true, "", 1, list).getFileId();
		assertEquals("from disk", downloaded(moved));
		assertEquals(Map.of("dept", "sales"), profiles(api.getProfile(moved)));

		String mapped = api.upload("SRC", "IMAGE", "docs", local.toString(), false, "", 1, Map.of("k", "v")).getFileId();
		assertEquals(Map.of("k", "v"), profiles(api.getProfile(mapped)));

		EcmApiKbank kbank = EcmApiKbank.connect(HOST, port, "demo", "secret");
		try {
			// EcmApiKbank takes one profile string, which is stored under the key "key".
			String kb = kbank.upload("SRC", "IMAGE", "docs", local.toString(), false, "", 1, "single").getFileId();
			assertEquals(Map.of("key", "single"), profiles(kbank.getProfile(kb)));
		} finally {
			kbank.close();
		}
	}

	@Test
	void uploadsFromAStreamAndInChunks() {
		// Stream upload: the stored name comes from the name argument, and the size is 8 bytes.
		EcmApiResponse streamed = api.upload("SRC", "IMAGE", "docs", "s.txt", 8, stream("streamed"), "", 1);
		assertEquals("streamed", downloaded(streamed.getFileId()));
		assertEquals("s.txt", api.getFileInfo(streamed.getFileId()).getFileName());

		// Profile keys are static in EcmContent, so they are cleared here and again in finally so
		// that other tests are not affected.
		EcmContent.clearProfileKey();
		EcmContent.addProfileKey("first");
		EcmContent.addProfileKey("second");
		try {
			EcmContent content = new EcmContent("chunks.bin", 10);
			content.putProfile("extra", "x");
			content.putProfile("first", "1");
			api.startUpload("SRC", "docs", content);
			// A chunk with isLast false returns null. Only the last chunk returns the response
			// with the file id, and the two 5-byte chunks fill the declared 10 bytes as
			// "helloworld".
			assertNull(api.continueUpload("hello".getBytes(StandardCharsets.UTF_8), false));
			EcmApiResponse last = api.continueUpload("world".getBytes(StandardCharsets.UTF_8), true);
			assertTrue(last.isSuccess());
			assertEquals("helloworld", downloaded(last.getFileId()));
			// Registered keys come first in the order they were added, including "second", which
			// was never given a value; the unregistered "extra" follows.
			assertEquals(List.of("first", "second", "extra"),
					new ArrayList<>(profiles(api.getProfile(last.getFileId())).keySet()));
		} finally {
			EcmContent.clearProfileKey();
		}
	}

	@Test
	void downloadsToAPathAListenerAndThroughTrueFriend() throws Exception {
		String fileId = api.upload("SRC", "IMAGE", "docs", file("r.pdf", "pdf body").toString(), "", 1).getFileId();
		Path target = tempDir.resolve("out").resolve("r.pdf");
		assertTrue(api.download(fileId, target.toString()).isSuccess());
		// A second download to the same path keeps the first file and writes "r (1).pdf", while
		// the response still names the stored file "r.pdf".
		EcmApiResponse second = api.download(fileId, target.toString());
		assertEquals("r.pdf", second.getFileName());
		assertEquals("pdf body", read(tempDir.resolve("out").resolve("r (1).pdf")));

		String[] seen = new String[3];
		// The listener gets the stored name, the size 8 for "pdf body", and a stream that ends
		// after those 8 bytes.
		api.download(fileId, (header, in) -> {
			seen[0] = header.getFileName();
			seen[1] = Long.toString(header.getFileSize());
			try {
				seen[2] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertArrayEquals(new String[] { "r.pdf", "8", "pdf body" }, seen);
		// A listener that reads nothing leaves the connection ready for the next reply.
		assertTrue(api.download(fileId, (header, in) -> { }).isSuccess());
		// A plain download after the empty listener still gets the right body, so the unread bytes
		// were skipped.
		assertEquals("pdf body", downloaded(fileId));

		EcmApiTrueFriend friend = EcmApiTrueFriend.connect(HOST, port, "demo", "secret");
		try {
			Path named = tempDir.resolve("friend.pdf");
			// The EcmApiTrueFriend download takes the target path and a file name as separate
			// arguments.
			assertTrue(friend.download(fileId, named.toString(), "r.pdf").isSuccess());
			assertEquals("pdf body", read(named));
		} finally {
			friend.close();
		}
	}

	@Test
	void updatesStoreNewVersionsInEveryForm() throws Exception {
		String fileId = api.upload("SRC", "IMAGE", "docs", file("v.txt", "v1").toString(), "", 1).getFileId();
		assertTrue(api.update("SRC", "IMAGE", fileId, "docs", file("v.txt", "v2").toString(), "m2", 1).isSuccess());
		assertEquals("v2", downloaded(fileId));
		// The stream update also renames the stored file to w.txt; the cast fixes which overload
		// the null profile binds to.
		api.update("SRC", "IMAGE", fileId, "docs", "w.txt", 2, stream("v3"), "", 1, (ProfileList) null);
		assertEquals("w.txt", api.getFileInfo(fileId).getFileName());
		api.update("SRC", "IMAGE", fileId, "docs", file("v.txt", "v4").toString(), "", true, 1, null);
		assertEquals("v4", downloaded(fileId));
		// The update with its boolean set to true must leave no handle open on the local file.
		assertEquals(0, openHandles(tempDir.resolve("local/v.txt")));
		// The shorter update forms each store a new version under "ARC"; v5 is replaced by v6
		// before anything is downloaded.
		api.update("ARC", "IMAGE", fileId, "docs", file("v.txt", "v5").toString(), "");
		api.update("ARC", "IMAGE", fileId, "docs", file("v.txt", "v6").toString(), "", false);
		assertEquals("v6", downloaded(fileId));
		api.update("ARC", "IMAGE", fileId, "docs", "v.txt", 2, stream("v7"), "");
		assertEquals("v7", downloaded(fileId));

		EcmApiKbank kbank = EcmApiKbank.connect(HOST, port, "demo", "secret");
		try {
			kbank.update("SRC", "IMAGE", fileId, "docs", file("v.txt", "v8").toString(), "", false, 1, "p");
			assertEquals(Map.of("key", "p"), profiles(kbank.getProfile(fileId)));
		} finally {
			kbank.close();
		}
		// One upload plus seven updates (v2 to v8) gives version 8.
		assertEquals(8, api.getFileInfo(fileId).getFileInfo().getFileVersion());

		// The deprecated upload twin of the isLocalFile update sends the file's bytes as well.
		TransferManager manager = new TransferManager();
		// init needs host, port and message type before authentication, which returns true for
		// demo/secret.
		manager.init(HOST, port, ProtoMessageType.SOCKET_MESSAGE);
		assertTrue(manager.authentication("demo", "secret"));
		try {
			String old = new EcmFileBizImpl(manager).upload("ARC", "IMAGE", "docs", file("o.txt", "old").toString(), false, "").getFileId();
			assertEquals("old", downloaded(old));
		} finally {
			manager.close();
		}
	}

	@Test
	void deletedFilesAreNoLongerServed() throws Exception {
		String soft = api.upload("SRC", "IMAGE", "docs", file("d.txt", "x").toString(), "", 1).getFileId();
		assertTrue(api.softDelete(soft).isSuccess());
		// After softDelete, both a download and a second softDelete answer 434. hardDelete still
		// works on the soft-deleted file, and afterwards the id is unknown (430).
		assertEquals(434, api.download(soft, new ByteArrayOutputStream()).getErrorCode());
		assertEquals(434, api.softDelete(soft).getErrorCode());
		assertTrue(api.hardDelete(soft).isSuccess());
		EcmApiResponse gone = api.download(soft, new ByteArrayOutputStream());
		assertFalse(gone.isSuccess());
		assertEquals(430, gone.getErrorCode());
		assertEquals("Not found file in DB", gone.getErrorMessage());
	}

	@Test
	void historyPagesAndDownloadsEachVersion() throws Exception {
		String fileId = api.upload("SRC", "IMAGE", "docs", file("h.txt", "one").toString(), "", 1).getFileId();
		api.update("SRC", "IMAGE", fileId, "docs", file("h.txt", "two").toString(), "", 1);
		api.update("SRC", "IMAGE", fileId, "docs", file("h.txt", "three").toString(), "", 1);

		// Start index 1 and count 2 over three versions gives versions 3 and 2. The next page then
		// starts at 3, holds 1 entry and reports a total of 3. Starting at 3 gives version 1 and a
		// next page whose count is 0.
		EcmApiResponse first = api.getFileHistoryList(fileId, 1, 2);
		assertEquals(List.of(3L, 2L), first.getFileHistoryList().stream().map(FileHistory::getFileVersion).toList());
		assertEquals(2, first.getFileHistoryCount());
		assertEquals(3, first.getFileHistoryNextPage().getStartIndex());
		assertEquals(1, first.getFileHistoryNextPage().getCount());
		assertEquals(3, first.getFileHistoryNextPage().getTotalResultCount());
		EcmApiResponse last = api.getFileHistoryList(fileId, 3, 2);
		assertEquals(1L, last.getFileHistoryList().get(0).getFileVersion());
		assertEquals(0, last.getFileHistoryNextPage().getCount());

		Path byVersion = tempDir.resolve("v1.txt");
		// A version can be fetched by file id and version number, or by the history id alone;
		// entry 1 of the first page is version 2.
		assertEquals("h.txt", api.downloadFileHistory(fileId, 1L, byVersion.toString()).getFileName());
		assertEquals("one", read(byVersion));
		Path byId = tempDir.resolve("v2.txt");
		assertTrue(api.downloadFileHistory(first.getFileHistoryList().get(1).getFileHistoryId(), byId.toString()).isSuccess());
		assertEquals("two", read(byId));
	}

	@Test
	void metadataAndFileInfoComeFromWhatWasStored() throws Exception {
		String fileId = api.upload("ARC9", "IMAGE", "docs", file("info.tif", "12345").toString(), "old", 1).getFileId();
		// getUpdateMetaData replaces the metadata and answers with the same file id.
		assertEquals(fileId, api.getUpdateMetaData(fileId, "new").getFileId());
		assertEquals("new", api.getFileMetaData(fileId).getMetaData());
		FileInfo info = api.getFileInfo(fileId).getFileInfo();
		assertEquals("info.tif", info.getFileName());
		assertEquals(5, info.getFileSize());
		assertEquals(1, info.getFileVersion());
		assertEquals("ARC9", info.getArchiveId());
		assertEquals("IMAGE", info.getContentsClassCode());
		// The extension comes back without its dot.
		assertEquals("tif", info.getFileExt());
		assertFalse(info.isDeleteFlag());
	}

	@Test
	void annotationsAreCreatedReadUpdatedAndCleared() throws Exception {
		String fileId = api.upload("SRC", "IMAGE", "docs", file("n.txt", "x").toString(), "", 1).getFileId();
		// The annotation belongs to the file and page 2. The same file looked up on page 1 answers
		// 431, and getAnnotaion also accepts the annotation id alone.
		String annotationId = api.setAnnotaion(fileId, 2, "note").getAnnotationId();
		EcmApiResponse onPage = api.getAnnotaion(fileId, 2);
		assertEquals(annotationId, onPage.getAnnotationId());
		assertEquals("note", onPage.getAnnotation());
		assertEquals(2, onPage.getPageNo());
		assertEquals(431, api.getAnnotaion(fileId, 1).getErrorCode());
		api.updateAnnotation(annotationId, "changed");
		assertEquals("changed", api.getAnnotaion(annotationId).getAnnotation());
		assertTrue(api.deleteAnnotaion(annotationId).isSuccess());
		// After deletion, a lookup by annotation id succeeds with empty text rather than an error
		// code.
		assertEquals("", api.getAnnotaion(annotationId).getAnnotation());
	}

	@Test
	void profilesAreReplacedAndRead() throws Exception {
		String fileId = api.upload("SRC", "IMAGE", "docs", file("p.txt", "x").toString(), "", 1).getFileId();
		ProfileList list = new ProfileList();
		list.setData("a", "1");
		list.setData("b", "2");
		// updateProfile replaces the profile, so the read-back holds exactly a and b.
		assertTrue(api.updateProfile(fileId, list).isSuccess());
		assertEquals(Map.of("a", "1", "b", "2"), profiles(api.getProfile(fileId)));
	}

	@Test
	void fileOnlyCallsWorkOnBothPorts() throws Exception {
		Path local = file("only.bin", "raw bytes");
		// On the main port, uploadFileOnly answers with the relative path in getUploadPath and
		// closes the local file.
		assertEquals("in/only.bin", api.uploadFileOnly("in/only.bin", local.toString()).getUploadPath());
		assertEquals(0, openHandles(local));

		// EcmCustomApi connects on customPort, and a path uploaded on the main port is readable
		// there.
		EcmCustomApi custom = EcmCustomApi.connect(HOST, customPort, "demo", "secret");
		try {
			assertTrue(custom.isConnected());
			Path fetched = tempDir.resolve("fetched.bin");
			assertTrue(custom.downloadFileOnly("in/only.bin", fetched.toString()).isSuccess());
			assertEquals("raw bytes", read(fetched));
			// On the custom port, the stored path comes back through getFileId rather than
			// getUploadPath.
			assertEquals("c/x.bin", custom.uploadFileOnly("c/x.bin", local.toString()).getFileId());
			assertEquals(0, openHandles(local));
			assertTrue(custom.deleteFileOnly("c/x.bin").isSuccess());
			EcmApiResponse missing = custom.downloadFileOnly("c/x.bin", tempDir.resolve("m.bin").toString());
			// A missing path answers 432; a path that climbs out with ".." answers 403.
			assertEquals(432, missing.getErrorCode());
			assertEquals(403, custom.deleteFileOnly("../outside").getErrorCode());
		} finally {
			custom.close();
		}

		Path back = tempDir.resolve("back.bin");
		assertTrue(api.downloadFileOnly("in/only.bin", back.toString()).isSuccess());
		assertEquals("raw bytes", read(back));
		assertTrue(api.deleteFileOnly("in/only.bin").isSuccess());
		assertEquals(432, api.deleteFileOnly("in/only.bin").getErrorCode());
		// Deleting on the main port removes the file from the storage/files tree under tempDir.
		assertFalse(Files.exists(tempDir.resolve("storage/files/in/only.bin")));
	}

	@Test
	void aShortUploadStreamFailsAndTheNextCallReconnects() {
		// The stream holds 9 bytes against a declared 100, so the write ends early and throws.
		// Because the engine still expects bytes, that connection is closed.
		assertThrows(EcmApiException.class,
				() -> api.upload("SRC", "IMAGE", "docs", "short.txt", 100, stream("only this"), "", 1));
		// The next upload on the same EcmApi reconnects and succeeds.
		EcmApiResponse next = api.upload("SRC", "IMAGE", "docs", "ok.txt", 2, stream("ok"), "", 1);
		assertTrue(next.isSuccess());
		assertEquals("ok", downloaded(next.getFileId()));
	}
}
