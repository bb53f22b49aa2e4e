/*
 * Prepares the working directories, optionally asks for shutdown settings, and then starts USB
 * monitoring. makedirectory runs first and creates EXT/JLog and EXT/JSystem with empty files, but
 * only for a directory that is missing. Unless the first argument is "default", main prompts on
 * the console and writes one settings line to LANCard.bak under JSystem. Finally it records a
 * start event and builds the USBEndpoint, which is kept in the static app field.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.usb.UsbException;

public class UPSMON
{
	/**
	 * Set at the end of main; stays null if the USBEndpoint constructor throws one of the
	 * exceptions caught there.
	 */
	public static USBEndpoint app = null;
	
	public static void main(String[ ] args)
	{
		// Runs before anything is written so that EXT/JSystem exists when LANCard.bak is opened
		// below.
		makedirectory();
		
		String osdelay = "120"	,
			   upsdelay = "0"			,
			   flags = "111"	;
		
		// With "default" as the first argument, both the prompts and the LANCard.bak write are
		// skipped, so that file keeps whatever it already holds.
		boolean interactive = true;
		if ((args.length != 0) && (args[0].equals("default")))
		{
			interactive = false;
		}

		if (interactive)
		{
			try
			{
				// One reader serves every prompt, so answers typed ahead or piped in all reach it.
				BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
				String response1 = "N";
				System.out.println();

				// The three questions repeat until the reset answer is something other than Y or
				// y, and each pass overwrites the previous answers.
				do
				{
					System.out.print("    1. Seconds of OS shutdown delay time  (default : 120) :");
					// readLine returns null at end of input, which takes the default like an empty
					// answer.
					osdelay = br.readLine();
					System.out.flush();
					if (osdelay == null || osdelay.length() == 0)
					{
						osdelay = "120";
					}
					
					// The flags are never asked for; every pass sets them back to 111.
					flags = "111";
					
					// An empty answer or end of input gives 2 here, not the 0 the variable started
					// with.
					System.out.print("    2. Minutes of UPS shutdown delay time   (default : 2) :");
					upsdelay = br.readLine();
					System.out.flush();
					if (upsdelay == null || upsdelay.length() == 0)
					{
						upsdelay = "2";
					}	
					
					System.out.print("    3. Would you like to reset these items       (N or y) :");
					response1 = br.readLine();
					System.out.flush();
					if (response1 == null || response1.length() == 0)
					{
						response1 = "N";
					}	
					
					System.out.println();
				}
				while (response1.equals("Y") || response1.equals("y"));						
				// Closing the reader also closes System.in, so nothing later in the process can
				// read the console.
				br.close();
			}
			catch (Exception e1)
			{
				// A failure while prompting is only reported; the answers read so far, or the
				// initial values, are still written below.
				System.err.println("Exception : Class UPSMON : main() : e1 : " + e1);
			}
		}

		if (interactive)
		{
			// With every default taken the line is "file Shutdown 120 111 2": the OS delay, the
			// flags and the UPS delay, separated by spaces.
			String content = "file " + "Shutdown " + osdelay + " " + flags + " " + upsdelay;
			try
			{
				// getBytes uses the platform default charset.
				byte[ ] b = content.getBytes();
				String filename = "EXT" + System.getProperty("file.separator") + "JSystem" + 
								  System.getProperty("file.separator") + "LANCard.bak" ;
				
				// Opening without append replaces the earlier content; this throws if EXT/JSystem
				// is missing.
				FileOutputStream fos = new FileOutputStream(filename);
				fos.write(b);
				
				fos.close();
			}
			catch (Exception e2)
			{
				System.err.println("Exception : Class UPSMON : main() : e2 : " + e2);
			}	
		}
		
		try
		{
			// The start event is recorded before any USB access. If no device is found, the
			// constructor ends the process itself, so main only continues after success or one of
			// the three caught exceptions.
			new EventRecord("UPSMON_Start");
			app = new USBEndpoint();
		}
		catch (UsbException usbe)
		{
			System.err.println("Exception : Class UPSMON : main() : usbe : " + usbe);
		}
		catch (IOException ioe1)
		{
			System.err.println("Exception : Class UPSMON : main() : ioe1 : " + ioe1);
		}
		catch (InterruptedException ie)
		{
			System.err.println("Exception : Class UPSMON : main() : ie : " + ie);
		}
	}

	/**
	 * Each directory is checked on its own, and an existing one is left untouched, so its files
	 * survive a restart. mkdir creates only the final level, so EXT must already exist.
	 */
	public static void makedirectory()
	{
		File fd_JLog = new File("EXT" + System.getProperty("file.separator") + "JLog");
		if (fd_JLog.exists() == false)
		{
			fd_JLog.mkdir();

			String filename1 = "EXT" + System.getProperty("file.separator") + "JLog" + System.getProperty("file.separator") +
							   "Jan.log" ;
			String filename2 = "EXT" + System.getProperty("file.separator") + "JLog" + System.getProperty("file.separator") +
			   				   "Feb.log" ;
			String filename3 = "EXT" + System.getProperty("file.separator") + "JLog" + System.getProperty("file.separator") +
			   				   "Mar.log" ;
			String filename4 = "EXT" + System.getProperty("file.separator") + "JLog" + System.getProperty("file.separator") +
			   				   "Apr.log" ;
			String filename5 = "EXT" + System.getProperty("file.separator") + "JLog" + System.getProperty("file.separator") +
			   				   "May.log" ;
			String filename6 = "EXT" + System.getProperty("file.separator") + "JLog" + System.getProperty("file.separator") +
			   				   "Jun.log" ;
			String filename7 = "EXT" + System.getProperty("file.separator") + "JLog" + System.getProperty("file.separator") +
			   				   "Jul.log" ;
			String filename8 = "EXT" + System.getProperty("file.separator") + "JLog" + System.getProperty("file.separator") +
			   				   "Aug.log" ;
			String filename9 = "EXT" + System.getProperty("file.separator") + "JLog" + System.getProperty("file.separator") +
			   				   "Sep.log" ;
			String filenamea = "EXT" + System.getProperty("file.separator") + "JLog" + System.getProperty("file.separator") +
			   				   "Oct.log" ;
			String filenameb = "EXT" + System.getProperty("file.separator") + "JLog" + System.getProperty("file.separator") + 
			   				   "Nov.log" ;
			String filenamec = "EXT" + System.getProperty("file.separator") + "JLog" + System.getProperty("file.separator") +
			   				   "Dec.log" ;
			try
			{
				// With an empty array and length 0 each write does nothing; opening with append
				// false is what creates or empties each month file.
				String content = "" ;
				int len = content.length();
				byte[ ] b = content.getBytes();
				
				// All twelve opens share one try, so the first one that throws skips every
				// remaining month.
				FileOutputStream fn1 = new FileOutputStream(filename1, false);
				fn1.write(b, 0, len);
				fn1.close();
				FileOutputStream fn2 = new FileOutputStream(filename2, false);
				fn2.write(b, 0, len);
				fn2.close();
				FileOutputStream fn3 = new FileOutputStream(filename3, false);
				fn3.write(b, 0, len);
				fn3.close();
				FileOutputStream fn4 = new FileOutputStream(filename4, false);
				fn4.write(b, 0, len);
				fn4.close();
				FileOutputStream fn5 = new FileOutputStream(filename5, false);
				fn5.write(b, 0, len);
				fn5.close();
				FileOutputStream fn6 = new FileOutputStream(filename6, false);
				fn6.write(b, 0, len);
				fn6.close();
				FileOutputStream fn7 = new FileOutputStream(filename7, false);
				fn7.write(b, 0, len);
				fn7.close();
				FileOutputStream fn8 = new FileOutputStream(filename8, false);
				fn8.write(b, 0, len);
				fn8.close();
				FileOutputStream fn9 = new FileOutputStream(filename9, false);
				fn9.write(b, 0, len);
				fn9.close();
				FileOutputStream fna = new FileOutputStream(filenamea, false);
				fna.write(b, 0, len);
				fna.close();
				FileOutputStream fnb = new FileOutputStream(filenameb, false);
				fnb.write(b, 0, len);
				fnb.close();
				FileOutputStream fnc = new FileOutputStream(filenamec, false);
				fnc.write(b, 0, len);
				
				fnc.close();
			}
			catch (Exception e1)
			{
				System.err.println("Exception : Class UPSMON : makedirectory() : e1 : " + e1);
			}
		}
		
		// JSystem follows the same pattern with three empty files, one of them the LANCard.bak
		// that interactive runs overwrite.
		File fd_JSystem = new File("EXT" + System.getProperty("file.separator") + "JSystem");
		if (fd_JSystem.exists() == false)
		{
			fd_JSystem.mkdir();

			String filename1 = "EXT" + System.getProperty("file.separator") + "JSystem" + System.getProperty("file.separator") + 
							   "LANCard.bak" ;
			String filename2 = "EXT" + System.getProperty("file.separator") + "JSystem" + System.getProperty("file.separator") + 
							   "file.doc" ;
			String filename3 = "EXT" + System.getProperty("file.separator") + "JSystem" + System.getProperty("file.separator") + 
							   "SendCmd.bak" ;
			try
			{
				String content = "" ;
				int len = content.length();
				byte[ ] b = content.getBytes();
				
				FileOutputStream fn1 = new FileOutputStream(filename1, false);
				fn1.write(b, 0, len);
				fn1.close();
				FileOutputStream fn2 = new FileOutputStream(filename2, false);
				fn2.write(b, 0, len);
				fn2.close();
				FileOutputStream fn3 = new FileOutputStream(filename3, false);
				fn3.write(b, 0, len);
				
				fn3.close();
			}
			catch (Exception e2)
			{
				System.err.println("Exception : Class UPSMON : makedirectory() : e2 : " + e2);
			}
		}
	}
}
