/*
 * Builds the main monitor window and starts its worker threads. The constructor creates the
 * JSystem directory with empty files on first run, empties file.doc, countdownsec.bak and
 * Message.bak, reads the UPS type from upstype.bak, places the MeterCenter and MeterEast panels,
 * starts an InputThread and a MessageThread, shows the frame and only then loads LANCard.bak into
 * text. The Function menu opens the configuration and log windows once each, writes a self test
 * request to test.bak, and exits the program.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class Display extends JFrame{
 JMenuBar MBar;
 /**
  * Holds the whitespace tokens of LANCard.bak as filled by readfile, with room for ten.
  */
 public static String[] text = new String[10];
 static String separator = System.getProperty("file.separator");
 /**
  * configflag and logflag let their menu items open a window only the first time, and nothing in
  * this file sets them back.
  */
 static boolean configflag=true,logflag=true,selftestflag=true,mailflag=true;;
 public static String upsType="";
 public static void main(String args[]){
  separator = System.getProperty("file.separator");
  new Display();
 } 
 
 public Display(){
  super("UPSMON USB for Linux 1.0");
  makedirectory();
  // Each clean truncates the file to zero length, creating it if missing, so packet, countdown and
  // message data from an earlier run is dropped before the threads start.
  cleanfile(new File("JSystem"+separator+"file.doc"));
  cleanfile(new File("JSystem"+separator+"countdownsec.bak"));
  cleanfile(new File("JSystem"+separator+"Message.bak"));
  setSize(647, 459 ); 
  Container Ct = getContentPane();
  Ct.setLayout(new BorderLayout());
  buildMenu(); 
  detectUPStype();
  MeterCenter CNappCenter=new MeterCenter();
  MeterEast CNappEast=new MeterEast(); 
  Ct.add(CNappCenter,BorderLayout.CENTER); 
  Ct.add(CNappEast,BorderLayout.EAST); 
  InputThread mt = new InputThread();
  mt.start();
  MessageThread messt = new MessageThread();
  messt.start();
  // Closing the window ends the whole JVM, including the monitor threads.
  addWindowListener(new WindowAdapter(){public void
       windowClosing(WindowEvent e)
       {System.exit(0);}}); 
  setVisible(true);
  setResizable(false);
  // readfile runs after setVisible, so text holds nulls while the panels are first built and the
  // threads start.
  readfile();
 }
 
 /**
  * Only the last line of LANCard.bak is kept in text. Tokens from a shorter later line overwrite
  * the start, and older values stay beyond it. More than 10 tokens throws, and the file is closed
  * all the same.
  */
 public static void readfile(){
	int j =0;
	String s1 = "JSystem"+separator+"LANCard.bak";
	try (BufferedReader br1 = new BufferedReader(new InputStreamReader((new FileInputStream(s1))))){
     String temp;
	 while((temp =br1.readLine()) != null){
	  StringTokenizer words = new StringTokenizer(temp);
	  j=0;
	  while(words.hasMoreTokens()){
	   text[j] = words.nextToken();
	   j++;
	  }     
     }
    }
	catch(Exception e1){System.err.println("Exception : Class Dispaly : readfile : e1 : "+e1);}
  }
 
 /**
  * Runs only when JSystem is missing: it creates the directory plus empty LANCard.bak, file.doc
  * and Message.bak. An existing directory is left as is, even if files inside it are missing.
  */
 public static void makedirectory(){
  File makenewfile = new File("JSystem");
  if(!makenewfile.exists()){
   makenewfile.mkdir();
   String LANcard = "JSystem"+separator+"LANCard.bak";
   String Packet = "JSystem"+separator+"file.doc";
   String MessageBak = "JSystem"+separator+"Message.bak";
   try{
    String st="";
    byte[] by1 = st.getBytes();
    int b1 =st.length();
	new FileOutputStream(LANcard,false).close();
    new FileOutputStream(Packet,false).close();
	FileOutputStream fos3 = new FileOutputStream(MessageBak,false);
	fos3.write(by1,0,b1);
   fos3.flush();
	fos3.close();
   }
   catch(Exception e3){System.err.println("Exception : Class UPSMON_LANCard : makedirectory() : e3 :"+e3);}
  }  
 }

 /**
  * Opening a FileOutputStream without append truncates the file or creates it. A failure, such as
  * a missing directory, is only printed.
  */
 public static void cleanfile(File cleanf){
  FileOutputStream fos = null  ;
  try{
   fos = new FileOutputStream(cleanf);
   fos.close();  
  }
  catch(Exception e){System.err.println("Exception : Class Display : cleanfile() : e : "+e);}
 }
   
 protected void buildMenu(){
  MBar = new JMenuBar();
  MBar.setOpaque(true);
  JMenu MFile1=buildFileMenu1(); 
  MBar.add(MFile1);
  setJMenuBar(MBar);
 }

 public JMenu buildFileMenu1(){
  JMenu MFile = new JMenu("Function");
  MFile.setMnemonic('F');
  JMenuItem MConfig = new JMenuItem("Configuration");
  MConfig.addActionListener(new ActionListener(){      
   public void actionPerformed(ActionEvent e){
	if(configflag){	
      new SysConfiguration();
	  configflag=false;
	}
   }});
  JMenuItem MLog = new JMenuItem("Log");
  MLog.addActionListener(new ActionListener(){      
   public void actionPerformed(ActionEvent e){
	if(logflag){ 
	 new UPSEvent();
	  logflag=false;
	}
   }});
  JMenuItem MSelfTest = new JMenuItem("Self Test");
  MSelfTest.addActionListener(new ActionListener(){      
   public void actionPerformed(ActionEvent e){
    // Each click overwrites test.bak with "1". Unlike the other windows, this item has no
    // once-only flag.
    try{ //flag a self test request
     String s1 = "JSystem"+System.getProperty("file.separator")+"test.bak";
     FileWriter fout =new FileWriter(s1,false);
     fout.write("1");			
     fout.flush();
     fout.close();	
    }
    catch(Exception e6){System.err.println("Exception : Class Display : run() : e6 : "+e6);}	  
   }});
  JMenuItem MEnd = new JMenuItem("Exit");
  MEnd.addActionListener(new ActionListener(){      
   public void actionPerformed(ActionEvent e){
    System.exit(0);
    }});  
  MFile.add(MConfig); 
  MFile.add(MSelfTest);  
  MFile.add(MLog);
  MFile.addSeparator();
  MFile.add(MEnd);
  return MFile;
 }
 
 /**
  * Keeps the last line of upstype.bak in upsType; a missing file leaves it as "".
  */
 public void detectUPStype(){
  File f1 = new File("JSystem"+System.getProperty("file.separator")+"upstype.bak");
  try{
  if(f1.exists()==true){
   BufferedReader br1 = new BufferedReader(new InputStreamReader((new FileInputStream(f1))));
   String temp;
   while((temp =br1.readLine()) != null) upsType = temp;  
   br1.close();
  }
  }
  catch(Exception e){System.err.println("Exception : Class Display : Display() : e : "+e);}
 }
}
