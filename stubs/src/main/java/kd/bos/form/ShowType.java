/*
 * Stand-in for the platform's show types of a form (only those the module uses).
 */
package kd.bos.form;

public enum ShowType {
    Modal,
    MainNewTabPage
}
