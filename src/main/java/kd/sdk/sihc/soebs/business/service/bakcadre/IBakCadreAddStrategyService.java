package kd.sdk.sihc.soebs.business.service.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 扩展点：后备干部入库时新建档案还是新增档案版本
 */
public interface IBakCadreAddStrategyService {

    /**
     * @param bakCadres 后备干部，各带人员（person）
     * @return 与入参同序，每人一条
     */
    List<BakCadreAddStrategyBO> calculateAddStrategy(List<DynamicObject> bakCadres);
}
