/*
 * Builds a one-column status panel of yellow headers, three icons loaded from the Pic folder and
 * two blue time labels, stacked by GridBagLayout in rows 0 to 9. The icon and time labels sit in
 * static fields, so other code can change their image or text through the class alone. The
 * constructor ends by starting an InputThreadEast. Each paint draws the child labels first and
 * then a 100x66 title image at the top-left corner; the image is built on the first paint and
 * reused after that.
 */
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class MeterEast extends JPanel {
  /**
   * Stays null until the first paint and is never rebuilt once set, so a failed load leaves the
   * blank, all-black 100x66 image in place for every later paint.
   */
  BufferedImage mImage;
  /**
   * Static, so building a second MeterEast replaces these labels and leaves the first panel's
   * labels out of reach through the class.
   */
  static JLabel iconE1;
  static JLabel iconE2;
  static JLabel iconE3;
  static JLabel time1JL;
  static JLabel time2JL;

  public MeterEast() {
    GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);
    setBackground(new Color(119,159,184));
    JLabel tempJL;
    GridBagConstraints gbc;

    // Headers use 14 point and the two time labels use 12 point.
    Font te = new Font("",Font.BOLD,14);
    // Both insets are zero; headers get their extra height from ipady 10 rather than from insets.
    Insets dummy = new Insets (0,0,0,0);
    Insets space = new Insets (0,0,0,0);

	tempJL = new JLabel ("    ");
	// Empty row 0 with ipady 27 adds 27 pixels of height, pushing the first header down from the
	// top edge, where paint draws the title image over the children.
	gbc  = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, dummy, 0, 27);
    gbl.setConstraints (tempJL, gbc);
    add(tempJL);

    tempJL = new JLabel ();
    tempJL.setText ("AVR Mode");
    tempJL.setForeground (new Color(255,255,0));
    tempJL.setFont (te);
    gbc  = new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, space, 0, 10);
    gbl.setConstraints (tempJL, gbc);
    add(tempJL);

    // The path is relative to the working directory; a missing file does not throw, and the label
    // simply shows no image.
    String str = "Pic" + System.getProperty("file.separator") + "avr1.gif";
    ImageIcon myIcon = new ImageIcon(str);
    iconE1 = new JLabel (myIcon,JLabel.CENTER);
    gbc  = new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, dummy, 0, 0);
    gbl.setConstraints (iconE1, gbc);
    add(iconE1);


    tempJL = new JLabel ();
    tempJL.setText ("Utility State");
    tempJL.setForeground (new Color(255,255,0));
    tempJL.setFont (te);
    gbc  = new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, space, 0, 10);
    gbl.setConstraints (tempJL, gbc);
    add(tempJL);

    str = "Pic" + System.getProperty("file.separator") + "power_status_1.gif";
    myIcon = new ImageIcon(str);
    iconE2 = new JLabel (myIcon,JLabel.CENTER);
    gbc  = new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, dummy, 0, 0);
    gbl.setConstraints (iconE2, gbc);
    add(iconE2);


    tempJL = new JLabel ();
    tempJL.setText ("    UPS State    ");
    tempJL.setForeground (new Color(255,255,0));
    tempJL.setFont (te);
    gbc  = new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, space, 0, 10);
    gbl.setConstraints (tempJL, gbc);
    add(tempJL);

    str = "Pic" + System.getProperty("file.separator") + "ups_default.gif";
    myIcon = new ImageIcon(str);
    iconE3 = new JLabel (myIcon,JLabel.CENTER);
    gbc  = new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, dummy, 0, 0);
    gbl.setConstraints (iconE3, gbc);
    add(iconE3);


    tempJL = new JLabel ();
    tempJL.setText ("OS Time");
    tempJL.setForeground (new Color(255,255,0));
    tempJL.setFont (te);
    gbc  = new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, space, 0, 10);
    gbl.setConstraints (tempJL, gbc);
    add(tempJL);


	time1JL = new JLabel ();
	time1JL.setText ("TIME");
	time1JL.setFont (new Font("",Font.BOLD,12));
	time1JL.setForeground (Color.blue);
    gbc  = new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, space, 0, 0);
	gbl.setConstraints (time1JL, gbc);
	add(time1JL);

    time2JL = new JLabel ();
    time2JL.setText ("TIME");
    time2JL.setFont (new Font("",Font.BOLD,12));
    time2JL.setForeground (Color.blue);
    gbc  = new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, space, 0, 0);
    gbl.setConstraints (time2JL, gbc);
    add(time2JL);

    // Runs on every construction, so each new panel starts its own thread.
    InputThreadEast st = new InputThreadEast ();
    st.start ();
  }

  public void update(Graphics g) {
    paint (g);
  }

  public void paint (Graphics g) {
    super.paint (g);
    Graphics2D g2 = (Graphics2D) g;

    if (mImage == null) {
      // Unlike the icons, this is loaded as a classpath resource; with no leading slash the path
      // is taken relative to this class's package, which is the default one.
      createOffscreenImage("Pic/title.jpg");
    }
    g2.drawImage(mImage,0,0,this);
  }

  public void createOffscreenImage(String fileName) {
    // The source is scaled to exactly 100x66, whatever its own size or aspect.
    mImage = new BufferedImage (100,66,BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = mImage.createGraphics();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

    try (InputStream in = getClass().getResourceAsStream(fileName)) {
      JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder (in);
      BufferedImage image = decoder.decodeAsBufferedImage();
      g2.drawImage(image,0,0,100,66,null);
    }
    catch (Exception e) {
      // A failure to open or decode is only printed; paint keeps drawing the blank image.
      System.out.println ("Exception : Class MeterEast : createOffscreenImage() : e1 :" + e);
    }
  }
}
