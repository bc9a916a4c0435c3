/*
 * Stand-in for the HR platform's init (import) service base. The import framework hands the
 * service the batch's mid-table rows and the batch number, then calls validate() and save(); each
 * row's messages go to the output parameter, keyed by the row's id.
 */
package kd.hr.hbp.business.init;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;
import standin.Store;

public abstract class AbstractInitDomainDataService {

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

    private final Map<String, Object> infoWithMap = new HashMap<>();
    private final InitOutParam initOutParam = new InitOutParam();
    private InitInParam initInParam = new InitInParam(null);

    public abstract void validate();

    public abstract void save();

    /** "data": the batch's mid-table rows. */
    public Map<String, Object> getInfoWithMap() {
        return infoWithMap;
    }

    public InitInParam getInitInParam() {
        return initInParam;
    }

    public InitOutParam getInitOutParam() {
        return initOutParam;
    }

    /**
     * Stand-in bookkeeping: the framework reading the batch from the mid-table. Row ids and other
     * whole numbers are Long, date cells ("yyyy-MM-dd", with or without the time) are timestamps
     * as a database column gives them, a multi-language cell (an object of texts by language) is
     * a LocaleString; text cells stay as given ("" where blank).
     */
    public void load(List<Map<String, Object>> rows, Long batchNumber) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> cells = new LinkedHashMap<>();
            row.forEach((name, value) -> cells.put(name, cell(value)));
            data.add(cells);
        }
        infoWithMap.put("data", data);
        initInParam = new InitInParam(batchNumber);
    }

    @SuppressWarnings("unchecked")
    private static Object cell(Object value) {
        if (value instanceof Integer || value instanceof BigDecimal && ((BigDecimal) value).scale() <= 0) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && DATE.matcher((String) value).matches()) {
            return new Timestamp(Store.parseDate((String) value).getTime());
        }
        if (value instanceof Map) {
            LocaleString text = new LocaleString();
            ((Map<String, Object>) value).forEach((lang, t) -> text.put(lang, t == null ? null : String.valueOf(t)));
            return text;
        }
        return value;
    }
}
