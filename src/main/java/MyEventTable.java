import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.swing.table.AbstractTableModel;

class MyEventTable extends AbstractTableModel {
  String[] columnNames = {"Number", "Event", "Time"};
  Object[][] rows = null;
  public static int month;

  /**
   * m picks the month log: 1 reads Jan.log through 11 for Nov.log, and any other value, including
   * 0 or negatives, reads Dec.log. month is static, so the last table built sets it for all.
   */
  public MyEventTable (int m) {
    month = m;
    int index = 0;
    String logfile;
    String monmonth;

	if (month == 1)
      monmonth = "Jan.log";
	else if (month == 2)
      monmonth = "Feb.log";
	else if (month == 3)
      monmonth = "Mar.log";
	else if (month == 4)
      monmonth = "Apr.log";
	else if (month == 5)
      monmonth = "May.log";
	else if (month == 6)
      monmonth = "Jun.log";
	else if (month == 7)
      monmonth = "Jul.log";
	else if (month == 8)
      monmonth = "Aug.log";
	else if (month == 9)
      monmonth = "Sep.log";
	else if (month == 10)
      monmonth = "Oct.log";
	else if (month == 11)
      monmonth = "Nov.log";
	else
      monmonth = "Dec.log";

	logfile = "JLog" + System.getProperty("file.separator") + monmonth;

    rows = null;
	try {
      // The first pass only counts non-empty lines to size rows; a missing file leaves zero rows.
      BufferedReader in = new BufferedReader (new InputStreamReader ( new FileInputStream (logfile) ));
      String input;

      while(( input = in.readLine()) != null ) {
        if( input.length() == 0)
          continue;
        index++;
      }
      in.close();
    }
	catch (Exception e5) {
      System.err.println ("Exception : Class MyEventTable : MyEventTable() : e5 : " + e5);
    }

	rows = new Object[index][3];
    // rows are filled from the bottom so the newest entry comes first
    int Numberint = index - 1;

	try {
      BufferedReader in = new BufferedReader (new InputStreamReader (new FileInputStream(logfile)));
      String input;
      StringTokenizer tok = null;

      while (( input = in.readLine()) != null ) {
        if( input.length() == 0)
          continue;

        int token = 0;
        tok = new StringTokenizer( input );

        while ( tok.hasMoreTokens() ) {
          // The number comes from the row position, so no token is read here. For five lines, the
          // first lands in row 4 as "5". "Power_Failure 10:00" gives Event "Power Failure" and
          // Time "10:00"; a third word is dropped and a missing second word leaves Time null.
          if (token == 0) {
            rows[Numberint][token] = String.valueOf(Numberint+1);
          }
          else if (token == 1) {
            rows[Numberint][token] = (tok.nextToken () ).replace('_',' ');
          }
          else if (token == 2) {
            rows[Numberint][token] = (tok.nextToken () ).replace('_',' ');
          }
          else
            tok.nextToken ();
          token ++;
        }
        Numberint --;

        // Stops if the file gained lines since the count, so writing never goes past row 0.
        if (Numberint < 0)
          break;
      }
    in.close();
    }
	catch (Exception e6) {
      System.err.println ("Exception : Class MyEventTable : MyEventTable() : e6 : " + e6);
    }
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return rows.length;
  }

  public Object getValueAt(int rowsIndex, int columnsIndex) {
    return rows[rowsIndex][columnsIndex];
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  public Class getColumnClass(int column) {
    // Takes the class from row 0, so this needs at least one row; a cell left empty there, as for
    // a line of one word, counts as text.
    Object value = getValueAt(0,column);
    return value == null ? String.class : value.getClass ();
  }

  public boolean isCellEditable (int row, int col) {
        return false;
  }
}
