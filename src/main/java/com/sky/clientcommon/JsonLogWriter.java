/*
 * Reads a response body as UTF-8 text and keeps it for getContent. When a prefix has been set, it
 * also saves that text to a timestamped .json file in external storage. parseResponse overrides a
 * BaseResult hook, and setPrefix must be called before it runs for the file to be written.
 */
package com.sky.clientcommon;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import okio.BufferedSink;
import okio.Okio;

public class JsonLogWriter extends BaseResult{
	private static final String tag 		= "p";

	private String				content		= null;
	private String prefix = null;

	private void writeJsonFile(Context context, String fileNamePrefix, String content) {
		//将string保存到文件
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		String timeStr = sdf.format(Calendar.getInstance().getTime());
		String fileName = fileNamePrefix + timeStr + ".json";
		File file = new File(Environment.getExternalStorageDirectory(), fileName);

		BufferedSink sink = null;
		try {
			sink = Okio.buffer(Okio.sink(file));
			// String.valueOf writes the text "null" for null content instead of throwing.
			sink.writeString(String.valueOf(content), Charset.forName("utf-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			// Runs even when the write failed, so the path is logged whether or not the file was
			// created.
			CommonUtils.closeQuietly(sink);
			AppLog.debug(tag, "write file: " + file.getAbsolutePath());
			AppLog.debug(tag, "write file[sdcard]: "+"/sdcard/" + file.getName());
		}
	}

	public JsonLogWriter(Context context) {
		super(context);
	}

	@Override
	protected boolean parseResponse(InputStream responseStream)
			throws Exception {
			
		// Stored before any file writing, so getContent works with or without a prefix.
		content = String.valueOf(CommonUtils.readUtf8Stream(responseStream, false));
		AppLog.debug(tag, content);
		
		// Without a prefix nothing is written. The method returns true either way, and write
		// errors are only printed.
		if (!CommonUtils.isBlank(prefix)) {
			writeJsonFile(context, prefix, content);
		}
		return true;
	}


	public String getContent() {
		return content;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
