/*
 * Polls JSystem/file.doc once a second and turns its first line, the daemon's status line, into
 * shared statics: whole-number meter readings and the file names of three status icons, which
 * DisplayTest reads straight from this class. Each pass drops the opening character, splits the
 * rest on whitespace, truncates the numeric fields to int and picks one icon per group from the
 * bits token. Reading pauses while readBO is false. An exception in a pass is printed, and the
 * loop tries again after its one-second sleep.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

//--------------------------------------------------> InputThread Start
class InputThread extends Thread{

    /**
     * Readings truncated to whole numbers, e.g. 49.9 Hz becomes 49; they start at 0 and keep their
     * last values between reads.
     */
    static int meter_ipvoltage,meter_opvoltage,meter_loadlevel,meter_ipfrequency,meter_temperature,meter_batterylevel;
    // File names of the status icons under Pic, starting as the icons MeterEast shows first.
    static String meter_avrST="avr1.gif";
    static String meter_utilityST="power_status_1.gif";
    static String meter_upsST="ups_default.gif";
    // MessageThread clears this on Connection_Error and sets it again on Start_Monitor.
    static boolean readBO=true;

    public void run(){
        while(true){
            try{
                File f=new File("JSystem"+System.getProperty("file.separator")+"file.doc");
                // While readBO is false or the file is missing, the pass reads nothing and every
                // static keeps its value.
                if(readBO && f.exists()){
                    BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(f)));
                    String line=br.readLine();
                    // Only the first line is used, and the reader is closed before parsing starts,
                    // so a parse failure never leaves the file open.
                    br.close();

                    // The daemon's line, e.g. "(230.0 000.0 230.0 045 50.0 0100 28.0 00001000":
                    // input, (skipped), output, load, frequency, battery, temperature, bits b7..b0.
                    if(line!=null && line.length()!=0){
                        // substring(1) drops the leading '(' so the first token is the input
                        // voltage.
                        StringTokenizer words=new StringTokenizer(line.substring(1));
                        int ipvoltage=(int)Float.parseFloat(words.nextToken());
                        words.nextToken();
                        int opvoltage=(int)Float.parseFloat(words.nextToken());
                        meter_loadlevel=(int)Float.parseFloat(words.nextToken());
                        meter_ipfrequency=(int)Float.parseFloat(words.nextToken());
                        meter_batterylevel=(int)Float.parseFloat(words.nextToken());
                        meter_temperature=(int)Float.parseFloat(words.nextToken());
                        String bits=words.nextToken();
                        // Input and output voltage are published only after the bits token is
                        // read, so a line cut short keeps them, though load, frequency, battery
                        // and temperature may already have changed; the local ipvoltage also feeds
                        // the buck test below.
                        meter_ipvoltage=ipvoltage;
                        meter_opvoltage=opvoltage;

                        // Character 0 is b7 and character 1 is b6, e.g. bits 11101000 give
                        // power_status_2.gif whatever b6 is.
                        if(bits.charAt(0)=='1')
                        meter_utilityST="power_status_2.gif";
                        else if(bits.charAt(1)=='1')
                        meter_utilityST="power_status_3.gif";
                        else
                        meter_utilityST="power_status_1.gif";

                        // b3 is 1 on a line-interactive UPS, where b5 is buck or boost; on an
                        // on-line UPS b5 is by-pass.
                        if(bits.charAt(4)=='1'){
                            // e.g. input 232, output 230, bits 00101000: b3 and b5 are 1 and 232 >
                            // 230, so avr2.gif; with input 0 the same bits give avr3.gif.
                            if(bits.charAt(2)=='1' && ipvoltage>opvoltage)
                            meter_avrST="avr2.gif";
                            else if(bits.charAt(2)=='1')
                            meter_avrST="avr3.gif";
                            else
                            meter_avrST="avr1.gif";
                        }
                        else if(bits.charAt(2)=='1')
                        meter_avrST="avr_bypass.gif";
                        else
                        meter_avrST="avr_online.gif";

                        // The first set bit among b4, b2 and b1 wins, so 00110110 gives
                        // ups_damaged.gif although b2 and b1 are set too.
                        if(bits.charAt(3)=='1')
                        meter_upsST="ups_damaged.gif";
                        else if(bits.charAt(5)=='1')
                        meter_upsST="ups_test.gif";
                        else if(bits.charAt(6)=='1')
                        meter_upsST="ups_nosupply.gif";
                        else
                        meter_upsST="ups_default.gif";
                    }
                }
            }catch(Exception e){System.err.println("Exception : Class InputThread : run() : e : "+e);}

            // The sleep follows every pass, failed or not, so a bad or missing line is simply
            // retried a second later.
            try{
                this.sleep(1*1000);
            }catch(Exception e1){System.err.println("Exception : Class InputThread : run() : e1 : "+e1);}
        }
    }
}
//--------------------------------------------------> InputThread End
