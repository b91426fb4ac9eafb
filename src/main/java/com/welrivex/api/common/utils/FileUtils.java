/*
 * Static helpers for local files: readFile validates a path and wraps an open stream in an
 * EcmFileInfo, writeFile writes a byte range, and readStreamToByteBuffer copies a known number of
 * bytes from a stream. The temp-file helpers work as a pair: data is expected at the path from
 * makeTempFilePath, then moveTempToOriginalFile renames it onto the first free name, which
 * checkOriginalFileExist finds by appending " (1)", " (2)" and so on. Failures surface as an
 * EcmApiException tagged with an EcmApiError, usually after logging that error's description.
 */
package com.welrivex.api.common.utils;

import com.welrivex.api.common.exception.EcmApiError;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.socket.model.EcmFileInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
	
	private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);
	
	/**
	 * makeTempFilePath puts this before the file name, so /data/a.pdf gets the temp path
	 * /data/.temp_a.pdf.
	 */
	@Deprecated
	public final static String TEMP_FILE_PREFIX = ".temp_";
	
	public FileUtils(){}
	
	/**
	 * 
	 * @param filePath : Absolute file path
	 * @return file info with an open stream on the target file
	 */
	public static EcmFileInfo readFile(String filePath) 
			throws EcmApiException{
		
		// The stream is opened here and handed to the returned EcmFileInfo without being closed;
		// the caller owns it and must close it.
		InputStream inputStream = null;
		EcmFileInfo fileInfo = null;
		try {
			// Checks run in order null, not a regular file, unreadable; each throws with its own
			// text, and as EcmApiException is a RuntimeException none of the catch clauses below
			// intercepts it.
			if(filePath == null) {
				logger.error(EcmApiError.NULL_POINTER.getDescription());
				throw new EcmApiException(EcmApiError.NULL_POINTER, "File path is null.");
			}
			
			File target = new File(filePath);
			if(!target.isFile()) {
				logger.error(EcmApiError.FILE_NOT_FOUND.getDescription());
				throw new EcmApiException(EcmApiError.FILE_NOT_FOUND, "File is not found.");
			}
			
			if(!target.canRead()) {
				logger.error(EcmApiError.FILE_READ_FAIL.getDescription());
				throw new EcmApiException(EcmApiError.FILE_READ_FAIL, "Target file couldn't read.");
			}
			
			inputStream = new FileInputStream(target);
			
			fileInfo = new EcmFileInfo(target.getPath(), target.getName(), target.length(), inputStream);
			
		} catch(IOException e) {
			logger.error(EcmApiError.IO_EXCEPTION.getDescription());
			throw new EcmApiException(EcmApiError.IO_EXCEPTION, e.getMessage());
		} catch(NullPointerException e) {
			logger.error(EcmApiError.NULL_POINTER.getDescription());
			throw new EcmApiException(EcmApiError.NULL_POINTER, e.getMessage());
		} catch(BufferOverflowException e) {
			logger.error(EcmApiError.BUFFER_OVERFLOW.getDescription());
			throw new EcmApiException(EcmApiError.BUFFER_OVERFLOW, e.getMessage());
		} catch(IndexOutOfBoundsException e) {
			logger.error(EcmApiError.INDEX_OUT_OF_BOUNDS.getDescription());
			throw new EcmApiException(EcmApiError.INDEX_OUT_OF_BOUNDS, e.getMessage());
		} catch(ReadOnlyBufferException e) {
			logger.error(EcmApiError.READ_ONLY_BUFFER.getDescription());
			throw new EcmApiException(EcmApiError.READ_ONLY_BUFFER, e.getMessage());
		} catch(IllegalArgumentException e) {
			logger.error(EcmApiError.ILLEGAL_ARGUMENT.getDescription());
			throw new EcmApiException(EcmApiError.ILLEGAL_ARGUMENT, e.getMessage());
		}
		
		return fileInfo;
	}
	
	/**
	 *  Write up a file
	 * @param filePath
	 * @param fileData
	 */
	@Deprecated
	public static boolean writeFile(String filePath, byte[] fileData, int readLen, boolean isAppend)
			throws EcmApiException {
		
		boolean result = false;
		// A null filePath makes this constructor throw NullPointerException before the try block,
		// so that case is not wrapped.
		File file = new File(filePath);
		if(checkFileParentDirectory(file)) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file, isAppend);
				
				// Only the first readLen bytes of fileData are written, so readLen must lie
				// between 0 and fileData.length.
				fos.write(fileData, 0, readLen);
				result = true;
				
			} catch(IOException e) {
				logger.error(EcmApiError.IO_EXCEPTION.getDescription());
				throw new EcmApiException(EcmApiError.IO_EXCEPTION, e.getMessage());
			} catch (NullPointerException e) {
				logger.error(EcmApiError.NULL_POINTER.getDescription());
				throw new EcmApiException(EcmApiError.NULL_POINTER, e.getMessage());
			} catch (ReadOnlyBufferException e) {
				logger.error(EcmApiError.READ_ONLY_BUFFER.getDescription());
				throw new EcmApiException(EcmApiError.READ_ONLY_BUFFER, e.getMessage());
			} catch (IllegalArgumentException e) {
				logger.error(EcmApiError.ILLEGAL_ARGUMENT.getDescription());
				throw new EcmApiException(EcmApiError.ILLEGAL_ARGUMENT, e.getMessage());
			} finally {
				// Closing in finally releases the file even when the write fails; an exception
				// thrown while closing replaces any exception already leaving the try.
				if(fos != null) {
					try {
						fos.close();
					} catch(IOException e) {
						logger.error(EcmApiError.IO_EXCEPTION.getDescription());
						throw new EcmApiException(EcmApiError.IO_EXCEPTION, e.getMessage());
					}
				}	
			}
		}else {
			logger.error(EcmApiError.FILE_WRITE_FAIL.getDescription());
			throw new EcmApiException(EcmApiError.FILE_WRITE_FAIL, "File write path is incorrect.");
		}
		return result;
		
	}
	
	/**
	 * Read the stream into a buffer until fileSize bytes are read or the stream ends
	 * 
	 * @param dis
	 * @param fileSize
	 * @return null if the stream is null or fileSize is not positive, the filled buffer otherwise
	 * @throws EcmApiException
	 */
	@Deprecated
	public static ByteBuffer readStreamToByteBuffer(DataInputStream dis, int fileSize) throws EcmApiException {
		
		ByteBuffer bb = null;
		// Worked example: fileSize 2500 reads at most 1024, 1024, then 452 bytes, after which
		// totalLen equals fileSize and the loop stops.
		byte[] buf = new byte[1024]; 
		int readLen = -1;
		int totalLen = 0;
		boolean isComplete = false;
		
		try {
			if(dis != null && fileSize > 0) {
				
				// The buffer is returned without flip, so its position equals the bytes copied and
				// a caller must flip it before reading.
				bb = ByteBuffer.allocate(fileSize);
				
				while(!isComplete) {
					// Each read asks for at most the bytes still missing, so whatever follows the
					// file on the stream is left there.
					readLen = dis.read(buf, 0, Math.min(buf.length, fileSize - totalLen));
					// End of stream stops the loop early and returns a partly filled buffer
					// without any error.
					if(readLen > 0 ) {
						bb.put(buf, 0, readLen);
						totalLen += readLen;
						
						if(totalLen  == fileSize) {
							isComplete = true;
						}
					}else {
						isComplete = true;
					}
				}
			}
			
			return bb;
		}catch(IOException e) {
			throw new EcmApiException(EcmApiError.IO_EXCEPTION, e.getMessage());
		}catch(IllegalArgumentException e) {
			throw new EcmApiException(EcmApiError.ILLEGAL_ARGUMENT, e.getMessage());
		}catch(NullPointerException e) {
			throw new EcmApiException(EcmApiError.NULL_POINTER, e.getMessage());
		}catch(IndexOutOfBoundsException e) {
			throw new EcmApiException(EcmApiError.INDEX_OUT_OF_BOUNDS, e.getMessage());
		}
		
	}
	
	@Deprecated
	private static String makeFileFullPath(String path, String fileName) {
		
		String fullPath = path;
		if(!fullPath.endsWith(File.separator)) {
			fullPath += File.separator;
		}
		
		fullPath += fileName;
		
		return fullPath;
	}
	
	
	/**
	 * Make a temp file path(downloading file)
	 * 
	 * @param path
	 * @return temp file path in the same directory as the original file
	 */
	@Deprecated
	public static String makeTempFilePath(String path) {
		
		StringBuilder tempPath = new StringBuilder();
		
		try {
			
			File originalFile = new File(path);
			if(originalFile != null) {
				String originalPath = originalFile.getPath();
				// The directory part, trailing separator included, is what remains after cutting
				// the name's length off the path; a bare name like a.pdf leaves it empty and
				// yields .temp_a.pdf.
				tempPath.append(originalPath.substring(0, originalPath.length() - originalFile.getName().length()));	
				tempPath.append(TEMP_FILE_PREFIX);
				tempPath.append(originalFile.getName());
			}
			
		} catch(RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(EcmApiError.RUNTIME_EXCEPTION, e.getMessage());
		}
		
		return tempPath.toString();
	}
	/**
	 *  change file-type(temp to original)
	 *  
	 * @param originalPath
	 * @return true if the temp file was renamed
	 */
	@Deprecated
	public static boolean moveTempToOriginalFile(String originalPath) {
		
		boolean isSuccess = false;
		String tempPath = null;
		File tempFile = null;
		File originalFile = null;
		
		if(originalPath != null) {
			try {
				// With index 0 this also creates missing parent directories, and if a regular file
				// already sits at originalPath it returns the next free numbered name, so the
				// rename target can differ from originalPath.
				originalFile = checkOriginalFileExist(originalPath, 0);
			
				// The temp path comes from originalPath itself, so the file renamed is .temp_ plus
				// the original name even when the target gets a number.
				tempPath = makeTempFilePath(originalPath);
				
				tempFile = new File(tempPath);
				
				// renameTo reports failure by returning false rather than throwing, and that
				// result is what this method returns.
				isSuccess = tempFile.renameTo(originalFile); 
			} catch(RuntimeException e) {
				logger.error(e.getMessage(), e);
				throw new EcmApiException(EcmApiError.RUNTIME_EXCEPTION, e.getMessage());
			} 
		}
		
		return isSuccess;
	}
	
	/**
	 *  check directorys exsit
	 *  
	 * @param file
	 */
	private static boolean checkFileParentDirectory(File file)
			throws EcmApiException{
		
		// Returns true for every non-null file; the result of mkdirs is not consulted, so a
		// directory that cannot be created shows up only when the file is opened.
		boolean isChecked = false;
		
		try {
			if(file != null) {
				
				String path = file.getPath();
				String filePath = path.substring(0, path.length() - file.getName().length());
				
				File directory = new File(filePath);
				
				//Create a directory if doesn't exist
				if(!directory.exists()) {
					directory.mkdirs();
				}
				
				isChecked = true;
			}
		}catch(RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(EcmApiError.RUNTIME_EXCEPTION, e.getMessage());
		}
		
		return isChecked;
	} 
	
	/**
	 *  check file exists(original file)
	 * @param originalFilePath
	 * @param index
	 * @return
	 */
	public static File checkOriginalFileExist(String originalFilePath, int index) {
		
		// Index 0 tries the path as given; whenever a regular file already exists there the method
		// calls itself with the next index, so it returns the first name that is not an existing
		// regular file.
		File file = null;
		
		if(originalFilePath != null) {
			
			String filePath = originalFilePath;
			
			// Numbered names are always built from the unchanged originalFilePath, e.g.
			// /data/report.pdf with index 2 gives /data/report (2).pdf, never report (1) (2).pdf.
			if(index > 0) {
				
				StringBuilder sb = new StringBuilder();
				
				// The last dot counts only inside the file name, so a dot in a directory name
				// is not taken for the extension.
				int extIndex = filePath.lastIndexOf(".");	
				// Example: /data/v1.2/readme has its last dot before the last separator, so no
				// extension is split off and index 1 gives /data/v1.2/readme (1).
				if(extIndex < filePath.lastIndexOf(File.separator)) {
					extIndex = -1;
				}
				
				if(extIndex > 0) {
					sb.append(filePath.substring(0, extIndex));	
				}else {
					sb.append(filePath);
				}
				
				sb.append(" ");
				sb.append("(");
				sb.append(index);
				sb.append(")");
				
				if(extIndex > 0) {
					sb.append(filePath.subSequence(extIndex, filePath.length()));	
				}
				
				filePath = sb.toString();
			}
			
			file = new File(filePath);
	
			if(index == 0) {
				checkFileParentDirectory(file);
			}
			
			if(file.exists() && file.isFile()) {
				file = checkOriginalFileExist(originalFilePath, ++index);	
			}
		}
		
		return file;
	}
}
