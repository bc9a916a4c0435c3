/*
 * Stand-in for one row of the platform's query result set: selected field to value.
 */
package kd.bos.algo;

import java.util.LinkedHashMap;

public class Row extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
