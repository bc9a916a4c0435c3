/*
 * Creates cadre to-dos and moves them out of pending. create builds one pending to-do per
 * parameter map and saves them together. invalidTodo and finishTransmitTodo load pending to-dos by
 * person index id and hand them to changeStatus, which stamps the status, modifier and time, then
 * saves. Every path returns without saving when it has nothing to handle.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrefile.CadreTodoListDomainService;

/**
 * 干部待办（soebs_cadretodolist）：新建、作废、完成转交的待办。
 * 待办类型 todotype：1 建立干部档案，2 干部管理权组织变更，3 干部离任；
 * 处理状态 operatestatus：1 待处理，2 已完成，3 已作废。
 */
public class CadreTodoListDomainServiceImpl implements CadreTodoListDomainService {

    private static final Log LOG = LogFactory.getLog(CadreTodoListDomainServiceImpl.class);

    private static final HRBaseServiceHelper REPOSITORY = HRBaseServiceHelper.create("soebs_cadretodolist");

    /**
     * Pending is the only status that create sets and the only one that the lookups select.
     */
    private static final String PENDING = "1";

    private static final String FINISHED = "2";

    private static final String VOIDED = "3";

    /**
     * The to-do's own fields as the callers name them in the params; "pid" only identifies the
     * person and is reached on the to-do through person.personindexid.
     */
    private static final String[] TODO_FIELDS = {"todotype", "eventsource", "person", "employee", "depemp",
            "cadrecategory", "adminorg", "company", "position", "stdposition", "job", "org", "manageorg",
            "targetmanageorg", "emprelationtype", "laborrelstatus", "appremoverel"};

    @Override
    public void create(List<Map<String, Object>> params) {
        // Null or empty input saves nothing.
        if (params == null || params.isEmpty()) {
            return;
        }
        // One user and one timestamp are shared by every to-do created in this call.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> todos = new ArrayList<>(params.size());
        for (Map<String, Object> param : params) {
            DynamicObject todo = REPOSITORY.generateEmptyDynamicObject();
            for (String field : TODO_FIELDS) {
                Object value = param.get(field);
                if (value != null) {
                    todo.set(field, value);
                }
            }
            // Status is always pending, whatever the parameters say.
            todo.set("operatestatus", PENDING);
            todo.set("creator", currUserId);
            todo.set("createtime", now);
            todo.set("modifier", currUserId);
            todo.set("modifytime", now);
            todos.add(todo);
        }
        // All to-dos are saved in a single call.
        REPOSITORY.save(todos.toArray(new DynamicObject[0]));
        LOG.info("CadreTodoListDomainServiceImpl.create count:{}", todos.size());
    }

    @Override
    public void invalidTodo(List<Long> personPids) {
        if (personPids == null || personPids.isEmpty()) {
            return;
        }
        // Selects pending to-dos of every type for these person index ids.
        invalidTodo(REPOSITORY.loadDynamicObjectArray(new QFilter[] {
                new QFilter("person.personindexid", "in", personPids),
                new QFilter("operatestatus", "=", PENDING)}));
    }

    /**
     * 作废给定的待办
     */
    public void invalidTodo(DynamicObject[] todos) {
        changeStatus(todos, VOIDED);
    }

    /**
     * 转交完成后，完成这些人员（人员本体id -> 转交到的管理权组织）待处理的管理权组织变更待办
     */
    public void finishTransmitTodo(Map<Long, Long> targetManageOrg) {
        if (targetManageOrg == null || targetManageOrg.isEmpty()) {
            return;
        }
        // Only pending type "2" to-dos are finished. The map's keys choose the persons, and its
        // values are not read.
        changeStatus(REPOSITORY.loadDynamicObjectArray(new QFilter[] {
                new QFilter("person.personindexid", "in", new ArrayList<>(targetManageOrg.keySet())),
                new QFilter("todotype", "=", "2"),
                new QFilter("operatestatus", "=", PENDING)}), FINISHED);
    }

    private void changeStatus(DynamicObject[] todos, String operateStatus) {
        // When nothing was loaded, no save and no log happen.
        if (todos == null || todos.length == 0) {
            return;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        // Only status, modifier and modify time change, and the creator fields stay as they were.
        for (DynamicObject todo : todos) {
            todo.set("operatestatus", operateStatus);
            todo.set("modifier", currUserId);
            todo.set("modifytime", now);
        }
        REPOSITORY.save(todos);
        LOG.info("CadreTodoListDomainServiceImpl.changeStatus status:{}, count:{}", operateStatus, todos.length);
    }
}
