/*
 * Stand-in for the platform's query result set: the rows, in order.
 */
package kd.bos.algo;

import java.util.ArrayList;

public class DataSet extends ArrayList<Row> {

    private static final long serialVersionUID = 1L;
}
