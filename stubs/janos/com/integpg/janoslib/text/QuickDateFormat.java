/*
 * Replacement for the unit library's date format, in local time. Tokens: yyyy, yy, MMM (Jan),
 * MM, dd, HH, mm, ss, fff (milliseconds) and WY (week of the year); every other character is
 * copied as it is.
 */
package com.integpg.janoslib.text;

import java.util.Calendar;
import java.util.Date;

/**
 * Walks the pattern left to right and at each position takes the first entry of TOKENS that
 * matches there, so yyyy and MMM win over yy and MM. Numeric fields are zero-padded to the token's
 * width, for example month index 2 gives "03" and 7 ms gives "007". Every other character is
 * copied one at a time.
 */
public class QuickDateFormat {

    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final String[] TOKENS = {"yyyy", "yy", "MMM", "MM", "dd", "HH", "mm", "ss", "fff", "WY"};

    private final String _pattern;

    public QuickDateFormat(String pattern) {
        _pattern = pattern;
    }

    public String format(Date date) {
        return format(date.getTime());
    }

    public String format(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < _pattern.length()) {
            String token = tokenAt(i);
            if (null == token) {
                sb.append(_pattern.charAt(i++));
                continue;
            }
            switch (token) {
                case "yyyy": sb.append(calendar.get(Calendar.YEAR)); break;
                case "yy": pad(sb, calendar.get(Calendar.YEAR) % 100, 2); break;
                case "MMM": sb.append(MONTHS[calendar.get(Calendar.MONTH)]); break;
                case "MM": pad(sb, calendar.get(Calendar.MONTH) + 1, 2); break;
                case "dd": pad(sb, calendar.get(Calendar.DAY_OF_MONTH), 2); break;
                case "HH": pad(sb, calendar.get(Calendar.HOUR_OF_DAY), 2); break;
                case "mm": pad(sb, calendar.get(Calendar.MINUTE), 2); break;
                case "ss": pad(sb, calendar.get(Calendar.SECOND), 2); break;
                case "fff": pad(sb, calendar.get(Calendar.MILLISECOND), 3); break;
                default: pad(sb, calendar.get(Calendar.WEEK_OF_YEAR), 2);
            }
            i += token.length();
        }
        return sb.toString();
    }

    private String tokenAt(int index) {
        for (String token : TOKENS) {
            if (_pattern.startsWith(token, index)) {
                return token;
            }
        }
        return null;
    }

    private static void pad(StringBuilder sb, int value, int width) {
        String digits = String.valueOf(value);
        for (int i = digits.length(); i < width; i++) {
            sb.append('0');
        }
        sb.append(digits);
    }
}
