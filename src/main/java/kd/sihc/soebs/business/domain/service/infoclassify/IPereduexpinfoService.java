/*
 * Declares the service for a person's education records and the qualification certificates
 * attached to them: reading a record, its certificate rows keyed by certificate type id, and the
 * certificate types, building one certificate row from form data, and inserting or updating a
 * record.
 */
package kd.sihc.soebs.business.domain.service.infoclassify;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;

/**
 * 学历信息服务：人员学历记录及其资格证书的查询、新增和修改
 */
public interface IPereduexpinfoService {

    /**
     * Reads one education record by its id.
     */
    DynamicObject getPereduexpinfo(Long pereduexpinfoId);

    /** 学历记录的资格证书行，按证书类型id */
    Map<Long, DynamicObject> queryMapPereduexpcert(Long pereduexpId);

    /** 启用的证书类型id */
    List<Long> queryCerttype();

    /**
     * Returns the certificate-type objects themselves, where queryCerttype returns only ids.
     */
    DynamicObject[] queryAllCerttype();

    /** 按表单中该证书类型的字段生成的新证书行 */
    DynamicObject coverPereduexpinfoToPereduexpcert(DynamicObject dataEntity, Long certtypeId);

    DynamicObject getPereduexpcertIdByPereduexpIdAndCerttypeId(Long pkId, long certtypeId);

    /**
     * Insert and update report their outcome through the same HrpiServiceOperateResult type.
     */
    HrpiServiceOperateResult insertPereduexpinfo(DynamicObject dataEntity);

    /**
     * checkChangedMap：学历记录的实体编码，以及证书实体编码加“_证书类型id”，表单中该部分有改动时为 true
     */
    HrpiServiceOperateResult updatePereduexpinfo(Long pkId, DynamicObject dataEntity, Map<String, Boolean> checkChangedMap);

    int queryExistsByPersonId(long personId);
}
