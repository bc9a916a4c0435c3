/*
 * Stand-in for the workflow engine's flow node. The module only passes lists of them on.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFFlowNode {
}
