/*
 * Copies a named asset file into the Common.filePath directory on a background thread, then tells
 * the subclass through downFinish. The handler is built while the thread object is constructed, so
 * downFinish runs on the constructing thread's looper. A failed copy only prints the stack trace
 * and never calls downFinish.
 */
package com.talnelin.ytb.view.photoview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnelin.ytb.util.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class DownPictureThread extends Thread {
	private String fileName;
	private Context context;

	public DownPictureThread(String fileName, Context context) {
		this.fileName = fileName;
		this.context = context;
	}

	@Override
	public void run() {
		String filePath = Common.filePath + fileName;
		try {
			// The return value of mkdirs is ignored; a missing directory surfaces as an
			// IOException when the output file is opened.
			new File(Common.filePath).mkdirs();
			InputStream myInput = context.getResources().getAssets()
					.open(fileName);
			try {
				FileOutputStream outputStream = new FileOutputStream(filePath);
				try {
					byte[] buffer = new byte[7 * 1024];
					int length;
					// read returns -1 at end of stream, and a zero-length read would also end the
					// loop.
					while ((length = myInput.read(buffer)) > 0) {
						outputStream.write(buffer, 0, length);
					}
				} finally {
					outputStream.close();
				}
			} finally {
				myInput.close();
			}
			// Reached only after both streams closed without an exception.
			handler.sendMessage(new Message());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			downFinish();
		}
	};

	public abstract void downFinish();
}
