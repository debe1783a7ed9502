/*
 * Formats a Date with android.text.format.DateFormat patterns and then rewrites runs of 'f' in the
 * result as zero-padded milliseconds. format does the DateFormat pass first and the millisecond
 * pass second, calling padZeroLeft once per 'f' run; nothing is kept between calls.
 */
package cn.uc.gamesdk.log;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utility class for formatting dates.
 * <p/>
 * Supports the pattern letters of {@link android.text.format.DateFormat}, plus 'f' for milliseconds.
 */
public class LogDateFormatter {

	/**
	 * 只能替换{@code DateFormat}支持的日期格式， 追加了毫秒日期格式定义。
	 */
	public static final char MILLISECONDS = 'f';

	public LogDateFormatter() {
	}


	public static final CharSequence format(CharSequence inFormat, Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);

		// Get the non-millisecond fields formatted first.
		CharSequence tmpResult = DateFormat.format(inFormat, cal);

		// Now replace any 'f' characters with milliseconds, properly formatted.
		SpannableStringBuilder s = new SpannableStringBuilder(tmpResult);
		int len = s.length();
		for (int i = 0; i < len; i++) {
			int count = 1;
			int c = s.charAt(i);

			// Measures the run of identical characters starting at i, so "fff" is treated as one
			// field of width 3.
			while (i + count < len && s.charAt(i + count) == c) {
				count++;
			}

			String replacement = null;
			switch (c) {
				case MILLISECONDS:
					// The run length is a minimum width only: 7 ms under "fff" gives "007", while
					// 123 ms under a single "f" stays "123".
					replacement = padZeroLeft(cal.get(Calendar.MILLISECOND), count);
					break;
				default:
					break;
			}

			if (replacement != null) {
				s.replace(i, i + count, replacement);
				// Puts i on the last replaced character so the loop's increment continues after
				// it; len is refreshed because the replacement can be longer than the run.
				i += replacement.length() - 1;
				len = s.length();
			}
		}

		// Spanned input gets a SpannedString back; any other CharSequence gets a plain String.
		return inFormat instanceof Spanned
				? new SpannedString(s)
				: s.toString();
	}

	private static final String padZeroLeft(int val, int minDigits) {
		String valStr = String.valueOf(val);
		if (valStr.length() < minDigits) {
			char[] buf = new char[minDigits];
			for (int i = 0; i < minDigits; i++) {
				buf[i] = '0';
			}
			// Copies the digits into the right end of the zero-filled buffer, e.g. val 42 with
			// minDigits 4 gives "0042".
			valStr.getChars(0, valStr.length(), buf, minDigits - valStr.length());
			valStr = new String(buf);
		}
		return valStr;
	}
}
