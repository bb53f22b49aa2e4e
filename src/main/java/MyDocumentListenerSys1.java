/*
 * Watches one text field's document and, for SysConfiguration.textf1 and textf3, moves focus to
 * the next component once an insert brings the text to 3 or 2 characters, and shows an error
 * dialog when an insert makes it longer.
 */
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class MyDocumentListenerSys1 implements DocumentListener {
  JTextField TextField;

  public MyDocumentListenerSys1 (JTextField TextField) {
    this.TextField = TextField;
  }

  public void changedUpdate (DocumentEvent e) { }

  public void insertUpdate(DocumentEvent e) {
    // Compared by identity with the static fields, so any other field gets no check; deletions and
    // attribute changes do nothing.
    if (TextField == SysConfiguration.textf1) {
      if (TextField.getText().length() == 3)
        TextField.transferFocus ();
      else if (TextField.getText().length() > 3)
        message ();
    }
    else if (TextField == SysConfiguration.textf3) {
      if (TextField.getText().length() == 2) {
        TextField.transferFocus ();
      }
      else if (TextField.getText().length() > 2) {
        message ();
      }
    }
  }

  public void removeUpdate (DocumentEvent e) { }

  public void message () {
    JOptionPane.showMessageDialog (new JFrame(), "Input Error : Please Check And Correct Your Input Column", "Warning Message",JOptionPane.ERROR_MESSAGE);
  }

  public void message (String string) {
    JOptionPane.showMessageDialog (new JFrame(), string, "Error Message",JOptionPane.ERROR_MESSAGE);
  }
}
