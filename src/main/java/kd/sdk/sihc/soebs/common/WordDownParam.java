/*
 * Node in a tree of Word export parameters. Each node holds one placeholder key and its value plus
 * style settings, and child nodes hang off its wordDownParams list.
 */
package kd.sdk.sihc.soebs.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Word 导出参数：占位符 key 与取值；type 为 "4" 时是循环体，每个参数是一次循环，
 * 其 wordDownParams 为该次循环内的占位符和嵌套循环。字体、字号、加粗为写入时的样式。
 */
public class WordDownParam {

    private String key;

    private Object value;

    /**
     * A String code, so a loop is marked with the text "4", not the number 4.
     */
    private String type;

    /**
     * Created empty for every instance and has no setter, so children are added through the list
     * that getWordDownParams returns.
     */
    private List<WordDownParam> wordDownParams = new ArrayList<>();

    /**
     * An int, so an unset size reads as 0. Likewise bold reads as false until it is set.
     */
    private int fontSize;

    private String fontFamily;

    private boolean bold;

    public WordDownParam() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<WordDownParam> getWordDownParams() {
        return wordDownParams;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }
}
