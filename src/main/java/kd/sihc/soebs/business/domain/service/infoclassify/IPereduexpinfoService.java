package kd.sihc.soebs.business.domain.service.infoclassify;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;

/**
 * 学历信息服务：人员学历记录及其资格证书的查询、新增和修改
 */
public interface IPereduexpinfoService {

    DynamicObject getPereduexpinfo(Long pereduexpinfoId);

    /** The record's certificate rows keyed by certificate type id. */
    Map<Long, DynamicObject> queryMapPereduexpcert(Long pereduexpId);

    /** Ids of the enabled certificate types. */
    List<Long> queryCerttype();

    DynamicObject[] queryAllCerttype();

    /** A new certificate row of the type, filled from the form's fields for that type. */
    DynamicObject coverPereduexpinfoToPereduexpcert(DynamicObject dataEntity, Long certtypeId);

    DynamicObject getPereduexpcertIdByPereduexpIdAndCerttypeId(Long pkId, long certtypeId);

    HrpiServiceOperateResult insertPereduexpinfo(DynamicObject dataEntity);

    /**
     * checkChangedMap: the record's entity key, and the certificate entity key followed by
     * "_certtypeId", each true when that part of the form changed.
     */
    HrpiServiceOperateResult updatePereduexpinfo(Long pkId, DynamicObject dataEntity, Map<String, Boolean> checkChangedMap);

    int queryExistsByPersonId(long personId);
}
