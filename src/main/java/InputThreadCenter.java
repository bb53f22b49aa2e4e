/*
 * Copies the six meter readings from the static fields of InputThread into MeterCenter once a
 * second: its text fields, background colours and angle array. Backgrounds go green when any
 * reading is nonzero and white when all are zero. A repaint is requested only when at least one
 * meter moved more than 3 units, or 2 for the sixth, since the previous pass; the values are then
 * stored for the next comparison.
 */
import java.awt.Color;

class InputThreadCenter extends Thread{	 
 /**
  * This panel is only repainted; text fields and angles are reached through the statics of
  * MeterCenter.
  */
 MeterCenter appCenter;
 /**
  * These hold the angle values of the previous pass and start at 0, so the first pass repaints if
  * any reading is beyond its threshold.
  */
 int tempRepaint1;
 int tempRepaint2;
 int tempRepaint3;
 int tempRepaint4;
 int tempRepaint5;
 int tempRepaint6;

 public InputThreadCenter(MeterCenter appCenter){
  this.appCenter=appCenter;
 }
 
 public void run(){ 
  // After an Exception is printed, the outer loop starts the polling again.
  for(;;){
  try{
   for(;;){  
    boolean runbool = false; 
	if(InputThread.meter_ipvoltage!=0) runbool =true;
	if(InputThread.meter_opvoltage!=0) runbool =true;
	if(InputThread.meter_loadlevel!=0) runbool =true;
	if(InputThread.meter_ipfrequency!=0) runbool =true;
	if(InputThread.meter_temperature!=0) runbool =true;
	if(InputThread.meter_batterylevel!=0) runbool =true;
	if(runbool){
	 MeterCenter.jtextC1.setBackground(Color.green);
	 MeterCenter.jtextC2.setBackground(Color.green);
	 MeterCenter.jtextC3.setBackground(Color.green); 
	 MeterCenter.jtextC4.setBackground(Color.green);
	 MeterCenter.jtextC5.setBackground(Color.green);
	 MeterCenter.jtextC6.setBackground(Color.green);
	}
	else{
	 MeterCenter.jtextC1.setBackground(Color.white);
	 MeterCenter.jtextC2.setBackground(Color.white);
	 MeterCenter.jtextC3.setBackground(Color.white); 
	 MeterCenter.jtextC4.setBackground(Color.white);
	 MeterCenter.jtextC5.setBackground(Color.white);
	 MeterCenter.jtextC6.setBackground(Color.white);
	}	  	 
 	MeterCenter.jtextC1.setText(String.valueOf(InputThread.meter_ipvoltage));
	MeterCenter.jtextC2.setText(String.valueOf(InputThread.meter_opvoltage)); 
	MeterCenter.jtextC3.setText(String.valueOf(InputThread.meter_loadlevel));
	MeterCenter.jtextC4.setText(String.valueOf(InputThread.meter_ipfrequency));
	MeterCenter.jtextC5.setText(String.valueOf(InputThread.meter_temperature));
	MeterCenter.jtextC6.setText(String.valueOf(InputThread.meter_batterylevel));
	
    MeterCenter.angle[0]= InputThread.meter_ipvoltage;  
    MeterCenter.angle[1] = InputThread.meter_opvoltage; 
    MeterCenter.angle[2]= InputThread.meter_loadlevel;  
    MeterCenter.angle[3] = InputThread.meter_ipfrequency; 
    MeterCenter.angle[4] = InputThread.meter_temperature; 
    MeterCenter.angle[5] = InputThread.meter_batterylevel;  
    // One repaint covers all meters, so the else-if chain stops at the first meter past its
    // threshold. For example, previous 220 and now 224 repaints since 224 > 223, while 223 does
    // not.
    if((MeterCenter.angle[0]>tempRepaint1+3) ||(MeterCenter.angle[0]<tempRepaint1-3)){ //meter 1 moved out of range
	 appCenter.repaint(); 
	}
    else if((MeterCenter.angle[1]>tempRepaint2+3) ||(MeterCenter.angle[1]<tempRepaint2-3)){ //meter 2 moved out of range
	 appCenter.repaint(); 
	} 
    else if((MeterCenter.angle[2]>tempRepaint3+3) ||(MeterCenter.angle[2]<tempRepaint3-3)){ //meter 3 moved out of range
	 appCenter.repaint(); 
    }
 		
	else if((MeterCenter.angle[3]>tempRepaint4+3) ||(MeterCenter.angle[3]<tempRepaint4-3)){ //meter 4 moved out of range
	 appCenter.repaint(); 
    }
 		
	else if((MeterCenter.angle[4]>tempRepaint5+3) ||(MeterCenter.angle[4]<tempRepaint5-3)){ //meter 5 moved out of range
	 appCenter.repaint(); 
	}		
    else if((MeterCenter.angle[5]>tempRepaint6+2) ||(MeterCenter.angle[5]<tempRepaint6-2)){ //meter 6 moved out of range
	 appCenter.repaint(); 
	}	
 
    // Values are stored after every pass, even without a repaint, so the threshold applies to the
    // change over one second rather than since the last repaint.
    tempRepaint1=MeterCenter.angle[0] ;
    tempRepaint2=MeterCenter.angle[1];
    tempRepaint3=MeterCenter.angle[2] ;
    tempRepaint4=MeterCenter.angle[3];
    tempRepaint5=MeterCenter.angle[4] ;

    tempRepaint6=MeterCenter.angle[5] ;
	
    sleep(1000);
   }   
  }
  catch(Exception e1){
   System.err.println("Exception : Class InputThreadCenter : run() : "+e1);
  }
  }
 }
}
