/*
 * Looks up appointment and removal records in hrpi_appointremoverel that match an employee's
 * position-organization relation, and merges experience lists so that one record is not shown
 * twice. Both find methods take the relation as a map of field values plus an optional dispatch
 * batch number. They first try a batch-number query, then fall back to matching by admin org,
 * apositiontype, company and postype. Each returns a map that holds the chosen record under
 * KEY_APPREMREL, or an empty map when nothing is chosen. The effective lookup keeps a fallback
 * result only if it is unique, while the invalid lookup takes the latest appointdate among several
 * matches.
 */
package kd.sihc.soebs.business.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.appointeditor.Experience;

/**
 *任免去重查询规则查询工具类
 **/
public class AppRemRelDistinctUtil {
    private static final Log LOG = LogFactory.getLog(AppRemRelDistinctUtil.class);
    /**
     * A single helper for the hrpi_appointremoverel entity, shared by every instance and every
     * call.
     */
    private static final HRBaseServiceHelper APPREMREL_SERVICE_HELPER = new  HRBaseServiceHelper("hrpi_appointremoverel");

    public static final String KEY_EMPPOSORGREL = "empposorgrel";

    /**
     * The key under which both find methods put the record they choose.
     */
    public static final String KEY_APPREMREL = "appremrel";


    /**
     * Expects keys such as person, adminorg_id, apositiontype, company_id and postype_id in the
     * map, and accepts an empty batch number. Returns at most one effective record.
     */
    public  Map<String, DynamicObject> findAppRemRelByEmpposorgrel(Map<String, Object> empposorgrel, String dispbatchnumber) {
        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel empposorgrel is {}", empposorgrel);
        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel dispbatchnumber is {}", dispbatchnumber);
        Map<String, DynamicObject> result = Maps.newHashMapWithExpectedSize(16);
        Long empposorgId = (Long) empposorgrel.get("id");
        String personName = (String)empposorgrel.get("person");
        // Matching is by person name rather than by id, so every query below is limited to records
        // of people with that name.
        QFilter nameFilter = new QFilter("person.name", "=", personName);

        //businessstatus 1 生效
        QFilter statusFilter = new QFilter("businessstatus", "=", "1");

        // Every query also requires the current version and a datastatus of 0 or 1, on top of the
        // business status.
        QFilter currentFilter = new QFilter("iscurrentversion","=", "1");
        QFilter datastatusFilter = new QFilter("datastatus","in", new String[]{"0","1"});

        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel nameFilter is {}", nameFilter);
        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel statusFilter is {}", statusFilter);

        //if 通过任免记录追溯，则直接退出
        if(HRStringUtils.isNotEmpty(dispbatchnumber)){
            QFilter dispbatchnumberFilter = new QFilter("appointdispatchnymber", "=", dispbatchnumber);
            DynamicObject[] results = APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{nameFilter,
                    dispbatchnumberFilter,
                    statusFilter,
                    currentFilter,
                    datastatusFilter});
            LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel results length is {}", results.length);
            if(results.length == 1){
                result.put(KEY_APPREMREL, results[0]);
                return result;
            }
        }

        // The fallback search always requires the admin org to match, and position filters are
        // added to it below according to apositiontype.
        QFilter adminFilter = new QFilter("adminorgvid.boid", "=", empposorgrel.get("adminorg_id"));
        String apositiontype = (String) empposorgrel.get("apositiontype");
        // An empty apositiontype adds no position filters. "0" adds stdposition, "1" adds position
        // and "2" adds job, while any other value adds only the apositiontype equality. The chosen
        // id must be non-null in the map because toString() is called on it, and an empty id
        // leaves that filter off.
        if(!HRObjectUtils.isEmpty(apositiontype)){
            adminFilter.and(new QFilter("apositiontype", "=", empposorgrel.get("apositiontype")));
            if(HRStringUtils.equals(apositiontype, "0")){
                if(HRStringUtils.isNotEmpty(empposorgrel.get("stdposition_id").toString())){
                    adminFilter.and(new QFilter("stdpositionvid.boid", "=", empposorgrel.get("stdposition_id")));
                }
            } else if(HRStringUtils.equals(apositiontype, "1")){
                if(HRStringUtils.isNotEmpty(empposorgrel.get("position_id").toString())){
                    adminFilter.and(new QFilter("positionvid.boid", "=", empposorgrel.get("position_id")));
                }
            } else if (HRStringUtils.equals(apositiontype, "2")) {
                if(HRStringUtils.isNotEmpty(empposorgrel.get("job_id").toString())){
                    adminFilter.and(new QFilter("jobvid.boid", "=", empposorgrel.get("job_id")));
                }
            }
        }

        // Company and postype are always required, whether or not a position filter was added.
        adminFilter.and(new QFilter("company.boid", "=", empposorgrel.get("company_id")));
        adminFilter.and(new QFilter("postype", "=", empposorgrel.get("postype_id")));

        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel adminFilter is {}", adminFilter);
        DynamicObject[] results = APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{nameFilter,
                adminFilter,
                statusFilter,
                currentFilter,
                datastatusFilter});
        LOG.info("AppRemRelDistinctUtil.findAppRemRelByEmpposorgrel doudi results length is {}", results.length);
        // Only a unique match is kept, and with zero or several matches the returned map is empty.
        if(results.length == 1){
            result.put(KEY_APPREMREL, results[0]);
            return result;
        }
        return result;
    }

    /**
     * Runs the same search as findAppRemRelByEmpposorgrel, but for records with businessstatus 2,
     * and differs only when the fallback finds several matches.
     */
    public Map<String, DynamicObject> findInvalidAppRemRelByEmpposorgrel(Map<String, Object> empposorgrel,String dispbatchnumber) {
        LOG.info("AppRemRelDistinctUtil.findInvalidAppRemRelByEmpposorgrel empposorgrel is {}", empposorgrel);
        LOG.info("AppRemRelDistinctUtil.findInvalidAppRemRelByEmpposorgrel dispbatchnumber is {}", dispbatchnumber);
        Map<String, DynamicObject> result = Maps.newHashMapWithExpectedSize(16);

        String personName = (String)empposorgrel.get("person");
        QFilter nameFilter = new QFilter("person.name", "=", personName);

        //businessstatus 2 失效
        QFilter statusFilter = new QFilter("businessstatus", "=", "2");
        QFilter currentFilter = new QFilter("iscurrentversion","=", "1");
        QFilter datastatusFilter = new QFilter("datastatus","in", new String[]{"0","1"});

        LOG.info("AppRemRelDistinctUtil.findInvalidAppRemRelByEmpposorgrel nameFilter is {}", nameFilter);
        LOG.info("AppRemRelDistinctUtil.findInvalidAppRemRelByEmpposorgrel statusFilter is {}", statusFilter);

        //if 通过任免记录追溯，则直接退出
        if(HRStringUtils.isNotEmpty(dispbatchnumber)){
            QFilter dispbatchnumberFilter = new QFilter("appointdispatchnymber", "=", dispbatchnumber);
            DynamicObject[] results = APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{nameFilter,
                    dispbatchnumberFilter,
                    statusFilter,
                    currentFilter,
                    datastatusFilter});
            LOG.info("AppRemRelDistinctUtil.findInvalidAppRemRelByEmpposorgrel results length is {}", results.length);
            if(results.length == 1){
                result.put(KEY_APPREMREL, results[0]);
                return result;
            }
        }

        QFilter adminFilter = new QFilter("adminorgvid.boid", "=", empposorgrel.get("adminorg_id"));
        String apositiontype = (String) empposorgrel.get("apositiontype");
        if(!HRObjectUtils.isEmpty(apositiontype)){
            adminFilter.and(new QFilter("apositiontype", "=", empposorgrel.get("apositiontype")));
            if(HRStringUtils.equals(apositiontype, "0")){
                if(HRStringUtils.isNotEmpty(empposorgrel.get("stdposition_id").toString())){
                    adminFilter.and(new QFilter("stdpositionvid.boid", "=", empposorgrel.get("stdposition_id")));
                }
            } else if(HRStringUtils.equals(apositiontype, "1")){
                if(HRStringUtils.isNotEmpty(empposorgrel.get("position_id").toString())){
                    adminFilter.and(new QFilter("positionvid.boid", "=", empposorgrel.get("position_id")));
                }
            } else if (HRStringUtils.equals(apositiontype, "2")) {
                if(HRStringUtils.isNotEmpty(empposorgrel.get("job_id").toString())){
                    adminFilter.and(new QFilter("jobvid.boid", "=", empposorgrel.get("job_id")));
                }
            }
        }

        adminFilter.and(new QFilter("company.boid", "=", empposorgrel.get("company_id")));
        adminFilter.and(new QFilter("postype", "=", empposorgrel.get("postype_id")));

        LOG.info("AppRemRelDistinctUtil.findInvalidAppRemRelByEmpposorgrel adminFilter is {}", adminFilter);
        DynamicObject[] results = APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{nameFilter,
                adminFilter,
                statusFilter,
                currentFilter,
                datastatusFilter});
        LOG.info("AppRemRelDistinctUtil.findInvalidAppRemRelByEmpposorgrel doudi results length is {}", results.length);
        if(results.length == 1){
            result.put(KEY_APPREMREL, results[0]);
            return result;
        } else if(results.length > 1){
            Arrays.stream(results).max(Comparator.comparing(appRemRelDO -> appRemRelDO.getDate("appointdate")))
                    .ifPresent(appRemRelDO -> result.put(KEY_APPREMREL, appRemRelDO));
        }
        return result;
    }

    /**
     * Every appRemRels entry is kept first, in its original order. After them comes each
     * empposorgrels entry whose appEmpMap id matches no appRemRel's empposrel_id.
     */
    public List<Experience> distinctExperience(List<Experience> empposorgrels, List<Experience> appRemRels) {
        List<Experience> result = Lists.newArrayListWithExpectedSize(16);
        List<String> empposrelIds = Lists.newArrayListWithExpectedSize(16);
        for(Experience experience: appRemRels){
            Map<String, String> appEmpMap = experience.getAppEmpMap();
            String empposrel_id = appEmpMap.get("empposrel_id");
            // An empty or null empposrel_id adds nothing to the list, so that appRemRel hides no
            // relation entry.
            if (HRStringUtils.isNotEmpty(empposrel_id)){
                empposrelIds.add(empposrel_id);
            }
            result.add(experience);
        }
        // Example: an appRemRel with empposrel_id "7" and relations with ids 7 and 9 give the
        // appRemRel followed by relation 9. Ids are compared as text through String.valueOf, and
        // each check scans the whole id list.
        List<Experience> others = empposorgrels.stream()
                .filter(empposorgrel -> !empposrelIds.contains(String.valueOf(empposorgrel.getAppEmpMap().get("id"))))
                .collect(Collectors.toList());
        result.addAll(others);
        return result;
    }
}
