/*
 * Decides, for each incoming backup-cadre object, whether to add a version to an existing cadre
 * file or to create a new one. It collects each object's "person", maps person ids to person index
 * ids through insertPersonIndexId, looks up existing cadre files by those index ids, and then
 * builds one strategy object per input, in input order.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.business.service.bakcadre.BakCadreAddStrategyBO;
import kd.sdk.sihc.soebs.business.service.bakcadre.IBakCadreAddStrategyService;
import kd.sdk.sihc.soecadm.enums.AddStrategy;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;

public class StdBakCadreAddStrategyService implements IBakCadreAddStrategyService {
    @Override
    public List<BakCadreAddStrategyBO> calculateAddStrategy(List<DynamicObject> bakCadres) {
        List<Long> pids = new ArrayList<>(bakCadres.size());
        List<DynamicObject> persons = new ArrayList<>(bakCadres.size());
        bakCadres.stream().forEach(bakCadre -> persons.add(bakCadre.getDynamicObject("person")));
        Map<Long, Long> pidByPersonId = SihcIHRPIPersonService.insertPersonIndexId(persons);
        // The index-id list follows the order of bakCadres and is used only to query existing
        // files in one batch.
        bakCadres.stream().forEach(bakCadre -> pids.add(pidByPersonId.get(bakCadre.getDynamicObject("person").getLong("id"))));
        Map<Long, DynamicObject> existedBakCadres = BakCadreFileService.queryBakCadreFileByPids(pids);
        List<BakCadreAddStrategyBO> result = new ArrayList<>();
        bakCadres.forEach(bakCadre -> {
            long personId = bakCadre.getDynamicObject("person").getLong("id");
            long pid = pidByPersonId.get(personId);
            // For example, if index id 500 already has a file, the result is ADDVERSION carrying
            // that file; otherwise it is NEW with no cadre set. Either way the person id is
            // recorded.
            if (existedBakCadres.containsKey(pid)) {
                BakCadreAddStrategyBO strategyBO = new BakCadreAddStrategyBO();
                strategyBO.setCadre(existedBakCadres.get(pid));
                strategyBO.setStrategy(AddStrategy.ADDVERSION);
                strategyBO.setPersonId(personId);
                result.add(strategyBO);
            } else  {
                BakCadreAddStrategyBO strategyBO = new BakCadreAddStrategyBO();
                strategyBO.setStrategy(AddStrategy.NEW);
                strategyBO.setPersonId(personId);
                result.add(strategyBO);
            }
        });
        return result;
    }
}
