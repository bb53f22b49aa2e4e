/*
 * Shows one event message in a small window with the time it opened and a Close button. The window
 * closes itself after eight seconds unless the user closes it first.
 */
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;

class Message_show extends Thread{

	/**
	 * Each window keeps its own text, which is read into the label when run() starts.
	 */
	String message="";
	javax.swing.JFrame messageJF;

	/**
	 * Only the frame is built here; its contents are added in run(), so start() must be called for
	 * the window to appear.
	 */
	public Message_show(String message){
		this.message=message;
		messageJF=new javax.swing.JFrame("UPSMON : Event");
	}

	public void run(){
		messageJF.toFront();
		Container ctd=messageJF.getContentPane();
		ctd.setLayout(new GridLayout(3,1));

		Font countdownf1=new Font("",Font.BOLD,16);
		Font countdownf2=new Font("",Font.BOLD,14);

		javax.swing.JLabel messageJL=new javax.swing.JLabel(message);
		messageJL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		messageJL.setForeground(java.awt.Color.blue);
		messageJL.setFont(countdownf1);
		// Date.toString gives the moment the window opens, not the moment the event was written.
		String today=String.valueOf(Calendar.getInstance().getTime());

		javax.swing.JLabel wordJL=new javax.swing.JLabel(today);
		wordJL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		wordJL.setFont(countdownf2);
		wordJL.setForeground(java.awt.Color.black);

		javax.swing.JButton closeJB=new javax.swing.JButton("Close");
		javax.swing.JPanel buttonJP=new javax.swing.JPanel();
		buttonJP.add(closeJB);

		ctd.add(wordJL);
		ctd.add(messageJL);
		ctd.add(buttonJP);
		messageJF.setSize(346,152);
		messageJF.show();
		messageJF.setResizable(false);

		closeJB.addActionListener(
		new ActionListener(){
			public void actionPerformed(ActionEvent event){
				exit(messageJF);
			}
		}
		);

		messageJF.addWindowListener(
		new WindowAdapter(){
			public void windowClosing(WindowEvent event){
				exit(messageJF);
			}
		}
		);

		// Sleeps on this thread rather than the event thread, then closes the window; if Close was
		// pressed first, exit is simply applied again to the hidden frame.
		try{
			sleep(8*1000);
			exit(messageJF);
		}
		catch(Exception e){System.err.println("Exception : Class Message_show : run() : e :"+e);}

	}

	public void exit(javax.swing.JFrame jframe){
		jframe.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		jframe.setVisible(false);
		jframe.dispose();
		jframe=null;
	}

}
