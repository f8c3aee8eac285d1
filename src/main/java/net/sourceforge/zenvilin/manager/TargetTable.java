/*
 * Table that greys out rows whose Live, taken from the list at the same row index, is off air. It
 * also forwards selection changes to a listener given by the caller. The list is read on every
 * repaint, so rows show its current contents, and cell alignment depends on the column index.
 */
package net.sourceforge.zenvilin.manager;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import net.sourceforge.zenvilin.dto.Live;

public class TargetTable extends JTable {

	private static final long serialVersionUID = 5358475357631917584L;
	
	List<Live> lives;
    ListSelectionListener listSelectionListener;

    public TargetTable(TableModel dm, List<Live> lives, ListSelectionListener listSelectionListener) {
        super(dm);
        this.lives = lives;
        this.listSelectionListener = listSelectionListener;
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row,
            int column) {
        Component component = super.prepareRenderer(renderer, row, column);
        // Rows past the end of the list, or a null entry, keep the default rendering.
        if (lives == null || lives.size() <= row) {
            return component;
        }
        Live target = lives.get(row);
        if (target == null) {
            return component;
        }
        // Selected rows keep the selection colour. On-air rows are set back to the table
        // background because the renderer component is reused across cells and may still be grey.
        if (!isRowSelected(row)) {
            if (!target.isOnair()) {
                component.setBackground(Color.LIGHT_GRAY);
            } else {
            	component.setBackground(this.getBackground());
            }
        }
        return component;
    }

    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        // Runs after JTable has updated its own state, so the listener sees the new selection; a
        // non-null listener is expected.
        listSelectionListener.valueChanged(e);
    }

    /* アライメントを考慮したセルレンダラー
     */
	public TableCellRenderer getCellRenderer(int rowIndex, int columnIndex)
	{
		// 規定のセルレンダラを取得
		TableCellRenderer res = super.getCellRenderer(rowIndex, columnIndex);

		// カラム位置により配置を変更
		switch(columnIndex)
		{
		case 2:
		case 3:
			if (res instanceof JLabel)
			{
				((JLabel)res).setHorizontalAlignment(JLabel.RIGHT);
			}			
			break;
		// Left alignment is set again here because the same renderer instance may have been
		// right-aligned for column 2 or 3.
		default:
			if (res instanceof JLabel)
			{
				((JLabel)res).setHorizontalAlignment(JLabel.LEFT);
			}
			break;
		}

		// 変更したレンダラを返す
		return res;
	}
}
