/*
 * Builds the posting part of a résumé. generateHandleList copies the entries, normalises open
 * ends, merges neighbouring entries that have the same text and touch or overlap, then folds each
 * education entry that starts inside a line into that line's text. toRepeat returns the education
 * entries left over, and the remaining public methods render the merged lines as entries, text
 * lines or preview maps. Months are compared as "yyyy.MM" strings, so input must already be sorted
 * by start.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.appointeditor.Experience;

/**
 * 简历中的任职部分：把已去重、排好序的任职与任免经历整理成简历行，并把任职期间开始的教育经历写进该行的
 * "（其间：…）"。起止为 "yyyy.MM" 文本，未结束（空白或 2999.12）显示为 7 个空格。
 */
public final class AppointUtils {

    /**
     * Seven spaces is the length of "2999.12", so open and closed ends take the same width in
     * printed lines.
     */
    private static final String OPEN_END = "       ";
    private static final String MAX_END = "2999.12";
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy.MM");

    private AppointUtils() {
    }

    /**
     * 整理任职经历：复制每条（不改调用方的列表），同一经历文本前后相接或重叠的合并为一行（取较晚的结束），
     * 再把开始于某行期间的教育经历并入第一条这样的行。edu 的文本为 "起止  文本+文本"，并入的是 '+' 之前的部分。
     */
    public static List<Experience> generateHandleList(List<Experience> exps, List<Experience> edu) {
        // Holds copies, so merging and text changes never touch the caller's entries.
        List<Experience> handleList = new ArrayList<>(exps.size());
        for (Experience exp : exps) {
            Experience copy = copy(exp);
            // The end is normalised before any merge test, so blank ends and 2999.12 both become
            // OPEN_END first.
            copy.setEndDateTime(displayEnd(copy.getEndDateTime()));
            Experience last = handleList.isEmpty() ? null : handleList.get(handleList.size() - 1);
            // Only the last kept line is compared, so merging relies on the input being sorted by
            // start.
            if (last != null && HRStringUtils.equals(last.getSinExperience(), copy.getSinExperience()) && continues(last, copy)) {
                // Keeps the later end. For example, last 2010.01--2012.05 followed by
                // 2012.06--2014.03 with the same text continues, because 2012.06 is not after
                // 2012.06, and last becomes 2010.01--2014.03.
                if (!isOpen(last.getEndDateTime()) && (isOpen(copy.getEndDateTime())
                        || copy.getEndDateTime().compareTo(last.getEndDateTime()) > 0)) {
                    last.setEndDateTime(copy.getEndDateTime());
                    last.setEndDate(copy.getEndDate());
                }
                // The merged entry is dropped, so its own boId and other fields are lost.
                continue;
            }
            handleList.add(copy);
        }
        // Normalises every end again and sets content type "2", merged lines included.
        HandleExperienceList(handleList);
        // Tracks the education entries already placed, so each one joins only the first line whose
        // period contains its start.
        List<Experience> folded = new ArrayList<>(edu.size());
        for (Experience line : handleList) {
            StringBuilder during = new StringBuilder();
            for (Experience eduExp : edu) {
                if (!folded.contains(eduExp) && within(eduExp.getStartDateTime(), line)) {
                    during.append(eduText(eduExp)).append('，');
                    folded.add(eduExp);
                }
            }
            if (during.length() > 0) {
                // Removes the trailing separator left by the loop.
                during.deleteCharAt(during.length() - 1);
                line.setSinExperience(line.getSinExperience()
                        + ResManager.loadKDString("（其间：", "AppointUtils_2", "sihc-soebs-business") + during + '）');
            }
        }
        return handleList;
    }

    /**
     * 未并入任职行的教育经历（开始不在任何一行期间内），为新列表。
     */
    public static List<Experience> toRepeat(List<Experience> edu, List<Experience> handleList) {
        // Uses the same within test as the folding step, so given the same handleList it returns
        // exactly the entries that were not folded.
        List<Experience> rest = new ArrayList<>(edu.size());
        for (Experience eduExp : edu) {
            boolean inLine = false;
            for (Experience line : handleList) {
                if (within(eduExp.getStartDateTime(), line)) {
                    inLine = true;
                    break;
                }
            }
            if (!inLine) {
                rest.add(eduExp);
            }
        }
        return rest;
    }

    /**
     * 简历分录用的任职经历：每行一条，内容类型 2（任职）。
     */
    public static List<Experience> generateHandleExpList(List<Experience> handleList) {
        List<Experience> list = new ArrayList<>(handleList.size());
        for (Experience line : handleList) {
            Experience exp = copy(line);
            exp.setConType("2");
            list.add(exp);
        }
        return list;
    }

    /**
     * 文本简历的任职行："yyyy.MM--yyyy.MM  经历"。
     */
    public static List<String> generateHandleStr(List<Experience> handleList) {
        List<String> lines = new ArrayList<>(handleList.size());
        for (Experience line : handleList) {
            lines.add(line.getStartDateTime() + "--" + line.getEndDateTime() + "  " + line.getSinExperience());
        }
        return lines;
    }

    /**
     * 预览用：每行一个 {"yyyy.MM--yyyy.MM  ": 经历}。
     */
    public static List<Map<String, String>> generateHandlePreView(List<Experience> handleList) {
        List<Map<String, String>> list = new ArrayList<>(handleList.size());
        for (Experience line : handleList) {
            Map<String, String> map = new HashMap<>(1);
            map.put(line.getStartDateTime() + "--" + line.getEndDateTime() + "  ", line.getSinExperience());
            list.add(map);
        }
        return list;
    }

    /**
     * 就地整理任职经历：未结束的显示为空格，内容类型为 2（任职）。
     */
    public static void HandleExperienceList(List<Experience> exps) {
        for (Experience exp : exps) {
            exp.setEndDateTime(displayEnd(exp.getEndDateTime()));
            exp.setConType("2");
        }
    }

    /**
     * 按 "yyyy.MM" 文本比较：nobefore 为 time 不早于 compared，noafter 为 time 不晚于 compared。
     * compared 空白（未结束）时不限；time 空白或其他比较方式为 false。
     */
    public static boolean compareTime(String time, String compared, String type) {
        // A blank time is never in range, whatever compared is.
        if (HRStringUtils.isBlank(time)) {
            return false;
        }
        if (HRStringUtils.isBlank(compared)) {
            return "nobefore".equals(type) || "noafter".equals(type);
        }
        if ("nobefore".equals(type)) {
            // Comparing "yyyy.MM" text gives chronological order for four-digit years.
            return time.compareTo(compared) >= 0;
        }
        if ("noafter".equals(type)) {
            return time.compareTo(compared) <= 0;
        }
        return false;
    }

    private static boolean within(String time, Experience line) {
        // Both bounds are inclusive.
        return compareTime(time, line.getStartDateTime(), "nobefore") && compareTime(time, line.getEndDateTime(), "noafter");
    }

    /**
     * 后一条开始不晚于前一条结束的下一个月。
     */
    private static boolean continues(Experience last, Experience next) {
        if (isOpen(last.getEndDateTime())) {
            return true;
        }
        try {
            // For example, an end of 2012.12 gives 2013.01, so a start of 2013.01 continues and
            // 2013.02 does not. An end that does not parse means no merge instead of an exception.
            String nextMonth = YearMonth.parse(last.getEndDateTime(), MONTH).plusMonths(1).format(MONTH);
            return compareTime(next.getStartDateTime(), nextMonth, "noafter");
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean isOpen(String end) {
        return HRStringUtils.isBlank(end);
    }

    private static String displayEnd(String end) {
        return HRStringUtils.isBlank(end) || MAX_END.equals(end) ? OPEN_END : end;
    }

    private static String eduText(Experience eduExp) {
        // Null text counts as empty. The part before the first '+' is used, and text without '+'
        // is rebuilt as "start--end  text".
        String text = eduExp.getSinExperience() == null ? "" : eduExp.getSinExperience();
        int index = text.indexOf('+');
        return index >= 0 ? text.substring(0, index)
                : eduExp.getStartDateTime() + "--" + eduExp.getEndDateTime() + "  " + text;
    }

    private static Experience copy(Experience exp) {
        // Carries over every field the other methods read or pass on, so conType and boId survive
        // the copy.
        Experience copy = new Experience(exp.getStartDateTime(), exp.getEndDateTime(), exp.getSinExperience(), exp.getExpType());
        copy.setStartDate(exp.getStartDate());
        copy.setEndDate(exp.getEndDate());
        copy.setAppEmpMap(exp.getAppEmpMap());
        copy.setConType(exp.getConType());
        copy.setDataType(exp.getDataType());
        copy.setIsprimappoint(exp.getIsprimappoint());
        copy.setBoId(exp.getBoId());
        return copy;
    }
}
