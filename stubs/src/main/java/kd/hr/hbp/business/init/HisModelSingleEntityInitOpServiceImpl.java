/*
 * Stand-in for the HR platform's init (import) service base for one history-model entity. After
 * the save, the framework calls changeSuccessStatus(): the records of this batch that are still
 * pending (initstatus "0") are marked done (initstatus "2").
 */
package kd.hr.hbp.business.init;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public abstract class HisModelSingleEntityInitOpServiceImpl extends AbstractInitDomainDataService {

    public void changeSuccessStatus() {
        Long batchNumber = getInitInParam().getBatchNumber();
        for (String entity : Store.entities()) {
            for (DynamicObject row : Store.rows(entity)) {
                if (QFilter.same(row.get("initbatch"), batchNumber) && QFilter.same(row.get("initstatus"), "0")) {
                    row.set("initstatus", "2");
                    Store.put(row);
                }
            }
        }
    }
}
