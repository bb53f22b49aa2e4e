/*
 * Runs the model-3 monitoring loop: once the endpoint's pipe is open, it repeats one cycle about
 * every second until upscommand turns positive. A cycle first acts on a pending upscommand (-1
 * sends the shutdown delay, -2 starts a battery test), calls read(), then asks Q1 and compares
 * each status bit with the value stored from the previous cycle, logging an EventRecord only when
 * a bit changes. The b7..b0 statics carry that state between cycles. Any exception, such as a lost
 * device, ends the loop, and the pipe is closed on the way out.
 */
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.usb.UsbControlIrp;
import javax.usb.UsbDevice;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbInterface;
import javax.usb.UsbPipe;

/**
 * Polling thread of model 3, which speaks the Q1 protocol: each command goes out as a SET_REPORT
 * control transfer and the answer comes back on the IN endpoint. Each cycle overwrites
 * EXT/JSystem/file.doc with the answer to Q1. upscommand, countdownthreadflag, the bo flags and
 * read() are PacketAPP1's.
 */
class PacketAPP3 extends PacketAPP1 {
  /**
   * Status bits of the last Q1 answer; CountDownUPS reads b6, low battery.
   */
  public static String b7 = "0", b6 = "0", b5 = "0", b4 = "0", b3 = "0", b2 = "0", b1 = "0", b0 = "0";
  /**
   * Supplies the interface number used as wIndex of every SET_REPORT.
   */
  UsbInterface upsInterface = null;
  UsbPipe pipe = null;

  public PacketAPP3 (UsbEndpoint endpoint,UsbDevice upsUsbDevice,UsbInterface upsInterface) {
    super (endpoint,upsUsbDevice);
    this.upsInterface = upsInterface;
  }

  public void run() {
    try {
      System.out.println ("UPSMON : Start Monitor");
      ERapp = new EventRecord ("Start_Monitor");
      // The pipe must be open before the first send, since send builds its control IRP from it.
      pipe = endpoint.getUsbPipe();
      pipe.open();
      while(upscommand <= 0) {
        // upscommand goes back to 0 right after sending, so the delay goes out once; e.g.
        // upsdowntime 3 sends S03, 12 sends S12.
        if (upscommand == -1) {
          // The UPS delay goes out in minutes as two digits, e.g. "S02".
          if (CountDownUPS.upsdowntime > 9)
            send ("S"+String.valueOf(CountDownUPS.upsdowntime));
          else
            send ("S0"+String.valueOf(CountDownUPS.upsdowntime));
          upscommand = 0;
        }

        read ();

        // upscommand is cleared before T is sent, and test.bak goes back to 0 after it.
        if (upscommand == -2) {
          upscommand = 0;
          send ("T");
          try {
            String fileToWriteOn = "EXT"+ System.getProperty("file.separator")+"JSystem"+System.getProperty("file.separator")+"test.bak";
            FileWriter fileWrite = new FileWriter(fileToWriteOn,false);
            fileWrite.write("0");
            fileWrite.flush();
            fileWrite.close();
          }
          catch (Exception e6) {
            System.err.println ("Exception : Class PacketAPP3 : run() : e6 : " + e6);
          }
        }

        // "(MMM.M NNN.N PPP.P QQQ RR.R SSSS TT.T b7b6b5b4b3b2b1b0": input, input fault and output
        // voltage, load, frequency, battery, temperature and the status bits.
        String result = query ("Q1");
        // substring(1) drops '('; the four tokens skipped after output are load, frequency,
        // battery and temperature, unused here.
        StringTokenizer tok = new StringTokenizer (result.substring(1));
        float input = Float.parseFloat (tok.nextToken ());
        tok.nextToken ();
        float output = Float.parseFloat (tok.nextToken ());
        tok.nextToken ();
        tok.nextToken ();
        tok.nextToken ();
        tok.nextToken ();
        String bits = tok.nextToken ();

        // Events fire on changes only: each bit is compared with last cycle's, and the statics
        // start at "0", so a UPS already on battery at start logs Power_Failure on the first cycle
        // and not again until b7 drops back to 0.
        if (bits.substring(0,1).equals("1") && b7.equals("0")) {
          System.out.println ("UPSMON : Power Failure");
          ERapp = new EventRecord ("Power_Failure");
          // With bo1 "1" the countdown thread starts; countdownthreadflag is set first, and the
          // restore branch clears it.
          if ("1".equals(bo1)) {
            countdownthreadflag = true;
            CountDownUPS cd2 = new CountDownUPS (2);
            cd2.start ();
          }
        }
        else if (bits.substring(0,1).equals("0") && b7.equals("1")) {
          countdownthreadflag = false;
          // A restore that follows a hibernate only clears onceHibernate and logs no
          // Power_Restore.
          if (CountDownUPS.onceHibernate == true)
            CountDownUPS.onceHibernate = false;
          else {
            System.out.println ("UPSMON : Power Restore");
            ERapp = new EventRecord ("Power_Restore");
          }
        }
        // Each bit is stored only after its comparison, so the next cycle compares against this
        // one.
        b7 = bits.substring(0,1);
        if (bits.substring(1,2).equals("1") && b6.equals("0")) {
          System.out.println ("UPSMON : Low Battery");
          ERapp = new EventRecord ("Low_Battery");
        }
        b6 = bits.substring(1,2);
        if (bits.substring(2,3).equals("1") && b5.equals("0")) {
          // Buck or boost is told from the voltages: input 240 over output 230 logs Buck, 210
          // under 230 logs Boost; with equal voltages nothing is logged, yet b5 is still stored as
          // 1, so neither fires until b5 returns to 0.
          if (input > output) {
            System.out.println ("UPSMON : Buck");
            ERapp = new EventRecord ("Buck");
          }
          else if (output > input) {
            System.out.println ("UPSMON : Boost");
            ERapp = new EventRecord ("Boost");
          }
        }
        else if (bits.substring(2,3).equals("0") && b5.equals("1")) {
          System.out.println ("UPSMON : Normal");
          ERapp = new EventRecord ("Normal");
        }
        b5 = bits.substring(2,3);
        if (bits.substring(3,4).equals("1") && b4.equals("0")) {
          System.out.println ("UPSMON : UPS Failed");
          ERapp = new EventRecord ("UPS_Failed");
        }
        b4 = bits.substring(3,4);
        // b3 and b0 are stored without any event.
        b3 = bits.substring(4,5);
        if (bits.substring(5,6).equals("1") && b2.equals("0")) {
          System.out.println ("UPSMON : UPS Battery Test");
          ERapp = new EventRecord ("UPS_Battery_Test");
        }
        b2 = bits.substring(5,6);
        if (bits.substring(6,7).equals("1") && b1.equals("0")) {
          System.out.println ("UPSMON : UPS OFF");
          ERapp = new EventRecord ("UPS_OFF");
        }
        else if (bits.substring(6,7).equals("0") && b1.equals("1")) {
          System.out.println ("UPSMON : UPS ON");
          ERapp = new EventRecord ("UPS_ON");
        }
        b1 = bits.substring(6,7);
        b0 = bits.substring(7,8);

        // The sleep comes before the write, so file.doc gets this cycle's answer a second after it
        // was read.
        sleep (1000);
        try {
          String fileToWriteOn = "EXT"+ System.getProperty("file.separator")+"JSystem"+System.getProperty("file.separator")+"file.doc";
          FileWriter fileWrite = new FileWriter(fileToWriteOn,false);
          fileWrite.write(result + "\n");
          fileWrite.flush();
          fileWrite.close();
        }
        catch (IOException e) {
          System.err.println ("Exception : Class PacketAPP3 : run : e : " + e);
        }
      }
    }
    catch (Exception e) {
      // A UsbException from a lost device lands here and ends the thread.
      System.err.println ("Exception : Class PacketAPP3 : run() : e1 : " + e);
    }
    finally {
      try {
        pipe.close();
      }
      catch (Exception e2) {
        System.err.println ("Exception : Class PacketAPP3 : run() : e2 : " + e2);
      }
    }
  }

  /**
   * The command and '\r' go out in one 8-byte SET_REPORT, padded with 0.
   */
  void send (String command) throws UsbException {
    // The command plus '\r' must fit in 8 bytes: Q1 takes 3, S03 takes 4, T takes 2; the remaining
    // bytes stay 0.
    byte mByte[] = new byte[8];
    byte ascii[] = (command + "\r").getBytes();
    System.arraycopy (ascii,0,mByte,0,ascii.length);
    // bmRequestType 0x21 is host-to-device, class, interface; request 0x09 is HID SET_REPORT;
    // wValue 0x200 is report type 2, output, id 0. T goes out as 54 0d 00 00 00 00 00 00.
    UsbControlIrp irp = pipe.createUsbControlIrp((byte)0x21,(byte)0x09,(short)0x200,upsInterface.getUsbInterfaceDescriptor().bInterfaceNumber());
    irp.setData(mByte);
    upsUsbDevice.syncSubmit(irp);
  }

  /**
   * The answer is read 8 bytes at a time until '\r', which is left out.
   */
  String query (String command) throws UsbException {
    send (command);
    String answer = "";
    byte mByte[] = new byte[8];
    // Chunks are appended until one holds '\r'; a 46-character Q1 line plus '\r' is 47 bytes, so
    // at least six reads of up to 8. Anything after '\r' is dropped.
    while (answer.indexOf('\r') == -1) {
      int n = pipe.syncSubmit(mByte);
      answer = answer + new String(mByte,0,n);
    }
    return answer.substring(0,answer.indexOf('\r'));
  }
}
