/*
 * Test helpers that feed a JSON request to Run.run and pick results out of its output map. call
 * wraps data and a call spec into a request for user 1001. stored, current and row read back the
 * rows the call wrote under the output's store key, and they assume that key and the entity are
 * present.
 */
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
        // Feature.OrderedField keeps keys in the order they were written, so rows and arguments
        // reach the runner as given.
        return Run.run(JSON.parseObject(json, Feature.OrderedField));
    }

    /**
     * The runner's output for user 1001 on the data (rows by entity, as JSON; a ",'schema':{...}" may follow it) and a
     * call given by its keys (class, method, args, types, rows, batch, message).
     */
    public static Map<String, Object> call(String data, String call) {
        // The data and call text are concatenated without checks, so a malformed fragment shows up
        // as a JSON parse error rather than as an assertion failure.
        return run("{'user':1001,'data':" + data + ",'call':{" + call + "}}");
    }

    /** The runner's output for user 1001 calling a method of the class with the args (a JSON array) on the data. */
    public static Map<String, Object> call(String data, String className, String method, String args) {
        return call(data, "'class':'" + className + "','method':'" + method + "','args':" + args);
    }

    /** The rows of an entity that the call wrote, as printed. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> stored(Map<String, Object> out, String entity) {
        return (List<Map<String, Object>>) ((Map<String, Object>) out.get("store")).get(entity);
    }

    /** The current versions (iscurrentversion "1") among the rows of an entity that the call wrote. */
    public static List<Map<String, Object>> current(Map<String, Object> out, String entity) {
        // Keeps only rows whose iscurrentversion is the string 1; a missing field or any other
        // value drops the row.
        return stored(out, entity).stream().filter(r -> "1".equals(r.get("iscurrentversion"))).collect(Collectors.toList());
    }

    /** The printed row with that id. */
    public static Map<String, Object> row(Map<String, Object> out, String entity, long id) {
        // Ids are compared as long values because parsed JSON numbers may be Integer or Long; when
        // no row matches, the test fails with an AssertionError naming the entity and id.
        return stored(out, entity).stream().filter(r -> ((Number) r.get("id")).longValue() == id).findFirst()
                .orElseThrow(() -> new AssertionError(entity + " has no row " + id));
    }
}
