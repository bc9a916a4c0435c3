/*
 * Stand-in for the platform's operation context: one per run, only handed on.
 */
package kd.bos.context;

public class OperationContext {

    private static final OperationContext CURRENT = new OperationContext();

    public static OperationContext get() {
        return CURRENT;
    }
}
