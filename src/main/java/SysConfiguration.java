import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Swing dialog that edits the UPS shutdown settings kept in JSystem/LANCard.bak and writes them
 * back on OK. The widgets and flags are static, so only one instance may be live at a time.
 */
public class SysConfiguration extends KeyAdapter implements ActionListener,ItemListener {
	static JFrame		sysframeJF;
	static JTextField	textf1,textf3;
	static JComboBox	combol;
	static JButton		okJB,cancelJB;
	static JCheckBox	check1,check2,check3;
	/**
	 * The flags start as the daemon's default settings, 111, and keep their last values when the
	 * settings file cannot be read.
	 */
	static String		powerFailFlag="1",lowBatteryFlag="1",upsDelayFlag="1",shutdownType;
	/**
	 * Tokens from the first line of the settings file. Index 1 is the shutdown type, 2 the
	 * power-failure delay in seconds, 3 the three flag digits and 4 the UPS delay in minutes. A
	 * line with more than ten tokens overflows the array.
	 */
	static String[]		fields=new String[10];
	String			separator="";	
	public static void main(String args[]){
		new SysConfiguration();
	}
	public SysConfiguration(){
		sysframeJF=new JFrame(" Configuration ");
				/*	Setting of JFrame	*/
		sysframeJF.toFront();								//	bring the frame to the front
		Container  contentPane=sysframeJF.getContentPane();
		contentPane.setLayout(new FlowLayout());
		
		separator=System.getProperty("file.separator");						//	file separator of the running platform
		// Must run before any widget is built, because the fields and flags it fills are read
		// right below. If the file is missing or short, the flags keep their last values.
		readfile();
		JPanel	jp0=new JPanel();
		jp0.setLayout(new GridLayout(4,1));
		jp0.setBorder(BorderFactory.createTitledBorder("Shutdown Delay"));
		//:::::::::::::::::::::::::::::::::Power Failure Shutdown Delay
		JPanel	jp1=new JPanel();								//	JPanel
		JLabel	l1=new JLabel(" Power Failure OS Shutdown Delay     (sec)  ");				//	JLabel : power failure shutdown delay
		textf1=new JTextField(fields[2]);									//	JTextField : delay in seconds
		textf1.setColumns(3);
		textf1.requestFocus();							//	request focus for the text field
		textf1.selectAll();									//	select all string in the text field
		textf1.getDocument().addDocumentListener(new MyDocumentListenerSys1(textf1));
		textf1.addKeyListener(this);
		// The flag strings are compared with "1" and "0" only. Any other character leaves the
		// check box deselected but skips both enable branches further down.
		if(powerFailFlag.equals("1")){								//	checking whether power failure shutdown is enabled or not
			check1=new JCheckBox("",true);
		}
		else{											//	check box create with 'deselected' state
			check1=new JCheckBox();
			textf1.setEnabled(false);								//	delay cannot be edited while disabled
		}
		check1.addItemListener(this);									//	register listener for selection changes
		jp1.add(check1);
		jp1.add(l1);
		jp1.add(textf1);
		l1.setFont(new Font("",Font.PLAIN,13));
		textf1.setFont(new Font("",Font.PLAIN,14));
		textf1.setForeground(Color.blue);
		//:::::::::::::::::::::::::::::::::::::::
		JPanel	jp2=new JPanel();
		if(lowBatteryFlag.equals("1")){
			check2=new JCheckBox("",true);						//	check box create with 'selected' state
		}
		else{
			check2=new JCheckBox();							//	check box create with 'deselected' state
		}
		check2.addItemListener(this);
		JLabel	l2=new JLabel(" Low Battery OS Shutdown                                 ");
		jp2.add(check2);
		jp2.add(l2);
		jp2.add(new JLabel("   "));
		l2.setFont(new Font("",Font.PLAIN,13));
		//::::::::::::::::::::::::::::::::::::::::::::::::::::
		JPanel	jp4=new JPanel();
		JLabel	l4=new JLabel(" UPS Shutdown Delay                        (min)  ");
		textf3=new JTextField(fields[4]);
		textf3.setColumns(2);
		textf3.getDocument().addDocumentListener(new MyDocumentListenerSys1(textf3));
		textf3.addKeyListener(this);
		if(upsDelayFlag.equals("1")){
			check3=new JCheckBox("",true);	
		}
		else{
			check3=new JCheckBox();
			textf3.setEnabled(false);							//	delay cannot be edited while disabled
		}
		check3.addItemListener(this);
		jp4.add(check3);
		jp4.add(l4);
		jp4.add(textf3);
		jp4.add(new JLabel("  "));
		l4.setFont(new Font("",Font.PLAIN,13));
		textf3.setFont(new Font("",Font.PLAIN,14));
		textf3.setForeground(Color.blue);
		//::::::::::::::::::::::::::::::::::::::::::OS Shutdown Type
		JPanel	jp5=new JPanel();
		JLabel	l5=new JLabel("        Shutdown Type                             ");
		// The saved type is listed first so that it becomes the initial selection. Anything other
		// than "Hibernate" is treated as "Shutdown".
		if("Hibernate".equals(fields[1])){
			shutdownType="Hibernate";
			String	typelist[]={"Hibernate","Shutdown"};
			combol=new JComboBox(typelist);
		}
		else{
			shutdownType="Shutdown";
			String	typelist[]={"Shutdown","Hibernate"};
			combol=new JComboBox(typelist);
		}
		// Power-failure shutdown is the master switch. While it is off, every other control is
		// disabled regardless of its own flag.
		if(powerFailFlag.equals("0")){
			textf1.setEnabled(false);
			check2.setEnabled(false);
			combol.setEnabled(false);
			check3.setEnabled(false);
			textf3.setEnabled(false);
		}
		else if(powerFailFlag.equals("1")){
			textf1.setEnabled(true);
			check2.setEnabled(true);
			combol.setEnabled(true);
			check3.setEnabled(true);
			textf3.setEnabled(true);
		}		
		// Runs after the master block because the master block can re-enable textf3 even when the
		// UPS delay flag is off.
		if(upsDelayFlag.equals("0")){
			textf3.setEnabled(false);
		}
		combol.setFont(new Font("",Font.PLAIN,14));
		combol.setForeground(Color.blue);
		l5.setFont(new Font("",Font.PLAIN,13));
		combol.addItemListener(this);
		jp5.add(l5);
		jp5.add(combol);

		//::::::::::::::::::::::::::::::::::::::::::::::::::::
		jp0.add(jp1);
		jp0.add(jp2);
		jp0.add(jp5);
		jp0.add(jp4);
		//::::::::::::::::::::::::::::::::::::::::::::::::::::Add each panel to ConfigurationFrame
		contentPane.add(jp0);
		JPanel	jp8=new JPanel();							//	panel holding the buttons
		okJB=new JButton("  O  K  ");								//	create button
		cancelJB=new JButton("Cancel");
		okJB.addActionListener(this);
		okJB.addKeyListener(this);
		cancelJB.addActionListener(this);
		cancelJB.addKeyListener(this);
		jp8.add(okJB);
		jp8.add(new JLabel("          "));
		jp8.add(cancelJB);
		okJB.setFont(new Font("",Font.PLAIN,12));
		cancelJB.setFont(new Font("",Font.PLAIN,12));
		contentPane.add(jp8);
		//::::::::::::::::::::::::::::::::::::::::::::::::::::
		sysframeJF.setSize(378,266);
		sysframeJF.setLocationRelativeTo(null);									//	set location of the frame
		sysframeJF.show();
		// Closing the window goes through cancel, just like Cancel and Escape, so that
		// Display.configflag is always reset.
		sysframeJF.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				cancel(sysframeJF);
			}
		});
				//	register window adapter and override the method		
		sysframeJF.addKeyListener(this);
	}

	/**
	 * Loads only the first line of the settings file into fields and splits fields[3] into the
	 * three one-character flags. For example, "file Shutdown 120 110 2" gives a power flag of "1",
	 * a low-battery flag of "1" and a UPS flag of "0". Errors are only printed, so the fields and
	 * flags can keep earlier values or stay unset; the file is closed all the same.
	 */
	public void readfile(){
		String	filename="JSystem"+separator+"LANCard.bak";
		try (BufferedReader	br=new BufferedReader(new InputStreamReader(new FileInputStream(filename)))){ 
			String	line   =   "";
			int	n	=0;
			while   ((line   =   br.readLine())!=   null){
				if(n==0){												//	only the first line holds the settings
					StringTokenizer  st=new  StringTokenizer(line);						//	file <type> <delay sec> <flags> <ups delay min>

					int a=0;
					while (st.hasMoreTokens()){
						fields[a]=st.nextToken();
						a++;
					}
				}
				n++;
			}
		
			powerFailFlag	=fields[3].substring(0,1);
			lowBatteryFlag	=fields[3].substring(1,2);
			upsDelayFlag	=fields[3].substring(2,3);
		}
		catch(Exception e1 )
		{
			System.err.println("Exception : Class SysConfiguration : readfile : e1 : "+e1); 
		} 
	}
	public  void keyPressed(KeyEvent ke){
		if(ke.getKeyCode()==KeyEvent.VK_ESCAPE){
			cancel(sysframeJF);
		}
	}
	public void 	itemStateChanged(ItemEvent ite){
		// Every SELECTED event, including those from the check boxes, re-reads the combo box, so
		// shutdownType always follows its current item.
		if(ite.getStateChange()==ItemEvent.SELECTED){
			shutdownType=(String)combol.getSelectedItem();
		}

		if(ite.getSource()==check1){									//	first check box : 
			if(ite.getStateChange()==ItemEvent.SELECTED){					//	if user selects check box,
				powerFailFlag="1";
				textf1.setEnabled(true);
				combol.setEnabled(true);
				check2.setEnabled(true);
				check3.setEnabled(true);
				// Re-enables the UPS delay field only if its own flag is on, which keeps the rule
				// set in the constructor.
				if(upsDelayFlag.equals("1")){
					textf3.setEnabled(true);
				}
			}
			else if(ite.getStateChange()==ItemEvent.DESELECTED){				//	if user deselects check box,
				powerFailFlag="0";
				textf1.setEnabled(false);
				check2.setEnabled(false);
				combol.setEnabled(false);
				check3.setEnabled(false);
				textf3.setEnabled(false);
			}
		}

		if(ite.getSource()==check2){									//	second check box : 
			if(ite.getStateChange()==ItemEvent.SELECTED){					//	if user selects check box,
				lowBatteryFlag="1";
			}
			else if(ite.getStateChange()==ItemEvent.DESELECTED){				//	if user deselects check box,
				lowBatteryFlag="0";
			}
		}

		if(ite.getSource()==check3){											//	third check box : 
			if(ite.getStateChange()==ItemEvent.SELECTED){					//	if user selects check box,
				upsDelayFlag="1";
				textf3.setEnabled(true);									//	enable the UPS shutdown delay field
			}
			else if(ite.getStateChange()==ItemEvent.DESELECTED){				//	if user deselects check box,
				upsDelayFlag="0";
				textf3.setEnabled(false);								//	disable the UPS shutdown delay field
			}
		}
	}
	/**
	 * OK validates the two delays, rewrites the settings file and closes the dialog. Cancel closes
	 * it without saving.
	 */
	public void actionPerformed(ActionEvent ae){
		if(ae.getSource()==okJB){
			/*	okJB	:	Save	*/
			
			int		booleanCheck=1;
			String	f1str	=textf1.getText();
			String	f3str	=textf3.getText();
			String	msg	="";
			// An empty field falls back to the default value: 120 seconds for the power-failure
			// delay and 2 minutes for the UPS delay.
			if(f1str.equals("")){
				textf1.setText("120");
				f1str	="120";
			}
			if(f1str.indexOf(" ")!=-1){
				/*	if there is a space	*/
				booleanCheck=0;
			}
			if(f3str.equals("")){
				textf3.setText("2");
				f3str	="2";
			}
			if(f3str.indexOf(" ")!=-1){
				/*	if there is a space	*/
				booleanCheck=0;
			}
			// These are else-if chains, so the second test runs only when the first one passes. A
			// "0" in both fields or an over-long value in both fields is still caught by the first
			// test.
			if(f1str.equals("0")){
				booleanCheck=0;
			}
			else if(f3str.equals("0")){

				booleanCheck=0;
			}
			// The limits are at most 3 digits (999 seconds) for the power-failure delay and at
			// most 2 digits (99 minutes) for the UPS delay.
			if(f1str.length()>3){
				booleanCheck=0;
			}
			else if(f3str.length()>2){

				booleanCheck=0;
			}
			// The space-separated settings line is built here so the character scans below check
			// both numbers and the flags at once.
			String	fname=f1str+" "+powerFailFlag+lowBatteryFlag+upsDelayFlag+" "+f3str;
			// Together with the scan of '!' to '/', this rejects every printable ASCII character
			// except digits and spaces. Characters outside ASCII are not checked. For example,
			// "12a" is rejected because 'a' lies between ':' and '~'.
			for(int i=':';i<='~';i++){
				
				/*	reject letters and the symbols from ':' to '~'  */
				if(fname.indexOf(i)!=-1){
					booleanCheck=0;
				}
			}
			for(int i='!';i<='/';i++){
				
				/*	reject the symbols from '!' to '/'  */
				if(fname.indexOf(i)!=-1){

					booleanCheck=0;
				}
			}
			// This has the same token order that readfile expects: file, type, delay in seconds,
			// flags, UPS delay in minutes.
			String	str	="file "+shutdownType+" "+fname;
			if(booleanCheck!=0){
				
				/*	input is valid	*/
				
				try{
					
					/*   truncate the file   */
					String	filename="JSystem"+separator+"LANCard.bak";
					// Opening without append empties the file. The next block then appends the
					// single new settings line.
					FileOutputStream	fos=new FileOutputStream(filename);
					fos.close();
				}
				catch(Exception e5 ){
					System.err.println("Exception : Class SysConfiguration : actionPerformed() : e5 :"+e5); 
				}
				try{
					
					/*   write the settings   */
					String	filename="JSystem"+separator+"LANCard.bak";
					FileOutputStream	fos=new FileOutputStream(filename,true);
					// Every encoded byte is written, as the character scans above let characters
					// outside ASCII through.
					fos.write(str.getBytes());
					fos.close();
				}
				catch(Exception e6 ){
					System.err.println("Exception : Class SysConfiguration : actionPerformed() : e6 :"+e6); 
					// The dialog stays open, so a settings line that was not written is not taken
					// for saved.
					JOptionPane.showMessageDialog(sysframeJF,"Save Error : "+e6.getMessage(),"Warning Message",JOptionPane.ERROR_MESSAGE);
					return;
				}
				cancel(sysframeJF);									//	set Visible to false				
			}
			else{
				/*	if there is any wrong	*/
				JFrame frame=new JFrame();
				if(msg.length()==0){
					msg="Input Error : Only For Number Input";
				}
				JOptionPane.showMessageDialog(frame,msg,"Warning Message",JOptionPane.ERROR_MESSAGE);
			}
		}
		else if(ae.getSource()==cancelJB){
			/*	cancelJB	:	Cancel	*/
			cancel(sysframeJF);	
		}	
	}
	/**
	 * This is the single close path for the dialog. It sets Display.configflag before disposing
	 * the frame. Setting jf1 to null clears only the local parameter.
	 */
	public static void cancel(JFrame jf1){
		Display.configflag=true;
		jf1.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);					//	dispose the frame
		jf1.setVisible(false);
		jf1.dispose();
		jf1	=null;
	}
}
