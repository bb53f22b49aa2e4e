/*
 * Reads shutdown settings from LANCard.bak, then counts an OS shutdown delay down once per second
 * while the countdown flag of the model's PacketAPP stays true. Flags bo1, bo2 and bo3, taken from
 * one settings token, choose whether the remaining seconds are written to countdownsec.bak,
 * whether low battery cuts the count short, and whether a UPS off command is raised through that
 * PacketAPP's upscommand. At zero it runs closeOS, which logs the event and starts the DOWN or
 * DOWN2 script, and when the loop ends countdownsec.bak is reset to "0". getTime must run first,
 * as the constructor does, since run and closeOS read the static fields it fills.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

class CountDownUPS extends Thread{
 public static byte upsdowntimebyte;
 public static int downtime1,upsdowntime,ith;
 public static String shutdownfile="";
 boolean turnoffupsBO=true,shutdownOS=true;
 public static boolean onceHibernate=false;
 static String bo1,bo2,bo3;
 public static int downminutes,downseconds;
 EventRecord ERapp = null;

 /**
  * The LANflag argument is not read; ith is reset and the settings are loaded at once.
  */
 public CountDownUPS(int LANflag){
	ith=0;
   getTime();
  } 
  
 /**
  * Each non-empty line is split on whitespace and its tokens are taken by position: token 1 is the
  * shutdown mode, token 2 the OS delay in seconds, token 3 a three-character flag string and token
  * 4 the UPS off delay in minutes. Token 0 is skipped, and a later line overwrites values from an
  * earlier one.
  */
 public void getTime(){	
	try{
	  String temp="",temp1 = null;
	  String s1 = "EXT"+System.getProperty("file.separator")+"JSystem"+System.getProperty("file.separator")+"LANCard.bak";
	  BufferedReader br1 = new BufferedReader(new InputStreamReader((new FileInputStream(s1))));

	  while((temp =br1.readLine()) != null){			
	    int j =0;
		if(temp.length()== 0){ continue;} //skip empty lines		
	    StringTokenizer words = new StringTokenizer(temp);
	    while(words.hasMoreTokens()){
	      temp1 = words.nextToken();
	      if(j==1) shutdownfile = temp1;
		  if(j==2){
	       downtime1 = Integer.parseInt(temp1);
		   if(USBEndpoint.productCode==USBEndpoint.PRODUCT_ID3){
		    // For example 125 seconds gives downminutes=2 and downseconds=5.
		    downminutes=downtime1/60;
		    downseconds=downtime1%60;
		   }
		  }
	      else if(j==3){
		   // The flag token must have at least three characters, or substring throws and the read
		   // ends in the catch.
		   bo1 = temp1.substring(0,1);
		   bo2 = temp1.substring(1,2);
		   bo3 = temp1.substring(2,3);
		  }
		  else if(j==4){
	       upsdowntime = Integer.parseInt(temp1);
          }
	      j++;
	     }
	    System.out.println("UPSMON : "+downtime1+" secs OS shutdown delay");
		if(bo3.equals("1")) System.out.println("UPSMON : "+upsdowntime+" mins UPS shutdown delay");
      }
	  br1.close();
	}
	catch(Exception e){System.err.println("Exception : Class CountDownUPS : getTime() : e : "+e);}
  }

 public void run(){ //count down OS shutdown	time 
   // The flag is re-read from the current model's PacketAPP at the top of each pass, so that class
   // can stop the countdown by clearing it.
   boolean countdownthreadflag=true;	
   do{							
	 if(USBEndpoint.model==1) countdownthreadflag = PacketAPP1.countdownthreadflag;
     else if(USBEndpoint.model==2) countdownthreadflag = PacketAPP2.countdownthreadflag;
	 else if(USBEndpoint.model==3) countdownthreadflag = PacketAPP3.countdownthreadflag;
	 else if(USBEndpoint.model==4) countdownthreadflag = PacketAPP4.countdownthreadflag;
	 
	 try{
      sleep(1000);
	 }
	 catch(Exception e1){System.err.println("Exception : Class CountDownUPS : run() : e1 : "+e1);}

	 // Progress is printed at multiples of 100 and at 60, 30, 20, 15, 10 and 5 seconds; a
	 // 300-second delay prints at 300, 200, 100, 60 and so on.
	 if(downtime1%100==0) System.out.println("UPSMON : count down "+downtime1+" seconds");
	 else if(downtime1==60) System.out.println("UPSMON : count down "+downtime1+" seconds");
	 else if(downtime1==30) System.out.println("UPSMON : count down "+downtime1+" seconds");
	 else if(downtime1==20) System.out.println("UPSMON : count down "+downtime1+" seconds");
	 else if(downtime1==15) System.out.println("UPSMON : count down "+downtime1+" seconds");
	 else if(downtime1==10) System.out.println("UPSMON : count down "+downtime1+" seconds");
	 else if(downtime1==5) System.out.println("UPSMON : count down "+downtime1+" seconds");
	 else if(downtime1==4){
	  // With bo3 set on model 2, the UPS off command is raised at 4 seconds left, ahead of the OS
	  // shutdown. The byte sent is the configured minutes plus 8, so 2 minutes gives 10.
	  if(bo3.equals("1") & USBEndpoint.model==2){
	   upsdowntimebyte =(byte) (upsdowntime+8); 
	   PacketAPP2.upscommand = -1;
	  }
	 }

	 // The count drops before the file write, so the file shows the seconds left after this tick.
	 downtime1--;
	 if(bo1.equals("1")){
	  try{				
	   // The count is written as decimal text, and the file is truncated each time.
	   byte by[] = (String.valueOf(downtime1)).getBytes();
	   String s1 = "EXT"+System.getProperty("file.separator")+"JSystem"+System.getProperty("file.separator")+"countdownsec.bak";
	   FileOutputStream fos = new FileOutputStream(s1,false);		 
	   fos.write(by);
       fos.close();
	  }
	  catch(Exception e){System.err.println("Exception : Class CountDownUPS : run() : e : "+e);}
	 }
      
	 // bo2 cuts the delay short on low battery. Model 2 jumps to 4 rather than 0, once, so the early
	 // UPS off step above still runs on the next tick and the count then goes on to 0.
	 if(bo2.equals("1")){
	  if(USBEndpoint.model==1){
       if(PacketAPP1.Battery_Capacity<=30) downtime1 =0;
      }
	  else if(USBEndpoint.model==2){
	   if(PacketAPP2.Battery_Capacity<=30 && downtime1>4) downtime1 =4;
	  }
      else if(USBEndpoint.model==3){
	  if(PacketAPP3.b6.equals("1")) downtime1= 0;
	  }
      else if(USBEndpoint.model==4){
	   if(PacketAPP4.lowbatteryBO) downtime1= 0;
	  }
	 }
     // Model 2 has no step here because its command was already raised at 4 seconds. The 3-second
     // pause runs only when bo3 is set.
     if(downtime1==0){
      try{
	   if(bo3.equals("1")){
	    if(USBEndpoint.model==1){
	     upsdowntimebyte =(byte) upsdowntime;
		 PacketAPP1.upscommand = -1;
	    }
        else if(USBEndpoint.model==2){
		}
        else if(USBEndpoint.model==3){
	     PacketAPP3.upscommand = -1;
		}
	    else if(USBEndpoint.model == 4){
	     PacketAPP4.upscommand = -1;
        } 
        sleep(3000);
	   }
	  }
	  catch(Exception e4){System.err.println("Exception : Class CountDownUPS : run() : e4 : "+e4);}
	  try{
       // shutdownOS starts true and is not changed anywhere in this class.
       if(shutdownOS){
		 closeOS();
	   }
       sleep(3000);
      }
	 catch(Exception e3){System.err.println("Exception : Class CountDownUPS : run() : e3 :"+e3);}
			
	 try{
       // Clearing the flag ends the do-while after this pass, even if the PacketAPP flag is still
       // true.
       countdownthreadflag=false;
	   }
	 catch(Exception e5){System.err.println("Exception : Class CountDownUPS : run() : e5 :"+e5);}
    }
  }while(countdownthreadflag);
  
  // Whether the loop ended at zero or because the PacketAPP flag was cleared, countdownsec.bak
  // goes back to "0".
  try{ //reset text
   String s1 = "EXT"+System.getProperty("file.separator")+"JSystem"+System.getProperty("file.separator")+"countdownsec.bak";
   FileWriter fout =new FileWriter(s1,false);
   fout.write("0");			
   fout.flush();
   fout.close();	
  }
  catch(Exception e){System.err.println("Exception : Class CountDownUPS : run() : e6 : "+e);}
 }

 /**
  * Picks DOWN for Shutdown or DOWN2 for Hibernate under EXT/DownOS and runs it after a 2-second
  * pause; with bo3 set, a UPS_OFF event carrying the UPS delay is logged as well. Any other mode
  * leaves command empty, and Runtime.exec on an empty string throws IllegalArgumentException,
  * which the catch prints.
  */
 public void closeOS(){  //linux shutdown or hibernate by user define  
  try{
   String command = "";
   if(shutdownfile.equals("Shutdown")){
    ERapp = new EventRecord("OS_Start_Shutdown");
	if(bo3.equals("1")) ERapp = new EventRecord("UPS_OFF",upsdowntime);	
	command ="EXT"+System.getProperty("file.separator")+"DownOS"+System.getProperty("file.separator")+"DOWN";
	System.out.println("UPSMON : Linux shutdown !!");
   }
   else if(shutdownfile.equals("Hibernate")){
	ERapp = new EventRecord("OS_Start_Hibernate");
	if(bo3.equals("1")) ERapp = new EventRecord("UPS_OFF",upsdowntime);	
	command ="EXT"+System.getProperty("file.separator")+"DownOS"+System.getProperty("file.separator")+"DOWN2";
	System.out.println("UPSMON : Linux Hibernate !!");
	// onceHibernate is public and static, and this file sets it only here.
	onceHibernate=true;		
   }
   sleep(2000);
   Runtime.getRuntime().exec(command);

  }
  catch(Exception e){System.err.println("Exception : Class CountDownUPS : closeOS() : e : "+e);}
 }
}
