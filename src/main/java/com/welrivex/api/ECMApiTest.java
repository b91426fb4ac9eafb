package com.welrivex.api;

import com.welrivex.api.common.exception.EcmApiException;
import com.welrivex.api.common.model.EcmApiResponse;
import com.welrivex.api.common.model.FileInfo;

import java.io.File;
import java.util.Scanner;

/**
 * This is a Sample class for calling the ECM Application.
 *
 */
public class ECMApiTest {

	private EcmApi ecmApi = null;

	/**
	 * Splits on every comma with no trimming or quoting, so no field can contain a comma. Trailing
	 * empty fields are dropped, so "1,a,b,c,d," gives five fields and is rejected as an upload.
	 */
	private static String[] parseCommand(String cmd) {
		return cmd.split(",");
	}

	public void connect(String serverIp, int serverPort, String userId, String userPw) {
		try {
			this.ecmApi = EcmApi.connect(serverIp, serverPort, userId, userPw);
			boolean isConnected = this.ecmApi.isConnected();
			if (isConnected)
				System.out.println("successful connection. ");
		} catch (EcmApiException e1) {
			// Rethrown as is. EcmApiException needs no throws clause here because it is unchecked.
			throw e1;
		} finally {
			if (this.ecmApi != null)
				this.ecmApi.close();
		}

	}

	/**
	 * 파일 업로드 테스트
	 *
	 * @param insourceId
	 * @param pathPrefix
	 * @param filepath
	 * @param metadata
	 * @param secLevel
	 */
	public String upload(String insourceId, String pathPrefix, String filepath, String metadata, int secLevel) {
		String fileId = null;
		// Every upload from this tool uses the fixed content class "IMAGE".
		String contentClass = "IMAGE";
		try {
			EcmApiResponse response = this.ecmApi.upload(insourceId, contentClass, pathPrefix, filepath, metadata, secLevel);

			if (response.isSuccess()) {
				fileId = response.getFileId();
				System.out.println("successful upload: " + fileId);
			} else {
				// 파일 업로드 실패에 대한 처리
				System.out.println(response.getErrorMessage());
			}
		} catch (EcmApiException e) {
			e.printStackTrace();
		} finally {
			if (this.ecmApi != null)
				this.ecmApi.close();
		}
		// Stays null when the server reports failure or the call throws.
		return fileId;
	}

	/**
	 * 파일 다운로드 테스트
	 *
	 * @param fileId
	 *            파일 키
	 * @param downloadPath
	 *            다운로드 경로
	 */
	public void download(String fileId, String downloadPath) {
		try {
			EcmApiResponse response = this.ecmApi.getFileInfo(fileId);
			FileInfo fileInfo = response.getFileInfo();

			// The target is the download directory joined with the server-side file name, e.g.
			// "/tmp" and "a.jpg" give "/tmp/a.jpg" on Unix. A failed lookup reports its own error.
			if (response.isSuccess())
				response = this.ecmApi.download(fileId, downloadPath + File.separator + fileInfo.getFileName());

			if (response.isSuccess()) {
				// 파일 다운로드에 대한 처리
				System.out.print("successful download: ");
				System.out.print(" " + response.getFileId());
				System.out.print(" " + response.getFileName());
				System.out.println(" " + response.getMetaData());
			} else {
				// 파일 다운로드 실패에 대한 처리
				System.out.println(response.getErrorCode());
				System.out.println(response.getErrorMessage());
			}
		} catch (EcmApiException e) {
			e.printStackTrace();
		} finally {
			if (this.ecmApi != null)
				this.ecmApi.close();
		}
	}

	public static void main(String[] args) {

		// 서버 정보
		if (args.length<4) {
			System.out.println("invalid argument..\nparameter [uri][port][userID][password] required.");
			return;
		}

		String uri = args[0];
		// A non-numeric port throws here, outside the try, and ends main before the scanner opens.
		int port = Integer.parseInt(args[1]);
		String userId = args[2];
		String password = args[3];

		Scanner in = new Scanner(System.in);
		System.out.println("uri = "+"http://" + uri + ":" + port);

		try {

			// 종료 플래그
			boolean quit = false;
			ECMApiTest ecm = new ECMApiTest();

			// 접속
			ecm.connect(uri, port, userId, password);


			// 명령 루프
			while (true) {
				System.out.println("\n-------- Input command --------");
				System.out.println("1. upload(ex: 1,insourceID,prefix,filepath,metadata,seclevel)");
				System.out.println("2. download(ex: 2,fileID,downloadPath)");
				System.out.println("99. quit");
				System.out.print("\ncommand : ");

				String cmd = in.nextLine();

				// 명령어 파싱
				String[] params = parseCommand(cmd);
				// An empty line still yields one empty field, so this check only catches lines
				// made of commas, such as ",,".
				if (params.length < 1) {
					System.out.println("Invalid command");
					continue;
				}

				// A non-numeric or empty command is reported like an unknown one, and the menu
				// shows again.
				int no;
				try {
					no = Integer.parseInt(params[0]);
				} catch (NumberFormatException e) {
					System.out.println("Invalid command");
					continue;
				}

				switch (no) {
					case 1: // upload: 1,insourceID,prefix,filepath,metadata,seclevel
						if (params.length < 6) {
							System.out.println("Invalid upload command");
							// continue goes straight back to the menu, bypassing the quit check
							// below.
							continue;
						}
						// A non-numeric security level throws here and ends the loop.
						ecm.upload(params[1], params[2], params[3], params[4], Integer.parseInt(params[5]));

						break;

					case 2: // download : 2,fileID,downloadPath
						if (params.length < 3) {
							System.out.println("Invalid download command");
							continue;
						}
						ecm.download(params[1], params[2]);
						break;
					case 99: // quit
						quit = true;
						break;
					default:
						System.out.println("Invalid command");
						break;
				}

				if (quit)
					break;
			}

		} catch (EcmApiException e) {
			e.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			in.close();
		}
	}

}
