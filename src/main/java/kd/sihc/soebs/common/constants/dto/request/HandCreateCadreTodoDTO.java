/*
 * Records the checks and the outcome of creating a cadre to-do by hand for one employment: the
 * employment and person index ids, whether an effective cadre file and an effective cadre identity
 * exist, the identity object itself, and whether the to-do was created. It only stores values, and
 * all fields start as null.
 */
package kd.sihc.soebs.common.constants.dto.request;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 手工创建干部待办的校验及结果：雇佣关系、人员本体id、是否已有生效的干部档案、是否有生效的干部身份
 * （及其对象）、待办是否已创建
 */
public class HandCreateCadreTodoDTO {

    private Long employeeId;

    private Long personIndexId;

    private Boolean haveCadreEffect;

    private Boolean haveEmpcadreEffect;

    /**
     * Set separately from haveEmpcadreEffect; the class does not keep the flag and the object in
     * step.
     */
    private DynamicObject empcadreEffectDO;

    private Boolean createCadreTodoSuccess;

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getPersonIndexId() {
        return personIndexId;
    }

    public void setPersonIndexId(Long personIndexId) {
        this.personIndexId = personIndexId;
    }

    /**
     * Returns the boxed flag, so despite the is- prefix it can be null, and using it directly in
     * an if unboxes it and throws NullPointerException when it was never set.
     */
    public Boolean isHaveCadreEffect() {
        return haveCadreEffect;
    }

    public void setHaveCadreEffect(Boolean haveCadreEffect) {
        this.haveCadreEffect = haveCadreEffect;
    }

    public Boolean isHaveEmpcadreEffect() {
        return haveEmpcadreEffect;
    }

    public void setHaveEmpcadreEffect(Boolean haveEmpcadreEffect) {
        this.haveEmpcadreEffect = haveEmpcadreEffect;
    }

    public DynamicObject getEmpcadreEffectDO() {
        return empcadreEffectDO;
    }

    public void setEmpcadreEffectDO(DynamicObject empcadreEffectDO) {
        this.empcadreEffectDO = empcadreEffectDO;
    }

    public Boolean getCreateCadreTodoSuccess() {
        return createCadreTodoSuccess;
    }

    public void setCreateCadreTodoSuccess(Boolean createCadreTodoSuccess) {
        this.createCadreTodoSuccess = createCadreTodoSuccess;
    }
}
