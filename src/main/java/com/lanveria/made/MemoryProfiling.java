/*
 * Records native heap usage to a CSV file in FileUtil's "log" directory and to logcat. init
 * creates the file when the SD card is ready and appends a header row. Each log call then appends
 * one row of timestamp, allocated native heap and total native heap in megabytes.
 */
package com.lanveria.made;

import android.os.Debug;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** 
 * 内存统计相关工具类
 * 
 *
 */
public class MemoryProfiling {
	
	private static SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final String LOG_FILE = "memory.csv";
	private static final String COMMA = ",";
	
	public static String sizeConvert(long size) {
		if (size <= 0 || size > Long.MAX_VALUE) {
			return "";
		}
		
		// Shifting by 20 gives whole megabytes, and the remainder below 1048576 shifted by 10
		// gives whole kilobytes. For example, 1049601 becomes "1M 1K 1B", and a non-positive size
		// returns "".
		long mSize = size >> 20;
		long kSize = (size % (1024 * 1024)) >> 10;
		long bSize = size % 1024;
		
		return mSize + "M " + kSize + "K " + bSize + "B";
	}
	
	private static void appendLine(String sLogFile, String outString) {
		// 追加一行
		try {
			// The file is opened in append mode and closed on every call, so rows follow those of
			// earlier runs. On IOException the row is dropped and only logged.
			FileWriter writer = new FileWriter(sLogFile, true);
			writer.write(outString + "\n");
			writer.close();
		} catch (IOException e) {
			Log.e("", e.toString());
		}
	}
	
	
	public static void init() {
		if (!FileUtil.readySDCard()) {
			return;
		}
		
		String outString = "";
		String logFile = FileUtil.getSubPath("log") + LOG_FILE;
		File file = new File(logFile);
		
		// 创建LOG文件
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			Log.e("", e.toString());
		}
		
		// The header is appended on every init, so a file kept across launches gains one header
		// row per launch.
		outString = "time" + COMMA + "native heap" + COMMA + "memory";
		appendLine(logFile, outString);
	}
	
	/** 
	 * 输出内存日志
	 */
	public static void log() {	
		
		String logFile = FileUtil.getSubPath("log") + LOG_FILE;
		
		Calendar c = Calendar.getInstance();
		String strTime = dformat.format(c.getTimeInMillis());
		
		// native heap
		Double dNAllocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1024 * 1024));
		// Bytes divided by 1048576 give megabytes; 3145728 prints as 3.00 after the two-digit
		// format. The free size goes only to logcat, not to the file.
		Double dNAvailable = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		Double dNFree = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);  
		df.setMinimumFractionDigits(2);
		
		String strNAlloc = df.format(dNAllocated);
		String strNAvailable = df.format(dNAvailable);
		String strNFree = df.format(dNFree);
		
		Log.d("", "debug.heap native: allocated " + strNAlloc + "MB of " + strNAvailable + "MB (" + strNFree + "MB free)");
		appendLine(logFile, strTime + COMMA + strNAlloc + COMMA + strNAvailable);
	}
}
