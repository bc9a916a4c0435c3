/*
 * Adjusts the month shown for a person's experience records so that back-to-back primary
 * appointments line up, following a rule value read from CadreInfoConfQueryService.
 * empPosAndAppRemTimeRule walks the list in order and computes flags for each record with the
 * private helpers. These cover type "1010", primary flag "1", string matches against other
 * records' dates, an end-plus-one-day match, and first or last day of the month. Under rule "0" it
 * rewrites startDateTime and under rule "1" it rewrites endDateTime, both as yyyy.MM. Records
 * change in place, the same list is returned, and any other rule value leaves them as they are.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.queryservice.CadreInfoConfQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.appointeditor.Experience;

/**
 *  人员任职经历和本人项目任免日期长短规则联动设置
 */
public class AppointEmpsAndAppRemTimeRuleUtils {

    private static final Log LOG = LogFactory.getLog(AppointEmpsAndAppRemTimeRuleUtils.class);

    /**
     * The list and the rule value must be non-null, because size() and equals are called on them;
     * null entries are tolerated, since every helper checks for them.
     */
    public static List<Experience> empPosAndAppRemTimeRule(List<Experience> experienceList) {
        LOG.info("empPosAndAppRemTimeRule experienceList start is {}", JSONObject.toJSONString(experienceList));
        // 长短规则参数设置
        String timeRuleStr = empPosAppRemTimeRuleStr();
        // The rule value is read once before the loop, so every record is judged against the same
        // setting.
        for (int index = 0; index < experienceList.size(); index++) {
            Experience exp = experienceList.get(index);
            boolean isExpType1010 = isExpType1010(exp);
            boolean isPrimappoint = isPrimaryAppointment(exp);
            boolean isStartEqualEnd = isStartEqualEnd(exp,experienceList);
            boolean isEndEqualStart = isEndEqualStart(exp,experienceList);
            // This check compares Date values, and the matching entry may be any entry in the list
            // whatever its type or flag; the string checks above only look at other type "1010"
            // primary records.
            boolean isStartEqualEndAddOneDay = isStartEqualEndAddOneDay(exp,experienceList);

            boolean isFirstDayOfMonth = isFirstDayOfMonth(exp);
            boolean isLastDayOfMonth = isLastDayOfMonth(exp);
            if (exp != null && exp.getStartDate() != null) {
                LOG.info("empPosAndAppRemTimeRule getStartDate is :{},isStartEqualEnd is:{},isEndEqualStart is:{},isFirstDayOfMonth is :{},isLastDayOfMonth is:{},isStartEqualEndAddOneDay is:{}",
                        getFormatTimeByDate(exp.getStartDate(), "yyyy-MM-dd"),isStartEqualEnd,
                        isEndEqualStart,
                        isFirstDayOfMonth,
                        isLastDayOfMonth,isStartEqualEndAddOneDay);
            }
            // 设置人员表格  0：任免日期覆盖前面
            // 上一条任免的结束日期+1天=这一条的开始日期，并且不存在下面相同的开始日期时间时，则被同化：取最后一条的开始日期( 开始月份按照 【设置人员表格  0：任免日期覆盖前面】  )
            if (timeRuleStr.equals("0")) {
                // Rule "0" applies to a record that is not first, starts on the first of a month
                // one day after some entry's end, and whose start string equals no other
                // qualifying record's end string; such a record has its start moved back one
                // month. Example: an end of 2020-02-29 followed by a start of 2020-03-01 gives
                // startDateTime "2020.02".
                if (index != 0 && isExpType1010
                        && isPrimappoint
                        && !isStartEqualEnd
                        && isStartEqualEndAddOneDay
                        && isFirstDayOfMonth) {
                    Date startDate = exp.getStartDate();
                    Date startRuleDate = addDay(startDate, - 1);
                    String startRuleStr = getFormatTimeByDate(startRuleDate, "yyyy.MM");
                    LOG.info("empPosAndAppRemTimeRule getStartDate is :{},startRuleDate is:{},startRuleStr is:{}",
                            getFormatTimeByDate(startDate, "yyyy-MM-dd"),
                            getFormatTimeByDate(startRuleDate, "yyyy-MM-dd"),
                            startRuleStr);
                    exp.setStartDateTime(startRuleStr);
                }
            // 1：任免日期覆盖后面
            } else if (timeRuleStr.equals("1")) {
                // Rule "1" applies to a record that is not last, does not end on the system
                // maximum date, ends on a month's last day, and whose end string matches no other
                // qualifying record's start string; such a record's end moves to the next month.
                // For example, an end of 2020-03-31 becomes endDateTime "2020.04".
                if(
                    // 不是最后一条数据
                    index != experienceList.size() -1
                    // 结束日期不等于系统最大日期
                    && (exp == null || exp.getEndDate() == null || !exp.getEndDate().equals(HRDateTimeUtils.getSysMaxDate()))
                    && isExpType1010
                    && isPrimappoint
                    && !isEndEqualStart
                    && isLastDayOfMonth)
                {
                    Date endDate = exp.getEndDate();
                    Date endRuleDate = addDay(endDate, 1);
                    String endRuleStr = getFormatTimeByDate(endRuleDate, "yyyy.MM");
                    exp.setEndDateTime(endRuleStr);
                }
            }
        }
        LOG.info("empPosAndAppRemTimeRule experienceList end is {}", JSONObject.toJSONString(experienceList));
        return experienceList;
    }



    /**
     * Uses a Calendar in the default time zone, so adding days rolls over month and year
     * boundaries, e.g. 2020-02-29 plus 1 is 2020-03-01; the date must be non-null.
     */
    public static  Date addDay(Date date, int num) {
        Calendar startDT = Calendar.getInstance();
        startDT.setTime(date);
        startDT.add(Calendar.DAY_OF_MONTH, num);
        return startDT.getTime();
    }



    /**
     *  查询主要任职任免日期长短规则参数
     */
    private static String empPosAppRemTimeRuleStr() {
        return ServiceFactory.getService(CadreInfoConfQueryService.class).getPrimayPostApprovalTimeRule();
    }

    /**
     * 任职经历类型是在任现职
     */
    private static boolean isExpType1010(Experience exp) {
        // A null record or a null type counts as false.
        return exp != null
                && exp.getExpType() != null
                && exp.getExpType().equals("1010");
    }

    /**
     *  任职类型是主要任职
     */
    private static boolean isPrimaryAppointment(Experience exp) {
        return exp != null
                && exp.getIsprimappoint() != null
                && exp.getIsprimappoint().equals("1");
    }

    /**
     * 本条-开始日期和list中其他条数据-结束日期相同，则返回TRUE
     */
    private static boolean isStartEqualEnd(Experience exp, List<Experience> experienceList) {
        // Inside the loop only the current record is tested for type "1010" and primary; if it
        // fails, no entry matches and false is returned. The strings are compared exactly.
        if (exp == null || experienceList == null ) {
            return false;
        }

        boolean isStartEqualEnd = false;
        String start = exp.getStartDateTime();
        for (Experience experience : experienceList) {
            // 类型为在职任现职
            boolean isExpType1010 = isExpType1010(exp);
            // 任职类型是主要任职
            boolean isPrimappoint = isPrimaryAppointment(exp);

            // The record is skipped by its appEmpMap id. When it has no id, it is not recognised
            // as itself, so its own end string can match its own start string.
            boolean isSameRecord = isSameRecord(exp,experience);
            if (isExpType1010
                    && isPrimappoint && !isSameRecord) {
                // 类型为在职任现职
                boolean isOtherExpType1010 = isExpType1010(experience);
                // 任职类型是主要任职
                boolean isOtherPrimappoint = isPrimaryAppointment(experience);
                if (isOtherExpType1010
                        && isOtherPrimappoint && !isSameRecord) {
                    String end = experience.getEndDateTime();
                    if (start == null || end == null || !start.equals(end)) {
                        continue;
                    }
                    isStartEqualEnd = true;
                    break;
                }
            }
        }
        return isStartEqualEnd;
    }

    /**
     * 两条任职经历的 appEmpMap 中 id 相同（即为同一条数据），则返回TRUE
     */
    private static boolean isSameRecord(Experience exp, Experience experience) {
        if (experience == null || exp == null) {
            return false;
        }

        if (experience.getAppEmpMap() == null || exp.getAppEmpMap() == null) {
            return false;
        }

        if (exp.getAppEmpMap().get("id") == null || experience.getAppEmpMap().get("id") == null) {
            return false;
        }

        // The current record's id is cast, so it must be a String; the other id goes through
        // String.equals, so a non-String id there never matches.
        if (((String) exp.getAppEmpMap().get("id")).equals(experience.getAppEmpMap().get("id"))) {
            return true;
        }
        return false;
    }




    /**
     * 本条-开始日期和list中任一任免数据-结束日期+一天 相同，则返回TRUE
     */
    private static boolean isStartEqualEndAddOneDay(Experience exp, List<Experience> experienceList) {
        if (exp == null || experienceList == null ) {
            return false;
        }

        boolean isStartEqualEndAddOneDay = false;
        // Date equality is exact to the millisecond, so a different time of day prevents a match.
        Date start = exp.getStartDate();
        for (Experience experience : experienceList) {
            // 类型为在职任现职
            boolean isExpType1010 = isExpType1010(exp);
            // 任职类型是主要任职
            boolean isPrimappoint = isPrimaryAppointment(exp);

            if (isExpType1010
                    && isPrimappoint) {
                Date end = experience.getEndDate();
                if (start == null || end == null) {
                    continue;
                }

                // Adds one calendar day to the other entry's end, e.g. 2020-02-29 becomes
                // 2020-03-01, which must equal the start date exactly.
                Date endAddOneDay = addDay(end,1);
                if (!start.equals(endAddOneDay)) {
                    continue;
                }
                isStartEqualEndAddOneDay = true;
                break;
            }
        }
        return isStartEqualEndAddOneDay;
    }

    /**
     * 本条-结束日期和list中其他条数据-开始日期相同，则返回TRUE
     */
    private static boolean isEndEqualStart(Experience exp, List<Experience> experienceList) {
        if (exp == null || experienceList == null ) {
            return false;
        }

        boolean isEndEqualStart = false;
        // This mirrors isStartEqualEnd, comparing this record's end string with the start strings
        // of other qualifying records.
        String end = exp.getEndDateTime();
        for (Experience experience : experienceList) {
            // 类型为在职任现职
            boolean isExpType1010 = isExpType1010(exp);
            // 任职类型是主要任职
            boolean isPrimappoint = isPrimaryAppointment(exp);

            boolean isSameRecord = isSameRecord(exp,experience);
            if (isExpType1010
                    && isPrimappoint && !isSameRecord) {
                // 类型为在职任现职
                boolean isOtherExpType1010 = isExpType1010(experience);
                // 任职类型是主要任职
                boolean isOtherPrimappoint = isPrimaryAppointment(experience);
                if (isOtherExpType1010
                        && isOtherPrimappoint && !isSameRecord) {
                    String start = experience.getStartDateTime();
                    if (end == null || start == null || !end.equals(start)) {
                        continue;
                    }
                    isEndEqualStart = true;
                    break;
                }
            }
        }
        return isEndEqualStart;
    }



    private static String getFormatTimeByDate(Date date, String curPattern) {
        // Gives an empty string for a blank date, or when formatting throws after the error is
        // logged, so callers never get null.
        if (StringUtils.isBlank(date)) {
            return "";
        }
        String format;
        try {
            format = HRDateTimeUtils.format(date, curPattern);
        } catch (Exception ex) {
            format = "";
            LOG.error("getFormatTimeByDate error:", ex);
        }
        return format;
    }


    /**
     * Returns null for a blank string or when parsing fails, after logging the error.
     */
    public static Date getFormatDate(String timeStr, String originPattern) {
        if (StringUtils.isBlank(timeStr)) {
            return null;
        }
        Date date = null;
        try {
            date = HRDateTimeUtils.parseDate(timeStr,originPattern);
        } catch (Exception ex) {
            LOG.error("getFormatDate error:", ex);
        }
        return date;
    }

    /**
     * 此方法用来判断 任免日期-起始日期 是否在当月第一天
     * return TRUE:在当月第一天   FALSE:不在当月第一天
     */
    private static boolean isFirstDayOfMonth(Experience exp) {
        if (exp == null) {
            return false;
        }
        Date startDate = exp.getStartDate();
        if (startDate != null) {
            Integer startDay = checkSpecialDay(startDate);
            return startDay == 1;
        } else {
            return false;
        }
    }

    /**
     * 此方法用来判断 任免日期-结束日期 是否在当月最后一天
     */
    private static boolean isLastDayOfMonth(Experience exp) {
        if (exp == null) {
            return false;
        }
        Date endDate = exp.getEndDate();
        if (endDate != null) {
            Integer endDay = checkSpecialDay(endDate);
            // Relies on checkSpecialDay returning 2 for a month's last day; a null end date gives
            // false.
            return endDay == 2;
        } else {
            return false;
        }
    }

    /**
     * 此方法用来判断 日期是否在月初或者月末(0:正常日期  1:月初日期  2:月末日期)
     */
    public static Integer checkSpecialDay(Date date) {
    	if(date == null){
    		return 0;
    	}
    	 // The day is read in the system default time zone, so the same Date can fall on a month
    	 // end on one server and on the next month's first day on another.
    	 LocalDate localDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            int dayOfMonth = localDate.getDayOfMonth();
            // Day 1 is tested first; for example, 2024-02-29 and 2023-02-28 both return 2, and
            // 2023-03-15 returns 0.
            if (dayOfMonth == 1) {
                // 是月初
                return 1;
            }
            // 获取当月的总天数
            int lengthOfMonth = localDate.lengthOfMonth();
            if (dayOfMonth == lengthOfMonth) {
                // 是月末
                return 2;
            }
            return 0;
    }



}
