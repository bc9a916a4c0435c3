/*
 * Stand-in for the platform's print work: the tasks, the language, the export type and the page
 * (the entity whose records are printed).
 */
package kd.bos.print.api;

import java.util.List;

public class PrintWork {

    private List<PrintTask> taskList;
    private String printLang;
    private String expType;
    private String pageId;

    public List<PrintTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<PrintTask> taskList) {
        this.taskList = taskList;
    }

    public String getPrintLang() {
        return printLang;
    }

    public void setPrintLang(String printLang) {
        this.printLang = printLang;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
