/*
 * Provides static logging along two independent paths: Android logcat output gated by DEBUG, and a
 * recorded trail gated by readDebug. The recorded trail goes through wirteDebug, which keeps the
 * last 1000 entries in three parallel lists and hands them to the registered LogStreamListener. It
 * also appends each entry to a text file on external storage, and that file is replaced by a new
 * one every minute. getAutoJumpLogInfos supplies the tag and call-site text for most log methods
 * by reading the caller's stack frame.
 */
package com.xm.sdk.log;

import android.os.Environment;
import android.util.Log;

import com.xm.sdk.interfaces.LogStreamListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class XMLog {

	public static final int LOGCAT_DEV_INFO = 1;
	public static final int LOGCAT_CONNECT_TIME = 2;
	public static final int LOGCAT_FIRST_VIDEO = 3;
	public static final int LOGCAT_VIDEO_INFO = 4;
	public static final int LOGCAT_AUDIO_INFO = 5;
	public static long loginStartTime = 0;
	public static String loginType = "";
	/*
	 * log level，正式发布版本务必保持本等级为关闭状态， the actual distributed version
	 * must keep the log level closure
	 */
	public static boolean DEBUG = false;

	private static final int LOG_LEVEL_VERBOSE = 0x00;
	private static final int LOG_LEVEL_DEBUG = 0x01;
	private static final int LOG_LEVEL_INFO = 0x02;
	private static final int LOG_LEVEL_WARN = 0x03;
	private static final int LOG_LEVEL_ERROR = 0x04;
	/**
	 * Only log(String, String) reads this level; the other log methods choose their own Log call.
	 */
	private static int mLogLevel = LOG_LEVEL_ERROR;
	/**
	 * The three lists are parallel: entry i of each belongs to the same record, and cleanList and
	 * wirteDebug change them together.
	 */
	public static ArrayList logDescription = new ArrayList();
	public static ArrayList logGrade = new ArrayList();
	public static ArrayList logHead = new ArrayList();
	public static boolean readDebug = false;
	public static FileOutputStream fos = null;
	public static String LogcatFilePath; // log the logcat file path in local
	/**
	 * The default log tag
	 */
	private static final String TAG = "XM_SDK";
	private static String Folder_Path = "/xmitech";
	private static String Folder_Logcat = "/logcat";
	public static String LogcatFileName; // log the logcat file name in local

	static LogStreamListener m_Listener;
	/**
	 * Time the current file was opened, used by wirteDebug to start a new file after 60 s.
	 */
	static long createFileTime = 0;
	/**
	 * get the log output level
	 * 
	 */
	public static int getLogLevel() {
		return mLogLevel;
	}

	/**
	 * set the log output level
	 * 
	 * @param mLogLevel
	 *            Current log output level
	 */
	public static void setLogLevel(int mLogLevel) {
		XMLog.mLogLevel = mLogLevel;
	}

	/**
	 * Only while errors occurred and in the development environment
	 * 
	 * @param e
	 *            The exception in the system
	 */
	public static void log(Exception e) {
		// Exceptions are dropped entirely when DEBUG is off, even if readDebug is set.
		if (!DEBUG) {
			return;
		}

		String msg[] = getAutoJumpLogInfos();
		if (DEBUG)
			Log.e(msg[0], "xm->catch \n " + Log.getStackTraceString(e) + "\n  " + msg[1]);
		if (readDebug) {
			wirteDebug("Error", msg[0], Log.getStackTraceString(e) + "\n  " + msg[1]);
		}
	}

	/**
	 * In the development environment
	 * 
	 * @param tag
	 *            Log tag
	 * @param msg
	 *            Log infomation
	 */
	public static void log(String tag, String msg) {
		if (DEBUG) {
			// The Log method follows the global level, not the message; with the default ERROR
			// level every message goes to Log.e, and an unknown level falls back to Log.d.
			switch (mLogLevel) {
			case LOG_LEVEL_VERBOSE:
				Log.v(tag, msg);
				break;
			case LOG_LEVEL_DEBUG:
				Log.d(tag, msg);
				break;
			case LOG_LEVEL_INFO:
				Log.i(tag, msg);
				break;
			case LOG_LEVEL_WARN:
				Log.w(tag, msg);
				break;
			case LOG_LEVEL_ERROR:
				Log.e(tag, msg);
				break;
			default:
				Log.d(tag, msg);
				break;
			}
		}
	}

	public static synchronized void cleanList() {
		logGrade.clear();
		logHead.clear();
		logDescription.clear();
		if (m_Listener != null) {
			// The listener is still called after clearing, so it receives the now empty lists; the
			// log file is left as it is.
			m_Listener.onLogOutStream(logGrade, logHead, logDescription);
		}
	}

	public static synchronized void wirteDebug(String grade, String head, String content) {
		logGrade.add(grade);
		logHead.add(head);
		logDescription.add(content);
		// Dropping the oldest entry once the size reaches 1001 caps each list at 1000 records.
		if (logGrade.size() > 1000) {
			logGrade.remove(0);
			logHead.remove(0);
			logDescription.remove(0);
		}
		if (m_Listener != null) {
			// The listener receives the live lists themselves, under this method's lock.
			m_Listener.onLogOutStream(logGrade, logHead, logDescription);
		}
		try {
			if (fos != null) {
				long difflong = System.currentTimeMillis() - createFileTime;
				// A file open longer than 60 s is closed and a new one with a fresh timestamped
				// name is opened, so each file covers about one minute.
				if (difflong > 60 * 1000) {
					if (fos != null) {
						fos.close();
					}
					initWriteFile();
				}
			} else {
				initWriteFile();
			}
			fos.write((grade + "|" + head).getBytes());
			String sSysRowSeparator = System.getProperty("line.separator");
			fos.write(sSysRowSeparator.getBytes());
			fos.write(content.getBytes());
			fos.write(sSysRowSeparator.getBytes());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing fos makes the next call open a new file instead of writing to the failed
			// stream.
			fos = null;
		}
	}

	public static void initWriteFile() throws FileNotFoundException {
		// The timestamp is stored first so the file name, the day folder and the 60 s rotation all
		// use the same instant.
		createFileTime = System.currentTimeMillis();
		LogcatFileName = longToString(createFileTime, "yyyy年MM月dd日HH小时mm分ss秒") + ".txt";
		// The folder is named after the day and created by getLogcatPath; when external storage is
		// not mounted the directory part is empty and the path is just "/" plus the file name.
		LogcatFilePath = getLogcatPath("/" + longToString(createFileTime,"yyyy年MM月dd日")) + "/" + LogcatFileName;
		File f = new File(LogcatFilePath);

		fos = new FileOutputStream(f);

	}

	/**
	 * By stack information to automatically determine the user's Log call
	 * position.
	 */
	public static String[] getAutoJumpLogInfos() {
		String[] infos = { "Panda", "" };
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		if (elements.length < 5) {
			Log.e("MyLogger", "Stack is too shallow!!!");
			return infos;
		} else {
			// Frame 4 is taken to be the code that called a log method, assuming one log method
			// sits between that caller and this method; infos[0] becomes the simple class name,
			// e.g. com.xm.sdk.log.XMLog gives XMLog.
			infos[0] = elements[4].getClassName().substring(elements[4].getClassName().lastIndexOf(".") + 1);
			infos[1] = " at " + longToString(System.currentTimeMillis(),"HH:mm:ss") + "\n (" + elements[4].getClassName() + "|" + elements[4].getMethodName() + "().java:" + elements[4].getLineNumber() + ")";
			return infos;
		}
	}

	/**
	 * In the development environment
	 * 
	 * @param msg
	 *            The user log information
	 */
	public static void log(String msg) {
		String[] infos = getAutoJumpLogInfos();
		// Logged at error level whatever mLogLevel holds, but recorded as Debug.
		if (DEBUG)
			Log.e(infos[0], msg + "\n  " + infos[1]);
		if (readDebug) {
			wirteDebug("Debug", infos[0], msg + "\n  " + infos[1]);
		}
	}

	/**
	 * In the development environment
	 * 
	 * @param msg
	 *            The user log information
	 * @param logLevel
	 *            log level, from 1 (verbose) to 5 (error)
	 */
	public static void log(int logLevel, String msg) {
		String[] infos = getAutoJumpLogInfos();
		// Levels outside 1 to 5 produce no output at all, though the stack lookup above has
		// already run.
		switch (logLevel) {
		case 1:
			if (DEBUG)
				Log.v(infos[0], msg + "\n  " + infos[1]);
			if (readDebug) {
				wirteDebug("Verbose", infos[0], msg + "\n  " + infos[1]);
			}

			break;
		case 2:
			if (DEBUG)
				Log.d(infos[0], msg + "\n  " + infos[1]);
			if (readDebug) {
				wirteDebug("Debug", infos[0], msg + "\n  " + infos[1]);
			}
			break;
		case 3:
			if (DEBUG)
				Log.i(infos[0], msg + "\n  " + infos[1]);
			if (readDebug) {
				wirteDebug("Info", infos[0], msg + "\n  " + infos[1]);
			}
			break;
		case 4:
			if (DEBUG)
				Log.w(infos[0], msg + "\n  " + infos[1]);
			if (readDebug) {
				wirteDebug("Warn", infos[0], msg + "\n  " + infos[1]);
			}
			break;
		case 5:
			if (DEBUG)
				Log.e(infos[0], msg + "\n  " + infos[1]);
			if (readDebug) {
				wirteDebug("Error", infos[0], msg + "\n  " + infos[1]);
			}
			break;
		default:
			break;
		}
	}

	public static void setLogOutSteamListener(LogStreamListener listener) {
		XMLog.m_Listener = listener;
	}

	/**
	 * To convert to String from timeStamp
	 * 
	 * @param currentTime
	 *            timestamp in milliseconds
	 * @param formatType
	 *            Format of the date .eg:"yyyy-MM-dd HH:mm:ss"
	 */
	private static String longToString(long currentTime, String formatType) {
		Date date = null;
		String strTime = null;
		// A new formatter is built on each call and uses the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		date = new Date(currentTime);
		strTime = formatter.format(date);
		return strTime;
	}

	public static String getLogcatPath() {
		String LogcatPath;
		File SDCardRoot;
		String Path;
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (exist) {
			SDCardRoot = Environment.getExternalStorageDirectory();
			Path = SDCardRoot.toString() + Folder_Path + Folder_Logcat;
			File inputFile = new File(Path);
			if (!inputFile.exists()) {
				inputFile.mkdirs();
			}

			LogcatPath = Path;
		} else {
			// An empty string tells the caller that storage is not mounted.
			LogcatPath = "";
		}
		return LogcatPath;
	}

	/**
	 * get the log path
	 * 
	 * @param fileName
	 *            The file name
	 */
	private static String getLogcatPath(String fileName) {
		String LogcatPath;
		File SDCardRoot;
		String Path;
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (exist) {
			SDCardRoot = Environment.getExternalStorageDirectory();
			Path = SDCardRoot.toString() + Folder_Path + Folder_Logcat + fileName;
			File inputFile = new File(Path);
			if (!inputFile.exists()) {
				inputFile.mkdirs();
			}

			LogcatPath = Path;
		} else {
			LogcatPath = "";
		}
		return LogcatPath;
	}

	/**
	 * To delete the directory and its files
	 * 
	 * @param dir
	 *            The Directory which weather need to be deleted or not
	 * 
	 */
	public static boolean deleteLogcatDir(File dir) {
		// Children are deleted depth first, and the walk stops at the first failure, returning
		// false and leaving the rest in place; a plain file is deleted directly.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteLogcatDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
}
