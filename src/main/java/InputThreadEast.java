/*
 * Once a second, copies the status names held in InputThread onto the three MeterEast icons and
 * refreshes the clock labels. Each status string is a GIF file name under the Pic folder. That
 * name is used both to load the icon and to pick a matching tooltip. The thread never ends: any
 * exception inside one pass is printed, and the loop goes on with the next pass.
 */
import java.util.Calendar;

import javax.swing.ImageIcon;

//--------------------------------------------------> InputThreadEast Start
class InputThreadEast extends Thread{

    public void run(){
        while(true){
            try{
                // The icon is rebuilt from a relative path on every pass, so it depends on the
                // working directory and shows a changed status within about a second.
                MeterEast.iconE1.setIcon(new ImageIcon("Pic"+System.getProperty("file.separator")+InputThread.meter_avrST));
                MeterEast.iconE2.setIcon(new ImageIcon("Pic"+System.getProperty("file.separator")+InputThread.meter_utilityST));
                MeterEast.iconE3.setIcon(new ImageIcon("Pic"+System.getProperty("file.separator")+InputThread.meter_upsST));

                // A name outside the listed files still gets its icon, but the tooltip keeps
                // whatever text an earlier pass set; the same holds for the two chains below.
                if(InputThread.meter_avrST.equals("avr1.gif"))
                MeterEast.iconE1.setToolTipText("Normal");
                else if(InputThread.meter_avrST.equals("avr2.gif"))
                MeterEast.iconE1.setToolTipText("AVR-Buck");
                else if(InputThread.meter_avrST.equals("avr3.gif"))
                MeterEast.iconE1.setToolTipText("AVR-Boost");
                else if(InputThread.meter_avrST.equals("avr_online.gif"))
                MeterEast.iconE1.setToolTipText("ON-Line");
                else if(InputThread.meter_avrST.equals("avr_bypass.gif"))
                MeterEast.iconE1.setToolTipText("By-Pass");

                if(InputThread.meter_utilityST.equals("power_status_1.gif"))
                MeterEast.iconE2.setToolTipText("Normal");
                else if(InputThread.meter_utilityST.equals("power_status_2.gif"))
                MeterEast.iconE2.setToolTipText("Power Failure");
                else if(InputThread.meter_utilityST.equals("power_status_3.gif"))
                MeterEast.iconE2.setToolTipText("Battery Low");

                if(InputThread.meter_upsST.equals("ups_default.gif"))
                MeterEast.iconE3.setToolTipText("Normal");
                else if(InputThread.meter_upsST.equals("ups_test.gif"))
                MeterEast.iconE3.setToolTipText("UPS Self Test");
                else if(InputThread.meter_upsST.equals("ups_damaged.gif"))
                MeterEast.iconE3.setToolTipText("UPS Failed");
                else if(InputThread.meter_upsST.equals("ups_nosupply.gif"))
                MeterEast.iconE3.setToolTipText("UPS No Supply");


        		Calendar calendar = Calendar.getInstance();
        		int year = calendar.get(Calendar.YEAR);
        		// Calendar.MONTH counts from zero, hence the month + 1 when the date label is
        		// built.
        		int month = calendar.get(Calendar.MONTH);
        		int day = calendar.get(Calendar.DAY_OF_MONTH);

        		int h = calendar.get(Calendar.HOUR_OF_DAY);
        		int m = calendar.get(Calendar.MINUTE);
        		int s = calendar.get(Calendar.SECOND);

        		// Each time part is padded to two digits, so h = 9, m = 5, s = 30 gives
        		// "09:05:30"; the date parts are not padded.
        		String h_str,m_str,s_str;
        		if(h < 10)
        		    h_str = "0" + String.valueOf(h);
        		else
        		    h_str = String.valueOf(h);

        		if(m < 10)
        		    m_str = "0" + String.valueOf(m);
        		else
        		    m_str = String.valueOf(m);

        		if(s < 10)
        		    s_str = "0" + String.valueOf(s);
        		else
        		    s_str = String.valueOf(s);


       		MeterEast.time1JL.setText(h_str + ":" + m_str + ":" + s_str);
       		MeterEast.time2JL.setText(String.valueOf(year) + " / " + String.valueOf(month + 1) + " / " + String.valueOf(day));

            this.sleep(1*1000);

            }catch(Exception e){System.err.println("Exception : Class InputThreadEast : run() : e : "+e);}
        }

    }
}
//--------------------------------------------------> InputThreadEast End
