/*
 * Shows a month's UPS event log in a table and lets the user switch the month, reload it, clear it
 * or close the window. The constructor loads the current calendar month, and selectmonthINT keeps
 * the month on show. The combo box listener changes selectmonthINT and swaps in a new MyEventTable
 * model, and Refresh and Clear reuse that value. Clear asks first, then empties the month's file
 * under JLog. Every way of closing the window goes through cancel, which disposes the frame and
 * sets Display.logflag.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;

public class UPSEvent extends KeyAdapter implements ItemListener,ActionListener {
	public	static	JTable	t=null;
	public	JButton		revalidateJB,cleanJB;
	public	JButton		closeJB=null;
	public	int		selectmonthINT=0;
	String			s=null;
	public	static	JFrame	upseventJF=null;
	public static void main(String args[]){
		new UPSEvent();
	}
	public UPSEvent(){
		/*	initiating JFrame UPS Log Table	*/
		upseventJF=new JFrame("UPS Event Log");
		// Calendar.MONTH counts from zero, so one is added; March gives 2+1=3, which matches
		// switchmonth's numbering and the combo index month-1 used below.
		int	month=Calendar.getInstance().get(Calendar.MONTH)+1;
		selectmonthINT=month;
		t=new JTable(new MyEventTable(month));
		t.setPreferredScrollableViewportSize(new Dimension(600, 430));
		JScrollPane	scroller=new JScrollPane(t);
		t.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		t.setGridColor(new Color(0,191,243));
		t.setRowHeight(26);
		// Column widths are set only after the model is in place, since they apply to the table's
		// current columns.
		setwidth();
		
		t.addKeyListener(this);
		t.setDefaultRenderer(String.class,new JTableColumn_Event());

		JLabel	jLabel=new JLabel("Select Month : ");

		String	monthsaArray[]={"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul" ,"Aug" ,"Sep" ,"Oct" ,"Nov" ,"Dec"};
		final	JComboBox	jComboBox=new JComboBox(monthsaArray);
		jComboBox.setSelectedIndex(month-1);
		jComboBox.addItemListener(this);
		jComboBox.addKeyListener(this);
		
		revalidateJB=new JButton("Refresh");
		revalidateJB.setFont(new Font("",Font.PLAIN,12));
		revalidateJB.addActionListener(this);
		revalidateJB.addKeyListener(this);

		cleanJB=new JButton(" Clear ");
		cleanJB.setFont(new Font("",Font.PLAIN,12));
		cleanJB.addActionListener(this);
		cleanJB.addKeyListener(this);

		closeJB=new JButton("  Close  ");
		closeJB.setFont(new Font("",Font.PLAIN,12));
		closeJB.addActionListener(this);
		closeJB.addKeyListener(this);

		JPanel	jp2=new JPanel();
		jp2.add(jLabel);
		jp2.add(jComboBox);
		jp2.add(revalidateJB);
		jp2.add(cleanJB);
		jp2.add(closeJB);

		upseventJF.getContentPane().add(scroller,BorderLayout.CENTER);
		upseventJF.getContentPane().add(jp2,BorderLayout.SOUTH);
		upseventJF.setSize(455,444);
		upseventJF.setLocationRelativeTo(null);
		upseventJF.setVisible(true);
		upseventJF.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				cancel(upseventJF);
			}
		});

		upseventJF.addKeyListener(this);				//	add key listener in order to press "esc" key
	}
	/**
	 * Needs the model to have at least three columns, or getColumn throws. It is called again
	 * after every setModel because JTable by default builds new columns from a new model, which
	 * drops these widths.
	 */
	public void setwidth(){

		TableColumn	column=null;
		for(int i = 0; i <3; i++) {
			column = t.getColumnModel().getColumn(i);
			if (i ==0) {
				column.setPreferredWidth(55);
			}
			else if(i ==1){
				column.setPreferredWidth(123);
			}
			else if(i ==2){
				column.setPreferredWidth(188);
			}
		}	
	}
	/**
	 * Any number outside 1 to 12 gives the empty string.
	 */
	public String switchmonth(int i){							//	full month name for a month number
		String	str	="";
		if(i==1){
			str	="January";
		}
		else if(i==2){
			str	="February";
		}
		else if(i==3){
			str	="March";
		}
		else if(i==4){
			str	="April";
		}
		else if(i==5){
			str	="May";
		}
		else if(i==6){
			str	="June";
		}
		else if(i==7){
			str	="July";
		}
		else if(i==8){
			str	="August";
		}
		else if(i==9){
			str	="September";
		}
		else if(i==10){
			str	="October";
		}
		else if(i==11){
			str	="November";
		}
		else if(i==12){
			str	="December";
		}
		return str;
	}
	public void actionPerformed(ActionEvent e){
		if(e.getSource()==revalidateJB){
			
			/*	Refresh the log of the selected month	*/
			t.setModel(new MyEventTable(selectmonthINT));
			t.revalidate();
			setwidth();
		}
		else if(e.getSource()==cleanJB){
			//CLEAR	
			String	subject	="Confirm Dialog";
			String	month	=switchmonth(selectmonthINT);
			// The log file name is the month's first three letters; month 3 gives "March" and then
			// "Mar.log".
			String	filename=month.substring(0,3)+".log";
			String	message	="Do you want to clear up the UPS Events of "+month+" ?";
			String	c[]		={" Clear "," Cancel "};
			// With two custom options, "Clear" (index 0) comes back as YES_OPTION and "Cancel"
			// (index 1) as NO_OPTION. Closing the dialog returns CLOSED_OPTION, which matches
			// neither test, so nothing happens.
			int	ans		=JOptionPane.showOptionDialog(upseventJF,message,subject,JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,c,c[1]);
			if(ans==JOptionPane.YES_OPTION){
				try{
					
					// Truncate the log file of the selected month
					String	filename1="JLog"+Display.separator+filename;
					FileOutputStream	fos=new FileOutputStream(filename1);	
					fos.close();
				}
				catch(Exception e3){
					System.err.println("Exception : Class UPSEvent : actionPerformed() : e3 :"+e3); 
				}
				// Reloads the same month so the table shows the emptied file; this runs even if
				// truncating failed.
				t.setModel(new MyEventTable(selectmonthINT));
				t.revalidate();
				setwidth();
			}
			// Choosing Cancel in the dialog closes the whole log window, not just the dialog.
			if(ans==JOptionPane.NO_OPTION){
				cancel(upseventJF);					//	cancel UPS Log Table - UPSEvent
			}
		}
		else if(e.getSource()==closeJB){
			cancel(upseventJF);					//	Cancel UPS Log Table - UPSEvent 
		}
	}
	/**
	 * Hides and disposes the given frame, then sets Display.logflag to true. Assigning null to jf1
	 * changes only the parameter, not upseventJF.
	 */
	public static void cancel(JFrame jf1){
		jf1.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);					//	dispose the frame
		jf1.setVisible(false);
		jf1.dispose();
		jf1	=null;
		Display.logflag	=true;
	}
	public void itemStateChanged(ItemEvent ite){					//	selecting JCombobox, changing memory table
		// Changing the combo box fires DESELECTED for the old item and SELECTED for the new one.
		// Only the SELECTED event is acted on, so the model is rebuilt once per change.
		if(ite.getStateChange()==ItemEvent.SELECTED){
			s=(String)ite.getItem();
			if(s.equals("Jan")){
				selectmonthINT=1;
				t.setModel(new MyEventTable(selectmonthINT));
			}
			else if(s.equals("Feb")){
				selectmonthINT=2;
				t.setModel(new MyEventTable(selectmonthINT));
			}
			else if(s.equals("Mar")){
				selectmonthINT=3;
				t.setModel(new MyEventTable(selectmonthINT));
			}
			else if(s.equals("Apr")){
				selectmonthINT=4;
				t.setModel(new MyEventTable(selectmonthINT));
			}
			else if(s.equals("May")){
				selectmonthINT=5;
				t.setModel(new MyEventTable(selectmonthINT));
			}
			else if(s.equals("Jun")){
				selectmonthINT=6;
				t.setModel(new MyEventTable(selectmonthINT));
			}
			else if(s.equals("Jul")){
				selectmonthINT=7;
				t.setModel(new MyEventTable(selectmonthINT));
			}
			else if(s.equals("Aug")){
				selectmonthINT=8;
				t.setModel(new MyEventTable(selectmonthINT));
			}
			else if(s.equals("Sep")){
				selectmonthINT=9;
				t.setModel(new MyEventTable(selectmonthINT));
			}
			else if(s.equals("Oct")){
				selectmonthINT=10;
				t.setModel(new MyEventTable(selectmonthINT));
			}
			else if(s.equals("Nov")){
				selectmonthINT=11;
				t.setModel(new MyEventTable(selectmonthINT));
			}
			else if(s.equals("Dec")){
				selectmonthINT=12;
				t.setModel(new MyEventTable(selectmonthINT));
			}
			
			// Runs after any selected item; for a label not in the list, selectmonthINT and the
			// model stay as they were.
			t.revalidate();
			setwidth();

		}
	}
	/**
	 * This listener is registered on the frame, table, combo box and all three buttons, so Escape
	 * closes the window from whichever of them has focus.
	 */
	public  void keyPressed(KeyEvent ke){
		if(ke.getKeyCode()==KeyEvent.VK_ESCAPE){
			cancel(upseventJF);										//	close the event log window
		}
	}
}
