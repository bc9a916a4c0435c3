/*
 * Builds an appointment and removal approval form as a Word document for one person from a
 * classpath template. replace loads the template config keyed by field name, expands the
 * family-member and resume loops through LoopParagraphsHandler, then scans every body and
 * table-cell paragraph for ${...} placeholders, filling text from the person's String getters or
 * placing the photo. Alignment and minimum row height come from the config entry of the first
 * placeholder in each paragraph. The finished document is returned as bytes in memory, and nothing
 * is shared between calls.
 */
package kd.sihc.soebs.business.domain.word;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.FamilyMember;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.domain.word.bo.RMBTemplateConfig;
import kd.sihc.soebs.business.domain.word.impl.DownLoadWordHelper;
import kd.sihc.soebs.business.domain.word.impl.LoopParagraphsHandler;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * 用任免审批表的 Word 模板生成人员的审批表。模板中的占位符为 lrmx 元素名：${XingMing} 等取 Person 的同名字段，
 * 家庭成员为循环体 JiaTingChengYuan（内含 FamilyMember 的字段），简历每行为循环体 JianLi 中的 ${JianLiHang}，
 * ${ZhaoPian} 处放入照片。模板配置（FldCod）给出字段的对齐方式和所在行的最小行高（厘米），照片的高度取其行高。
 */
public class CadreAppointReplaceService {

    private static final Log LOG = LogFactory.getLog(CadreAppointReplaceService.class);
    /**
     * Both paths are classpath resources read through getResourceAsStream on this class.
     */
    private static final String TEMPLATE = "/template/cadreappoint/CadreAppointTemplate.docx";
    private static final String TEMPLATE_CONFIG = "/template/cadreappoint/CadreAppointTemplate.xml";
    private static final String FAMILY_KEY = "JiaTingChengYuan";
    private static final String RESUME_KEY = "JianLi";
    private static final String RESUME_LINE_KEY = "JianLiHang";
    private static final String PHOTO_KEY = "ZhaoPian";
    /**
     * Photo height in centimetres, used when the photo's config entry has no positive minimum
     * height.
     */
    private static final double PHOTO_HEIGHT_CM = 3.5;
    /**
     * 1440 twips per inch divided by 2.54 cm per inch, rounded; Word row heights are set in twips.
     */
    private static final double TWIPS_PER_CM = 567;

    /**
     * The steps run in this order: config, loop expansion, placeholder scan, write. The returned
     * stream already holds the whole document, and the template is closed on return.
     */
    public ByteArrayOutputStream replace(Person person) throws Exception {
        Map<String, RMBTemplateConfig> configs = new HashMap<>(16);
        try (InputStream configStream = CadreAppointReplaceService.class.getResourceAsStream(TEMPLATE_CONFIG)) {
            for (RMBTemplateConfig config : RMBTemplateConfig.getTemplateConfig(configStream)) {
                // Entries are keyed by config name, which is the placeholder key; a repeated name
                // keeps the last entry.
                configs.put(config.get_Name(), config);
            }
        }
        try (InputStream templateStream = CadreAppointReplaceService.class.getResourceAsStream(TEMPLATE);
             XWPFDocument document = new XWPFDocument(templateStream)) {
            // Loops are expanded before the scan, so the scan sees the paragraphs as the expansion
            // leaves them.
            new LoopParagraphsHandler().handleLoopParagraphsNew(document, loopParams(person));
            // The person's String getters become the fill values; the family list is not a String
            // and is not among them.
            Map<String, String> values = values(Person.class, person);
            for (XWPFParagraph paragraph : paragraphs(document)) {
                List<String> keys = DownLoadWordHelper.extractValuesWithinBraces(paragraph.getParagraphText());
                // A paragraph that holds ${ZhaoPian} gets only the photo, even if it names other
                // keys too.
                if (keys.contains(PHOTO_KEY)) {
                    putPhoto(paragraph, person.getZhaoPian(), configs.get(PHOTO_KEY));
                } else if (!keys.isEmpty()) {
                    // The config is chosen by the first key only, so a paragraph
                    // "${XingMing}${XingBie}" takes XingMing's alignment and height.
                    fill(paragraph, keys, values, configs.get(keys.get(0)));
                }
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The write has to happen inside the try block, because the document is closed when
            // the block ends.
            document.write(outputStream);
            return outputStream;
        }
    }

    /**
     * 循环体参数：每位家庭成员一组、每行简历一组；没有时给一组空值，使模板中的循环标记也被替换掉。
     */
    private static List<WordDownParam> loopParams(Person person) throws ReflectiveOperationException {
        List<WordDownParam> params = new ArrayList<>(16);
        // The list is copied, so the empty member added below never lands in the person's own
        // list.
        List<FamilyMember> members = person.getJiaTingChengYuan() == null ? new ArrayList<>(1)
                : new ArrayList<>(person.getJiaTingChengYuan());
        if (members.isEmpty()) {
            members.add(new FamilyMember());
        }
        for (FamilyMember member : members) {
            // One loop entry is made per member, with each String field of FamilyMember as a child
            // keyed by its getter name.
            WordDownParam loop = param(FAMILY_KEY, null, "4");
            for (Map.Entry<String, String> entry : values(FamilyMember.class, member).entrySet()) {
                loop.getWordDownParams().add(param(entry.getKey(), entry.getValue(), "1"));
            }
            params.add(loop);
        }
        List<String> lines = resumeLines(person.getJianLi());
        if (lines.isEmpty()) {
            lines.add("");
        }
        for (String line : lines) {
            // Each resume line becomes its own loop entry with a single JianLiHang child.
            WordDownParam loop = param(RESUME_KEY, null, "4");
            loop.getWordDownParams().add(param(RESUME_LINE_KEY, line, "1"));
            params.add(loop);
        }
        return params;
    }

    /**
     * 简历的各行：文本按行拆分（略去空行）；预览用的 JSON（[{"起止  ": "经历"}]）每项一行。
     */
    private static List<String> resumeLines(String resume) {
        List<String> lines = new ArrayList<>(16);
        if (HRStringUtils.isBlank(resume)) {
            return lines;
        }
        // JSON is recognised only by a leading "[" after trimming; anything else is treated as
        // plain text.
        if (resume.trim().startsWith("[")) {
            JSONArray items = JSON.parseArray(resume.trim());
            for (int index = 0; index < items.size(); index++) {
                for (Map.Entry<String, Object> entry : items.getJSONObject(index).entrySet()) {
                    // Key and value are joined with nothing between them: [{"A":"B"},{"C":"D"}]
                    // gives the lines "AB" and "CD", and several keys in one object give one line
                    // each.
                    lines.add(entry.getKey() + entry.getValue());
                }
            }
            return lines;
        }
        // Splits on \n or \r\n and drops blank lines, so "a\r\n\r\nb" gives "a" and "b".
        for (String line : resume.split("\\r?\\n")) {
            if (!HRStringUtils.isBlank(line)) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * 类中声明的文本 getter：getXingMing 的值在 XingMing 下，null 为 ""。
     */
    private static Map<String, String> values(Class<?> clazz, Object obj) throws ReflectiveOperationException {
        Map<String, String> values = new HashMap<>(64);
        // getDeclaredMethods sees only the methods declared in clazz itself, not inherited ones.
        for (Method method : clazz.getDeclaredMethods()) {
            // Only no-argument getters returning String qualify, so list getters such as
            // getJiaTingChengYuan are skipped.
            if (method.getName().startsWith("get") && method.getParameterCount() == 0 && method.getReturnType() == String.class) {
                Object value = method.invoke(obj);
                // The key drops the "get" prefix: getXingMing gives XingMing, which matches the
                // ${XingMing} placeholder.
                values.put(method.getName().substring(3), value == null ? "" : value.toString());
            }
        }
        return values;
    }

    private static WordDownParam param(String key, Object value, String type) {
        WordDownParam param = new WordDownParam();
        param.setKey(key);
        param.setValue(value);
        param.setType(type);
        return param;
    }

    private static List<XWPFParagraph> paragraphs(XWPFDocument document) {
        // Starts from a copy of the body paragraphs and adds those in the cells of top-level
        // tables; tables nested inside cells, headers and footers are not visited.
        List<XWPFParagraph> paragraphs = new ArrayList<>(document.getParagraphs());
        for (XWPFTable table : document.getTables()) {
            for (XWPFTableRow row : table.getRows()) {
                for (XWPFTableCell cell : row.getTableCells()) {
                    paragraphs.addAll(cell.getParagraphs());
                }
            }
        }
        return paragraphs;
    }

    /**
     * 替换段落中的占位符，保留原字体；多行的值每行另起一个换行的 run。
     */
    private static void fill(XWPFParagraph paragraph, List<String> keys, Map<String, String> values, RMBTemplateConfig config) {
        String text = paragraph.getParagraphText();
        for (String key : keys) {
            // A key with no value is left in the text as its literal ${key}.
            if (values.containsKey(key)) {
                text = text.replace("${" + key + "}", values.get(key));
            }
        }
        // The style is read from the existing runs before they are removed; doing it in the other
        // order would lose the font.
        WordDownParam style = DownLoadWordHelper.getStyleParam(paragraph);
        DownLoadWordHelper.removeAllRuns(paragraph);
        // A value with line breaks becomes several runs: "a\nb" gives a run "a", then a run with a
        // break before "b".
        String[] lines = text.split("\\r?\\n");
        for (int index = 0; index < lines.length; index++) {
            XWPFRun run = paragraph.createRun();
            if (index > 0) {
                run.addBreak();
            }
            run.setText(lines[index]);
            DownLoadWordHelper.setStyle(style, run);
        }
        if (config != null) {
            // Multi-line text uses the config's multi-line alignment, and single-line text uses
            // its plain alignment.
            paragraph.setAlignment(alignment(lines.length > 1 ? config.get_multitextAlign() : config.get_textAlign()));
            setMinHeight(paragraph, config.get_minHeight());
        }
    }

    /**
     * 照片为 Base64 的 PNG、JPEG 或 GIF，按配置的行高等比放入；为空或不是图片时该处留空。
     */
    private static void putPhoto(XWPFParagraph paragraph, String photo, RMBTemplateConfig config) throws Exception {
        // Runs are removed first, so the ${ZhaoPian} text disappears even when no picture is
        // placed.
        DownLoadWordHelper.removeAllRuns(paragraph);
        if (HRStringUtils.isBlank(photo)) {
            return;
        }
        // The MIME decoder skips line breaks and any other characters outside the Base64 alphabet.
        byte[] bytes = Base64.getMimeDecoder().decode(photo);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        int type = pictureType(bytes);
        // Both checks must pass, so an image that ImageIO can read but that has none of the three
        // signatures (type 0) is also skipped.
        if (image == null || type == 0) {
            LOG.error("CadreAppointReplaceService putPhoto: not an image");
            return;
        }
        // Height is the configured minimum height if it is positive, else 3.5 cm. Width keeps the
        // aspect ratio, so a 300×400 image at 3.5 cm is 2.625 cm wide.
        double heightCm = config != null && config.get_minHeight() > 0 ? config.get_minHeight() : PHOTO_HEIGHT_CM;
        double widthCm = heightCm * image.getWidth() / image.getHeight();
        // Centimetres are converted to EMU at 360000 per cm, so 2.625 × 3.5 cm becomes 945000 ×
        // 1260000.
        paragraph.createRun().addPicture(new ByteArrayInputStream(bytes), type, PHOTO_KEY,
                (int) (widthCm * Units.EMU_PER_CENTIMETER), (int) (heightCm * Units.EMU_PER_CENTIMETER));
        if (config != null) {
            paragraph.setAlignment(alignment(config.get_textAlign()));
            setMinHeight(paragraph, config.get_minHeight());
        }
    }

    /**
     * Reads the leading signature bytes and returns POI's picture type for PNG, JPEG or GIF, or 0
     * when none match.
     */
    private static int pictureType(byte[] bytes) {
        if (bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return Document.PICTURE_TYPE_PNG;
        }
        if (bytes.length > 1 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8) {
            return Document.PICTURE_TYPE_JPEG;
        }
        if (bytes.length > 2 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            return Document.PICTURE_TYPE_GIF;
        }
        return 0;
    }

    /**
     * The match ignores case; null or any value other than Left or Right gives centred text.
     */
    private static ParagraphAlignment alignment(String align) {
        if ("Left".equalsIgnoreCase(align)) {
            return ParagraphAlignment.LEFT;
        }
        if ("Right".equalsIgnoreCase(align)) {
            return ParagraphAlignment.RIGHT;
        }
        return ParagraphAlignment.CENTER;
    }

    private static void setMinHeight(XWPFParagraph paragraph, double minHeightCm) {
        // Applies only to paragraphs inside a table cell, and it only ever raises the row height.
        if (minHeightCm > 0 && paragraph.getBody() instanceof XWPFTableCell) {
            XWPFTableRow row = ((XWPFTableCell) paragraph.getBody()).getTableRow();
            // For example, 1.2 cm gives (int)(1.2 × 567) = 680 twips, and a row already at 800
            // stays at 800.
            int twips = (int) (minHeightCm * TWIPS_PER_CM);
            if (row.getHeight() < twips) {
                row.setHeight(twips);
            }
        }
    }
}
