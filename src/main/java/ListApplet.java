import java.applet.Applet;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Listvy applet.
 */


public class ListApplet extends Applet implements ItemListener 
{
/**
 * A boolean value to indicate if the item has been changed
 */
private boolean bItemChanged = false;
/**
 * The listview object of the applet
 */
public  ListView    listView        = null;
/**
 *  A CgiReader object to read data from cgi-files on web-server
 */
public  CgiReader   cgiReader       = new CgiReader();

private String[]  sAlignment               = {" ","left","center","right"};
private String    sErrorMsg                = "";

/**
 * Method to get a error message
 * @return the error message
 */
public String getErrorMessage()    { return ( sErrorMsg);    }

/**
 * Init the applet
 */


public void init()
  {
  setLayout( null);
  String sBaseURL  = getCodeBase().toString();
  // The trailing 8 characters of the code base are dropped so that "cgi-bin/" is resolved against
  // the parent location; a code base shorter than 8 characters throws here.
  sBaseURL = sBaseURL.substring( 0, sBaseURL.length()-8);  // remove the last 8 characters of the code base
  sBaseURL += "cgi-bin/";   // default cgi-bin directory
  cgiReader.setCodebase( sBaseURL);
  }

/**
* Start the applet.
*/
public void start()   {  }
    
/**
 * Method to remove the list view
 */
public void removeListView()
{
// Detaching the listener before removal keeps a discarded view from still setting bItemChanged.
if (listView != null)
  {
  listView.removeItemListener( this);
  remove( listView);
  listView = null;
  }
}

/**
 * Method to init the list view
 * @param nColumCount, number of columns
 */
public void initListView( int nColumCount)
{
// Only one list view exists at a time; calling this again replaces the current one.
removeListView();   // in case a previous list view still exists, we remove it
//----------- Create the listview
listView = new ListView( nColumCount);
add( listView);
listView.addItemListener( this);
}

/**
 * Method to set background color of the applet
 * @param i, the RGB value of the color
 */
public void setBgColor( int i)  {  setBackground( new Color(i)); }

/**
 * A method to add text to a list view row
 * @param sTxt, the text to be added to a list view row
 */
public void addRow( String sTxt)
{ 
// Requires initListView to have been called first, otherwise listView is null.
listView.addRow( sTxt);
}

/**
 * Method to get the value of the bItemChanged variable
 * @return the value of the bItemChanged variable
 */

public boolean getItemChanged()
  {
  return( bItemChanged);
  }

/**
 * Set status of itemChanged variable to a boolean value
 */
public void setItemChanged( boolean x)
  { bItemChanged = x; }

//-----------------------------------------------------------------------------
// Implement the ItemListener
//-----------------------------------------------------------------------------
/**
 * A method to support the ItemListener
 * @param ie, the item event
 */
public void itemStateChanged( ItemEvent ie)
   {
   // Only TEXT_CHANGED raises the flag; it stays set until setItemChanged clears it.
   if (ie.getStateChange() == ListView.TEXT_CHANGED)
      {
      bItemChanged = true;
      }
   }

//-----------------------------------------------------------------------------
// URL-encode text
//-----------------------------------------------------------------------------
/**
 * A method to URL-encode text before sending it to the server
 * @param sText, the text to be encoded
 * @return the encoded text
 */
public String encode( String sText)
  {
  // On an encoding failure the empty string is returned and the reason is left in sErrorMsg.
  String encoded = "";
  try
    { encoded = (URLEncoder.encode( sText, "ISO-8859-1"));  }
  catch( IOException e)
    { sErrorMsg = e.getMessage(); }
  return( encoded);
  }

//-----------------------------------------------------------------------------
// convert decimal number to string with a space between each tree digits
//-----------------------------------------------------------------------------
/**
 * A method to convert a decimal number to a text string with a space between each tree digits
 * @param dNumber, the decimal nunber
 * @param nDec, the number of digits
 * @return the text string
 */
public String double2string( double dNumber, int nDec)
  {
  String sNumber = "";
  double d = dNumber;
  if (dNumber==0) return( sNumber);
  if (dNumber<0) { sNumber = "-"; d = -d; }
  int nSign = sNumber.length();   // digit grouping must not reach into the sign
  if (nDec==0)
     d = Math.round( d);
  else
     d += 0.5*Math.pow( 10, -nDec);
  sNumber += Integer.toString((int)Math.floor( d));
  int n = sNumber.length();
  if (nDec > 0)
    {
    sNumber += ".";
    // Adding 1 before scaling keeps leading zeros of the fraction; 0.05 with 2 decimals gives 105,
    // and dropping the first digit leaves "05".
    int m = (int)Math.floor( Math.pow( 10, nDec)*(1 + d - Math.floor( d)));
    sNumber += String.valueOf( m).substring(1);
    }
  // n starts as the length of sign plus integer digits, so spaces are inserted from the right and
  // stop before the sign.
  for (n-=3; n>nSign; n-=3)
    sNumber = sNumber.substring( 0, n) + " " + sNumber.substring( n);
  return sNumber;
  }

//-----------------------------------------------------------------------------
// convert list data to format readable by cgi scripts
//-----------------------------------------------------------------------------

/**
 * A method to convert list data to format readable by cgi scripts
 * @param sParameters, extra query parameters put before the list data
 */
public void getTable( String sParameters)
{
// The request body is ColumnCount, RowCount, a Width and Align pair per column, the label row and
// then one Row per data row.
StringBuffer htmlQuery = new StringBuffer( 16000);
// put all form data into the StringBuffer
if (sParameters.length() > 0)
  {
  htmlQuery.append( sParameters);
  htmlQuery.append( "&");
  }
appendRows( listView, htmlQuery);
// post StringBuffer to server
cgiReader.openURLPostConnection( "PM_Listview2table.cgi" , htmlQuery.toString());
}

/**
 * A method to append the column layout, the labels and all rows of a list view as query parameters
 * @param listView0, the list view to read
 * @param htmlQuery, the query to append to
 */
private void appendRows( ListView listView0, StringBuffer htmlQuery)
{
StringBuffer row = new StringBuffer( 256);
// put table width, No of rows, headers and format into the StringBuffer
htmlQuery.append( "ColumnCount=");
htmlQuery.append( listView0.getColumnCount());
htmlQuery.append( "&RowCount=");
htmlQuery.append( listView0.getRowCount());
for (int i=0; i<listView0.getColumnCount(); i++)
  {
  htmlQuery.append( "&Width=");
  htmlQuery.append( listView0.getColumnWidth( i));
  htmlQuery.append( "&Align=");
  // Alignment codes 0 to 3 index sAlignment; code 0 is sent as a single space.
  htmlQuery.append( sAlignment[listView0.getColumnAligment(i)]);
  }
for (int i=0; i<listView0.getColumnCount(); i++)
  {
  // Each cell is its font number followed directly by its text, and cells are separated by tabs.
  row.append( listView0.getLabelFont( i));
  row.append( listView0.getLabel( i));
  if (i+1 < listView0.getColumnCount())
    row.append( "\t");
  }
// The label row is always the first Row parameter, ahead of the data rows.
htmlQuery.append( "&Row=");
htmlQuery.append( encode( row.toString()));

// append all data rows
for (int j=0; j<listView0.getRowCount(); j++)
  {
  row.setLength( 0); // empty row string
  for (int i=0; i<listView0.getColumnCount(); i++)
    {
    row.append( listView0.getRowFont( i, j));
    row.append( listView0.getText( i, j));
    if (i+1 < listView0.getColumnCount())
      row.append( "\t");
    }
  htmlQuery.append( "&Row=");
  htmlQuery.append( encode( row.toString()));
  } 
}
/**
 * Needed by the applet API (template) <BR>Stops the applet.
 */

public void stop()  {  cgiReader.close();  }


} // End of Class ListApplet

//=============================================================================
