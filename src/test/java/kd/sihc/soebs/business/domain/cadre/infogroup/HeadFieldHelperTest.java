/*
 * Exercises HeadFieldHelper on a soebs_infogroup view whose headentity rows reference head fields.
 * The helper fills the default fields for the view's group and business type, inserts added
 * fields, deletes or moves selected rows, and reports refusals as tips without changing order.
 * Which rows are configurable decides what may be removed or moved.
 */
package kd.sihc.soebs.business.domain.cadre.infogroup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;

class HeadFieldHelperTest {

    /**
     * Builds an enabled default field of group 7 and business type person, with index equal to id.
     * The more argument appends keys; field 21 repeats defaultfield as '0' so that it is not a
     * default.
     */
    static String field(int id, int index, String more) {
        return "{'id':" + id + ",'number':'f" + id + "','index':" + index + ",'defaultfield':'1','status':'C','enable':'1','group':7,"
                + "'businesstype':'person'" + more + "}";
    }

    static final String DATA = "{'soebs_headfield':[" + field(1, 1, "") + "," + field(2, 2, "") + "," + field(20, 20,
            ",'configurable':true,'istagshow':true") + "," + field(21, 21, ",'defaultfield':'0'") + "," + field(95, 95, "")
            + "," + field(96, 96, ",'businesstype':'employee'") + "]}";

    @SuppressWarnings("unchecked")
    static Map<String, Object> call(String method, List<Integer> rows, String selection, String more) {
        String head = rows.stream().map(f -> "{'fieldname':{'$ref':'soebs_headfield','id':" + f + "}}").collect(Collectors.joining(","));
        return RunSupport.call(DATA + ",'schema':{'soebs_infogroup':[{'headentity':['fieldname','configurable','istagshow']}]}",
                HeadFieldHelper.class.getName(), method, "[{'$view':{'entity':'soebs_infogroup','selection':{'headentity':" + selection
                + "},'data':{'id':9,'erfiletype':7,'businesstype':'person','headentity':[" + head + "]}}}" + more + "]");
    }

    @SuppressWarnings("unchecked")
    static List<Object> fields(Map<String, Object> out) {
        return ((List<Map<String, Object>>) ((Map<String, Object>) out.get("view")).get("headentity")).stream()
                .map(r -> r.get("fieldname")).collect(Collectors.toList());
    }

    @Test
    void defaultFieldsOfTheGroupAndBusinessTypeInIndexOrder() {
        Map<String, Object> out = call("setDefaultHeadField", Arrays.asList(), "[]", "");
        // Field 21 is left out as non-default and field 96 for business type employee. The result
        // is in index order.
        assertEquals(Arrays.asList(1L, 2L, 20L, 95L), fields(out));
        @SuppressWarnings("unchecked")
        Map<String, Object> phone = ((List<Map<String, Object>>) ((Map<String, Object>) out.get("view")).get("headentity")).get(2);
        // Field 20's true flags are written to the row as "1".
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(phone.get("configurable"), phone.get("istagshow")));
    }

    @Test
    void addedFieldsGoBeforeTheThirdGroup() {
        // Fields 21 and 20 are inserted before field 95 in the order they were passed.
        assertEquals(Arrays.asList(1L, 2L, 21L, 20L, 95L), fields(call("addHeadFields", Arrays.asList(1, 2, 95), "[]",
                ",[{'fbasedataid':{'$ref':'soebs_headfield','id':21}},{'fbasedataid':{'$ref':'soebs_headfield','id':20}}]")));
    }

    @Test
    void onlyConfigurableRowsAreDeletedOrMoved() {
        List<Integer> rows = Arrays.asList(1, 2, 20, 21, 95);
        // Of the selected rows 0 and 2, only field 20 is configurable, so only it is removed.
        assertEquals(Arrays.asList(1L, 2L, 21L, 95L), fields(call("deleteEntryRows", rows, "[0,2]", "")));
        // Moving row 2 (field 20) down swaps it with field 21.
        assertEquals(Arrays.asList(1L, 2L, 21L, 20L, 95L), fields(call("moveEntryRows", rows, "[2]", ",false")));
        // Moving field 20 up is refused because field 2 above it is not configurable. The order
        // stays and a tip is returned.
        Map<String, Object> out = call("moveEntryRows", rows, "[2]", ",true");
        assertEquals(Arrays.asList(1L, 2L, 20L, 21L, 95L), fields(out));
        assertEquals(Arrays.asList("不可上移至不可配置字段（如：头像、姓名、工号、性别）之前。"), out.get("tips"));
        assertEquals(Arrays.asList("不可删除“头像、姓名、工号、性别、直接上级、部门负责人、档案状态”。"),
                call("deleteEntryRows", rows, "[4]", "").get("tips"));
        out = call("moveEntryRows", rows, "[]", ",true");
        assertEquals(Arrays.asList("请选择要移动的数据。"), out.get("tips"));
        // With nothing selected, the rows keep their order and only the tip is returned.
        assertEquals(Arrays.asList(1L, 2L, 20L, 21L, 95L), fields(out));
    }
}
