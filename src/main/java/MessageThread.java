/*
 * Polls two files in the JSystem folder once a second. Message.bak holds one event word. It is
 * shown in its own Message_show window, can switch InputThread's reading flag and zero its meter
 * values, and is then emptied so it fires only once. countdownsec.bak holds the seconds left
 * before OS shutdown, which set the visibility and text of a single shared countdown window.
 */
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class MessageThread extends Thread{

	static String countdownsec="0";
	static javax.swing.JFrame countdownJF;
	static javax.swing.JLabel word2JL;
	static javax.swing.JLabel messageJL;

	/**
	 * Builds the countdown window without showing it; run() shows it when a non-zero count
	 * appears. The window and labels are static, so a second instance would replace them.
	 */
	public MessageThread(){
		countdownJF=new javax.swing.JFrame("UPSMON Event : OS Shutdown");
		countdownJF.toFront();
		Container ctd=countdownJF.getContentPane();
		ctd.setLayout(new GridLayout(2,1));

		Font countdownf1=new Font("",Font.BOLD,16);
		Font countdownf2=new Font("",Font.BOLD,14);

		messageJL=new javax.swing.JLabel("Power Failure !!");
		messageJL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		messageJL.setForeground(java.awt.Color.red);
		messageJL.setFont(countdownf1);

		javax.swing.JPanel wordJL=new javax.swing.JPanel();
		javax.swing.JLabel word1JL=new javax.swing.JLabel("OS is going to shutdown after ");
		word1JL.setFont(countdownf2);
		word2JL=new javax.swing.JLabel(countdownsec);
		word2JL.setFont(countdownf2);
		word2JL.setForeground(java.awt.Color.blue);
		javax.swing.JLabel word3JL=new javax.swing.JLabel(" sec");
		word3JL.setFont(countdownf2);
		wordJL.add(word1JL);wordJL.add(word2JL);wordJL.add(word3JL);


		ctd.add(messageJL);
		ctd.add(wordJL);
		countdownJF.setSize(420,123);
		countdownJF.setResizable(false);
	}

	/**
	 * Opening an output stream without append truncates the file to zero length, so the next
	 * readLine returns null and the same message is not shown again.
	 */
	public static void cleanfile(File messagef)
	{
		try{
			FileOutputStream fos=new FileOutputStream(messagef);
			fos.close();
			fos=null;
		}
		catch(Exception e){
			System.err.println("Exception : Class Display : cleanfile() : e : "+e);
		}
	}

	public void run(){
		while(true){

			try{
				File messagef=new File("JSystem"+System.getProperty("file.separator")+"Message.bak");

				if(messagef.exists()==true){
					BufferedReader messageBR=new BufferedReader(new InputStreamReader(new FileInputStream(messagef)));
					String message=messageBR.readLine();
					messageBR.close();messageBR=null;

					if(message!=null){
						Message_show msgthread=new Message_show(message);
						msgthread.start();

						// On a connection error the readings are zeroed, and reading stays off
						// until a Start_Monitor message turns it back on.
						if(message.equals("Connection_Error")){
							InputThread.readBO=false;
							InputThread.meter_ipvoltage=0;
							InputThread.meter_opvoltage=0;
							InputThread.meter_loadlevel=0;
							InputThread.meter_ipfrequency=0;
							InputThread.meter_temperature=0;
							InputThread.meter_batterylevel=0;
						}
						else if(message.equals("Start_Monitor"))
							InputThread.readBO=true;

						cleanfile(messagef);
					}
				}

			this.sleep(1*1000);
			}
			catch(Exception e){System.err.println("Exception : Class MessageThread : run() : e :"+e);}




			try{
				File countdownf=new File("JSystem"+System.getProperty("file.separator")+"countdownsec.bak");

				if(countdownf.exists()==true){
					BufferedReader countdownBR=new BufferedReader(new InputStreamReader(new FileInputStream(countdownf)));
					String countdwnsec=countdownBR.readLine();
					countdownBR.close();
					countdownBR=null;

					if(countdwnsec!=null && countdwnsec.length()!=0){
						// A count of exactly "0" hides the window; this file is never emptied, so
						// the last value is applied again on every pass.
						if(countdwnsec.equals("0"))
							countdownJF.setVisible(false);
						else{
							if(countdownJF.isVisible()==false)
								countdownJF.setVisible(true);

							// The count drops by one each second, so the red line blinks: 5 shows
							// it and 4 hides it. A non-numeric value throws here and is only
							// printed.
							if(Integer.parseInt(countdwnsec)%2==0)
								messageJL.setVisible(false);
							else
								messageJL.setVisible(true);

							word2JL.setText(countdwnsec);
						}
					}
				}
			}
			catch(Exception e){System.err.println("Exception : Class MessageThread : run() : e1 :"+e);}
		}
	}
}
