/*
 * Expands loop blocks in a Word template. handleLoopParagraphsNew groups the given values by key,
 * finds for each key the paragraphs between "&&${key}" and "${key}&&", first in the body and then
 * in each cell of the document's tables, and passes them to loopParagraphs. For an outermost
 * block, loopParagraphs inserts a filled copy above the block for each value but the last, then
 * fills the template paragraphs themselves with the last value. Nested blocks come from child
 * values of type "4" and are expanded by mutual recursion between loopParagraphs and setParagraph.
 * Other child values replace their "${key}" placeholders, and each written paragraph gets one run
 * styled from the template's text.
 */
package kd.sihc.soebs.business.domain.word.impl;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.sihc.soebs.common.WordDownParam;

import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.xmlbeans.XmlCursor;

public class LoopParagraphsHandler {

    private static final Log LOG = LogFactory.getLog(DownLoadWordDomainServiceImpl.class);

    //分组，递归

    /**
     * 处理循环体 新方式
     *
     * @param document           word文档
     * @param bigParagraphsParams 循环体集合
     */
    public void handleLoopParagraphsNew(XWPFDocument document, List<WordDownParam> bigParagraphsParams) {
        //文档所有的段落
        List<XWPFParagraph> paragraphs = document.getParagraphs();

        // groupingBy never produces an empty list, so every loopParagraphs call below gets at
        // least one value, which it requires.
        Map<String, List<WordDownParam>> paramsMap = bigParagraphsParams.stream().collect(Collectors.groupingBy(WordDownParam::getKey));

        for (Map.Entry<String, List<WordDownParam>> entry : paramsMap.entrySet()) {
            String key = entry.getKey();
            List<WordDownParam> params = entry.getValue();
            //最外层循环体
            String loopStart = DownLoadWordHelper.LOOP_KEY + "${" + key + "}";
            String loopEnd = "${" + key + "}" + DownLoadWordHelper.LOOP_KEY;
            List<XWPFParagraph> loopParagraph = Lists.newArrayListWithCapacity(16);
            boolean isInLoop = false;
            // Collects only the first block for this key. Once inside, each paragraph is added
            // before its text is checked, and the start paragraph is added when found. The scan
            // stops at the first paragraph holding the end marker, and that paragraph is included.
            // A paragraph holding both markers forms a block of one, and an end marker seen before
            // any start stops the scan with nothing collected.
            for (XWPFParagraph paragraph : paragraphs) {
                if (isInLoop) {
                    loopParagraph.add(paragraph);
                }
                String paragraphText = paragraph.getParagraphText();
                String trimParagraphText = paragraphText.trim();
                if (trimParagraphText.contains(loopStart)) {
                    //将每个循环体放进来
                    loopParagraph.add(paragraph);
                    isInLoop = true;
                }
                if (trimParagraphText.contains(loopEnd)) {
                    break;
                }
            }
            //存在循环体，则循环每个段落，替换值
            if (loopParagraph.size() > 0) {
                // A null anchor marks this as the outermost call, which edits the template
                // paragraphs in place.
                loopParagraphs(document, loopParagraph, params,null,key);
            }
            // Table cells are scanned separately for every key; each cell is its own body, so
            // copies are inserted inside that cell and a block cannot span cells.
            List<XWPFTable> tables = document.getTables();
            tables.forEach(
                    table -> {
                        table.getRows().forEach(
                                row -> {
                                    List<XWPFTableCell> tableCells = row.getTableCells();
                                    for (XWPFTableCell tableCell : tableCells) {
                                        List<XWPFParagraph> loopTableParagraph = Lists.newArrayListWithCapacity(16);

                                        List<XWPFParagraph> tableCellParagraphs = tableCell.getParagraphs();
                                        boolean isInTableLoop = false;
                                        // Same scan as for the body: the first block in each cell,
                                        // with its end paragraph included.
                                        for (int index=0; index < tableCellParagraphs.size(); index++){
                                            XWPFParagraph tableParagraph = tableCellParagraphs.get(index);
                                            if (isInTableLoop) {
                                                loopTableParagraph.add(tableParagraph);
                                            }
                                            String tableParagraphText = tableParagraph.getParagraphText();
                                            String tableTrimParagraphText = tableParagraphText.trim();
                                            if (tableTrimParagraphText.contains(loopStart)) {
                                                //将每个循环体放进来
                                                loopTableParagraph.add(tableParagraph);
                                                isInTableLoop = true;
                                            }
                                            if (tableTrimParagraphText.contains(loopEnd)) {
                                                break;
                                            }

                                        }

                                        if (loopTableParagraph.size() > 0) {
                                            loopParagraphs(tableCell, loopTableParagraph, params,null,key);
                                        }
                                    }
                                }
                        );
                    }
            );
        }
    }



    /**
     * 循环段落
     *
     * @param document  文档主体
     * @param params    参数
     *
     */
    private void loopParagraphs(IBody document, List<XWPFParagraph> loopParagraph, List<WordDownParam> params, XWPFParagraph firstParagraph, String parentLoopKey) {
        // A null firstParagraph means an outermost block, which is edited in place and also
        // becomes the anchor that copies are inserted before. Calls coming from setParagraph pass
        // the outer anchor, so every copy lands in order above it.
        boolean isFirst = false;
        if (firstParagraph == null) {
            isFirst = true;
            firstParagraph = loopParagraph.get(0);
        }

        // params must not be empty, since its last element is read below. All values but the last
        // become inserted copies: values A, B and C yield copies for A and B above the block, and
        // the block itself is filled with C, so the text reads A, B, C.
        for (int tag = 0; tag < params.size() - 1; tag++) {
            WordDownParam wordDownParam = params.get(tag);
            setParagraph(document, loopParagraph, wordDownParam, firstParagraph, parentLoopKey);
        }
        WordDownParam lastParam = params.get(params.size() - 1);
        // While a copy is being built, even the last value must be copied, because the template
        // paragraphs belong to the outer block and must stay unchanged for the next outer value.
        if (!isFirst) {
            setParagraph(document, loopParagraph, lastParam, firstParagraph, parentLoopKey);
        } else {
            List<WordDownParam> wordDownParams = lastParam.getWordDownParams();
            //数组参数
            List<WordDownParam> loopParams = wordDownParams.stream().filter(parm -> "4".equals(parm.getType())).collect(Collectors.toList());
            List<WordDownParam> varParams = wordDownParams.stream().filter(parm -> !"4".equals(parm.getType())).collect(Collectors.toList());
            Map<String, List<WordDownParam>> loopParamsMap = loopParams.stream().collect(Collectors.groupingBy(WordDownParam::getKey));
            Set<String> keySet = loopParamsMap.keySet();
            boolean isInLoop = false;
            List<XWPFParagraph> childLoop = Lists.newArrayListWithCapacity(16);
            String loopEndKey = null;
            String loopKey = null;
            // Same state machine as setParagraph. Outside a nested block, each paragraph is
            // checked for the start marker of any nested key; inside one, paragraphs are collected
            // until the matching end marker. The collected block is then expanded recursively and
            // the state is reset.
            for (XWPFParagraph xwpfParagraph : loopParagraph) {
                if (isInLoop) {
                    childLoop.add(xwpfParagraph);
                    String paragraphText = xwpfParagraph.getParagraphText();
                    String trimParagraphText = paragraphText.trim();
                    if (trimParagraphText.contains(loopEndKey)) {
                        // Recursing with a null anchor treats the nested block as outermost, so
                        // its copies go directly above it and its own paragraphs take its last
                        // value.
                        loopParagraphs(document, childLoop, loopParamsMap.get(loopKey), null, loopKey);
                        // The list is cleared only after the recursive call has finished with it,
                        // so it can be reused for the next nested block.
                        childLoop.clear();
                        isInLoop = false;
                        loopEndKey = null;
                        loopKey = null;
                    }
                } else {
                    for (String key : keySet) {
                        String loopStart = "&&${" + key + "}";
                        String loopEnd = "${" + key + "}" + "&&";
                        String paragraphText = xwpfParagraph.getParagraphText();
                        String trimParagraphText = paragraphText.trim();
                        if (!trimParagraphText.contains(loopStart)) {
                            continue;
                        }
                        //将每个循环体放进来
                        childLoop.add(xwpfParagraph);
                        isInLoop = true;
                        loopEndKey = loopEnd;
                        loopKey = key;
                        break;
                    }
                    // A start paragraph that also holds the end marker closes the block at once,
                    // as a block of one paragraph.
                    if (isInLoop) {
                        String paragraphText = xwpfParagraph.getParagraphText();
                        String trimParagraphText = paragraphText.trim();
                        if (trimParagraphText.contains(loopEndKey)) {
                            loopParagraphs(document, childLoop, loopParamsMap.get(loopKey), null, loopKey);
                            childLoop.clear();
                            isInLoop = false;
                            loopEndKey = null;
                            loopKey = null;
                        }
                    } else {

                        String paragraphText = xwpfParagraph.getParagraphText();
                        //修改段落标签
                        WordDownParam replaceParam = null;
                        // replaceParam is the first value, in list order, whose placeholder is
                        // found, and its style is used for the whole paragraph. Every value is
                        // substituted, and String.valueOf turns a null value into the text "null".
                        for (WordDownParam varParam : varParams) {
                            String findKey = "${" + varParam.getKey() + "}";
                            Object value = varParam.getValue();
                            if (paragraphText.contains(findKey) && replaceParam == null) {
                                replaceParam = varParam;
                            }
                            paragraphText = paragraphText.replace(findKey, String.valueOf(value));
                        }
                        String loopStart = DownLoadWordHelper.LOOP_KEY + "${" + parentLoopKey + "}";
                        String loopEnd = "${" + parentLoopKey + "}" + DownLoadWordHelper.LOOP_KEY;
                        // Strips this block's own start and end markers, which sit in its first
                        // and last paragraphs.
                        paragraphText = paragraphText.replace(loopStart, "");
                        paragraphText = paragraphText.replace(loopEnd, "");
                        //原来的标签样式
                        WordDownParam styleParam = DownLoadWordHelper.getStyleParam(xwpfParagraph);
                        DownLoadWordHelper.removeAllRuns(xwpfParagraph);
                        // The paragraph is rewritten as a single run, so formatting that differed
                        // between the template's runs is not kept.
                        XWPFRun run = xwpfParagraph.createRun();
                        //设置标签
                        run.setText(paragraphText);
                        if (replaceParam != null) {
                            //设置类型样式
                            DownLoadWordHelper.setStyleParam(replaceParam, styleParam);
                            //设置到段落上
                            DownLoadWordHelper.setStyle(replaceParam, run);
                        } else {
                            DownLoadWordHelper.setStyle(styleParam, run);
                        }
                    }

                }
            }
        }


    }

    /**
     * 设置段落
     *
     * @param document      文档
     * @param wordDownParam 参数
     *
     */
    private void setParagraph(IBody document, List<XWPFParagraph> loopParagraph, WordDownParam wordDownParam, XWPFParagraph firstParagraph, String parentLoopKey) {
        // Builds one filled copy of loopParagraph for a single value and leaves the template
        // paragraphs unchanged.
        List<WordDownParam> wordDownParams = wordDownParam.getWordDownParams();
        //数组参数
        List<WordDownParam> loopParams = wordDownParams.stream().filter(parm -> "4".equals(parm.getType())).collect(Collectors.toList());
        //按动态标签分组
        Map<String, List<WordDownParam>> loopParamsMap = loopParams.stream().collect(Collectors.groupingBy(WordDownParam::getKey));
        List<WordDownParam> varParams = wordDownParams.stream().filter(parm -> !"4".equals(parm.getType())).collect(Collectors.toList());
        Set<String> keySet = loopParamsMap.keySet();
        boolean isInLoop = false;
        List<XWPFParagraph> childLoop = Lists.newArrayListWithCapacity(16);
        String loopEndKey = null;
        String loopKey = null;
        for (XWPFParagraph xwpfParagraph : loopParagraph) {
            if (isInLoop) {
                childLoop.add(xwpfParagraph);
                String paragraphText = xwpfParagraph.getParagraphText();
                String trimParagraphText = paragraphText.trim();
                if (trimParagraphText.contains(loopEndKey)) {
                    // Nested blocks found here are expanded with the same anchor, so their copies
                    // continue the sequence above the outermost block instead of being edited in
                    // place.
                    loopParagraphs(document, childLoop, loopParamsMap.get(loopKey), firstParagraph, loopKey);
                    childLoop.clear();
                    isInLoop = false;
                    loopEndKey = null;
                    loopKey = null;
                }
            } else {
                for (String key : keySet) {
                    String loopStart = "&&${" + key + "}";
                    String loopEnd = "${" + key + "}" + "&&";
                    String paragraphText = xwpfParagraph.getParagraphText();
                    String trimParagraphText = paragraphText.trim();
                    if (!trimParagraphText.contains(loopStart)) {
                        continue;
                    }
                    //将每个循环体放进来
                    childLoop.add(xwpfParagraph);
                    isInLoop = true;
                    loopEndKey = loopEnd;
                    loopKey = key;
                    break;
                }
                if (isInLoop) {
                    String paragraphText = xwpfParagraph.getParagraphText();
                    String trimParagraphText = paragraphText.trim();
                    if (trimParagraphText.contains(loopEndKey)) {
                        loopParagraphs(document, childLoop, loopParamsMap.get(loopKey), firstParagraph, loopKey);
                        childLoop.clear();
                        isInLoop = false;
                        loopEndKey = null;
                        loopKey = null;
                    }
                } else {
                    String paragraphText = xwpfParagraph.getParagraphText();
                    //修改段落标签
                    int indentationFirstLine = xwpfParagraph.getIndentationFirstLine();
                    // A paragraph inserted at the anchor's cursor lands directly before the
                    // anchor, so successive inserts appear in call order; the cursor is disposed
                    // right after to release it.
                    XmlCursor firstCursor = firstParagraph.getCTP().newCursor();
                    XWPFParagraph newParagraph = document.insertNewParagraph(firstCursor);
                    firstCursor.dispose();
                    // Only first-line indentation (where the template sets one) and the font of a
                    // single run carry over to the copy. The template's other paragraph and run
                    // formatting does not.
                    if (indentationFirstLine >= 0) {
                        newParagraph.setIndentationFirstLine(indentationFirstLine);
                    }
                    XWPFRun newRun = newParagraph.createRun();
                    WordDownParam replaceParam = null;
                    for (WordDownParam varParam : varParams) {
                        String findKey = "${" + varParam.getKey() + "}";
                        Object value = varParam.getValue();
                        if (paragraphText.contains(findKey) && replaceParam == null) {
                            replaceParam = varParam;
                        }
                        paragraphText = paragraphText.replace(findKey, String.valueOf(value));
                    }
                    // The parent key here names the block being copied, so the markers framing it
                    // do not appear in the copies.
                    String loopStart = DownLoadWordHelper.LOOP_KEY + "${" + parentLoopKey + "}";
                    String loopEnd = "${" + parentLoopKey + "}" + DownLoadWordHelper.LOOP_KEY;
                    paragraphText = paragraphText.replace(loopStart, "");
                    paragraphText = paragraphText.replace(loopEnd, "");

                    //设置标签
                    newRun.setText(paragraphText);
                    //原来的标签样式
                    WordDownParam styleParam = DownLoadWordHelper.getStyleParam(xwpfParagraph);
                    if (replaceParam != null) {
                        //设置类型样式
                        DownLoadWordHelper.setStyleParam(replaceParam, styleParam);
                        //设置到段落上
                        DownLoadWordHelper.setStyle(replaceParam, newRun);
                    } else {
                        DownLoadWordHelper.setStyle(styleParam, newRun);
                    }
                }

            }
        }

    }

}
