/*
 * Appends formatted log records to per-category files under external or internal storage. The d,
 * i, w, e and a methods build a record through LogUtils and pass it to writeLog, which picks the
 * directory via getLogsDirByType, getLogsDir and getRootDir, the file name via getLogFileName, and
 * the final line via getLogText. a keeps a cached map of device fields in mDeviceData and reuses
 * it across calls. Every method that logs also writes to logcat because DEBUG is true.
 */
package cn.uc.gamesdk.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import cn.uc.gamesdk.log.consts.LogCatagory;
import cn.uc.gamesdk.log.consts.LogLocation;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class LogRecorder {
	private static final boolean DEBUG = true;
	private static final String TAG = "LogRecord";
	private Context mCtx = null;
	private Map<String, String> mDeviceData = null;
	private String mVe;
	private String mTag;

	/**
	 * The constructor is private, so instances come only from createInstance; ctx may be null, in
	 * which case internal storage is unavailable and ERROR and STAT records on a device without a
	 * mounted card are dropped.
	 */
	private LogRecorder(Context ctx, String ve, String tag) {
		mCtx = ctx;
		mVe = ve;
		mTag = tag;
	}

	public final static LogRecorder createInstance(Context ctx, String ve,
			String tag) {
		return new LogRecorder(ctx, ve, tag);
	}

	/**
	 * Returns without writing when no directory is available. Failures while creating, opening or
	 * writing the file are caught and ignored, so a failed write leaves no trace.
	 */
	public void writeLog(String msg, LogCatagory logType, String logFrom) {
		String path = this.getLogsDirByType(logType);
		if (path == null)
			return;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		String fileName = this.getLogFileName(logType, logFrom);
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path + File.separator + fileName, "rw");
			// Seeking to the current length makes each call append; "rw" creates the file if it
			// does not exist yet.
			raf.seek(raf.length());
			raf.write(this.getLogText(msg, logType).getBytes());
		} catch (Exception e) {
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * 根据日志类型，取得要输出日志的目录绝对路径
	 * 
	 * @param logType
	 * @return
	 */
	private String getLogsDirByType(LogCatagory logType) {
		// Only ERROR and STAT fall back to internal storage, and only when LogUtils reports the
		// card unmounted; other categories stay on the card and are dropped if getRootDir finds it
		// unwritable.
		LogLocation logLocation = LogLocation.SDCARD;
		if ((logType == LogCatagory.ERROR || logType == LogCatagory.STAT)
				&& !LogUtils.isSDCardMouted()) {
			logLocation = LogLocation.INTERNAL;
		}

		return getLogsDir(logType, logLocation);
	}

	/**
	 * 根据日志类型与存储位置，取得要输出日志的目录绝对路径
	 * 
	 * @param logType
	 * @param logLocation
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	private String getLogsDir(LogCatagory logType, LogLocation logLocation) {
		String dir = this.getRootDir(mCtx, logLocation);
		// appId is fixed at 0, so card paths take the form <root>/ucgamesdk/0/logs/debuglog.
		int appId = 0;

		if (dir != null) {
			switch (logType) {
			case INFO:
			case DEBUG:
				dir = String.format("%s/ucgamesdk/%d/logs/debuglog", dir, appId);
				break;
			case WARN:
				dir = String.format("%s/ucgamesdk/%d/logs/warnlog", dir, appId);
				break;
			case ERROR:
				if (logLocation == LogLocation.SDCARD) {
					dir = String
							.format("%s/ucgamesdk/%d/logs/errlog", dir, appId);
				} else {
					// The internal-storage layout is flatter, e.g. <filesDir>/errlog without the
					// ucgamesdk prefix.
					dir = String.format("%s/errlog", dir);
				}
				break;
			case STAT:
				if (logLocation == LogLocation.SDCARD) {
					dir = String
							.format("%s/ucgamesdk/%d/logs/statlog", dir, appId);
				} else {
					dir = String.format("%s/statlog", dir);
				}
				break;
			case ANAL:
				// Formatting the int with %s yields the same "0" segment as the other cases,
				// giving .../ucgamesdk/0/logs/analog.
				dir = String.format("%s/ucgamesdk/%s/logs/analog", dir, appId);
				break;
			// Any category not listed above yields null, which makes writeLog skip the record.
			default:
				dir = null;
				break;
			}
		}

		return dir;
	}

	/**
	 * 根据当前日志级别，与格式化来取得日志文件名
	 * 
	 * @param logType
	 * @param logFrom
	 * @return
	 */
	private String getLogFileName(LogCatagory logType, String logFrom) {
		String fileName = "";
		// The hour-level stamp groups DEBUG, INFO and WARN records into one file per hour; ERROR,
		// STAT and ANAL add minutes and get one file per minute. Names take the form
		// debug_<stamp>.<logFrom>.log.
		String currentTime = LogUtils.getCurrentDateTimeString("yyyyMMddkk");
		if (logType == LogCatagory.ERROR || logType == LogCatagory.STAT
				|| logType == LogCatagory.ANAL) {
			currentTime = LogUtils.getCurrentDateTimeString("yyyyMMddkkmm");
		}

		switch (logType) {
		case INFO:
		case DEBUG:
			fileName = String.format("%s_%s.%s.%s", "debug", currentTime,
					logFrom, "log");
			break;
		case WARN:
			fileName = String.format("%s_%s.%s.%s", "warn", currentTime,
					logFrom, "log");
			break;
		case ERROR:
			fileName = String.format("%s_%s.%s.%s", "error", currentTime,
					logFrom, "log");
			break;
		case STAT:
			fileName = String.format("%s_%s.%s.%s", "stat", currentTime,
					logFrom, "log");
			break;
		case ANAL:
			fileName = String.format("%s_%s.%s.%s", "anal", currentTime,
					logFrom, "log");
			break;
		default:
			fileName = String.format("%s_%s.%s.%s", "unknown", currentTime,
					logFrom, "log");
			break;
		}

		return fileName;
	}

	/**
	 * 格式化要输出的日志行，非ANAL类型的日志前加时间戳和"`"
	 * 
	 * @param msg
	 * @param logType
	 * @return
	 */
	private String getLogText(String msg, LogCatagory logType) {
		StringBuffer sb = new StringBuffer();
		// ANAL records carry no leading timestamp because a already puts one in the record's "tm"
		// field; other lines start with "<time>`".
		if (logType != LogCatagory.ANAL) {
			sb.append(LogUtils
					.getCurrentDateTimeString("yyyy-MM-dd kk:mm:ss.fff") + "`");
		}
		// Each record ends with CRLF; a null msg would be written as the text "null".
		sb.append(msg + "\r\n");

		return sb.toString();
	}

	/**
	 * 取得存储位置对应的根目录，不可用时返回null
	 * 
	 * @param ctx
	 * @param logLocation
	 * @return
	 */
	private String getRootDir(Context ctx, LogLocation logLocation) {
		String dir = null;

		switch (logLocation) {
		case INTERNAL:
			if (ctx != null)
				dir = ctx.getFilesDir().getPath();
			break;
		case SDCARD:
			File sdcard = Environment.getExternalStorageDirectory();
			// The card is used only when its directory is reported and writable; otherwise the
			// SDCARD root is null.
			if (sdcard != null && sdcard.canWrite())
				dir = sdcard.getAbsolutePath();
			break;
		default:
			break;
		}

		return dir;
	}

	public void d(String className, String methodName, String msg) {
		// logcat gets the raw msg, while the file gets the record formatted by createContent.
		String content = this.createContent(className, methodName, msg);
		if (DEBUG) {
			Log.d(TAG, msg);
		}

		this.writeLog(content, LogCatagory.DEBUG, mTag);
	}

	public void i(String className, String methodName, String msg) {
		String content = this.createContent(className, methodName, msg);
		if (DEBUG) {
			Log.i(TAG, msg);
		}

		this.writeLog(content, LogCatagory.INFO, mTag);
	}

	/**
	 * 输出WARN类型日志，写入warnlog目录
	 * 
	 * @param className
	 * @param methodName
	 * @param msg
	 * @param e
	 */
	public void w(String className, String methodName, String msg, Exception e) {
		if (DEBUG) {
			Log.w(TAG, msg);
		}

		if (e != null) {
			// The stack trace goes to standard error; the file copy comes from LogUtils.join
			// below.
			e.printStackTrace();
		}

		String content = this.createContent(className, methodName,
				LogUtils.join(msg, e));
		this.writeLog(content, LogCatagory.WARN, mTag);
	}

	/**
	 * 输出ERROR类型日志，写入errlog目录
	 * 
	 * @param className
	 * @param methodName
	 * @param msg
	 * @param e
	 * @param errorLevel
	 */
	public void e(String className, String methodName, String msg, Exception e,
			int errorLevel) {
		if (DEBUG) {
			Log.e(TAG, msg);
		}
		if (e != null) {
			e.printStackTrace();
		}
		msg = LogUtils.join(msg, e);
		// The error level is passed as text next to fixed "0" and empty fields; newlines become
		// <br> and CRs are removed so each error stays on one file line.
		String content = LogUtils.logFormatter(className, methodName, "0",
				String.valueOf(errorLevel), "", "", "", msg.replace("\n",
						"<br>").replace("\r", ""), mVe);
		this.writeLog(content, LogCatagory.ERROR, mTag);
	}

	public void a(int status) {
		a(status, null);
	}

	public void a(int status, long timeCost) {
		Map<String, String> costTime = new HashMap<String, String>();
		// The duration is stored as text with an "ns" suffix, e.g. 1500 becomes "1500ns".
		costTime.put("cost", String.valueOf(timeCost) + "ns");
		a(status, costTime);
	}

	public void a(int status, Map<String, String> extData) {

		// The device fields are read from DeviceUtil once, on the first call, and the cached map
		// is then reused for every later record.
		if (mDeviceData == null) {
			mDeviceData = new HashMap<String, String>();
			mDeviceData.put("imei", DeviceUtil.getIMEI(mCtx));
			mDeviceData.put("mac", DeviceUtil.getMAC(mCtx));
			mDeviceData.put("imsi", DeviceUtil.getIMSI(mCtx));
			mDeviceData.put("os", "API Level-" + Build.VERSION.SDK);
			mDeviceData.put("device", Build.MANUFACTURER + " " + Build.MODEL
					+ "-" + Build.VERSION.RELEASE);

			mDeviceData.put("androidId", DeviceUtil.getAndroidID(mCtx));
			mDeviceData.put("installId", DeviceUtil.getInstallID(mCtx));
			mDeviceData.put("ver", mVe);
		}
		// status and tm are overwritten in the shared map on each call, so every record carries
		// that call's values next to the cached device fields.
		mDeviceData.put("status", String.valueOf(status));
		mDeviceData.put("tm",
				LogUtils.getCurrentDateTimeString("yyyy-MM-dd kk:mm:ss.fff"));

		String content = LogUtils.logFormatter(mDeviceData, extData);
		if (DEBUG) {
			Log.i(TAG, content);
		}

		this.writeLog(content, LogCatagory.ANAL, mTag);
	}

	private final String createContent(String className, String methodName,
			String msg) {
		// Converts embedded line breaks so a record stays on one file line, e.g. "a\r\nb" becomes
		// "a<br>b" before getLogText appends CRLF.
		return LogUtils
				.logFormatter(className, methodName, msg.replace("\n", "<br>")
						.replace("\r", ""), mVe);
	}

}
