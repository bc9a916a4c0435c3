/*
 * Stand-in for the personnel SDK's info-classify entity key: the form key it was looked up by.
 */
package kd.sdk.hr.hspm.common.dto;

public class InfoClassifyEntityKeyDTO {

    private final String formKey;

    private InfoClassifyEntityKeyDTO(String formKey) {
        this.formKey = formKey;
    }

    public static InfoClassifyEntityKeyDTO getEntityKeyEnumByFormKey(String formKey) {
        return new InfoClassifyEntityKeyDTO(formKey);
    }

    public String getFormKey() {
        return formKey;
    }
}
