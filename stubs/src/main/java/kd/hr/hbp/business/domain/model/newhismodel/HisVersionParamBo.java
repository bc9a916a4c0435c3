/*
 * Stand-in for the HR platform's history-model request: the objects to save as versions of one
 * entity, and how.
 */
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionParamBo {

    private DynamicObject[] hisDyns;
    private boolean effImmediately;
    private boolean atomicTrans;
    private String entityNumber;
    private String operateType;
    private Long eventId;
    private Long mainBoId;

    public DynamicObject[] getHisDyns() {
        return hisDyns;
    }

    public void setHisDyns(DynamicObject[] hisDyns) {
        this.hisDyns = hisDyns;
    }

    public void setEffImmediately(boolean effImmediately) {
        this.effImmediately = effImmediately;
    }

    public void setAtomicTrans(boolean atomicTrans) {
        this.atomicTrans = atomicTrans;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getMainBoId() {
        return mainBoId;
    }

    public void setMainBoId(Long mainBoId) {
        this.mainBoId = mainBoId;
    }
}
