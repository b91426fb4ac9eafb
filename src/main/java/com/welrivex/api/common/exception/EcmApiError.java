/*
 * Defines the fixed set of error conditions the API reports, each pairing an integer code with a
 * readable description, grouped by block comments into internal, socket, file utility, message and
 * image server errors. An EcmApiException built from a constant uses its description as the
 * message unless a custom text is given, and FileUtils and MessageDigestUtil throw such
 * exceptions. Codes are not unique across groups: 410 to 413 appear in both the internal and
 * message groups, 450 to 456 in the file utility and image server response groups, and 500 twice,
 * so a constant can't be recovered from its code alone.
 */
package com.welrivex.api.common.exception;

public enum EcmApiError {

	/*
	 * [EcmAPI] Internal Exception
	 */
	NULL_POINTER(410, "There is a null parameter"),
	/**
	 * FileUtils maps a caught IllegalArgumentException to this constant and keeps the original
	 * exception message as the text.
	 */
	ILLEGAL_ARGUMENT(411, "Illegar argument exception"),
	/**
	 * MessageDigestUtil reports every hashing failure with this constant and attaches the cause,
	 * including a null input to getSHA256AndBase64Encode.
	 */
	PASSWORD_ENCODING_ERROR(412, "Password Encoding failed"),
	AUTHENTICATION_FAIL(413, "Authentication failed. Check UserID & Password"),
	/**
	 * FileUtils wraps runtime failures from its path helpers in this constant, for example a null
	 * path passed to makeTempFilePath.
	 */
	RUNTIME_EXCEPTION(500, "Runtime Exception"),
	
	/*
	 * [Socket Client] Socket Exception
	 */
	READ_SOCKET_STREAM_FAIL(510, "Socket stream read byte is null"),
	DOWNLOAD_FILE_LENGTH_INCORRECT(511, "Download file length is incorrect"),
	SOCKET_SEND_FAIL(512, "Send fail. Socket is not connected"),
	UNKNOWN_HOST(513, "Unknown Host"),
	SOCKET_CLOSE_FAIL(514, "Socket close fail"),
	SOCKET_NOT_CONNECTED(515, "Socket is not connected"),
	SOCKET_STREAM_OPEN_FAIL(516, "Socket stream could not open"),
	SOCKET_CONNECT_FAIL(517,"Socket is already closed"),
	SOCKET_RECEIVE_FAIL(518, "Socket receive fail"),
	SOCKET_RESPONSE_ERROR(519, "Socket response is received, but message is null"),
	SOCKET_INIT_FAIL(520, "Socket initialized failed. Check Host Address or Port"),
	
	/*
	 * [Socket Client] FileUtils Excpetion
	 */
	IO_EXCEPTION(450, "An I/O error occurs."),
	/**
	 * readFile raises this when the path does not name a regular file, so a directory counts as
	 * not found too.
	 */
	FILE_NOT_FOUND(451, "File is not found"),
	BUFFER_OVERFLOW(452, "Buffer overflow exception"),	// java.nio.BufferOverflowException(ByteBuffer.put())
	INDEX_OUT_OF_BOUNDS(453, "Index out of bounds exception"), // java.lang.IndexOutOfBoundsException (ByteBuffer.put())
	READ_ONLY_BUFFER(454, "Read only buffer excetpion"),// java.nio.ReadOnlyBufferException(ByteBuffer.put())
	FILE_CLOSE_FAIL(455, "File close fail"),
	UNSUPPORTED_OPREATION(456, "Buffer is not backed by an accessible array"),
	FILE_WRITE_FAIL(457, "File write path is incorrect"),
	/**
	 * readFile raises this when the file exists but File.canRead reports false.
	 */
	FILE_READ_FAIL(458, "File read error"),
	SECURITY_ERROR(459, "A security manager exists and its"), // java.lang.SecurityException
	
	/*
	 * [Message] Exception
	 */
	MESSAGE_NOT_READABLE(400, "Message Not Readable."),
	METHOD_NOT_ALLOWED(401, "Method Not Allowed."),
	UNEXPECTED_CONTENT(402, "Unexpected Content."),
	PARAM_INVAILD(403, "Invalid Param."),  
	INVALID_ACCOUNT(410, "Not Found UserId or Password."),
	INVALID_ACCOUNT_ID(411, "Not Found UserId."),
	INVALID_ACCESSKEY(412, "Invalid AccessKey."),
	EXPIRED_CONFIRM(413, "Your session has expired."),
	ACCOUNT_BLOCK(414, "This account is blocked."), 
	ACCOUNT_NOT_CONFIRM(415, "This account is not confirmed."),
	ACCOUNT_REQUEST_WITHDRAWAL(416, "This account is withdrawing."),
	ALREARY_EXIST_EMAIL(417, "Email has already been taken."),
	EXPIRED_TOKEN(418, "Accesskey has expired."),
	ALREARY_EXIST_ID(419, "ID has already been taken."),
	NOT_FOUND_FILE(430, "Not found file in DB"),
	NOT_FOUND_ANNOTATION(431, "Not found annotation"),
	NOT_FOUND_FILE_FILESYSTEM(432, "Not found file in FileSystem"),
	INVAILD_ARCHIVE_ID(433, "Invaild archive-Id, Not found mounted-Path"),
	ALREADY_DELETE_FILE(434, "File is already been deleted"),
	ALREADY_RESTORE_FILE(435, "File is already been restored"),
	/*
	 * [ImageServer] Response Error
	 */
	NOT_FOUND_ACTION(450, "Not found action in request"),
	UNKONW_FILE_FORMAT(451, "Unknown file format(original file)"),
	FAIL_GET_TIF_BINARY(452, "Fail to get a page binary(tif)"),
	FAIL_GET_PDF_BINARY(453, "Fail to get a page binary(pdf)"),
	UNSUPPORTED_TARGET_FILE_FORAMT(454, "Unsupported target file format"),
	UNSUPPORTED_TARGET_COMPRESS_FORAMT(455, "Unsupported target compress format"),
	FIAL_CONVERT_FORMAT(456, "File to convert format"),
	
	/*
	 * [ImageServer] API Excpetion
	 */
	 INTERNAL_ERROR(500, "Internal server error."),			
	 DB_ERROR(501, "DB error."),						
	 READFILE_ERROR(502, "Read file error."),					
	 INVALID_PROTOCOLBUFFER(503, "Invalid Protocol Buffer"),
	 INTERNAL_RECV_ERROR(504, "Recv msg parsing error."),		
	 PARING_ERROR_FILESIZE(505, "File size is invaild."),	
	 INTERNAL_ERROR_PAGESTREAMING(506, "PageStreaming module error."),
	 INTERNAL_ERROR_IMAGESERVER(507, "Image-Server send/recv error.(Connection refused)");

	private final Integer code;
	private final String description;

	EcmApiError(Integer code, String description){
		this.code = code;
		this.description = description;
	}

	/**
	 * The code is a boxed Integer, and values this large are not cached by Integer.valueOf by
	 * default, so compare codes with equals or intValue rather than ==.
	 */
	public Integer getCode() { return code; }
	public String getDescription() { return description; }

}
