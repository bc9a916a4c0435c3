/*
 * Pairs one family-member entry row with its title and a sort position, so rows can be ordered by
 * memIndex; memIndex is 0 until it is set.
 */
package kd.sihc.soebs.common.constants.dto.approvalform;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 审批表家庭成员：成员称谓、按成员关系排定的顺序，以及所在的家庭成员分录行
 */
public class AppEdiFamilyDO {

    private String memtitle;

    private int memIndex;

    private DynamicObject familyDO;

    public void setMemtitle(String memtitle) {
        this.memtitle = memtitle;
    }

    public int getMemIndex() {
        return memIndex;
    }

    public void setMemIndex(int memIndex) {
        this.memIndex = memIndex;
    }

    public DynamicObject getFamilyDO() {
        return familyDO;
    }

    public void setFamilyDO(DynamicObject familyDO) {
        this.familyDO = familyDO;
    }
}
