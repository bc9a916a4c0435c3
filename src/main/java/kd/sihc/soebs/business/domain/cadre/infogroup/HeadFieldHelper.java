/*
 * Maintains the "headentity" rows that list the fields shown in the head/avatar area of a form.
 * Rows fall into three groups by each field's "index": up to 10 is the fixed first group, 91 and
 * above is the fixed third group, and only rows in between may be deleted or moved. Default fields
 * are appended in index order. Fields the user adds are appended at the end and then shifted up so
 * they sit before the third group. Delete and move limit the selected rows to the middle group
 * through filterNotConfigurable. The employee-center form differs in three ways: the head picture
 * is editable, tag display is never switched on, and added fields are inserted one at a time.
 */
package kd.sihc.soebs.business.domain.cadre.infogroup;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.business.helper.InfoGroupHelper;

/**
 * @Description 头像信息字段下的辅助类
 */
public class HeadFieldHelper {

    private static final Log LOGGER = LogFactory.getLog(HeadFieldHelper.class);
    private static final HRBaseServiceHelper HEADFIELD_HELPER = new HRBaseServiceHelper("soebs_headfield");
    /**
     * "number" is read to spot the head-picture field, and the two booleans are copied onto the
     * row flags.
     */
    private static final String SELECT_PROPERTIES = "source,number,name,configurable,istagshow";
    private static final Integer FIRST_SPLIT_INDEX = 10; // 第一组与第二组的分割线
    private static final Integer SECOND_SPLIT_INDEX = 91; // 第二组与第三组的分割线
    /**
     * Used both as the sort key for the query and as the field whose value decides which group a
     * row is in.
     */
    private static final String KEY_INDEX = "index";

    public HeadFieldHelper() {
    }

    /**
     * 设置基础配置项信息展示字段信息
     */
    public static void setDefaultHeadField(IFormView view) {

        //获取默认显示的基础项
        QFilter filter = new QFilter("defaultfield", "=", '1').and("status", "=", "C")
            .and("enable", "=", "1").and(
                "group", "=", view.getModel().getDataEntity().getLong("erfiletype.id"))
            .and(InfoGroupHelper.getBusinessTypeFilter(view));
        // Only enabled, default fields in status C that belong to the current file type and
        // business type are loaded, sorted by index so they arrive in group order.
        DynamicObject[] dyArray = HEADFIELD_HELPER.query(SELECT_PROPERTIES, new QFilter[]{filter}, KEY_INDEX);
        if (dyArray != null && dyArray.length > 0) {
            appendHeadEntity(view.getModel(), dyArray);
        }
    }

    /**
     * 设置基础配置项是否可配置和标签展示属性
     */
    public static void setBaseProperty(IFormView view) {
        // Re-applies the flags from each row's referenced field. It only ever sets "1" and never
        // clears a flag; rows with no field are skipped.
        DynamicObjectCollection dynamicObjects = view.getModel().getEntryEntity("headentity");
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            IDataModel dataModel = view.getModel();
            for (int index = 0; index < dynamicObjects.size(); index++) {
                DynamicObject entry = dynamicObjects.get(index);
                DynamicObject field = entry.getDynamicObject("fieldname");
                if (field != null) {
                    if (field.getBoolean("configurable")) {
                        dataModel.setValue("configurable", "1", index);
                    }
                    //员工中心需要将其标签字段都置为不显示，人员档案中显示
                    if (!InfoGroupHelper.isEmployee(view.getModel()) && field.getBoolean("istagshow")) {
                        dataModel.setValue("istagshow", "1", index);
                    }
                }
            }
        }
    }

    /**
     * 获取头像信息中第一组字段的结束下标
     */
    public static int getFirstGroupEndIndex(IFormView formView) {
        // Walks forward to the first row whose field index exceeds 10 and returns the position
        // before it. For example, indexes 1,5,8,20 stop at position 3 and return 2. Rows without a
        // field are passed over.
        DynamicObjectCollection dynamicObjects = formView.getModel().getEntryEntity("headentity");
        int index = 0;
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            for (; index < dynamicObjects.size(); index++) {
                DynamicObject entry = dynamicObjects.get(index);
                DynamicObject field = entry.getDynamicObject("fieldname");

                if (field != null) {
                    int fieldIndex = field.getInt(KEY_INDEX);
                    //找到index大于10的第一个值
                    if (fieldIndex > FIRST_SPLIT_INDEX) {
                        break;
                    }
                }
            }
        }
        // If no field exceeds 10, the loop ends at the row count and this returns the last
        // position. An empty entry returns -1.
        --index;
        return index;
    }

    /**
     * 获取头像信息中第三组字段的开始下标
     */
    public static int getThirdGroupStartIndex(IFormView formView) {
        DynamicObjectCollection dynamicObjects = formView.getModel().getEntryEntity("headentity");
        LOGGER.info("getThirdGroupStartIndex getEntryEntity:{}", "headentity");
        LOGGER.info("getThirdGroupStartIndex dynamicObjects:{}", SerializationUtils.toJsonString(dynamicObjects));
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            // Walks back from the last row to the first row whose field index is below 91 and
            // returns the position after it. For example, indexes 5,20,30,95,99 stop at position 2
            // and return 3. Position 0 is never checked, so if no match is found the result is 1.
            // An empty entry returns -1.
            int index = dynamicObjects.size() - 1;
            for (; index > 0; --index) {
                DynamicObject entry = dynamicObjects.get(index);
                DynamicObject field = entry.getDynamicObject("fieldname");

                if (field != null) {
                    int fieldIndex = field.getInt(KEY_INDEX);
                    // 从后往前找到index小于91的第一个值
                    if (fieldIndex < SECOND_SPLIT_INDEX) {
                        LOGGER.info("getThirdGroupStartIndex break:{}", index);
                        break;
                    }
                }
            }
            return index + 1;
        }
        return -1;
    }
    /**
     * Same search on a plain list, so that a copy taken before rows are appended can be used.
     */
    public static int getThirdGroupStartIndex(List<DynamicObject> dynamicObjects) {
        LOGGER.info("getThirdGroupStartIndex dynamicObjects dynamicObjects:{}",  SerializationUtils.toJsonString(dynamicObjects));
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            int index = dynamicObjects.size() - 1;
            for (; index > 0; --index) {
                DynamicObject entry = dynamicObjects.get(index);
                DynamicObject field = entry.getDynamicObject("fieldname");

                if (field != null) {
                    int fieldIndex = field.getInt(KEY_INDEX);
                    // 从后往前找到index小于91的第一个值
                    if (fieldIndex < SECOND_SPLIT_INDEX) {
                        LOGGER.info("getThirdGroupStartIndex dynamicObjects break:{}", index);
                        break;
                    }
                }
            }
            return index + 1;
        }
        return -1;
    }

    /**
     * 追加新增项，返回新增位置
     */
    public static int appendHeadEntity(IDataModel model, DynamicObject[] dys) {

        // Creates dys.length blank rows at the end, then fills them starting at the old size, and
        // returns that old size. For example, with 6 rows and 2 fields, rows 6 and 7 are filled
        // and 6 is returned.
        int entitySize = model.getEntryEntity("headentity").size();
        LOGGER.info("appendHeadEntity dynamicObjects:{}",
            SerializationUtils.toJsonString(model.getEntryEntity("headentity")));
        LOGGER.info("appendHeadEntity entitySize:{}", entitySize);
        int oldEndIndex = entitySize;
        model.batchCreateNewEntryRow("headentity", dys.length);
        LOGGER.info("appendHeadEntity dynamicObjects new:{}",
            SerializationUtils.toJsonString(model.getEntryEntity("headentity")));
        boolean employee = InfoGroupHelper.isEmployee(model);

        for (DynamicObject dynamicObject : dys) {
            model.setValue("fieldname", dynamicObject, entitySize);
            // Only on the employee-center form, the head-picture row is marked editable.
            if (employee && "headsculpture".equals(dynamicObject.getString("number"))) {
                model.setValue("headisedit", Boolean.TRUE, entitySize);
            }
            if (dynamicObject.getBoolean("configurable")) {
                model.setValue("configurable", "1", entitySize);
            }
            //员工中心需要将其标签字段都置为不显示，人员档案中显示
            if (!employee && dynamicObject.getBoolean("istagshow")) {
                model.setValue("istagshow", "1", entitySize);
            }
            entitySize++;
        }
        return oldEndIndex;
    }

    /**
     * 追加头像信息的值
     */
    public static void addHeadFields(IFormView view, DynamicObjectCollection selectList) {
        // Takes the field object held in "fbasedataid" of each selected row.
        DynamicObject[] dys = selectList.stream().map(val -> val.getDynamicObject("fbasedataid"))
            .toArray(DynamicObject[]::new);
        LOGGER.info("HeadFieldHelper addHeadFields:{}", SerializationUtils.toJsonString(dys));
        appendConfigurableField(view, dys);
    }

    public static void appendConfigurableField(IFormView view, DynamicObject[] dys) {
        //员工中心中是单个插入的
        if (InfoGroupHelper.isEmployee(view.getModel())) {
            LOGGER.info("appendConfigurableField isEmployee");
            for (DynamicObject dynamicObject : dys) {
                DynamicObjectCollection dynamicObjects = view.getModel().getEntryEntity("headentity");
                int oldEntitySize = appendHeadEntity(view.getModel(), new DynamicObject[]{dynamicObject});
                if (!CollectionUtils.isEmpty(dynamicObjects)) {
                    int index = dynamicObject.getInt(KEY_INDEX);

                    for (int i = 0; i < dynamicObjects.size(); ++i) {
                        DynamicObject currentDy = dynamicObjects.get(i);
                        if (currentDy != null && currentDy.getDynamicObject("fieldname") != null) {
                            DynamicObject field = currentDy.getDynamicObject("fieldname");
                            if (field.getInt(KEY_INDEX) > index) {
                                moveEntryRowsDown(view, i, oldEntitySize, 1);
                                break;
                            }
                        }
                    }
                }
                // The cache is updated after each single insertion, before the next field is
                // processed.
                view.getModel().updateCache();
            }
        } else { // 非员工中心批量插入，所以和员工中心不一样
            //记录插入前的entity，是因为追加entry时会自动刷新entryentity的值
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("headentity");
            List<DynamicObject> dynamicObjects = entryEntity.stream().collect(Collectors.toList());
            int oldEntitySize = appendHeadEntity(view.getModel(), dys);
            LOGGER.info("appendConfigurableField oldEntitySize:{}", oldEntitySize);
            // The third-group start is computed on the copy, so the newly appended rows do not
            // count as part of it.
            int thirdGroupStartIndex = getThirdGroupStartIndex(dynamicObjects);
            LOGGER.info("appendConfigurableField thirdGroupStartIndex:{}", thirdGroupStartIndex);
            // The result is -1 only when the copy was empty; in that case there is nothing to move
            // past.
            if (thirdGroupStartIndex > -1) {
                // For example, with 8 old rows, a third group starting at 5 and 2 new fields, rows
                // 5 to 7 are moved down twice and end at 7 to 9, so the new rows sit at 5 and 6.
                moveEntryRowsDown(view, thirdGroupStartIndex, oldEntitySize, dys.length);
            }
        }
    }

    private static void moveEntryRowsDown(IFormView view, int begin, int end, int count) {
        // Lists positions begin to end-1; when begin equals end, the array is empty. The block is
        // then moved down one row at a time, count times. After each step every position is raised
        // by one because the block now sits one row lower.
        int[] rows = new int[end - begin];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = begin++;
        }
        for (int i = 0; i < count; ++i) {
            view.getModel().moveEntryRowsDown("headentity", rows);
            if (i + 1 < count) {
                int[] oldRows = rows;
                rows = new int[rows.length];
                for (int j = 0; j < oldRows.length; j++) {
                    rows[j] = oldRows[j] + 1;
                }
            }
        }
    }

    /**
     * 删除分录行
     */
    public static void deleteEntryRows(IFormView view) {
        EntryGrid entryGrid = view.getControl("headentity");
        int[] rows = entryGrid.getSelectRows();
        if (rows != null && rows.length != 0) {
            int firstGroupEndIndex = getFirstGroupEndIndex(view);
            int thirdGroupStartIndex = getThirdGroupStartIndex(view);
            // Selected rows outside the middle group are dropped without notice. If none remain, a
            // tip is shown instead, worded differently for the employee center.
            int[] rowArray = filterNotConfigurable(firstGroupEndIndex, thirdGroupStartIndex, rows);
            if (rowArray == null) {
                if (InfoGroupHelper.isEmployee(view.getModel())) {
                    view.showTipNotification(ResManager.loadKDString("“头像、姓名、工号”不可删除。", "HeadFieldHelper_116", "sihc-soebs-business"));
                } else {
                    view.showTipNotification(
                            ResManager.loadKDString("不可删除“头像、姓名、工号、性别、直接上级、部门负责人、档案状态”。", "HeadFieldHelper_115", "sihc-soebs-business"));
                }
                return;
            }
            view.getModel().deleteEntryRows("headentity", rowArray);
            // The selection is cleared with -1 after the rows are deleted.
            entryGrid.selectRows(-1);
        } else {
            view.showTipNotification(ResManager.loadKDString("请选择要删除的数据。", "HeadFieldHelper_114", "sihc-soebs-business"));
        }
    }

    /**
     * 移动分录行
     *
     * @param isUp 向上移动
     */
    public static void moveEntryRows(IFormView view, boolean isUp) {
        int[] rowArray;
        EntryGrid entryGrid = view.getControl("headentity");
        int[] rows = entryGrid.getSelectRows();
        if (rows == null || rows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要移动的数据。", "HeadFieldHelper_110", "sihc-soebs-business"));
            return;
        }
        // Both bounds are recomputed from the current rows on each call, so they follow earlier
        // inserts and deletes.
        int firstGroupEndIndex = getFirstGroupEndIndex(view);
        int thirdGroupStartIndex = getThirdGroupStartIndex(view);
        if ((rowArray = HeadFieldHelper.filterNotConfigurable(firstGroupEndIndex, thirdGroupStartIndex, rows)) == null) {
            view.showTipNotification(ResManager.loadKDString(
                    "不允许移动“头像、姓名、工号、性别、直接上级、部门负责人、档案状态”。", "HeadFieldHelper_111", "sihc-soebs-business"));
            return;
        }
        if (isUp) {
            // The first entry of the filtered array is checked for moving up and the last entry
            // for moving down. For example, with a first-group end of 3, moving row 4 up is
            // refused because 3 <= 3.
            if (rowArray[0] - 1 <= firstGroupEndIndex) {
                view.showTipNotification(ResManager.loadKDString(
                        "不可上移至不可配置字段（如：头像、姓名、工号、性别）之前。", "HeadFieldHelper_112", "sihc-soebs-business"));
                return;
            }
            view.getModel().moveEntryRowsUp("headentity", rowArray);
        } else {
            if (rowArray[rowArray.length - 1] + 1 >= thirdGroupStartIndex) {
                view.showTipNotification(ResManager.loadKDString(
                        "不可下移至不可配置字段（如：直接上级、部门负责人、档案状态）之后。", "HeadFieldHelper_113", "sihc-soebs-business"));
                return;
            }
            view.getModel().moveEntryRowsDown("headentity", rowArray);
        }
    }

    /**
     * 过滤不可配置的行
     *
     * @param firstGroupEndIndex   第一组字段的结束位置
     * @param thirdGroupStartIndex 第三组字段的开始位置
     * @param rows                 被选中的字段
     */
    private static int[] filterNotConfigurable(int firstGroupEndIndex, int thirdGroupStartIndex, int[] rows) {
        // Keeps the selected rows that lie strictly between the two bounds, in their selection
        // order, and returns null when none qualify. For example, bounds 2 and 6 with a selection
        // of {1,3,5,6} give {3,5}.
        List<Integer> rowList = new ArrayList<>(rows.length);
        for (int index = 0; index < rows.length; ++index) {
            if (rows[index] > firstGroupEndIndex && rows[index] < thirdGroupStartIndex) {
                rowList.add(rows[index]);
            }
        }
        if (!CollectionUtils.isEmpty(rowList)) {
            int[] rowArray = new int[rowList.size()];
            for (int index = 0; index < rowList.size(); ++index) {
                rowArray[index] = rowList.get(index);
            }
            return rowArray;
        } else {
            return null;
        }
    }

}
