/*
 * Writes snapshots of cadre files into soebs_cadrefilesnap, keeps each snapshot's latestcadrefile
 * on the newest file version, and renumbers rulesortnum within manage orgs. A snapshot copies
 * SNAP_FIELDS from the file and links both cadrefile and latestcadrefile to it. When a file gets a
 * new version, updateCadreFileSnapLatestVerByNewFiles moves latestcadrefile by boid, while
 * cadrefile keeps the version that was captured. Both sortCadreFile overloads go through sort.
 */
package kd.sihc.soebs.business.application.service.cadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;

/**
 * 干部档案应用服务：档案快照（soebs_cadrefilesnap）及其最新版本，干部档案的规则排序号
 */
public class CadreFileApplicationService {

    private static final Log LOG = LogFactory.getLog(CadreFileApplicationService.class);

    private static final HRBaseServiceHelper CADRE_FILE_HELPER = HRBaseServiceHelper.create("soebs_cadrefile");

    private static final HRBaseServiceHelper SNAP_HELPER = HRBaseServiceHelper.create("soebs_cadrefilesnap");

    /**
     * The cadre file's fields a snapshot keeps as they were when it was taken.
     */
    private static final String[] SNAP_FIELDS = {"person", "name", "number", "employee", "depemp", "company",
            "adminorg", "org", "position", "stdposition", "job", "cadrecategory", "emprelationtype", "laborrelstatus",
            "manageorg", "businessstatus", "cadrestatus", "validdate", "appremoverel"};

    /**
     * 生成档案快照：每个档案一份，记下快照时的档案版本及字段、来源和新的管理权组织（按档案id取参数）
     */
    public void createCadreFileSnap(List<DynamicObject> cadreFiles, Map<Long, CadreFileSnapBO> snapBOMap) {
        if (cadreFiles == null || cadreFiles.isEmpty()) {
            return;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> snaps = new ArrayList<>(cadreFiles.size());
        for (DynamicObject cadreFile : cadreFiles) {
            DynamicObject snap = SNAP_HELPER.generateEmptyDynamicObject();
            // Copies values as read, reference objects included. This assumes the snapshot entity
            // has a field with the same name for each entry in SNAP_FIELDS.
            for (String field : SNAP_FIELDS) {
                snap.set(field, cadreFile.get(field));
            }
            snap.set("cadrefile", cadreFile);
            // Both links start at the same version; only latestcadrefile is moved later.
            snap.set("latestcadrefile", cadreFile);
            // snapBOMap must not be null, though it may be empty. A file missing from it still
            // gets a snapshot, just without createsource and newmanageorg.
            CadreFileSnapBO snapBO = snapBOMap.get(cadreFile.getLong("id"));
            if (snapBO != null) {
                snap.set("createsource", snapBO.getCreateSource());
                snap.set("newmanageorg", snapBO.getNewManagerOrgId());
            }
            // One timestamp and one user for the whole batch, so all snapshots from one call share
            // snapdate and createtime.
            snap.set("snapdate", now);
            snap.set("creator", currUserId);
            snap.set("createtime", now);
            snaps.add(snap);
        }
        SNAP_HELPER.save(snaps.toArray(new DynamicObject[0]));
        LOG.info("CadreFileApplicationService.createCadreFileSnap count:{}", snaps.size());
    }

    /**
     * 档案生成新版本后，把同一档案（boid）的快照的最新版本指向新版本
     */
    public void updateCadreFileSnapLatestVerByNewFiles(List<DynamicObject> newCadreFiles) {
        if (newCadreFiles == null || newCadreFiles.isEmpty()) {
            return;
        }
        Map<Long, DynamicObject> fileByBoid = newCadreFiles.stream()
                .collect(Collectors.toMap(file -> file.getLong("boid"), Function.identity(), (v1, v2) -> v2));
        DynamicObject[] snaps = SNAP_HELPER.loadDynamicObjectArray(new QFilter[] {
                new QFilter("cadrefile.boid", "in", new ArrayList<>(fileByBoid.keySet()))});
        for (DynamicObject snap : snaps) {
            snap.set("latestcadrefile", fileByBoid.get(snap.getLong("cadrefile.boid")));
        }
        if (snaps.length > 0) {
            SNAP_HELPER.save(snaps);
        }
    }

    /**
     * 重排这些档案所在管理权组织下的档案
     */
    public void sortCadreFile(List<DynamicObject> cadreFiles) {
        if (cadreFiles == null || cadreFiles.isEmpty()) {
            return;
        }
        // Ids are made distinct: files in orgs 10, 10 and 20 give [10, 20]. Every file in those
        // orgs is renumbered, not only the ones passed in.
        List<Long> manageOrgIds = cadreFiles.stream().map(file -> file.getLong("manageorg.id"))
                .distinct().collect(Collectors.toList());
        sort(new QFilter("manageorg", "in", manageOrgIds));
    }

    /**
     * 重排全部管理权组织下的档案
     */
    public void sortCadreFile() {
        // A null filter means sort adds no manage-org condition.
        sort(null);
    }

    /**
     * Within each manage org, the current files in effect are numbered 1..n (rulesortnum) in the order
     * of their admin org in the org structure, then cadre category, then file number. Only files
     * whose number changes are written, in place on the current version (no new version).
     */
    private void sort(QFilter manageOrgFilter) {
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("iscurrentversion", "=", "1"));
        filters.add(new QFilter("businessstatus", "=", "1"));
        if (manageOrgFilter != null) {
            filters.add(manageOrgFilter);
        }
        DynamicObject[] cadreFiles = CADRE_FILE_HELPER.loadDynamicObjectArray(filters.toArray(new QFilter[0]));
        // Numbering restarts at 1 for each manage-org group.
        Map<Long, List<DynamicObject>> byManageOrg = Arrays.stream(cadreFiles)
                .collect(Collectors.groupingBy(file -> file.getLong("manageorg.id"), LinkedHashMap::new,
                        Collectors.toList()));
        // text turns nulls into "", so files missing an admin org, category or number sort first
        // instead of throwing NullPointerException.
        Comparator<DynamicObject> order = Comparator
                .comparing((DynamicObject file) -> text(file, "adminorg.structlongnumber"))
                .thenComparing(file -> text(file, "cadrecategory.number"))
                .thenComparing(file -> text(file, "number"));
        List<DynamicObject> changed = new ArrayList<>(cadreFiles.length);
        byManageOrg.values().forEach(files -> {
            files.sort(order);
            for (int i = 0; i < files.size(); i++) {
                DynamicObject file = files.get(i);
                // Example: sorted files holding 1, 3, 2 get 1, 2, 3, and only the second and third
                // are written.
                if (file.getInt("rulesortnum") != i + 1) {
                    file.set("rulesortnum", i + 1);
                    changed.add(file);
                }
            }
        });
        // Skipped when nothing changed, so a run over files that are already numbered writes
        // nothing.
        if (!changed.isEmpty()) {
            CADRE_FILE_HELPER.update(changed.toArray(new DynamicObject[0]));
        }
        LOG.info("CadreFileApplicationService.sortCadreFile files:{}, changed:{}", cadreFiles.length, changed.size());
    }

    /**
     * Null-safe read used by the sort comparator.
     */
    private static String text(DynamicObject file, String path) {
        String value = file.getString(path);
        return value == null ? "" : value;
    }
}
