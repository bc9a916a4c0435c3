/*
 * Relays approval-flow actions on pending tasks (consent one task, and batch consent, terminate or
 * reject) to the remote HRMP activity service through HRMServiceHelper.invokeHRMPService. Each
 * method packs its arguments into an Object array in the order task id(s), user id, message, and
 * names the remote method by a string. The returned OperationResult's success flag is only logged,
 * and the methods return nothing to the caller.
 */
package kd.sihc.soebs.business.application.external.activity;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class ActivityFlowExternalService {

	private static final Log LOG = LogFactory.getLog(ActivityFlowExternalService.class);

	/**
	 * App id passed as the first argument of every remote call in this class.
	 */
	private static String APP_ID = "hrcs";

	/**
	 * Remote service name shared by all four calls; the operation itself is chosen by the
	 * method-name string at each call site.
	 */
	private static String SERVICE_NAME = "IHRCSActivityService";

	/**
	 * 根据待办ID流程环节-同意
	 *
	 * @param taskId 流程待办ID
	 * @param userId 当前用户ID
	 * @param msg    意见
	 */
	public void consentTask(Long taskId, Long userId, String msg) {
		// Only the single-task consent falls back to the current request's user when no user id is
		// given; the batch methods pass userId through as received, null included.
		if (userId == null) {
			userId = RequestContext.get().getCurrUserId();
		}
		LOG.info("ActivityFlowExternalService.consentTask, taskId: {}, userId: {}, msg: {}", taskId, userId, msg);
		// The remote call returns Object, so the cast assumes the service answers with an
		// OperationResult.
		OperationResult result = (OperationResult) HRMServiceHelper
			.invokeHRMPService(APP_ID, SERVICE_NAME, "consentTask", new Object[]{taskId, userId, msg});
		// A failed result is logged, not thrown or returned.
		LOG.info("ActivityFlowExternalService.consentTask result: {}", result.isSuccess());
	}

	/**
	 * 批量同意
	 *
	 * @param taskIds 待办ID集合
	 * @param userId  操作人ID
	 * @param msg     操作意见
	 */
	public void batchConsentTask(List<Long> taskIds, Long userId, String msg) {
		// The task id list is sent whole in one remote call rather than one call per task.
		LOG.info("ActivityFlowExternalService.batchConsentTask, taskIds: {}, userId: {}, msg: {}", taskIds, userId, msg);
		OperationResult result = (OperationResult) HRMServiceHelper
			.invokeHRMPService(APP_ID, SERVICE_NAME, "batchConsentTask", new Object[]{taskIds, userId, msg});
		LOG.info("ActivityFlowExternalService.batchConsentTask result: {}", result.isSuccess());
	}

	/**
	 * 批量终止
	 */
	public void batchTerminateTask(List<Long> taskIds, Long userId, String msg) {
		LOG.info("ActivityFlowExternalService.batchTerminateTask， taskIds: {}， userId: {}, msg: {}", taskIds, userId,
			msg);
		OperationResult result = (OperationResult) HRMServiceHelper
			.invokeHRMPService(APP_ID, SERVICE_NAME, "batchTerminateTask", new Object[]{taskIds, userId, msg});
		LOG.info("ActivityFlowExternalService.batchTerminateTask, result: {}", result.isSuccess());
	}

	/**
	 * 批量驳回
	 */
	public void batchRejectTask(List<Long> taskIds, Long userId, String msg) {
		LOG.info("ActivityFlowExternalService.batchRejectTask, taskIds: {}, userId: {}, msg: {}", taskIds, userId, msg);
		OperationResult result = (OperationResult) HRMServiceHelper
			.invokeHRMPService(APP_ID, SERVICE_NAME, "batchRejectTask", new Object[]{taskIds, userId, msg});
		LOG.info("ActivityFlowExternalService.batchRejectTask result: {}", result.isSuccess());
	}

}
