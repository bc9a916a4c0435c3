/*
 * Unchecked exception that carries a failed licence-check result and uses the result's message as
 * its own.
 */
package kd.sihc.soebs.common.exception;

import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * 许可校验未通过：携带校验结果，用于回滚事务后按结果提示
 */
public class CertVerifyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Transient because CertResDTO does not implement Serializable, so the result is lost if the
     * exception is serialized.
     */
    private final transient CertResDTO<String> verifyResult;

    public CertVerifyException(CertResDTO<String> verifyResult) {
        // verifyResult is dereferenced here, so passing null throws NullPointerException before
        // the exception is built.
        super(verifyResult.getMessage());
        this.verifyResult = verifyResult;
    }

    public CertResDTO<String> getVerifyResult() {
        return verifyResult;
    }
}
