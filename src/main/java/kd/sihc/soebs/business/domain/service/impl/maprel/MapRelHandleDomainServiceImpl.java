/*
 * handle does the work for all three entry points. For each target form it makes a helper, splits
 * each target's field mappings into header fields and per-entry fields, picks the row combinations
 * to build from, and fills one new object per combination. A combination is a map from entry path
 * to the row in use, built by expand; entryPath finds how deep a set of source paths goes, and
 * read resolves one source path against such a map. Results stay grouped by target form, in the
 * order of mapRelTgtMap.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelHandleDomainService;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;

/**
 * Builds new, unsaved target bills from a source bill. Each target of a rule gives objects of its
 * target form: a target field "field" takes the value at the source path, a target field
 * "entry.field" gives one row of that entry per row of the source entry its source paths go
 * through (nested entries flattened). A source path into an entry read for a single value takes the
 * entry's first row.
 */
public class MapRelHandleDomainServiceImpl implements IMapRelHandleDomainService {

    /** 任免类型：任命 / 免去 */
    private static final String APPREM_TYPE_APPOINT = "1";

    private static final String APPREM_TYPE_REMOVE = "2";

    @Override
    public MapRelHandleResVal mapRelHandle(DynamicObject srcFormObj, List<DynamicObject> mapRelFldList,
                                           Map<String, List<DynamicObject>> mapRelTgtMap) {
        return handle(srcFormObj, mapRelFldList, mapRelTgtMap, false);
    }

    /**
     * One target bill per row of the source entry that the target's header fields are mapped from.
     */
    @Override
    public MapRelHandleResVal batchAppRemMapRelHandle(DynamicObject srcFormObj, List<DynamicObject> mapRelFldList,
                                                      Map<String, List<DynamicObject>> mapRelTgtMap) {
        return handle(srcFormObj, mapRelFldList, mapRelTgtMap, true);
    }

    /**
     * The appointment or removal report: the mapped bills, marked with the report's type.
     */
    @Override
    public MapRelHandleResVal preActivityMapRelHandle(DynamicObject srcFormObj, List<DynamicObject> mapRelFldList,
                                                      Map<String, List<DynamicObject>> mapRelTgtMap, Boolean isAppoint) {
        MapRelHandleResVal val = handle(srcFormObj, mapRelFldList, mapRelTgtMap, false);
        // A null isAppoint counts as removal, since only Boolean.TRUE selects appointment.
        String appRemType = Boolean.TRUE.equals(isAppoint) ? APPREM_TYPE_APPOINT : APPREM_TYPE_REMOVE;
        // Set on every built object of every target form after mapping, replacing any appremtype a
        // mapping wrote.
        val.getTgtObjMap().values().forEach(tgtObjs -> tgtObjs.forEach(tgtObj -> tgtObj.set("appremtype", appRemType)));
        return val;
    }

    private MapRelHandleResVal handle(DynamicObject srcFormObj, List<DynamicObject> mapRelFldList,
                                      Map<String, List<DynamicObject>> mapRelTgtMap, boolean perEntryRow) {
        Map<String, List<DynamicObject>> tgtObjMap = new LinkedHashMap<>();
        mapRelTgtMap.forEach((tgtForm, mapRelTgts) -> {
            HRBaseServiceHelper tgtHelper = new HRBaseServiceHelper(tgtForm);
            List<DynamicObject> tgtObjs = new ArrayList<>();
            for (DynamicObject mapRelTgt : mapRelTgts) {
                // Mappings are matched to their target by mapreltgt id; mappings of other targets
                // in the same list are skipped.
                long tgtId = mapRelTgt.getLong("id");
                List<DynamicObject> headFlds = new ArrayList<>();
                Map<String, List<DynamicObject>> entryFlds = new LinkedHashMap<>();
                for (DynamicObject fld : mapRelFldList) {
                    if (fld.getLong("mapreltgt.id") != tgtId) {
                        continue;
                    }
                    String tgtField = fld.getString("tgtfield");
                    // Only the first dot splits, so "entry.field" goes under entry "entry" and any
                    // name without a dot is a header field.
                    int dot = tgtField.indexOf('.');
                    if (dot < 0) {
                        headFlds.add(fld);
                    } else {
                        entryFlds.computeIfAbsent(tgtField.substring(0, dot), k -> new ArrayList<>()).add(fld);
                    }
                }
                Map<String, DynamicObject> srcRows = new LinkedHashMap<>();
                // The key "" stands for the bill itself; every combination starts from it, and
                // read looks it up first.
                srcRows.put("", srcFormObj);
                // With perEntryRow, header sources such as "entry.name" over an entry of 3 rows
                // give 3 bases, each fixing one row; without it there is one base, and such a
                // header read takes the entry's first row. A source entry with no rows gives no
                // bases and so no target bill.
                List<Map<String, DynamicObject>> bases = perEntryRow
                        ? expand(srcRows, entryPath(srcFormObj, headFlds)) : Collections.singletonList(srcRows);
                for (Map<String, DynamicObject> base : bases) {
                    DynamicObject tgtObj = tgtHelper.generateEmptyDynamicObject();
                    headFlds.forEach(fld -> tgtObj.set(fld.getString("tgtfield"), read(base, fld.getString("srcfield"))));
                    entryFlds.forEach((entry, flds) -> {
                        DynamicObjectCollection tgtRows = tgtObj.getDynamicObjectCollection(entry);
                        // Rows already fixed in the base are reused, so in batch mode an entry is
                        // filled only from the source row its bill was made from; an empty source
                        // entry adds no target rows.
                        for (Map<String, DynamicObject> rows : expand(base, entryPath(srcFormObj, flds))) {
                            DynamicObject tgtRow = tgtRows.addNew();
                            // The entry name and its dot are cut off, so "entry.field" is set as
                            // "field" on the new row.
                            flds.forEach(fld -> tgtRow.set(fld.getString("tgtfield").substring(entry.length() + 1),
                                    read(rows, fld.getString("srcfield"))));
                        }
                    });
                    tgtObjs.add(tgtObj);
                }
            }
            // A form whose targets give no bill is still present, with an empty list.
            tgtObjMap.put(tgtForm, tgtObjs);
        });
        return new MapRelHandleResVal(tgtObjMap);
    }

    /**
     * The deepest entry the fields' source paths go through, as "entry.subentry" ("" for none).
     */
    private static String entryPath(DynamicObject srcFormObj, List<DynamicObject> flds) {
        String deepest = "";
        for (DynamicObject fld : flds) {
            String[] segs = fld.getString("srcfield").split("\\.");
            DynamicObject obj = srcFormObj;
            StringBuilder path = new StringBuilder();
            // Descends only while the segment holds a collection, and stops before the last
            // segment, which is the field itself. An empty entry is recorded and then ends the
            // walk, so "card.subentry.no" with no card rows gives "card".
            for (int i = 0; i < segs.length - 1 && obj != null && obj.get(segs[i]) instanceof DynamicObjectCollection; i++) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(segs[i]);
                path.append(i == 0 ? "" : ".").append(segs[i]);
                obj = rows.isEmpty() ? null : rows.get(0);
            }
            // The longer path wins; for example "card.name" and "card.subentry.no" give
            // "card.subentry".
            if (path.length() > deepest.length()) {
                deepest = path.toString();
            }
        }
        return deepest;
    }

    /**
     * Every combination of entry rows down the path, each keyed by entry path ("" the bill itself);
     * entries already fixed in the base are kept.
     */
    private static List<Map<String, DynamicObject>> expand(Map<String, DynamicObject> base, String entryPath) {
        // Starts with the base alone, so an empty path returns just the base.
        List<Map<String, DynamicObject>> result = Collections.singletonList(base);
        String parent = "";
        for (String seg : entryPath.isEmpty() ? new String[0] : entryPath.split("\\.")) {
            String path = parent.isEmpty() ? seg : parent + "." + seg;
            // A segment already fixed in the base keeps its row and is not expanded again.
            if (!base.containsKey(path)) {
                String parentPath = parent;
                // Each combination is replaced by one copy per child row of its parent's fixed
                // row; for example 2 card rows with 3 and 1 subentry rows give 4 combinations. A
                // parent with no child rows drops its combination.
                result = result.stream().flatMap(rows -> rows.get(parentPath).getDynamicObjectCollection(seg).stream().map(row -> {
                    Map<String, DynamicObject> next = new LinkedHashMap<>(rows);
                    next.put(path, row);
                    return next;
                })).collect(Collectors.toList());
            }
            parent = path;
        }
        return result;
    }

    private static Object read(Map<String, DynamicObject> rows, String srcField) {
        DynamicObject obj = rows.get("");
        String path = "";
        String rest = srcField;
        int dot;
        // Walks entries from the bill while the next segment holds a collection; dot > 0 also
        // stops at a path that begins with a dot.
        while ((dot = rest.indexOf('.')) > 0 && obj.get(rest.substring(0, dot)) instanceof DynamicObjectCollection) {
            String seg = rest.substring(0, dot);
            path = path.isEmpty() ? seg : path + "." + seg;
            DynamicObjectCollection entryRows = obj.getDynamicObjectCollection(seg);
            // Takes the row fixed for this path if there is one, else the entry's first row; an
            // empty entry with no fixed row makes the value null.
            obj = rows.containsKey(path) ? rows.get(path) : entryRows.isEmpty() ? null : entryRows.get(0);
            if (obj == null) {
                return null;
            }
            rest = rest.substring(dot + 1);
        }
        // rest is the remaining path read on the reached object; a non-entry segment followed by
        // more dots is passed whole to get.
        return obj.get(rest);
    }
}
