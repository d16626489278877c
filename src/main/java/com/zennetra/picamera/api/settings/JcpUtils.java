/*
 * Parses and builds the text of settings replies and schedules. Replies are framed by a [Success]
 * or [Error] marker and carry key=value or key:value records, which parseResult, getResultValue
 * and parseParamMap take apart; fillObject then copies such a map into fields marked with
 * JCPSerializedName. Schedules are comma-separated day:mask pairs whose 32-bit binary mask holds 8
 * leading flag bits and then one bit per hour, hour 23 first; buildBitmask and toBitmaskInt encode
 * hour ranges into it and parseTimeSlots decodes it. All methods are static.
 */
package com.zennetra.picamera.api.settings;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.alarm.TimePeriod;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class JcpUtils {
    public static final String SUCCESS_PREFIX = "[Success]";
    public static final String ERROR_PREFIX = "[Error]";

    private static final String TAG = "JCPUtils";

    public static final String NO_SUCH_CMD = "no such cmd";
    public static final String NO_SUCH_COMMAND = "no such command";

    /**
     * True only when the trimmed text is all digits and parses to 1, so " 1 " and "01" count as
     * on, "-1" and "true" as off.
     */
    public static boolean isEnabledValue(String value) {
        //支持前后带空格的整数，如 1 或者 " 1 "
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        value = value.trim();
        if (!value.matches("\\d+")) {
            return false;
        }

        return isFlagOn(Integer.parseInt(value));
    }

    /**
     * Drops entries that are not valid day:mask pairs and joins the periods of the rest in input
     * order; null for empty input, an empty array when nothing is valid.
     */
    public static TimePeriod[] parseTimeStrategies(String timeStrategy) {
        if (TextUtils.isEmpty(timeStrategy)) {
            return null;
        }

        String[] sStrategies = timeStrategy.split(",");
        List<TimePeriod> periods = new ArrayList<>();
        for (String s : sStrategies) {
            if (!isValidPair(s)) {
                continue;
            }

            periods.addAll(parseTimeSlots(s));
        }

        TimePeriod[] retTimePeriodArray = new TimePeriod[periods.size()];
        return periods.toArray(retTimePeriodArray);
    }

    /**
     * Left-pads the binary form to 32 characters, e.g. 5 becomes 29 zeros then 101; from 2^31 up
     * to below 2^32 the value already has 32 digits and is returned as is.
     */
    public static String toPaddedBinary(long num) {
        String b =  new BigInteger(String.valueOf(num)).toString(2);
        if(num >= Math.pow(2, 31)) {
            return b;
        }
        StringBuilder zeors = new StringBuilder();
        for(int i=32 - b.length();i>0; --i) {
            zeors.append("0");
        }

        b = zeors.toString() + b;

        return b;
    }

    /**
     * Walks from cls up the superclass chain, stopping before Object, so subclass fields are
     * filled first and win over a superclass field with the same key. Returns false at the first
     * failure, leaving fields filled before it already set.
     */
    public static boolean fillObject(Object obj, Class<?> cls, Map<String, String> resultMap) {
        TreeSet<String> allParsedKeys = new TreeSet<>();
        try {
            while (Object.class != cls) {
                if (!fillDeclaredFields(obj, cls, resultMap, allParsedKeys)) {
                    return false;
                }

                cls = cls.getSuperclass();
            }

            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * parsedKeys is shared across the whole class walk; localParsedKeys catches a key repeated
     * within this one class, where only the first field returned by getDeclaredFields keeps it.
     */
    private static boolean fillDeclaredFields(Object obj, Class<?> cls, Map<String, String> resultMap, Set<String> parsedKeys) throws IllegalAccessException {
        TreeSet<String> localParsedKeys = new TreeSet<>();
        for (Field field : cls.getDeclaredFields()) {
            field.setAccessible(true);

            JCPSerializedName annotation = field.getAnnotation(JCPSerializedName.class);
            if (null == annotation) {
                continue;
            } else if (localParsedKeys.contains(annotation.value())) {
                AppLog.info(TAG, "fillData error. serializedName: " + annotation.value() + ", field name: " + field.getName() + ", is already at current class yet!");
                continue;
            } else if (parsedKeys.contains(annotation.value())) {
                AppLog.error(TAG, "fillData ignore serializedName: " + annotation.value() + ", field name: " + field.getName() + ", already parse in subclass.");
                continue;
            }

            localParsedKeys.add(annotation.value());
            parsedKeys.add(annotation.value());

            String strValue = resultMap.get(annotation.value());

            // A missing or empty value leaves the field alone unless the annotation marks it
            // required, which fails the whole fill.
            if (TextUtils.isEmpty(strValue)) {
                if (!annotation.isMustExists()) {
                    continue;
                } else {
                    AppLog.warn(TAG, "fillData failed, result text not contains this value. field: "
                            + field.getName() + ", type: " + field.getType() + ", parse key: " + annotation.value());
                    return false;
                }
            }

            Class type = field.getType();

            // Text that fails a pattern is skipped and the field keeps its value; only unsigned
            // digits pass, plus one decimal point for float and double, so "-3" and ".5" are
            // ignored.
            if (type == Short.TYPE) {
                if (!strValue.matches("\\d+")) {
                    continue;
                }
                field.setShort(obj, Short.parseShort(strValue));
            } else if (type == Integer.TYPE) {
                if (!strValue.matches("\\d+")) {
                    continue;
                }

                field.setInt(obj, Integer.parseInt(strValue));
            } else if (type == Long.TYPE) {
                if (!strValue.matches("\\d+")) {
                    continue;
                }

                field.setLong(obj, Long.parseLong(strValue));
            } else if (type == Float.TYPE) {
                if (!strValue.matches("(\\d+)|(\\d+[.]\\d+)")) {
                    continue;
                }

                field.setFloat(obj, Float.parseFloat(strValue));
            } else if (type == Double.TYPE) {
                if (!strValue.matches("(\\d+)|(\\d+[.]\\d+)")) {
                    continue;
                }

                field.setDouble(obj, Double.parseDouble(strValue));
            } else if (type == Boolean.TYPE) {
                field.setBoolean(obj, Boolean.parseBoolean(strValue));
            } else if (type == String.class) {
                field.set(obj, strValue);
            } else {
                Log.w(TAG, "fillData failed. field: " + field.getName() + ", type: " + field.getType().getName());
                return false;
            }
        }

        return true;
    }

    /**
     * Writes "0:v,1:v,...,6:v," from the first seven elements, printing each int as unsigned so -1
     * shows as 4294967295; parseWeekDays reads this back.
     */
    public static String formatWeekDays(int[] weekDays) {
        final byte DAYS = 7;
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < DAYS; i++) {
            sBuilder.append(i).append(":").append(weekDays[i] & 0x00000000FFFFFFFFL).append(",");
        }
        return sBuilder.toString();
    }

    private static String emptyBits() {
        StringBuilder bits = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            bits.append("0");
        }
        return bits.toString();
    }

    /**
     * Turns inclusive {startHour, endHour} ranges into the bit string: the 8-character prefix,
     * then one character per hour from 23 down to 0. Null or empty input gives 32 zeros. The
     * caller's list is sorted in place.
     */
    public static String buildBitmask(List<Integer[]> scopes) {
        if (null == scopes || scopes.isEmpty()) {
            return emptyBits();
        }

        //按结束时间降序排序，最晚的靠前
        Collections.sort(scopes, new Comparator<Integer[]>() {
            @Override
            public int compare(Integer[] lhs, Integer[] rhs) {
                return rhs[1] - lhs[1];
            }
        });

        StringBuilder sb = new StringBuilder();

        sb.append("10000000");

        Iterator<Integer[]> iterator = scopes.iterator();

        Integer[] scope = null;

        if (iterator.hasNext()) {
            scope = iterator.next();
        }

        // Example: {8,10} and {20,23} sort to {20,23},{8,10}; hours 23..20 give 1, hour 19 steps
        // to {8,10} and gives 0, hours 10..8 give 1, so the hour bits read
        // 111100000000011100000000.
        for (int i = 23; i >= 0; --i) {
            if (null != scope && i <= scope[1]) {
                if (i >= scope[0]) {
                    sb.append("1");
                } else if (iterator.hasNext()) {
                    scope = iterator.next();

                    if (i == scope[1]) {
                        sb.append("1");
                    } else {
                        sb.append("0");
                    }
                } else {
                    sb.append("0");

                    scope = null;
                }
            } else {
                sb.append("0");
            }
        }

        return sb.toString();
    }

    /**
     * Clears the prefix bit so only the 24 hour bits remain as a non-negative int: hour 0 alone
     * gives 1, hour 23 alone gives 8388608.
     */
    public static int toBitmaskInt(List<Integer[]> scopes) {
        String bitStr = buildBitmask(scopes);
        bitStr = bitStr.startsWith("1") ? bitStr.replaceFirst("1", "0") : bitStr;
        return new BigInteger(bitStr, 2).intValue();
    }


    /**
     * Expects src already checked as day:mask. Begin and end are the inclusive hours times 3600,
     * so a run over hours 20 to 23 gives 72000 and 82800 seconds and a lone hour 10 gives 36000
     * for both.
     */
    public static List<TimePeriod> parseTimeSlots(String src) {

        String[] temp = src.split(":");
        int sNum = Integer.valueOf(temp[0]);
        long bitFlags = Long.valueOf(temp[1]);
        String binaryStr = toPaddedBinary(bitFlags);

        binaryStr = binaryStr.substring(8, binaryStr.length());//skip the 8 leading flag bits

        List<Integer[]> res = new ArrayList<>();
        Integer[] scope = null;
        // Index i stands for hour 23 - i: a run of ones opens a range at its highest hour, each
        // further one lowers the start, and a zero closes it.
        for (int i = 0; i < 24; ++i) {
            if ('1' == binaryStr.charAt(i)) {
                if (null == scope) {
                    scope = new Integer[2];
                    res.add(scope);
                    scope[1] = (24 - i) - 1;
                } else {
                    scope[0] = (24 - i) - 1;
                }
            } else {
                if (null != scope) {
                    // A run of a single one set no start, so the start equals the end hour, 24 -
                    // i.
                    if (null == scope[0]) {
                        scope[0] = 24 - i;
                    }

                    scope = null;
                }
            }
        }

        // A one only at the last index, hour 0, has no zero after it to set the start.
        if (null != scope && null == scope[0]) {
            scope[0] = 0;
        }

        List<TimePeriod> periods = new ArrayList<>();
        for (Integer[] timePeriods : res) {
            TimePeriod timePeriod = new TimePeriod();
            timePeriod.setDayOfWeek(sNum);
            timePeriod.setBeginTime(timePeriods[0] * 3600);
            timePeriod.setEndTime(timePeriods[1] * 3600);

            periods.add(timePeriod);
        }

        return periods;
    }

    public static String formatStrategy(int sNum, List<Integer[]> scopes) {
        return sNum + ":" + toBitmaskInt(scopes);
    }

    public static boolean isFlagOn(int value) {
        return value == 1;
    }

    /**
     * Removes the first marker of each kind, splits on semicolons and returns the rest of the
     * first record starting with key=, e.g. b in "[Success]a=1;b=2" gives "2"; null when nothing
     * matches.
     */
    public static String getResultValue(String key, String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        src = src.replaceFirst("\\[Success]", "");
        src = src.replaceFirst("\\[Error]", "");

        String[] array = src.split(";");
        for (String s : array) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            if (s.startsWith(key + "=")) {
                return s.replace(key + "=", "");
            }
        }

        return null;
    }

    /**
     * Emptiness is tested before trimming, so a piece of only spaces is kept as an empty string.
     */
    public static List<String> splitTrimmed(String str, String regex) {
        List<String> strList = new ArrayList<String>();
        if (TextUtils.isEmpty(str)) {
            return strList;
        }

        String[] array = str.split(regex);

        if (null != array) {
            for (String value : array) {
                if(!TextUtils.isEmpty(value)) {
                    strList.add(value.trim());
                }
            }
        }

        return strList;
    }

    /**
     * Splits each record at its first colon: "t:12:30" maps t to 12:30; a leading colon drops the
     * record, and one with no colon or only a trailing colon becomes a key with an empty value. A
     * repeated key keeps its last value.
     */
    public static Map<String, String> parseParamMap(String subData, String recordRegex) {
        Map<String, String> paramMap = new ArrayMap<>();

        if (TextUtils.isEmpty(subData)) {
            return paramMap;
        }

        List<String> pairs = splitTrimmed(subData, recordRegex);

        for (String pairStr : pairs) {
            int idx = pairStr.indexOf(":");

            if (-1 != idx) {
                if (idx <= 0) {
                    AppLog.error(TAG, "parse sub result param pair. invalid text: " + pairStr);
                    continue;
                } else if (idx == pairStr.length() - 1) {
                    // trailing ':' without value, the whole text is stored as key
                } else {
                    String key = pairStr.substring(0, idx).trim();
                    String value = pairStr.substring(idx + 1);

                    paramMap.put(key, value.trim());
                    continue;
                }
            }

            paramMap.put(pairStr, "");
        }

        return paramMap;
    }

    /**
     * Needs keys 0 to 6 each with an integer value, else null. Values parse as long and narrow to
     * int, so 4294967295 from formatWeekDays returns to -1.
     */
    public static int[] parseWeekDays(String timeStrategy) {
        if (TextUtils.isEmpty(timeStrategy)) {
            AppLog.warn(TAG, "parseWeekDays parse subDataPair failed. invalid argument timeStrategy: " + timeStrategy);
            return null;
        }

        final byte _MAX_WEEK_DAY_NUM = (byte) 7;

        Map<String, String> pairMap = parseParamMap(timeStrategy, ",");
        
        if (pairMap.size() < _MAX_WEEK_DAY_NUM) {
            AppLog.warn(TAG, "parseWeekDays parse subDataPair failed. timeStrategy: " + timeStrategy);
            return null;
        }

        int[] result = new int[_MAX_WEEK_DAY_NUM];
        boolean parseFlag = false;
        for (int i = 0; i < _MAX_WEEK_DAY_NUM; ++i) {
            String value = pairMap.get(String.valueOf(i));
            if (TextUtils.isEmpty(value)) {
                AppLog.warn(TAG, "parseWeekDays parse subDataPair of pair failed. absence of i: " + i + " timeStrategy: " + timeStrategy);
                parseFlag = true;
                break;
            }

            if (!value.matches("-?[0-9]\\d*")) {
                AppLog.warn(TAG, "parseWeekDays parse subDataPair of pair failed. i: " + i + ", value: " + value +
                        ", is not a number timeStrategy: " + timeStrategy);
                parseFlag = true;
                break;
            }
            result[i] = (int)Long.parseLong(value);
        }

        if (parseFlag) {
            AppLog.warn(TAG, "parseWeekDays parse subDataPair pair failed.");
            return null;
        }

        return result;
    }

    /**
     * Needs a no-argument constructor reachable by reflection; null when construction or
     * fillObject fails.
     */
    public static <T> T newFilledInstance(Class<T> clazz, Map<String, String> paramMap) {
        try {
            T instance = clazz.newInstance();
            return fillObject(instance, clazz, paramMap) ? instance : null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * [Success] sets success and stores the content as data; [Error] stores the content as both
     * data and error message; empty or unmarked text gets only a fixed error message.
     */
    public static JcpResult parseResult(String rawResult) {
        if (rawResult != null) {
            rawResult = rawResult.trim();
        }
        JcpResult result = new JcpResult(rawResult);

        if (TextUtils.isEmpty(rawResult)) {
            String msg = "content is empty String";
            Log.i(TAG, "parseResult "+ msg);
            result.setErrorMsg(msg);
            return result;
        }

        String msgData;

        if (rawResult.startsWith(SUCCESS_PREFIX)) {
            result.setSuccess(true);
            msgData = extractContent(rawResult, SUCCESS_PREFIX);
            result.setData(msgData);
        } else {
            if (rawResult.startsWith(ERROR_PREFIX)) {
                msgData = extractContent(rawResult, ERROR_PREFIX);
                result.setData(msgData);
                msgData = result.getData();
            } else {
                msgData = "not content keyword of [Success] or [Error]";
                Log.i(TAG, "parseResult " + msgData);
            }

            result.setErrorMsg(msgData);
        }

        return result;
    }

    /**
     * The pattern is the four-character escaped text backslash r backslash n, not real line-break
     * characters, and is cut only when it ends the content.
     */
    private static String extractContent(String rawResult, String resultPrefix) {
        String extractedResult = rawResult.substring(resultPrefix.length());

        if (TextUtils.isEmpty(extractedResult)) {
            return "";
        }

        String crlf = "\\r\\n";
        int index = extractedResult.lastIndexOf(crlf);
        if (index == -1) {
            return extractedResult;
        }

        if (index == extractedResult.length() - crlf.length()) {
            return extractedResult.substring(0, index);
        }

        return extractedResult;
    }

    /**
     * One day index 0 to 6, a colon and unsigned digits: "3:255" passes, while "7:1", "3:" and
     * "3:-1" fail.
     */
    private static boolean isValidPair(String str) {
        return !TextUtils.isEmpty(str) && str.matches("^[0-6]:[0-9]\\d*$");
    }

    /**
     * Invalid entries are skipped, so text with no valid entry counts as unrestricted, while empty
     * input returns false. The first day ending with neither fixed value below marks it
     * restricted.
     */
    public static boolean isUnrestrictedStrategy(String values) {
        if (TextUtils.isEmpty(values)) {
            return false;
        }

        String[] items = values.split(",");
        boolean restricted = false;
        for (String dayStrategy : items) {
            if (!isValidPair(dayStrategy)) {
                continue;
            }


            if(!dayStrategy.endsWith(":2164260863") && !dayStrategy.endsWith("16777215")) {
                restricted = true;
                break;
            }
        }

        return !restricted;
    }
}
