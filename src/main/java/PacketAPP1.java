/*
 * Polls a UPS over USB in a loop, pausing one second per cycle: seven HID GET_REPORT reads fill
 * three-byte buffers whose bytes give input and output voltage, frequency, load, battery capacity,
 * temperature and status. Each cycle formats these into a fixed-width line ending in eight flag
 * digits and overwrites EXT/JSystem/file.doc with it. Setting a flag, and clearing some, prints a
 * console line and creates an EventRecord. Static fields carry readings, flags and upscommand; -1
 * sends the off command with a delay from CountDownUPS, and read() turns a "1" in test.bak into a
 * self-test request.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.usb.UsbControlIrp;
import javax.usb.UsbDevice;
import javax.usb.UsbEndpoint;
import javax.usb.UsbPipe;

class PacketAPP1 extends Thread {
  /**
   * Static, so each constructor call replaces the endpoint and device of any earlier instance.
   */
  public static UsbEndpoint endpoint = null;
  public static UsbDevice upsUsbDevice = null;
  EventRecord ERapp = null;
  /**
   * Latest readings, overwritten each cycle; negative bytes are mapped into 0..255 before they are
   * stored.
   */
  public static int Input_Voltage = 0; 
  public static int Output_Voltage = 0;
  public static int Load = 0;
  public static int Input_Frequency = 0; 
  public static int Battery_Capacity = 0;
  public static int Temperature = 0;
  /**
   * Edge-triggered flags written as digits bit7 down to bit0 at the end of each status line: bit7
   * power failure, bit6 low battery, bit5 buck or boost, bit4 UPS failed, bit2 battery test, bit1
   * UPS off. bit3 starts at 1 and bit0 at 0, and run only copies them.
   */
  public static int bit7 = 0;
  public static int bit6 = 0;
  public static int bit5 = 0;
  public static int bit4 = 0;
  public static int bit3 = 1;
  public static int bit2 = 0;
  public static int bit1 = 0;
  public static int bit0 = 0;
  // command state: 0 = monitor, -1 = send UPS off with its delay, -2 = send self test
  public static int upscommand = 0;
  /**
   * Set true when a power failure starts a CountDownUPS, and false once that failure condition
   * ends.
   */
  public static boolean countdownthreadflag = false;
  /**
   * Holds the tokens of the first line of LANCard.bak; static and never cleared between reads.
   */
  static String text[] = new String[6];
  /**
   * Null until read finds LANCard.bak; bo1 equal to "1" lets a power failure start a countdown.
   */
  static String bo1,bo2,bo3;
  public PacketAPP1 (UsbEndpoint endpoint,UsbDevice upsUsbDevice) {
    PacketAPP1.endpoint = endpoint;
    PacketAPP1.upsUsbDevice = upsUsbDevice;
  }

  public void run() {
    UsbPipe pipe = null;
    try {
      System.out.println ("UPSMON : Start Monitor");
      ERapp = new EventRecord ("Start_Monitor");
      // The requests are built from this pipe but submitted through upsUsbDevice.syncSubmit, which
      // sends them on the device's default control pipe.
      pipe = endpoint.getUsbPipe();
      // HID class request: 0x21 is host-to-device to an interface, and bRequest 0x09 is
      // SET_REPORT, used for the two commands.
      int bmRequestType = 0x21;
      int bRequest = 0x09;
      // High byte 3 selects a feature report and the low byte is the report ID, which the command
      // data repeats as its first byte (0x0f, 0x15).
      int USB_UPS_OFF_COMMAND = 0x30f;
      int USB_TEST_COMMAND = 0x315;
      // Passed as the fourth argument, which javax.usb takes as wIndex, so every request addresses
      // index 0; the transfer length comes from the buffer given to setData.
      int wLength = 0;
      // -95 cast to byte is 0xA1, device-to-host to an interface, paired with bRequest 1
      // GET_REPORT for the seven readings.
      int bmRequestTypeIn = -95;
      int bRequestGetReport = 1;
      int USB_BATTERY_CAPACITY_REPORT = 0x30a;
      int USB_INPUT_VOLTAGE_REPORT = 0x31d;
      int USB_INPUT_FREQUENCY_REPORT = 0x31e;
      int USB_LOAD_REPORT = 0x31f;
      int USB_OUTPUT_VOLTAGE_REPORT = 0x321;
      int USB_TEMPERATURE_REPORT = 0x322;
      int USB_STATUS_REPORT = 0x314;
      UsbControlIrp n01 = pipe.createUsbControlIrp((byte)bmRequestTypeIn,(byte)bRequestGetReport,(short)USB_BATTERY_CAPACITY_REPORT,(short)wLength);
      UsbControlIrp n02 = pipe.createUsbControlIrp((byte)bmRequestTypeIn,(byte)bRequestGetReport,(short)USB_INPUT_VOLTAGE_REPORT,(short)wLength);
      UsbControlIrp n03 = pipe.createUsbControlIrp((byte)bmRequestTypeIn,(byte)bRequestGetReport,(short)USB_INPUT_FREQUENCY_REPORT,(short)wLength);
      UsbControlIrp n04 = pipe.createUsbControlIrp((byte)bmRequestTypeIn,(byte)bRequestGetReport,(short)USB_LOAD_REPORT,(short)wLength);
      UsbControlIrp n05 = pipe.createUsbControlIrp((byte)bmRequestTypeIn,(byte)bRequestGetReport,(short)USB_OUTPUT_VOLTAGE_REPORT,(short)wLength);
      UsbControlIrp n06 = pipe.createUsbControlIrp((byte)bmRequestTypeIn,(byte)bRequestGetReport,(short)USB_TEMPERATURE_REPORT,(short)wLength);
      UsbControlIrp n07 = pipe.createUsbControlIrp((byte)bmRequestTypeIn,(byte)bRequestGetReport,(short)USB_STATUS_REPORT,(short)wLength);
      UsbControlIrp n08 = pipe.createUsbControlIrp((byte)bmRequestType,(byte)bRequest,(short)USB_UPS_OFF_COMMAND,(short)wLength);
      UsbControlIrp n09 = pipe.createUsbControlIrp((byte)bmRequestType,(byte)bRequest,(short)USB_TEST_COMMAND,(short)wLength);
      // Each read fills its buffer in place; run uses byte 1 of each buffer, plus bytes 1 and 2 of
      // the status report in mByte07.
      byte mByte01[] = new byte[3];
      byte mByte02[] = new byte[3];
      byte mByte03[] = new byte[3];
      byte mByte04[] = new byte[3];
      byte mByte05[] = new byte[3];
      byte mByte06[] = new byte[3];
      byte mByte07[] = new byte[3];
      n01.setData(mByte01);
      n02.setData(mByte02);
      n03.setData(mByte03);
      n04.setData(mByte04);
      n05.setData(mByte05);
      n06.setData(mByte06);
      n07.setData(mByte07);
      // Closed again in the finally block, whether the loop ends normally or by exception.
      pipe.open();
      String str1 = null;
      String result  = null;
      // Runs while upscommand is 0, -1 or -2; a positive value ends the loop after the current
      // cycle.
      while(upscommand <= 0) {
        if (upscommand == -1) {
	      // Product PRODUCT_ID3 adds CountDownUPS.downminutes to the delay byte and sends
	      // CountDownUPS.downseconds as the third byte; other products send 0. The byte cast keeps
	      // only the low 8 bits.
	      if (USBEndpoint.productCode == USBEndpoint.PRODUCT_ID3) {
            int UByte[] = new int[3];
            UByte[0] = 0x0f;
            UByte[1] = CountDownUPS.upsdowntimebyte + CountDownUPS.downminutes;
            UByte[2] = CountDownUPS.downseconds;
            byte mByte08[] = new byte[UByte.length];
            for (int ii=0; ii<UByte.length; ii++) {
              // For example, a sum of 300 is sent as 44.
              mByte08[ii] = (byte)UByte[ii];
            }
            n08.setData(mByte08);
          }
          else {
            int UByte[] = new int[3];
            UByte[0] = 0x0f;
            UByte[1] = CountDownUPS.upsdowntimebyte;
            UByte[2] = 0x00;
            byte mByte08[] = new byte[UByte.length];
            for (int ii=0; ii<UByte.length; ii++) {
              mByte08[ii] = (byte)UByte[ii];
            }
            n08.setData(mByte08);
          }

          // syncSubmit blocks until the request finishes; setComplete(false) resets the IRP so it
          // can be submitted again on a later request.
          upsUsbDevice.syncSubmit(n08);
          n08.setComplete(false);
          // Reset after sending, so one off request sends the command once.
          upscommand = 0;
        }

        // Must run between the two command blocks: it can set upscommand to -2 from test.bak, and
        // the next block acts on that in the same cycle.
        read ();

        if (upscommand == -2) {
	      upscommand = 0;
          // The payload is report ID 0x15 followed by 0x01.
          int UByte[] = new int[2];
          UByte[0] = 0x15;
          UByte[1] = 0x01;
          byte mByte09[] = new byte[UByte.length];
          for (int ii=0; ii<UByte.length; ii++) {
            mByte09[ii] = (byte)UByte[ii];
          }
          n09.setData(mByte09);
          upsUsbDevice.syncSubmit(n09);
          n09.setComplete(false);

          // Writing "0" back to test.bak keeps the next read() from requesting the test again.
          try {
            String fileToWriteOn = "EXT"+ System.getProperty("file.separator")+"JSystem"+System.getProperty("file.separator")+"test.bak";
            FileWriter fileWrite = new FileWriter(fileToWriteOn,false);
            fileWrite.write("0");
            fileWrite.flush();
            fileWrite.close();
          }
	      catch (Exception e6) {
            System.err.println ("Exception : Class PacketAPP2 : run() : e6 : " + e6);
          }
        }

        // Seven blocking reads per cycle; a failure in any of them throws to the outer catch and
        // ends the thread.
        upsUsbDevice.syncSubmit(n01);
        upsUsbDevice.syncSubmit(n02);
        upsUsbDevice.syncSubmit(n03);
        upsUsbDevice.syncSubmit(n04);
        upsUsbDevice.syncSubmit(n05);
        upsUsbDevice.syncSubmit(n06);
        upsUsbDevice.syncSubmit(n07);

        // Bytes are signed in Java, so adding 256 maps -128..-1 to 128..255; a reading of 0xE6
        // arrives as -26, becomes 230 and is written as "(230.0 ".
        Input_Voltage = mByte02[1];
        if (Input_Voltage < 0)
          Input_Voltage = 256 + Input_Voltage;
        if (Input_Voltage >= 100)
          str1 = "("+String.valueOf(Input_Voltage)+".0 ";
        else if (Input_Voltage > 9)
          str1 = "(0"+String.valueOf(Input_Voltage)+".0 ";
        else
          str1 = "(00"+String.valueOf(Input_Voltage)+".0 ";
        // The second field is always written as "000.0 ".
        result = str1 + "000.0 ";

        Output_Voltage = mByte05[1];
        if (Output_Voltage < 0)
          Output_Voltage = 256 + Output_Voltage;
        // Status byte 0x44 is the state that sets bit1; it forces both output voltage and
        // temperature to zeros in the line.
        if (mByte07[2] == 0x44)
          result = result + "000.0 ";
        else if (Output_Voltage >= 100)
          result = result + String.valueOf(Output_Voltage)+".0 ";
        else if (Output_Voltage > 9)
          result = result + "0"+String.valueOf(Output_Voltage)+".0 ";
        else
          result = result + "00"+String.valueOf(Output_Voltage)+".0 ";

        Load = mByte04[1];
        if (Load < 0)
          Load = 256 + Load;
        // Load is clamped to 100 in both the field and the line, whereas capacity below is capped
        // only in the text, so a raw 105 stays 105 in Battery_Capacity.
        if (Load >= 100) {
          Load = 100;
          result = result + String.valueOf(Load)+" ";
        }
        else if (Load > 9)
          result = result + "0"+String.valueOf(Load)+" ";
        else
          result = result + "00"+String.valueOf(Load)+" ";

        Input_Frequency = mByte03[1];
        if (Input_Frequency < 0)
          Input_Frequency = 256 + Input_Frequency;
        // Two digits at least, so 5 becomes "05.0 ".
        if (Input_Frequency >= 10) {
          result = result + String.valueOf(Input_Frequency)+".0 ";
        }
        else {
          result = result + "0"+String.valueOf(Input_Frequency)+".0 ";
        }

        Battery_Capacity = mByte01[1];
        if (Battery_Capacity < 0)
          Battery_Capacity = 256 + Battery_Capacity;
        // Four digits, so 7 becomes "0007 ", 45 becomes "0045 " and anything from 100 up becomes
        // "0100 ".
        if (Battery_Capacity >= 100)
          result = result + "0100 ";
        else if (Battery_Capacity >= 10)
          result = result + "00"+String.valueOf(Battery_Capacity)+" ";
        else
          result = result + "000"+String.valueOf(Battery_Capacity)+" ";

        Temperature = mByte06[1];
        if (Temperature < 0)
          Temperature = 256 + Temperature;
        if (mByte07[2] == 0x44)
          result = result + "00.0 ";
        else if (Temperature >= 10)
          result = result + String.valueOf(Temperature)+".0 ";
        else
          result = result + "0"+String.valueOf(Temperature)+".0 ";
        // Power failure means input at most 10 with output at least 80; bit7 makes the event fire
        // once per outage, and a countdown starts only when bo1 is "1".
        if (Input_Voltage <= 10 && Output_Voltage >= 80) {
          if (bit7 == 0) {
            bit7 = 1;
            System.out.println ("UPSMON : Power Failure");
            ERapp = new EventRecord ("Power_Failure");
            if ("1".equals(bo1)) {
        	  countdownthreadflag = true;
              CountDownUPS cd2 = new CountDownUPS (2);
              cd2.start ();
            }
          }
        }
        else if (bit7 == 1) {
          bit7 = 0;
          countdownthreadflag = false;
          if (CountDownUPS.onceHibernate == true)
            CountDownUPS.onceHibernate = false;
          else {
            System.out.println ("UPSMON : Power Restore");
            ERapp = new EventRecord ("Power_Restore");
          }
        }
        result = result + String.valueOf(bit7);
        // Low battery is judged only when input is exactly 0 and output is above 0, at a capacity
        // of 30 or less; while input is present, bit6 keeps its last value.
        if (Input_Voltage == 0) {
          if (Output_Voltage > 0 ) {
            if (Battery_Capacity <= 30) {
              if (bit6 == 0) {
                bit6 = 1;
                System.out.println ("UPSMON : Low Battery");
                ERapp = new EventRecord ("Low_Battery");
              }
            }
            else if (bit6 == 1) {
              bit6 = 0;
            }
          }
        }
        result = result + String.valueOf(bit6);
        // Status 0x10 or 0x20 sets bit5; the event is Buck or Boost depending on which voltage is
        // higher, and equal voltages set the flag without any event.
        if (mByte07[2] == 0x10 || mByte07[2] == 0x20) {
          if (bit5 == 0) {
            bit5 = 1;
            if (Input_Voltage > Output_Voltage) {
              System.out.println ("UPSMON : Buck");
              ERapp = new EventRecord ("Buck");
            }
            else if (Output_Voltage > Input_Voltage) {
              System.out.println ("UPSMON : Boost");
              ERapp = new EventRecord ("Boost");
            }
          }
        }
        else if (bit5 == 1) {
          bit5 = 0;
          System.out.println ("UPSMON : Normal");
          ERapp = new EventRecord ("Normal");
        }
        result = result + String.valueOf(bit5);
        // Failure needs both status bytes to match: 0x0c in byte 1 and 0x04 in byte 2.
        if (mByte07[1] == 0x0c && mByte07[2] == 0x04) {
          if (bit4 == 0) {
            bit4 = 1;
            System.out.println ("UPSMON : UPS Failed");
            ERapp = new EventRecord ("UPS_Failed");
          }
        }
        else if (bit4 == 1) {
          bit4 = 0;
        }
        result = result + String.valueOf(bit4);
        result = result + String.valueOf(bit3);
        if (mByte07[2] == 0x42 || mByte07[2] == 0x40) {
          if (bit2 == 0) {
            bit2 = 1;
            System.out.println ("UPSMON : UPS Battery Test");
            ERapp = new EventRecord ("UPS_Battery_Test");
          }
        }
        else if (bit2 == 1) {
          bit2 = 0;
        }
        result = result + String.valueOf(bit2);
        if (mByte07[2] == 0x44) {
          if (bit1 == 0) {
            bit1 = 1;
            System.out.println ("UPSMON : UPS OFF");
            ERapp = new EventRecord ("UPS_OFF");
            // Zeroed only on the cycle that detects the off state, after this cycle's text was
            // already built.
            Output_Voltage = 0;
          }
        }
        else if (bit1 == 1) {
          System.out.println ("UPSMON : UPS ON");
          ERapp = new EventRecord ("UPS_ON");
          bit1 = 0;
        }
        result = result + String.valueOf(bit1);
        result = result + String.valueOf(bit0);
        // Worked line: input 230, output 230, load 45, frequency 50, capacity 100, temperature 30
        // and only bit3 set give "(230.0 000.0 230.0 045 50.0 0100 30.0 00001000".
        result = result + "\n";

        // Reset so the same read IRPs can be submitted again on the next cycle.
        n01.setComplete(false);
        n02.setComplete(false);
        n03.setComplete(false);
        n04.setComplete(false);
        n05.setComplete(false);
        n06.setComplete(false);
        n07.setComplete(false);
        // The line is written about one second after the reads; an interrupt here throws to the
        // outer catch and ends monitoring.
        sleep (1000);
        try {
          String fileToWriteOn = "EXT"+ System.getProperty("file.separator")+"JSystem"+System.getProperty("file.separator")+"file.doc";
          // Append is false, so file.doc holds only the latest line.
          FileWriter fileWrite = new FileWriter(fileToWriteOn,false);
          fileWrite.write(result);
          fileWrite.flush();
          fileWrite.close();
        }
        catch (IOException e) {
          System.err.println ("Exception : Class PacketAPP1 : run : e : " + e);
        }
      }
    }
    catch (Exception e  ) {
      System.err.println ("Exception : Class PacketAPP1 : run() : e1 : " + e);
    }
    finally {
      try {
        pipe.close();
      }
      catch (Exception e2) {
        System.err.println ("Exception : Class PacketAPP1 : run() : e2 : " + e2);
      }
    }
  }

  /**
   * test.bak whose first line is "1" requests a self test; LANCard.bak supplies the bo flags.
   */
  public static void read () {
    try {
      File file1 = new File ("EXT"+ System.getProperty("file.separator")+"JSystem"+System.getProperty("file.separator")+"test.bak");
      // A missing file leaves upscommand unchanged.
      if (file1.exists()) {
        BufferedReader fis = new BufferedReader(new InputStreamReader (new FileInputStream ("EXT"+ System.getProperty("file.separator")+"JSystem"+System.getProperty("file.separator")+"test.bak")));
        // For an empty test.bak, readLine returns null and upscommand is left unchanged.
        if ("1".equals(fis.readLine()))
          upscommand = -2;
        fis.close();
      }
    }
    catch (Exception e) {
      System.err.println ("Exception : Class PacketAPP1 : read() : e : " + e);
    }
    try {
      File file = new File ("EXT"+ System.getProperty("file.separator")+"JSystem"+System.getProperty("file.separator")+"LANCard.bak");
      if (file.exists()) {
        BufferedReader in = new BufferedReader(new InputStreamReader (new FileInputStream ("EXT"+ System.getProperty("file.separator")+"JSystem"+System.getProperty("file.separator")+"LANCard.bak")));
        String input = null;
        StringTokenizer tok = null;
        int instring = 0;
        try {
          while(( input = in.readLine ()) != null) {
            int index = 0;
            // Only the first line is tokenized. More than six tokens throws and leaves bo1..bo3 as
            // they were; the reader is closed all the same.
            if (instring == 0) {
              tok = new StringTokenizer( input );
              while ( tok.hasMoreTokens() ) {
                  text[index] = tok.nextToken();
                  index++;
              }
            }
            instring++;
          }
        }
        finally {
          in.close();
        }
        // text[3] must hold at least three characters; since text is never cleared, a shorter
        // first line can leave a token from an earlier read here, and a null or short entry
        // throws, so the catch leaves bo1..bo3 unchanged.
        bo1 = text[3].substring(0,1);
        bo2 = text[3].substring(1,2);
        bo3 = text[3].substring(2,3);
      }
    }
    catch (Exception e2) {
      System.err.println ("Exception : Class PacketAPP1 : read() : e2 : " + e2);
    }
  }
}
