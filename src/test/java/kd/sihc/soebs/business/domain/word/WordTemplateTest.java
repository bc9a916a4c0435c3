/*
 * Checks how Word templates are filled. LoopParagraphsHandler repeats a block marked "&&${key}" …
 * "${key}&&" once for each WordDownParam item with that key, and fills ${name} placeholders from
 * the item's children. Loops can nest inside a block, and a block can sit in a table cell. The
 * file also reads RMBTemplateConfig entries from XML and checks the DownLoadWordHelper methods
 * that find ${...} and ##[...] markers.
 */
package kd.sihc.soebs.business.domain.word;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.junit.jupiter.api.Test;

import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.domain.word.bo.RMBTemplateConfig;
import kd.sihc.soebs.business.domain.word.impl.DownLoadWordHelper;
import kd.sihc.soebs.business.domain.word.impl.LoopParagraphsHandler;

class WordTemplateTest {

    /**
     * An entry with children or a null value gets type "4", which the loop tests use for block
     * items; a plain value gets "1".
     */
    private static WordDownParam param(String key, Object value, WordDownParam... children) {
        WordDownParam param = new WordDownParam();
        param.setKey(key);
        param.setValue(value);
        param.setType(children.length > 0 || value == null ? "4" : "1");
        param.getWordDownParams().addAll(Arrays.asList(children));
        return param;
    }

    private static List<String> texts(List<XWPFParagraph> paragraphs) {
        return paragraphs.stream().map(XWPFParagraph::getParagraphText).collect(Collectors.toList());
    }

    @Test
    void loopBlocksRepeatPerItemWithNestedLoopsInBodyAndTableCell() throws Exception {
        // The job block opens in the first paragraph and closes in the third, while the task loop
        // opens and closes within the second paragraph.
        XWPFDocument template = new XWPFDocument();
        XWPFRun head = template.createParagraph().createRun();
        head.setText("&&${job}${company}: ${post}");
        head.setBold(true);
        head.setFontSize(14);
        template.createParagraph().createRun().setText("&&${task}* ${name}${task}&&");
        template.createParagraph().createRun().setText("since ${start}${job}&&");
        template.createTable(1, 1).getRow(0).getCell(0).getParagraphs().get(0).createRun()
                .setText("&&${row}${no}. ${title}${row}&&");
        // Writing the template out and reading it back gives a document parsed from bytes, as a
        // saved .docx file would be.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        template.write(bytes);
        XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(bytes.toByteArray()));

        // Job and row items share one list. The row items fill only the table cell, and the job
        // items fill only the body.
        new LoopParagraphsHandler().handleLoopParagraphsNew(document, Arrays.asList(
                param("job", null, param("company", "A"), param("post", "X"), param("start", 2015),
                        param("task", null, param("name", "t1"))),
                param("job", null, param("company", "B"), param("post", "Y"), param("start", 2020),
                        param("task", null, param("name", "t2")), param("task", null, param("name", "t3"))),
                param("row", null, param("no", 1), param("title", "a")),
                param("row", null, param("no", 2), param("title", "b"))));

        // All markers are removed from the text. The second job repeats the whole block, and its
        // two task items give two task lines.
        assertEquals("[A: X, * t1, since 2015, B: Y, * t2, * t3, since 2020]", texts(document.getParagraphs()).toString());
        assertEquals("[1. a, 2. b]", texts(document.getTables().get(0).getRow(0).getCell(0).getParagraphs()).toString());
        // Paragraph 3 is the second job's copy of the bold 14-point head, so the copies keep the
        // run's formatting.
        XWPFRun filled = document.getParagraphs().get(3).getRuns().get(0);
        assertTrue(filled.isBold());
        assertEquals(14, filled.getFontSize());
    }

    @Test
    void eachNestedBlockOfAnItemGetsOnlyItsOwnParagraphs() {
        // This document is built in memory only, with two sibling loops, task and skill, inside
        // one job block.
        XWPFDocument document = new XWPFDocument();
        for (String text : new String[]{"&&${job}${company}", "&&${task}* ${name}${task}&&", "&&${skill}- ${level}${skill}&&", "end${job}&&"}) {
            document.createParagraph().createRun().setText(text);
        }
        new LoopParagraphsHandler().handleLoopParagraphsNew(document, Arrays.asList(
                param("job", null, param("company", "A"), param("task", null, param("name", "t1")), param("skill", null, param("level", "s1"))),
                param("job", null, param("company", "B"), param("task", null, param("name", "t2")), param("skill", null, param("level", "s2")),
                        param("skill", null, param("level", "s3")))));
        // Each nested loop is filled only from children with its own key, so job B's two skill
        // items produce two skill lines and one task line.
        assertEquals("[A, * t1, - s1, end, B, * t2, - s2, - s3, end]", texts(document.getParagraphs()).toString());
    }

    @Test
    void templateConfigIsReadUpToTheFirstBadEntry() {
        // Bad has a MinHeight that is not a number, and Lost comes after it. The entry inside
        // Group is read like a top-level one.
        String xml = "<Config><FldCod name='XingMing' attName='n' attDesc='name' TextAlign='Left' MinHeight='1.5'"
                + " MultiTextAlign='Center' LeftPadding='2' useLineSpace='1'/><Group><FldCod name='ZhaoPian'"
                + " MinHeight='3'/></Group><FldCod name='Bad' MinHeight='x'/><FldCod name='Lost' MinHeight='1'/></Config>";
        List<RMBTemplateConfig> configs = RMBTemplateConfig.getTemplateConfig(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // Reading stops at Bad, so Lost is dropped along with it.
        assertEquals(2, configs.size());
        RMBTemplateConfig name = configs.get(0);
        // Attributes that are absent fall back to defaults: the vertical alignment reads "Center",
        // and LeftPadding comes back as the double 2.0.
        assertEquals("XingMing|Left|Center|1.5|2.0|1|Center", String.join("|", name.get_Name(), name.get_textAlign(),
                name.get_multitextAlign(), String.valueOf(name.get_minHeight()), String.valueOf(name.get_leftPadding()),
                name.get_useLineSpace(), name.get_textVertical()));
        // With no TextAlign, the alignment is the empty string, and useLineSpace defaults to "0".
        assertEquals("ZhaoPian||0", configs.get(1).get_Name() + "|" + configs.get(1).get_textAlign() + "|"
                + configs.get(1).get_useLineSpace());
    }

    @Test
    void placeholdersAreFoundInText() {
        assertEquals("[a, b]", DownLoadWordHelper.extractValuesWithinBraces("${a}x${b}").toString());
        assertEquals("a", DownLoadWordHelper.getFirstVar("x ${a} ${b}"));
        // Text made only of placeholders and the " - " separator counts as no constant, while a
        // word such as Total does.
        assertFalse(DownLoadWordHelper.containsConstant("${a} - ${b}"));
        assertTrue(DownLoadWordHelper.containsConstant("Total ${a}"));
        // For this input, the name of the second marker, b, is what comes back.
        assertEquals("b", DownLoadWordHelper.getParagraphFirstVar("##[a] ##[b]"));
        assertTrue(DownLoadWordHelper.isContainsParagraph("##[a]"));
        // The marker must open the text; any text before it makes the check false.
        assertFalse(DownLoadWordHelper.isContainsParagraph("see ##[a]"));
    }
}
