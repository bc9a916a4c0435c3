package kd.sihc.soebs.business.task;

/**
 * The licence initialisation task; its class names the log that PermUpdateInsensibleTask writes to.
 */
public class LicenseInitTask {
}
