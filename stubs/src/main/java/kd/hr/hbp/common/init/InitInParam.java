/*
 * Stand-in for the HR platform's init (import) input parameter: the number of the batch being
 * imported.
 */
package kd.hr.hbp.common.init;

public class InitInParam {

    private final Long batchNumber;

    public InitInParam(Long batchNumber) {
        this.batchNumber = batchNumber;
    }

    public Long getBatchNumber() {
        return batchNumber;
    }
}
