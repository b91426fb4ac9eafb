/*
 * Callback interface whose single method receives a download header and a data input stream.
 */
package com.welrivex.api;

import java.io.DataInputStream;

public interface DownloadListener {
	public void transferStream(DownloadHeader downloadHeader, DataInputStream dataInputStream);

}
