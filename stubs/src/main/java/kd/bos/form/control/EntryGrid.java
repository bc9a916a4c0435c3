/*
 * Stand-in for the platform's entry grid control: the rows the user selected in it.
 */
package kd.bos.form.control;

public class EntryGrid {

    private int[] selectRows;

    public EntryGrid(int[] selectRows) {
        this.selectRows = selectRows;
    }

    /** The selected row indexes (empty when none). */
    public int[] getSelectRows() {
        return selectRows;
    }

    /** Selects the row; -1 clears the selection. */
    public void selectRows(int row) {
        selectRows = row < 0 ? new int[0] : new int[]{row};
    }
}
