package com.lanbedex.data.handler;

import jme.compat.io.file.FileConnection;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.util.IOUtil;
import com.lanbedex.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data source that reads from and writes to platform archives.
 */

public final class FileDataSource extends BaseHttpDataSource {


	/**
	 * Constructor for the FileDataSource object
	 */
	public FileDataSource() {
		protocol = 1;
	}

	// flag 0 reads the archive, flag 1 writes to it
    private void transfer (String id, DataHandler dh, long fileOffset, int flag) {
		FileConnection fc = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			fc = PlatformRegistry.getPlatform().openArchive(id);
			// A refusing handler gets no stream, only onFinished.
			if (dh.accepts(fc)) {
				if (flag == 0) {					
					in = fc.openInputStream();           
					dh.handleInput(fc, in);
				} 
				else if (flag == 1) {
					out = fc.openOutputStream(fileOffset);
					dh.handleOutput(fc, out);
				}
				 else {
					throw new IllegalStateException("FileDataSource.open Operation neither read nor write");
				}
			}
		} 
		catch (IOException ioex) {
			// Only IOException reaches the handler, and it goes through handleError rather than
			// failWithError, so report data is not restored.
			Logger.error("FileDataSource", "open: " + id, ioex);
			dh.handleError(ioex);
		} 
		finally {
			IOUtil.closeInputStream(in);
			IOUtil.closeOutputStream(out);
			IOUtil.closeConnection(fc);
		}
		dh.onFinished();
    }

	/**
	 * Opens the archive with the given id and hands its input stream to the
	 * handler.
	 */

	@Override
	public final void open(String id, DataHandler dh) { transfer(id, dh, 0, 0); }

	@Override
	public final void openAt(String id, DataHandler dh, long fileOffset) { transfer(id, dh, fileOffset, 1); }

	/**
	 * Writing is not supported, and this always throws.
	 */
	@Override
	public final void openForWrite(String id, DataHandler dh, long offset) {
		throw new IllegalArgumentException("READ_WRITE is an invalid command for FileDataSource");
	}
	
}
