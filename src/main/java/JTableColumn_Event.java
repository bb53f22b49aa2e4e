/*
 * Draws event-name cells: the OS and start events in blue, the four alarm events in red with the
 * bang1 icon, and anything else in black with no icon.
 */
import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

//------------------------------------------------------> JTableColumn_Event Start
class JTableColumn_Event extends DefaultTableCellRenderer{

	Icon bang1=new ImageIcon("Pic"+Display.separator+"bang1.gif");
	int flags[]={0,0,0,0,0,0,0};



	/**
	 * One renderer object draws every cell, so each branch sets both colour and icon; leaving
	 * either out would carry the previous cell's look into the next.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {

		// An empty cell, as the Time of a log line of one word, is named "null" and drawn blank.
		String strname =String.valueOf(value);
		this.setHorizontalAlignment(this.CENTER);
		this.setHorizontalTextPosition(this.LEFT);

		if(strname.equals("OS")){
			this.setForeground(Color.blue);
			this.setIcon(null);
		}

		else if(strname.equals("UPSMON Start")){
			this.setForeground(Color.blue);
			this.setIcon(null);
		}

		else if(strname.equals("Power Failure")){
			this.setIcon(bang1);
			this.setForeground(Color.red);
		}

		else if(strname.equals("Connection Error")){
			this.setIcon(bang1);
			this.setForeground(Color.red);
		}

		else if(strname.equals("Low Battery")){
			this.setIcon(bang1);
			this.setForeground(Color.red);
		}

		else if(strname.equals("UPS Failed")){
			this.setIcon(bang1);
			this.setForeground(Color.red);
		}
		else{
			this.setForeground(Color.black);
			this.setIcon(null);
		}


		// The superclass call fills in the text, font and background; for a selected cell it also
		// replaces the foreground chosen above with the table's selection colour.
		return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
	}
}
//------------------------------------------------------> JTableColumn_Event End
