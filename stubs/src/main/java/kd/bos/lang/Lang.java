/*
 * Stand-in for the platform's language of a request.
 */
package kd.bos.lang;

public enum Lang {
    /**
     * Only zh_CN here; the platform's Lang has more languages, such as en_US.
     */
    zh_CN
}
