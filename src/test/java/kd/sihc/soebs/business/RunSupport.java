package kd.sihc.soebs.business;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import standin.Run;

/**
 * Runs one input through the host stand-in, as the README's run command does, and reads its output.
 */
public final class RunSupport {

    private RunSupport() {
    }

    /** The runner's output for an input written as JSON (single quotes allowed). */
    public static Map<String, Object> run(String json) {
        return Run.run(JSON.parseObject(json, Feature.OrderedField));
    }

    /** The rows of an entity that the call wrote, as printed. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> stored(Map<String, Object> out, String entity) {
        return (List<Map<String, Object>>) ((Map<String, Object>) out.get("store")).get(entity);
    }

    /** The current versions (iscurrentversion "1") among the rows of an entity that the call wrote. */
    public static List<Map<String, Object>> current(Map<String, Object> out, String entity) {
        return stored(out, entity).stream().filter(r -> "1".equals(r.get("iscurrentversion"))).collect(Collectors.toList());
    }

    /** The printed row with that id. */
    public static Map<String, Object> row(Map<String, Object> out, String entity, long id) {
        return stored(out, entity).stream().filter(r -> ((Number) r.get("id")).longValue() == id).findFirst()
                .orElseThrow(() -> new AssertionError(entity + " has no row " + id));
    }
}
