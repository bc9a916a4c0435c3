/*
 * Stand-in for the personnel SDK's enum of the education-record entities: each names its entity.
 */
package kd.sdk.hr.hspm.common.enums;

public enum PereduexpinfoFieldEnum {
    HRPI_PEREDUEXP("hrpi_pereduexp"),
    HRPI_PEREDUEXPCERT("hrpi_pereduexpcert");

    private final String formKey;

    PereduexpinfoFieldEnum(String formKey) {
        this.formKey = formKey;
    }

    public String getFormKey() {
        return formKey;
    }
}
