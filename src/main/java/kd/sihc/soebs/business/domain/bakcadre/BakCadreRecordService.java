/*
 * Writes one backup cadre record per call, starting from an empty object of the record entity.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备干部记录（soebs_bakcadrerecord）：档案的每次变动一行
 */
public final class BakCadreRecordService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_bakcadrerecord");

    private BakCadreRecordService() {
    }

    /**
     * @param recordType  记录类型（"0"：入库）
     * @param idenSubject 呈报主题
     * @param recordDate  记录时间
     */
    public static void saveBakCadreRecord(long personId, long bakCadreFileId, String recordType, String idenSubject,
                                          Date recordDate) {
        // A fresh empty object each time means every call inserts a new record. person and
        // bakcadre are set from plain ids.
        DynamicObject record = HELPER.generateEmptyDynamicObject();
        record.set("person", personId);
        record.set("bakcadre", bakCadreFileId);
        record.set("recordtype", recordType);
        record.set("idensubject", idenSubject);
        record.set("recorddate", recordDate);
        // Saves just this one record.
        HELPER.saveOne(record);
    }
}
