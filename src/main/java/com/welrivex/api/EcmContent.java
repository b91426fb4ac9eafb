package com.welrivex.api;

import com.welrivex.api.common.exception.EcmApiError;
import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.socket.proto.SocketMessageProto;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <b> ECM 서버에 전송할 파일 정보 </b>
 */
public class EcmContent {

	private InputStream inputStream;
	private String fileName;		//파일명
	private long fileSize;			//파일 용량
	private String filepath;		//파일 경로
	private boolean isFileMove = false;				//파일이 copy = false, move = true
	
	private String contentClass = "";	//클래스 아이디
	private int secLevel = 0;		//보안 등급
	private String metaData;			//메타 데이터
	private LinkedHashMap<String, String> profiles = new LinkedHashMap<String, String>();
	
	/**
	 * The registered key list is static, so one list is shared by every EcmContent in the JVM. It
	 * fixes the leading order of getProfileList for all of them, and at most ten keys can be
	 * registered.
	 */
	private static final int MAX_PROFILE_ENTRY_COUNT = 10;
	private static int profileEntryCount = 0;
	private static String[] profileKeys = new String[MAX_PROFILE_ENTRY_COUNT];

	/**
	 * ECM Content 용 생성자. ContentStream이 있는 경우 사용
	 * @param is
	 */
	public EcmContent(InputStream is, String fileName, long fileSize) {
		setInputStream(is, fileName, fileSize);
	}

	/**
	 * ECM Content 용 생성자. ContentStream 없이 정보만 전달시 사용
	 * @param fileName
	 * @param fileSize
	 */
	public EcmContent(String  fileName, long fileSize ) {
		setFileInfo(fileName, fileSize);
	}

	
	/**
	 * ECM Content 용 생성자. 파일을 업로드하는 경우 사용
	 * @param filepath
	 */
	public EcmContent(String filepath) {
		// isFileMove here reads the field, which is still false when the constructor body runs, so
		// this form always copies.
		setFile(filepath, isFileMove);
	}
	
	/**
	 * ECM Content 용 생성자
	 * @param filepath
	 */
	public EcmContent(String filepath, boolean isFileMove) {
		setFile(filepath, isFileMove);
	}
	
	/**
	 * ECM Content의 파일을 설정
	 * @param filepath 
	 * @param isFileMove 파일을 이동하면 true, 파일을 복사할 경우 false
	 */
	public void setFile(String filepath, boolean isFileMove) {
		File file = new File(filepath);
		// isFile() is false both for a missing path and for a directory, and both are rejected. A
		// zero-byte file is accepted with fileSize 0, whereas the stream and info setters reject a
		// size of 0.
		if (!file.isFile()) {
			throw new EcmApiException(EcmApiError.NULL_POINTER, "File path is null.");
		}
		
		this.filepath = filepath;
		this.isFileMove = isFileMove;
		this.fileName = file.getName();
		this.fileSize = file.length();
	}

	/**
	 * ECM Content의 파일을 설정
	 * @param is         파일 ContentStream
	 * @param fileName   파일명
	 * @param fileSize   파일사이즈
	 */
	public void setInputStream(InputStream is, String fileName, long fileSize) {
	
		if (is == null) {
			throw new EcmApiException(EcmApiError.NULL_POINTER, "InputStream is null.");
		}

		if (fileName == null || fileName.isEmpty()) {
			throw new EcmApiException(EcmApiError.NULL_POINTER, "fileName is empty.");
		}

		if (fileSize <= 0) {
			throw new EcmApiException(EcmApiError.NULL_POINTER, "fileSize is under zero.");
		}

		this.inputStream = is;
		this.fileName = fileName;
		this.fileSize = fileSize;
	}

	/**
	 * ECM Content의 파일을 설정 (ContentStream 없이)
	 * @param fileName   파일명
	 * @param fileSize   파일사이즈
	 */
	public void setFileInfo(String  fileName, long fileSize ) {	
		if (fileName == null || fileName.isEmpty()) {
			throw new EcmApiException(EcmApiError.NULL_POINTER, "fileName is empty.");
		}

		if (fileSize <= 0) {
			throw new EcmApiException(EcmApiError.NULL_POINTER, "fileSize is under zero.");
		}

		this.fileName = fileName;
		this.fileSize = fileSize;
	}
	
	public InputStream getInputStream() {
		return inputStream;
	}
	
	/**
	 * 파일명 반환
	 * @return 파일명
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 파일 용량 반환
	 * @return 파일 용량
	 */
	
	public long getFileSize() {
		return fileSize;
	}
	
	/**
	 * 파일의 경로 반환
	 * @return 파일의 경로
	 */
	public String getFilepath() {
		return filepath;
	}
	
	/**
	 * 파일이 이동하는 파일인지 복사하는 파일인지 확인
	 * @return 이동하는 파일이면 true, 복사하는 파일이면 false
	 */
	public boolean isFileMove() {
		return isFileMove;
	}

	/**
	 * 클래스 아이디 반환
	 * @return 클래스 아이디
	 */
	public String getContentClass() {
		return contentClass;
	}
	
	/**
	 * 클래스 아이디 설정
	 * @param contentClass
	 */
	public void setContentClass(String contentClass) {
		this.contentClass = contentClass;
	}
	
	/**
	 * 보안 등급 반환
	 * @return 보안 등급
	 */
	public int getSecLevel() {
		return secLevel;
	}
	
	/**
	 * 보안 등급 설정
	 * @param secLevel 보안등급 (TOP_SECRET : 1, SECRET : 2, INTERNAL_USE_ONLY : 3)
	 */
	public void setSecLevel(int secLevel) {
		this.secLevel = secLevel;
	}
		
	/**
	 * 메타 데이터 반환
	 * @return 메타 데이터
	 */
	public String getMetaData() {
		return metaData;
	}
	
	/**
	 * 메타 데이터 설정
	 * @param metaData 메타 데이터
	 */
	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}
		
	
	/**
	 * 프로파일 데이터 리스트
	 * 전역 프로파일 키 순서대로 먼저 담고, 나머지 프로파일을 뒤에 추가
	 * @return 클래스 프로파일 리스트
	 */
	public List<SocketMessageProto.ProfileEntry> getProfileList() {
		// Registered keys come first in registration order, then the remaining instance profiles
		// in insertion order. Worked example: registered keys [A, B] with profiles {C=3, A=1} give
		// [A=1, B=, C=3].
		List<SocketMessageProto.ProfileEntry> profileList = new ArrayList<SocketMessageProto.ProfileEntry>();
        LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>(); 
        
        int i = 0;
        while (i < profileEntryCount) {
        	String key = profileKeys[i];
            String value = profiles.get(key);
            
            // The empty string serves two purposes. It avoids building an entry with a null value,
            // and it puts a non-null value in tempMap, which is how the second loop recognises
            // keys already sent.
            if(value == null) {
            	value = "";
            }
        	
            tempMap.put(key,  value);
        	
        	try {
        		profileList.add(SocketMessageProto.ProfileEntry.newBuilder()
        							.setKey(key)
        							.setValue(value)
        							.build());
        	}
			catch (Exception e) {	
				// A failed build stops the list here, so every later entry is dropped, not just
				// this one.
				break;
			}
            
            ++i;
        }

		for (Map.Entry<String, String> entry : profiles.entrySet()) {
        	String key = entry.getKey();
        	
        	String targetValue = tempMap.get(key);
        	if (targetValue != null)
        		continue;
        	
        	try {
        		profileList.add(SocketMessageProto.ProfileEntry.newBuilder()
						.setKey(key)
						.setValue(entry.getValue())
						.build());
        	}
			catch (Exception e) {	
				// As above, a failed build ends the list; remaining profiles are not sent.
				break;
			}
		}

		
		return profileList;
	}
		
	
	public String putProfile(String key, String value){
		return this.profiles.put(key, value);
	}
	
	/**
	 * 전역 프로파일 키 등록
	 * @param profileKey 프로파일 전역 키
	 * @return 등록 인덱스, 가득 찬 경우 -1
	 */
	public static int addProfileKey(String profileKey) {
		if (profileEntryCount < MAX_PROFILE_ENTRY_COUNT) {
			profileKeys[profileEntryCount] = profileKey;
			return profileEntryCount++;
		}
		
		return -1;
	}
	
	/**
	 * 프로파일 키 전체 클리어 
	 */
	public static void clearProfileKey() {
		// Only the count is reset. The old array slots remain, but getProfileKey cannot reach
		// them, and the next addProfileKey overwrites from index 0.
		profileEntryCount = 0;
	}
	
	
	/**
	 * 프로파일 키 반환 
	 * @param index 등록 인덱스
	 */
	public static String getProfileKey(int index) {
		if (index < profileEntryCount) {
			return profileKeys[index];
		}
		
		return null;
	}	
}
