/*
 * Static helpers for filling Word templates through Apache POI. They find "${...}" placeholders
 * and "##[...]" paragraph markers in text, empty a paragraph of its runs, and read, merge and
 * apply font settings between runs and WordDownParam objects. The loop handler calls
 * getStyleParam, setStyleParam and setStyle in that order: read the template paragraph's font,
 * fill a value's unset fields from it, then write the result onto a new run.
 */
package kd.sihc.soebs.business.domain.word.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.common.WordDownParam;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

public final class DownLoadWordHelper {
	private DownLoadWordHelper() {
	}

	/**
	 * Lazy match, so "${a}+${b}" yields the groups a and b rather than one group spanning both.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\$\\{(.*?)}");
	private static final Pattern OUT_PATTERN = Pattern.compile("##\\[(.*?)\\]");
	/**
	 * Loop blocks are framed by "&&${key}" at their start and "${key}&&" at their end.
	 */
	public static final String LOOP_KEY = "&&";


	/**
	 * 根据正则表达式，提取花括号内的内容
	 */
	public static List<String> extractValuesWithinBraces(String input) {
		List<String> list = new ArrayList<>();
		Matcher matcher = PATTERN.matcher(input);
		while (matcher.find()) {
			list.add(matcher.group(1));
		}
		return list;
	}

	/**
	 * 判断占位符的最外层是否有文本
	 */
	public static boolean containsConstant(String input) {
		// Splitting on the placeholder regex keeps only the text outside placeholders. For
		// example, "${a}元" gives "" and "元", so the result is true, while "${a}-${b}" gives "" and
		// "-", so the result is false.
		String[] split = input.split(PATTERN.toString());
		if (split.length > 0) {
			for (String text : split) {
				if (HRStringUtils.isEmpty(text)) {
					continue;
				}
				// A piece counts as constant text only if it holds a CJK unified ideograph or an
				// ASCII letter; digits and punctuation alone do not count.
				Pattern pattern = Pattern.compile("[\u4e00-\u9fa5a-zA-Z]");
				if (pattern.matcher(text).find()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 段落
	 */
	public static Pattern wordDownParagraphRegex() {
		return OUT_PATTERN;
	}

	/**
	 * 占位符
	 */
	public static Pattern wordDownTextRegex() {
		return PATTERN;
	}


	/**
	 * 删除所有run
	 */
     public static void removeAllRuns(XWPFParagraph paragraph) {
		// Removing by ascending index shifts the later runs down, so one pass can leave runs
		// behind; the outer loop repeats passes until the paragraph reports no text.
		while (HRStringUtils.isNotEmpty(paragraph.getParagraphText())) {
			for (int i = 0; i < paragraph.getRuns().size(); i++) {
				paragraph.removeRun(i);
			}
		}
	}

  	/**
	 * 获取段落样式
	 *
	 */
	public static WordDownParam getStyleParam(XWPFParagraph paragraph) {
		List<XWPFRun> runs = paragraph.getRuns();
		WordDownParam styleParam = null;
		if (HRCollUtil.isNotEmpty(runs)) {
			for (XWPFRun run : runs) {
				String text = run.getText(run.getTextPosition());
				// Runs whose text is null or only whitespace are skipped and never supply style;
				// if no run has text, the result is null.
				if (!HRStringUtils.isNotEmpty(text) || !HRStringUtils.isNotEmpty(text.trim())) {
					continue;
				}
				// The first run with text sets all three values as they are, even a non-positive
				// size or a null family. Later runs override the size only when positive and the
				// family only when non-empty, and always override bold, so the result takes bold
				// from the last run with text.
				if (styleParam == null) {
					styleParam = new WordDownParam();
					//初始化样式
					styleParam.setFontSize(run.getFontSize());
					styleParam.setFontFamily(run.getFontFamily());
					styleParam.setBold(run.isBold());
					continue;
				}
				int fontSize = run.getFontSize();
				if (fontSize > 0) {
					styleParam.setFontSize(fontSize);
				}
				String fontFamily = run.getFontFamily();
				if (HRStringUtils.isNotEmpty(fontFamily)) {
					styleParam.setFontFamily(fontFamily);
				}
				styleParam.setBold(run.isBold());
			}
		}
		return styleParam;
	}

	/**
	 * 设置字体样式
	 *
	 */
	public static void setStyleParam(WordDownParam wordDownParam, WordDownParam styleParam) {
		if (Objects.isNull(styleParam)) {
			return;
		}
		String fontFamily = styleParam.getFontFamily();
		int fontSize = styleParam.getFontSize();
		boolean bold = styleParam.isBold();
		// Only fields still unset on wordDownParam are filled: the family when empty, the size
		// when 0, and bold only from false to true. Values the caller set therefore win over the
		// template's, and a null styleParam leaves everything unchanged.
		if (HRStringUtils.isEmpty(wordDownParam.getFontFamily()) && HRStringUtils.isNotEmpty(fontFamily)) {
			wordDownParam.setFontFamily(fontFamily);
		}
		if (wordDownParam.getFontSize() == 0 && fontSize > 0) {
			wordDownParam.setFontSize(fontSize);
		}
		if (!wordDownParam.isBold() && bold) {
			wordDownParam.setBold(bold);
		}
	}

	/**
	 * 获取最外层的占位符
	 *
	 */
	public static String getFirstVar(String paragraphText) {
		// 上一个符号
		char memo = '\0';
		// 是否取值
		boolean add = false;
		// 结果
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < paragraphText.length(); i++) {
			char c = paragraphText.charAt(i);
			// 遇到$ 恢复初始化
			if (c == '$') {
				// Example: "Total ${amount} yuan" gives "amount"; an unclosed "${abc" gives "abc";
				// text with no "${" gives an empty string.
				memo = '$';
				add = false;
				continue;
			}
			// 前一个符号为$ 当前为{
			if (c == '{' && memo == '$') {
				add = true;
				continue;
			}
			// 已经是正确的变量了
			if (add) {
				// 此处为}遇到break
				if (c == '}') {
					break;
				}
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * 取段落里的key
	 */
	public static String getParagraphFirstVar(String paragraphText) {
		Matcher matcher = OUT_PATTERN.matcher(paragraphText);
		String result = null;
		// Each find overwrites result, so the last marker wins: "##[a] ##[b]" gives "b", and text
		// with no marker gives null.
		while (matcher.find()) {
			result = matcher.group(1);
		}
		return result;
	}

	/**
	 * 段落中是否包含段落类型的占位符
	 */
	public static boolean isContainsParagraph(String paragraphText) {
		Matcher matcher = OUT_PATTERN.matcher(paragraphText);
		// matches requires the whole text to be the marker, so "##[name]" is true but " ##[name]"
		// or "##[name] x" is false.
		return matcher.matches();
	}

	/**
	 * 设置样式
	 */
	public static void setStyle(WordDownParam wordDownParam, XWPFRun run) {
		if (null == wordDownParam) {
			return;
		}
		// 设置样式
		if (HRStringUtils.isNotEmpty(wordDownParam.getFontFamily())) {
			run.setFontFamily(wordDownParam.getFontFamily());
		}

		//字体大小需要大于0
		if (wordDownParam.getFontSize() > 0) {
			run.setFontSize(wordDownParam.getFontSize());
		}
		// Bold is always written, so a false value clears bold on the run, while the family and
		// size are written only when set.
		run.setBold(wordDownParam.isBold());
	}
}
