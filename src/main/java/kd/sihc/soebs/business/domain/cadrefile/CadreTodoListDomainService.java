package kd.sihc.soebs.business.domain.cadrefile;

import java.util.List;
import java.util.Map;

/**
 * 干部待办（soebs_cadretodolist）领域服务
 */
public interface CadreTodoListDomainService {

    /**
     * 作废这些人员（人员本体id）待处理的待办
     */
    void invalidTodo(List<Long> personPids);

    /**
     * 按参数新建待处理的待办；参数值为id或基础资料对象
     */
    void create(List<Map<String, Object>> params);
}
