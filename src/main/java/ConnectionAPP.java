/*
 * Polls once a second for changes to the modification time of file.doc, and treats a time that
 * stays still as a lost link. conrecord holds the last seen time, the current time and a count of
 * unchanged checks. At counts 10, 32 and each multiple of 45, it builds a new USBEndpoint when
 * USBEndpoint.UPSBO is true, and at 32 it also logs a Connection_Error event.
 */
import java.io.File;

class ConnectionAPP extends Thread{
 public static long[] conrecord = {0,0,0};
 public static File f=null;
 
 public void run(){
  try{
    for(;;){
	 monitorconnect();
     sleep(1000);
	}
   }
  catch(Exception e){System.err.println("Exception : class ConnectionAPP : run() : e : "+e);}
 }
 
 public void monitorconnect(){
  try{
    f = new File("EXT"+System.getProperty("file.separator")+"JSystem"+System.getProperty("file.separator")+"file.doc");
    // If the file is missing, nothing is updated, so the count neither grows nor resets.
    if(f.exists()==true){
	 try{
	   conrecord[1]=f.lastModified();
	   // The first sighting only stores a baseline time, so no retry can start before one exists.
	   if(conrecord[0]==0){
		 conrecord[0]=conrecord[1];
		 conrecord[2]=0;
		}
       else if(conrecord[0]==conrecord[1]){
	     conrecord[2]++;
		 if(conrecord[2]==10){  //time out
		   if(USBEndpoint.model==1 || USBEndpoint.model==2){
	         if(USBEndpoint.UPSBO==true){
		      new USBEndpoint();
		     }
		   }
          else if(USBEndpoint.model==3 || USBEndpoint.model==4 ){
	       if(USBEndpoint.UPSBO==true){
	        new USBEndpoint();
	       }
	      }
		 }
		 else if(conrecord[2]==32){
		  System.out.println("UPSMON : Disconnection");
		  new EventRecord("Connection_Error");
		  if(USBEndpoint.UPSBO==true){
	       new USBEndpoint();
	      }   		 
		 }
		 else if(conrecord[2]>=45 & conrecord[2]%45==0 ){   //retry every 45 unchanged checks
	      if(USBEndpoint.UPSBO==true){
          new USBEndpoint();
		  }
  		}
	   }
       else{
	    // A changed time means new data arrived, so the count restarts from zero.
	    conrecord[0]=conrecord[1];
	    conrecord[2]=0;
	   }
	 }
	catch(Exception e){System.err.println("Exception : class ConnectionAPP : monitorconnect() : e : "+e);}
    }
   }
  catch(Exception e1){System.err.println("Exception : class ConnectionAPP : monitorconnect() : e1 : "+e1);}
 } 
}
