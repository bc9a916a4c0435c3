/*
 * Declares the hook that receives the generated Person list and returns the list to use in its
 * place.
 */
package kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor;

import java.util.List;

import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;

/**
 * 扩展点：替换由人员数据生成的任免审批表人员列表。
 */
public interface IAppointPersonService {

    List<Person> generatePerson(List<Person> personList);
}
