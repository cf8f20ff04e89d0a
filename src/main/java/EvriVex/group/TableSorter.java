/*
 * Wraps another table model and answers every size, name and value query by delegating to it. It
 * registers itself as that model's listener and re-fires each change with itself as the source.
 */
package EvriVex.group;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * 
 * <p>
 * A table model over another one. Every change of the inner model is passed on to the table.
 * </p>
 */
@SuppressWarnings({"serial"})
public class TableSorter extends AbstractTableModel implements TableModelListener {
  private final TableModel tableModel;

  public TableSorter(TableModel tableModel) {
    this.tableModel = tableModel;
    tableModel.addTableModelListener(this);
  }

  public TableModel getTableModel() {
    return tableModel;
  }

  @Override
  public int getRowCount() {
    return tableModel.getRowCount();
  }

  @Override
  public int getColumnCount() {
    return tableModel.getColumnCount();
  }

  @Override
  public String getColumnName(int column) {
    return tableModel.getColumnName(column);
  }

  @Override
  public Object getValueAt(int row, int column) {
    return tableModel.getValueAt(row, column);
  }

  @Override
  public void tableChanged(TableModelEvent e) {
    // Row range, column and change type are copied as they are; only the source becomes this
    // wrapper.
    fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
  }
}
