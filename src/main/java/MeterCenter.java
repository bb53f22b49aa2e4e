/*
 * Draws a panel of six needle gauges over a background picture, with a read-only number field
 * under each gauge. paint copies the offscreen background, draws a pivot dot for each gauge, turns
 * each entry of the static angle array into a needle end point with caculate, and draws the
 * needles. The end points live in six two-element arrays that caculate writes and paint reads
 * right after. The constructor lays out the fields and then starts an InputThreadCenter with this
 * panel.
 */
import com.sun.image.codec.jpeg.JPEGCodec;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//--------------------------------------------------> MeterCenter Start
class MeterCenter extends JPanel{

    /**
     * Static, so other classes can set the values; constructing another panel replaces all six
     * references.
     */
    static JTextField jtextC1,jtextC2,jtextC3,jtextC4,jtextC5,jtextC6;

    /**
     * Needle end points as {x, y}, one array per gauge, filled by caculate just before paint draws
     * them.
     */
    int t1point[]; int t2point[]; int t3point[];
	int t4point[]; int t5point[]; int t6point[];
	/**
	 * Raw needle inputs: indexes 0 to 2 are the top gauges from left to right and 3 to 5 the
	 * bottom ones; paint scales some of them before use.
	 */
	static int angle[]=new int[6];


	BufferedImage mImage;

    public MeterCenter(){
        t1point=new int[2]; t2point=new int[2]; t3point=new int[2];
		t4point=new int[2]; t5point=new int[2]; t6point=new int[2];
        GridBagLayout gb=new GridBagLayout();
		setLayout(gb);
		setBackground(new Color(119,159,184));
        Dimension fsize=new Dimension(44,20);

        JLabel blank1JL=new JLabel("  ");
        // The blank labels in rows 0 and 3 only carry insets, which push each row of fields down
        // below its row of gauges.
        gb.setConstraints(blank1JL,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(25,0,50,0),0,0));
		add(blank1JL);

        jtextC1=new JTextField("0");
        jtextC1.setPreferredSize(fsize);
        jtextC1.setEditable(false);
        jtextC1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jtextC1.setFont(new Font("Serif",Font.BOLD,14));
		jtextC1.setBackground(Color.green);
        GridBagConstraints gbc1=new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,15,20,0),0,0);
        gb.setConstraints(jtextC1,gbc1);
        add(jtextC1);

        jtextC2=new JTextField("0");
        jtextC2.setPreferredSize(fsize);
        jtextC2.setEditable(false);
        jtextC2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jtextC2.setFont(new Font("Serif",Font.BOLD,14));
		jtextC2.setBackground(Color.green);
        // The wide left and right insets on the middle column space the three fields out under the
        // three gauges.
        GridBagConstraints gbc2=new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,142,20,126),0,0);
        gb.setConstraints(jtextC2,gbc2);
        add(jtextC2);

        jtextC3=new JTextField("0");
        jtextC3.setPreferredSize(fsize);
        jtextC3.setEditable(false);
        jtextC3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jtextC3.setFont(new Font("Serif",Font.BOLD,14));
		jtextC3.setBackground(Color.green);
        GridBagConstraints gbc3=new GridBagConstraints(2,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,20,0),0,0);
        gb.setConstraints(jtextC3,gbc3);
        add(jtextC3);

        JLabel blank2JL=new JLabel("  ");
        gb.setConstraints(blank2JL,new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(120,22,21,0),0,0));
		add(blank2JL);

        jtextC4=new JTextField("0");
        jtextC4.setPreferredSize(fsize);
        jtextC4.setEditable(false);
        jtextC4.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jtextC4.setFont(new Font("Serif",Font.BOLD,14));
		jtextC4.setBackground(Color.green);
        GridBagConstraints gbc4=new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,15,25,0),0,0);
        gb.setConstraints(jtextC4,gbc4);
        add(jtextC4);

        jtextC5=new JTextField("0");
        jtextC5.setPreferredSize(fsize);
        jtextC5.setEditable(false);
        jtextC5.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jtextC5.setFont(new Font("Serif",Font.BOLD,14));
		jtextC5.setBackground(Color.green);
        GridBagConstraints gbc5=new GridBagConstraints(1,4,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,142,25,126),0,0);
        gb.setConstraints(jtextC5,gbc5);
        add(jtextC5);

        jtextC6=new JTextField("0");
        jtextC6.setPreferredSize(fsize);
        jtextC6.setEditable(false);
        jtextC6.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jtextC6.setFont(new Font("Serif",Font.BOLD,14));
		jtextC6.setBackground(Color.green);
        GridBagConstraints gbc6=new GridBagConstraints(2,4,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,25,0),0,0);
        gb.setConstraints(jtextC6,gbc6);
        add(jtextC6);

		// Started last, so the fields and point arrays already exist when the thread receives this
		// panel.
		InputThreadCenter tcenter2=new InputThreadCenter(this);
		tcenter2.start();
    }

	public void update(Graphics g) {
       paint(g);
	}

	public void paint(Graphics g) {
       super.paint(g);
	   Graphics2D g2d=(Graphics2D)g;

		// The default background is loaded on the first paint. For upsType "1200" or "2400" it is
		// then rebuilt from the picture on every paint, while other values keep the first one.
		if(mImage==null) createOffscreenImage("Pic/meter_background.jpg");

		if(Display.upsType.equals("1200"))
			createOffscreenImage("Pic/meter_background2.jpg");
		else if(Display.upsType.equals("2400"))
			createOffscreenImage("Pic/meter_background.jpg");

        g2d.drawImage(mImage, 0, 0, this);

        g2d.setColor(new Color(255,255,255));
        g2d.setStroke(new BasicStroke(2));

        //gauge position..
        g2d.fillOval(97,109,7,7);
        g2d.fillOval(276,109,7,7);
        g2d.fillOval(444,109,7,7);
        g2d.fillOval(97,300,7,7);
        g2d.fillOval(276,300,7,7);
		g2d.fillOval(446,298,7,7);

        // The gauges use different scales. Gauges 1 and 2 halve their value with integer division,
        // 4 and 5 double it, and 3 and 6 use it as is. For example, angle[0] = 100 gives 50
        // degrees, while angle[3] = 100 gives 200 and is pinned at 180.
        caculate(100,112,25,angle[0]/2,0);//meter1
        caculate(283,112,25,angle[1]/2,1);//meter2
        caculate(450,112,25,angle[2],2);  //meter3
		caculate(100,303,25,angle[3]*2,3);//meter4
		caculate(283,303,25,angle[4]*2,4);//meter5
		caculate(452,301,25,angle[5],5);  //meter6

		g2d.drawLine(100,112,t1point[0],t1point[1]);
        g2d.drawLine(280,112,t2point[0],t2point[1]);
        g2d.drawLine(448,112,t3point[0],t3point[1]);
		g2d.drawLine(100,303,t4point[0],t4point[1]);
        g2d.drawLine(280,303,t5point[0],t5point[1]);
        g2d.drawLine(450,301,t6point[0],t6point[1]);
	}

    /**
     * Paints the JPEG, loaded from the classpath, stretched to 530 by 395 into a new RGB image. If
     * loading fails, the error is printed and mImage stays an all-black image of that size.
     */
    public void createOffscreenImage(String backgroundpic) {
			mImage = new BufferedImage(530,395,BufferedImage.TYPE_INT_RGB);


			Graphics2D g2 = mImage.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

		try{
			InputStream in=getClass().getResourceAsStream(backgroundpic);
			BufferedImage inbackground_tmp=JPEGCodec.createJPEGDecoder(in).decodeAsBufferedImage();
			in.close(); in=null;
			g2.drawImage(inbackground_tmp,0,0,530,395,null);
			inbackground_tmp=null;
		}catch(Exception e){System.err.println("Exception : Class MeterCenter : createOffscreenImage() : e1 :"+e);}
	}

	// Needle end point on a half circle of radius r around (h, k); arcdegree is clamped to 0..180.
	public void caculate(int h, int k, int r, int arcdegree,int degreeflag){
		if(0>=arcdegree) arcdegree=0;
		else if(180 <= arcdegree) arcdegree=180;

		// Measuring from 180 makes 0 degrees point left, 90 straight up and 180 right. For
		// example, gauge 1 with value 50 gives a = 130 degrees, so x = round(25 × cos 130° + 100)
		// = 84.
		double a = Math.toRadians(Math.abs(180-arcdegree));
		int x = (int)Math.round(r*Math.cos(a)+h);
		if(degreeflag==0) t1point[0]=x;
		else if(degreeflag==1) t2point[0]=x;
		else if(degreeflag==2) t3point[0]=x;
		else if(degreeflag==3) t4point[0]=x;
		else if(degreeflag==4) t5point[0]=x;
		else if(degreeflag==5) t6point[0]=x;

		// screen y grows downwards, so the needle always points upwards from k
		double ysin=r*Math.sin(a);
		int y=0;
		// Since a lies between 0 and 180 degrees, ysin is not negative, so y is k − ysin. For the
		// example above, y = round(112 − 19.15) = 93.
		if(ysin > 0.0) y = (int)Math.round(k-ysin);
		else y = (int)Math.round(k+ysin);
		if(degreeflag==0) t1point[1]=y;
		else if(degreeflag==1) t2point[1]=y;
		else if(degreeflag==2) t3point[1]=y;
		else if(degreeflag==3) t4point[1]=y;
		else if(degreeflag==4) t5point[1]=y;
		else if(degreeflag==5) t6point[1]=y;
	}
}

//--------------------------------------------------> MeterCenter End
