/*
 * Records one event per instance. The constructor stamps the current time, or for UPS_OFF the
 * current time plus upsdowntime minutes, then appends "event<TAB>time" to a log named after the
 * month and overwrites Message.bak with the event name. The time is Date.toString with spaces
 * turned to underscores, and the month log takes its second token, so a January date goes to
 * Jan.log.
 */
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class EventRecord{
 String event1="";
 String time1="";
 String month="";
 String[] temptime={"0","0","0","0","0","0"};
 /**
  * upsdowntime is static, so the two-argument constructor also sets it for every later UPS_OFF
  * record made with one argument.
  */
 static int upsdowntime;
 public EventRecord(String event1){
  this.event1=event1;
  filtertime();
 }
 public EventRecord(String event1,int upsdowntime){
  this.upsdowntime = upsdowntime;
  this.event1=event1;
  filtertime();
 }
 
 public void filtertime(){
  Date dateA = null;
  Calendar cal = Calendar.getInstance();
  if(event1.equals("UPS_OFF")){
   int minute = cal.get(Calendar.MINUTE);
   minute = minute + upsdowntime;
   // Calendar is lenient by default, so minute overflow rolls into the hour: 50 plus 15 becomes 5
   // past the next hour. Seconds are kept as they were.
   cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),minute );
   dateA = cal.getTime();
  }
  else{
   dateA = cal.getTime();
  }  
  StringTokenizer words = new StringTokenizer(String.valueOf(dateA));
  int j=0;
  while(words.hasMoreTokens()){
   temptime[j] = words.nextToken();
   j++;
  }
  month = temptime[1];

  time1 = String.valueOf(dateA);
  time1 = time1.replace(' ','_');
  writefile();    
 }
  
 public void writefile(){
  String tempmonth=month+".log";
  try{
   String s1 = "EXT"+System.getProperty("file.separator")+"JLog"+System.getProperty("file.separator")+tempmonth;
   String s2 = event1+"\t"+time1+"\n";
   try (FileWriter fout2 =new FileWriter(s1,true)) {
    fout2.write(s2);
    fout2.flush();
   }
   s1 = "EXT"+System.getProperty("file.separator")+"JSystem"+System.getProperty("file.separator")+"Message.bak";
   s2 = event1;
   try (FileWriter fout3 =new FileWriter(s1,false)) {
    fout3.write(s2);
    fout3.flush();
   }
    
  }
  catch(Exception e3){System.err.println("Exception : Class EventRecord : writefile() : e3 :"+e3);}
 }
}
