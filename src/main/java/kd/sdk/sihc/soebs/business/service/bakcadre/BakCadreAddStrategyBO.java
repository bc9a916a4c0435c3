/*
 * Holds the result for one reserve cadre: the AddStrategy chosen for it, the person id, and an
 * existing record that is set only when a caller provides one.
 */
package kd.sdk.sihc.soebs.business.service.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soecadm.enums.AddStrategy;

/**
 * 一名后备干部的入库方式；新增版本时带已有档案
 */
public class BakCadreAddStrategyBO {

    /**
     * Stays null until setCadre is called, and nothing in this class ties it to the strategy
     * value.
     */
    private DynamicObject cadre;
    private AddStrategy strategy;
    /**
     * A primitive long, so a person id that was never set reads as 0, not null.
     */
    private long personId;

    public DynamicObject getCadre() {
        return cadre;
    }

    public void setCadre(DynamicObject cadre) {
        this.cadre = cadre;
    }

    public AddStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(AddStrategy strategy) {
        this.strategy = strategy;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }
}
