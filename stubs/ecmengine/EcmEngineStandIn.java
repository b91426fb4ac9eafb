/*
 * STAND-IN: not the ECM document engine. The engine that this SDK talks to can't be had here, so
 * this small program plays its part on this machine for the README's runs and the tests. It
 * speaks the SDK's wire format (a 4-byte big-endian length and a protobuf message; upload bytes
 * after the request; an 8-byte length and the bytes after a download reply) and keeps real
 * documents, versions, metadata, annotations and profiles in a storage folder. It is built with
 * the tests only and never ships in the library jar.
 */
package ecmengine;

import com.welrivex.api.common.exception.EcmApiError;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.common.utils.MessageDigestUtil;
import com.welrivex.api.socket.proto.CustomMessageProto;
import com.welrivex.api.socket.proto.CustomMessageProto.CustomMessage;
import com.welrivex.api.socket.proto.SocketMessageProto.*;
import com.welrivex.api.socket.proto.SocketMessageProto.SocketMessage.EcmMessageType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Serves SocketMessage on the engine port and CustomMessage (file-only calls, no login) on the
 * custom port, each connection on its own thread, on the loopback address only.
 *
 * <pre>
 * EcmEngineStandIn enginePort customPort storageFolder user:password:authority ...
 * </pre>
 * A user given as "user::authority" logs in without a password.
 */
public class EcmEngineStandIn implements Closeable {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Path docsFolder;
    private final Path filesFolder;
    private final Path tmpFolder;
    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, Document> documents = new HashMap<>();
    private final Map<String, Annotation> annotations = new HashMap<>();
    private final Set<Closeable> openSockets = ConcurrentHashMap.newKeySet();
    private ServerSocket engineServer;
    private ServerSocket customServer;

    private static class Version {
        long number;
        String historyId = UUID.randomUUID().toString();
        String name;
        String metaData;
        long size;
        Path path;
        String time = now();
    }

    private static class Document {
        String fileId = UUID.randomUUID().toString();
        String archiveId;
        String contentClass;
        String prefixPath;
        int secLevel;
        List<ProfileEntry> profile = new ArrayList<>();
        List<Version> versions = new ArrayList<>();
        String createTime = now();
        String lastAccessTime = createTime;
        boolean deleted;

        Version current() {
            return versions.get(versions.size() - 1);
        }
    }

    private static class Annotation {
        String annotationId = UUID.randomUUID().toString();
        String fileId;
        long pageNo;
        String data;
    }

    /** One reply frame, and the file whose length and bytes follow it, if any. */
    private record Reply(SocketMessage message, Path file) {
    }

    /**
     * @param storage the folder holding documents (docs/), file-only paths (files/) and uploads
     *                in progress (tmp/)
     * @param userSpecs "user:password:authority", with an empty password for a passwordless user
     */
    public EcmEngineStandIn(Path storage, List<String> userSpecs) throws IOException {
        this.docsFolder = Files.createDirectories(storage.resolve("docs")).toRealPath();
        this.filesFolder = Files.createDirectories(storage.resolve("files")).toRealPath();
        this.tmpFolder = Files.createDirectories(storage.resolve("tmp")).toRealPath();
        for (String spec : userSpecs) {
            String[] parts = spec.split(":", 3);
            if (parts.length != 3) {
                throw new IllegalArgumentException("user must be user:password:authority, got " + spec);
            }
            users.put(parts[0], new String[] { parts[1], parts[2] });
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.out.println("usage: EcmEngineStandIn enginePort customPort storageFolder user:password:authority ...");
            return;
        }
        EcmEngineStandIn engine = new EcmEngineStandIn(Paths.get(args[2]),
                List.of(args).subList(3, args.length));
        engine.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("ECM engine stand-in on 127.0.0.1, engine port " + engine.getEnginePort()
                + ", file-only port " + engine.getCustomPort() + ", storage " + args[2]);
        Thread.currentThread().join();
    }

    /** Listens on both ports; 0 takes a free port. */
    public void start(int enginePort, int customPort) throws IOException {
        engineServer = new ServerSocket(enginePort, 50, InetAddress.getLoopbackAddress());
        customServer = new ServerSocket(customPort, 50, InetAddress.getLoopbackAddress());
        accept(engineServer, true);
        accept(customServer, false);
    }

    public int getEnginePort() {
        return engineServer.getLocalPort();
    }

    public int getCustomPort() {
        return customServer.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        engineServer.close();
        customServer.close();
        for (Closeable socket : openSockets) {
            socket.close();
        }
    }

    private void accept(ServerSocket server, boolean engine) {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    openSockets.add(socket);
                    Thread connection = new Thread(() -> serve(socket, engine), "stand-in connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    // The server socket was closed.
                }
            }
        }, "stand-in acceptor");
        acceptor.start();
    }

    private void serve(Socket socket, boolean engine) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            String[] session = { null };
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException e) {
                    return;
                }
                byte[] frame = new byte[length];
                in.readFully(frame);
                if (engine) {
                    serveEngine(SocketMessage.parseFrom(frame), in, out, session);
                } else {
                    serveCustom(CustomMessage.parseFrom(frame), in, out);
                }
                out.flush();
            }
        } catch (IOException e) {
            // The client went away; its connection ends here.
        } finally {
            openSockets.remove(socket);
        }
    }

    // ---------------------------------------------------------------- engine port (SocketMessage)

    private void serveEngine(SocketMessage request, DataInputStream in, DataOutputStream out, String[] session)
            throws IOException {
        Path received = receiveUpload(request, in);
        Reply reply;
        try {
            reply = answer(request, received, session);
        } catch (EcmApiException e) {
            reply = new Reply(SocketMessage.newBuilder().setEcmMessageType(EcmMessageType.ErrorResponse)
                    .setErrorResponse(ErrorResponse.newBuilder().setErrorCode(e.getServiceError().getCode())
                            .setErrorString(e.getMessage()))
                    .build(), null);
        } finally {
            if (received != null) {
                Files.deleteIfExists(received);
            }
        }
        writeFrame(out, reply.message().toByteArray());
        if (reply.file() != null) {
            sendFile(out, reply.file());
        }
    }

    /** Reads the file bytes that follow an upload request into a temporary file. */
    private Path receiveUpload(SocketMessage request, DataInputStream in) throws IOException {
        long size;
        switch (request.getEcmMessageType()) {
        case FileUploadRequest:
            size = request.getFileUploadRequest().getIsLocalFile() ? -1 : request.getFileUploadRequest().getSize();
            break;
        case FileUploadRequestV2:
            size = request.getFileUploadRequestV2().getIsLocalFile() ? -1 : request.getFileUploadRequestV2().getSize();
            break;
        case FileUpdateRequest:
            size = request.getFileUpdateRequest().getIsLocalFile() ? -1 : request.getFileUpdateRequest().getSize();
            break;
        case FileUpdateRequestV2:
            size = request.getFileUpdateRequestV2().getIsLocalFile() ? -1 : request.getFileUpdateRequestV2().getSize();
            break;
        case UploadFileOnlyRequest:
            size = request.getUploadFileOnlyRequest().getSize();
            break;
        default:
            size = -1;
        }
        return size < 0 ? null : receiveFile(in, size);
    }

    private synchronized Reply answer(SocketMessage request, Path received, String[] session) throws IOException {
        SocketMessage.Builder reply = SocketMessage.newBuilder();
        EcmMessageType type = request.getEcmMessageType();
        if (type == EcmMessageType.Ping) {
            return reply(reply.setEcmMessageType(EcmMessageType.Pong).setPong(Pong.newBuilder().setMessage("Pong")));
        }
        if (type == EcmMessageType.AuthenticationRequest) {
            AuthenticationRequest login = request.getAuthenticationRequest();
            String[] user = users.get(login.getUserId());
            if (user == null || !passwordMatches(user[0], login.getPassword())) {
                throw new EcmApiException(EcmApiError.INVALID_ACCOUNT);
            }
            session[0] = login.getUserId();
            return reply(reply.setEcmMessageType(EcmMessageType.AuthenticationResponse).setAuthenticationResponse(
                    AuthenticationResponse.newBuilder().setAuthenticated(true).setAuthority(user[1])));
        }
        if (session[0] == null) {
            throw new EcmApiException(EcmApiError.EXPIRED_CONFIRM);
        }

        switch (type) {
        case FileUploadRequest: {
            FileUploadRequest r = request.getFileUploadRequest();
            Document doc = new Document();
            doc.archiveId = r.getArchiveId();
            doc.contentClass = r.getContentClass();
            doc.prefixPath = r.getPrefixPath();
            Version version = addVersion(doc, r.getName(), r.getMetaData(), received, r.getLocalFilePath());
            documents.put(doc.fileId, doc);
            return reply(reply.setEcmMessageType(EcmMessageType.FileUploadResponse).setFileUploadResponse(
                    FileUploadResponse.newBuilder().setFileId(doc.fileId).setUploadPath(uploadPath(version))));
        }
        case FileUploadRequestV2: {
            FileUploadRequestV2 r = request.getFileUploadRequestV2();
            Document doc = new Document();
            doc.archiveId = r.getInsourceId();
            doc.contentClass = r.getContentClass();
            doc.prefixPath = r.getPrefixPath();
            doc.secLevel = r.getSecLevel();
            doc.profile = new ArrayList<>(r.getProfileList());
            Version version = addVersion(doc, r.getName(), r.getMetaData(), received, r.getLocalFilePath());
            documents.put(doc.fileId, doc);
            return reply(reply.setEcmMessageType(EcmMessageType.FileUploadResponse).setFileUploadResponse(
                    FileUploadResponse.newBuilder().setFileId(doc.fileId).setUploadPath(uploadPath(version))));
        }
        case FileDownloadRequest: {
            Document doc = liveDocument(request.getFileDownloadRequest().getFileId());
            doc.lastAccessTime = now();
            return download(reply.setEcmMessageType(EcmMessageType.FileDownloadResponse), doc, doc.current());
        }
        case FileUpdateRequest: {
            FileUpdateRequest r = request.getFileUpdateRequest();
            Document doc = liveDocument(r.getFileId());
            doc.contentClass = r.getContentClass();
            doc.prefixPath = r.getPrefixPath();
            addVersion(doc, r.getName(), r.getMetaData(), received, r.getLocalFilePath());
            return reply(reply.setEcmMessageType(EcmMessageType.FileUpdateResponse)
                    .setFileUpdateResponse(FileUpdateResponse.newBuilder().setFileId(doc.fileId)));
        }
        case FileUpdateRequestV2: {
            FileUpdateRequestV2 r = request.getFileUpdateRequestV2();
            Document doc = liveDocument(r.getFileId());
            doc.contentClass = r.getContentClass();
            doc.prefixPath = r.getPrefixPath();
            doc.secLevel = r.getSecLevel();
            // An update without profiles keeps the file's profiles.
            if (r.getProfileCount() > 0) {
                doc.profile = new ArrayList<>(r.getProfileList());
            }
            addVersion(doc, r.getName(), r.getMetaData(), received, r.getLocalFilePath());
            return reply(reply.setEcmMessageType(EcmMessageType.FileUpdateResponse)
                    .setFileUpdateResponse(FileUpdateResponse.newBuilder().setFileId(doc.fileId)));
        }
        case FileSoftDeleteRequest: {
            Document doc = liveDocument(request.getFileSoftDeleteRequest().getFileId());
            doc.deleted = true;
            return reply(reply.setEcmMessageType(EcmMessageType.FileSoftDeleteResponse)
                    .setFileSoftDeleteResponse(FileSoftDeleteResponse.newBuilder().setFileId(doc.fileId)));
        }
        case FileHardDeleteRequest: {
            Document doc = documents.remove(request.getFileHardDeleteRequest().getFileId());
            if (doc == null) {
                throw new EcmApiException(EcmApiError.NOT_FOUND_FILE);
            }
            annotations.values().removeIf(a -> a.fileId.equals(doc.fileId));
            deleteTree(docsFolder.resolve(doc.fileId));
            return reply(reply.setEcmMessageType(EcmMessageType.FileHardDeleteResponse)
                    .setFileHardDeleteResponse(FileHardDeleteResponse.newBuilder().setFileId(doc.fileId)));
        }
        case FileHistoryGetListRequest:
            return reply(reply.setEcmMessageType(EcmMessageType.FileHistoryGetListResponse)
                    .setFileHistoryGetListResponse(historyPage(request.getFileHistoryGetListRequest())));
        case FileHistoryGetByVersionRequest: {
            FileHistoryGetByVersionRequest r = request.getFileHistoryGetByVersionRequest();
            Document doc = liveDocument(r.getFileId());
            Version version = doc.versions.stream().filter(v -> v.number == r.getFileVersion()).findFirst()
                    .orElseThrow(() -> new EcmApiException(EcmApiError.NOT_FOUND_FILE, "Not found file version in DB"));
            return download(historyReply(reply), doc, version);
        }
        case FileHistoryGetByHistoryIdRequest: {
            String historyId = request.getFileHistoryGetByHistoryIdRequest().getFileHistoryId();
            for (Document doc : documents.values()) {
                for (Version version : doc.versions) {
                    if (version.historyId.equals(historyId)) {
                        if (doc.deleted) {
                            throw new EcmApiException(EcmApiError.ALREADY_DELETE_FILE);
                        }
                        return download(historyReply(reply), doc, version);
                    }
                }
            }
            throw new EcmApiException(EcmApiError.NOT_FOUND_FILE, "Not found file history in DB");
        }
        case MetaDataUpdateRequest: {
            MetaDataUpdateRequest r = request.getMetaDataUpdateRequest();
            Document doc = liveDocument(r.getFileId());
            doc.current().metaData = r.getMetaData();
            return reply(reply.setEcmMessageType(EcmMessageType.MetaDataUpdateResponse)
                    .setMetaDataUpdateResponse(MetaDataUpdateResponse.newBuilder().setFileId(doc.fileId)));
        }
        case MetaDataDownloadRequest: {
            Document doc = liveDocument(request.getMetaDataDownloadRequest().getFileId());
            return reply(reply.setEcmMessageType(EcmMessageType.MetaDataDownloadResponse).setMetaDataDownloadResponse(
                    MetaDataDownloadResponse.newBuilder().setMetaData(doc.current().metaData)));
        }
        case FileInfoRequest:
            return reply(reply.setEcmMessageType(EcmMessageType.FileInfoResponse)
                    .setFileInfoResponse(fileInfo(liveDocument(request.getFileInfoRequest().getFileId()))));
        case AnnotationCreateRequest: {
            AnnotationCreateRequest r = request.getAnnotationCreateRequest();
            Annotation annotation = new Annotation();
            annotation.fileId = liveDocument(r.getFileId()).fileId;
            annotation.pageNo = r.getPageNo();
            annotation.data = r.getData();
            annotations.put(annotation.annotationId, annotation);
            return reply(reply.setEcmMessageType(EcmMessageType.AnnotationCreateResponse).setAnnotationCreateResponse(
                    AnnotationCreateResponse.newBuilder().setAnnotationId(annotation.annotationId)));
        }
        case AnnotationGetRequest: {
            Annotation annotation = findAnnotation(request.getAnnotationGetRequest());
            return reply(reply.setEcmMessageType(EcmMessageType.AnnotationGetResponse).setAnnotationGetResponse(
                    AnnotationGetResponse.newBuilder().setFileId(annotation.fileId).setPageNo(annotation.pageNo)
                            .setAnnotationId(annotation.annotationId).setData(annotation.data)));
        }
        case AnnotationUpdateRequest: {
            AnnotationUpdateRequest r = request.getAnnotationUpdateRequest();
            Annotation annotation = annotation(r.getAnnotationId());
            annotation.data = r.getData();
            return reply(reply.setEcmMessageType(EcmMessageType.AnnotationUpdateResponse).setAnnotationUpdateResponse(
                    AnnotationUpdateResponse.newBuilder().setAnnotationId(annotation.annotationId)));
        }
        case ProfileUpdateRequest: {
            ProfileUpdateRequest r = request.getProfileUpdateRequest();
            Document doc = liveDocument(r.getFileId());
            doc.profile = new ArrayList<>(r.getProfileList());
            return reply(reply.setEcmMessageType(EcmMessageType.ProfileUpdateResponse).setProfileUpdateResponse(
                    ProfileUpdateResponse.newBuilder().setIsSuccess(true).setFileId(doc.fileId)));
        }
        case ProfileGetRequest: {
            Document doc = liveDocument(request.getProfileGetRequest().getFileId());
            return reply(reply.setEcmMessageType(EcmMessageType.ProfileGetResponse).setProfileGetResponse(
                    ProfileGetResponse.newBuilder().setFileId(doc.fileId).addAllProfile(doc.profile)));
        }
        case UploadFileOnlyRequest: {
            String path = storeFileOnly(request.getUploadFileOnlyRequest().getUploadPath(), received);
            return reply(reply.setEcmMessageType(EcmMessageType.UploadFileOnlyResponse)
                    .setUploadFileOnlyResponse(UploadFileOnlyResponse.newBuilder().setUploadPath(path)));
        }
        case DownloadFileOnlyRequest:
            return new Reply(reply.setEcmMessageType(EcmMessageType.DownloadFileOnlyResponse)
                    .setDownloadFileOnlyResponse(DownloadFileOnlyResponse.getDefaultInstance()).build(),
                    existingFileOnly(request.getDownloadFileOnlyRequest().getFilePath()));
        case DeleteFileOnlyRequest:
            return reply(reply.setEcmMessageType(EcmMessageType.DeleteFileOnlyResponse).setDeleteFileOnlyResponse(
                    DeleteFileOnlyResponse.newBuilder().setIsSuccess(
                            deleteFileOnly(request.getDeleteFileOnlyRequest().getFilePath()))));
        default:
            throw new EcmApiException(EcmApiError.UNEXPECTED_CONTENT, "Unexpected message type " + type);
        }
    }

    private static Reply reply(SocketMessage.Builder reply) {
        return new Reply(reply.build(), null);
    }

    /** A history download carries the version's id, name and metadata in file_download_response. */
    private static SocketMessage.Builder historyReply(SocketMessage.Builder reply) {
        return reply.setEcmMessageType(EcmMessageType.FileHistoryGetResponse)
                .setFileHistoryGetResponse(FileHistoryGetResponse.getDefaultInstance());
    }

    private static Reply download(SocketMessage.Builder reply, Document doc, Version version) {
        reply.setFileDownloadResponse(FileDownloadResponse.newBuilder().setFileId(doc.fileId)
                .setName(version.name).setMetaData(version.metaData));
        return new Reply(reply.build(), version.path);
    }

    private static boolean passwordMatches(String password, String sent) {
        if (password.isEmpty()) {
            return sent.isEmpty();
        }
        return MessageDigestUtil.getSHA256AndBase64URLSafeEncode(password).equals(sent);
    }

    private Document liveDocument(String fileId) {
        Document doc = documents.get(fileId);
        if (doc == null) {
            throw new EcmApiException(EcmApiError.NOT_FOUND_FILE);
        }
        if (doc.deleted) {
            throw new EcmApiException(EcmApiError.ALREADY_DELETE_FILE);
        }
        return doc;
    }

    /**
     * Stores the next version: the received bytes, or, on a file move, the local file itself,
     * which the engine reads from this machine's disk.
     */
    private Version addVersion(Document doc, String name, String metaData, Path received, String localFilePath)
            throws IOException {
        Path source = received;
        if (source == null) {
            source = Paths.get(localFilePath);
            if (localFilePath.isEmpty() || !Files.isRegularFile(source)) {
                throw new EcmApiException(EcmApiError.NOT_FOUND_FILE_FILESYSTEM);
            }
        }
        Version version = new Version();
        version.number = doc.versions.size() + 1;
        version.name = name;
        version.metaData = metaData;
        version.path = Files.createDirectories(docsFolder.resolve(doc.fileId)).resolve(Long.toString(version.number));
        Files.copy(source, version.path, StandardCopyOption.REPLACE_EXISTING);
        version.size = Files.size(version.path);
        doc.versions.add(version);
        return version;
    }

    private String uploadPath(Version version) {
        return docsFolder.getParent().relativize(version.path).toString();
    }

    /** Newest version first; start_index counts from 1. */
    private FileHistoryGetListResponse historyPage(FileHistoryGetListRequest r) {
        Document doc = liveDocument(r.getFileId());
        List<Version> newestFirst = new ArrayList<>(doc.versions);
        newestFirst.sort(Comparator.comparingLong((Version v) -> v.number).reversed());
        int total = newestFirst.size();
        int from = Math.min(Math.max(r.getStartIndex(), 1) - 1, total);
        int to = (int) Math.min(total, (long) from + Math.max(r.getCountInPage(), 0));
        FileHistoryGetListResponse.Builder page = FileHistoryGetListResponse.newBuilder().setFileId(doc.fileId);
        for (Version v : newestFirst.subList(from, to)) {
            page.addFileHistoryInfo(FileHistoryGetListResponse.FileHistoryInfo.newBuilder()
                    .setFileHistoryId(v.historyId).setFileId(doc.fileId).setFileName(v.name).setFileSize(v.size)
                    .setFileVersion(v.number).setCreateTime(v.time).setModifyTime(v.time));
        }
        NextPage.Builder next = NextPage.newBuilder().setTotalResultCount(total);
        if (to < total) {
            next.setStartIndex(to + 1).setCount(Math.min(r.getCountInPage(), total - to));
        }
        return page.setNextPage(next).build();
    }

    private static FileInfoResponse fileInfo(Document doc) {
        Version current = doc.current();
        int dot = current.name.lastIndexOf('.');
        return FileInfoResponse.newBuilder().setFileId(doc.fileId).setFileName(current.name)
                .setFileSize(current.size).setFileVersion(current.number).setArchiveId(doc.archiveId)
                .setContentsClassCode(doc.contentClass).setFileExt(dot < 0 ? "" : current.name.substring(dot + 1))
                .setCreateTime(doc.createTime).setModifiedTime(current.time).setLastAccessTime(doc.lastAccessTime)
                .setDeleteFlag(doc.deleted).setBackupStatusFlag(0).build();
    }

    /** By annotation id, or else the newest annotation on the file's page. */
    private Annotation findAnnotation(AnnotationGetRequest r) {
        if (!r.getAnnotationId().isEmpty()) {
            return annotation(r.getAnnotationId());
        }
        String fileId = liveDocument(r.getFileId()).fileId;
        Annotation found = null;
        for (Annotation annotation : annotations.values()) {
            if (annotation.fileId.equals(fileId) && annotation.pageNo == r.getPageNo()) {
                found = annotation;
            }
        }
        if (found == null) {
            throw new EcmApiException(EcmApiError.NOT_FOUND_ANNOTATION);
        }
        return found;
    }

    private Annotation annotation(String annotationId) {
        Annotation annotation = annotations.get(annotationId);
        if (annotation == null) {
            throw new EcmApiException(EcmApiError.NOT_FOUND_ANNOTATION);
        }
        return annotation;
    }

    // ---------------------------------------------------------- custom port (CustomMessage)

    private void serveCustom(CustomMessage request, DataInputStream in, DataOutputStream out) throws IOException {
        Path received = null;
        if (request.getEcmCustomMessageType() == CustomMessage.EcmCustomMessageType.UploadFileOnlyRequest) {
            received = receiveFile(in, request.getUploadFileOnlyRequest().getSize());
        }
        CustomMessage.Builder reply = CustomMessage.newBuilder();
        Path file = null;
        try {
            synchronized (this) {
                switch (request.getEcmCustomMessageType()) {
                case Ping:
                    reply.setEcmCustomMessageType(CustomMessage.EcmCustomMessageType.Pong)
                            .setPong(CustomMessageProto.Pong.newBuilder().setMessage("Pong"));
                    break;
                case UploadFileOnlyRequest:
                    reply.setEcmCustomMessageType(CustomMessage.EcmCustomMessageType.UploadFileOnlyResponse)
                            .setUploadFileOnlyResponse(CustomMessageProto.UploadFileOnlyResponse.newBuilder().setFileId(
                                    storeFileOnly(request.getUploadFileOnlyRequest().getUploadPath(), received)));
                    break;
                case DownloadFileOnlyRequest:
                    file = existingFileOnly(request.getDownloadFileOnlyRequest().getFilePath());
                    reply.setEcmCustomMessageType(CustomMessage.EcmCustomMessageType.DownloadFileOnlyResponse)
                            .setDownloadFileOnlyResponse(CustomMessageProto.DownloadFileOnlyResponse.getDefaultInstance());
                    break;
                case DeleteFileOnlyRequest:
                    reply.setEcmCustomMessageType(CustomMessage.EcmCustomMessageType.DeleteFileOnlyResponse)
                            .setDeleteFileOnlyResponse(CustomMessageProto.DeleteFileOnlyResponse.newBuilder().setIsSuccess(
                                    deleteFileOnly(request.getDeleteFileOnlyRequest().getFilePath())));
                    break;
                default:
                    throw new EcmApiException(EcmApiError.UNEXPECTED_CONTENT,
                            "Unexpected message type " + request.getEcmCustomMessageType());
                }
            }
        } catch (EcmApiException e) {
            reply = CustomMessage.newBuilder()
                    .setEcmCustomMessageType(CustomMessage.EcmCustomMessageType.CustomErrorResponse)
                    .setCustomErrorResponse(CustomMessageProto.CustomErrorResponse.newBuilder()
                            .setErrorCode(e.getServiceError().getCode()).setErrorString(e.getMessage()));
        } finally {
            if (received != null) {
                Files.deleteIfExists(received);
            }
        }
        writeFrame(out, reply.build().toByteArray());
        if (file != null) {
            sendFile(out, file);
        }
    }

    // ------------------------------------------------- file-only paths, shared by both ports

    /** A path under files/; one that leaves it is refused. */
    private Path fileOnlyPath(String path) {
        Path resolved = filesFolder.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!resolved.startsWith(filesFolder) || resolved.equals(filesFolder)) {
            throw new EcmApiException(EcmApiError.PARAM_INVAILD, "Path is not under the storage folder: " + path);
        }
        return resolved;
    }

    private String storeFileOnly(String path, Path received) throws IOException {
        Path target = fileOnlyPath(path);
        Files.createDirectories(target.getParent());
        Files.copy(received, target, StandardCopyOption.REPLACE_EXISTING);
        return filesFolder.relativize(target).toString();
    }

    private Path existingFileOnly(String path) {
        Path file = fileOnlyPath(path);
        if (!Files.isRegularFile(file)) {
            throw new EcmApiException(EcmApiError.NOT_FOUND_FILE_FILESYSTEM);
        }
        return file;
    }

    private boolean deleteFileOnly(String path) {
        try {
            Files.delete(existingFileOnly(path));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------------- wire helpers

    private Path receiveFile(DataInputStream in, long size) throws IOException {
        Path file = Files.createTempFile(tmpFolder, "upload", ".part");
        try (OutputStream target = Files.newOutputStream(file)) {
            copy(in, target, size);
        } catch (IOException e) {
            Files.deleteIfExists(file);
            throw e;
        }
        return file;
    }

    private static void sendFile(DataOutputStream out, Path file) throws IOException {
        long size = Files.size(file);
        out.writeLong(size);
        try (InputStream source = Files.newInputStream(file)) {
            copy(source, out, size);
        }
    }

    private static void copy(InputStream in, OutputStream out, long size) throws IOException {
        byte[] buffer = new byte[8192];
        long remaining = size;
        while (remaining > 0) {
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (read < 0) {
                throw new EOFException("Stream ended " + remaining + " bytes early");
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
    }

    private static void writeFrame(DataOutputStream out, byte[] message) throws IOException {
        out.writeInt(message.length);
        out.write(message);
    }

    private static void deleteTree(Path folder) throws IOException {
        if (Files.exists(folder)) {
            try (Stream<Path> paths = Files.walk(folder)) {
                for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(path);
                }
            }
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
