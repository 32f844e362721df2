/*
 * Holds one row of a list view as parallel per-column arrays of text, font flags, colours and
 * editable flags, seeded from the view's column defaults when the row is built. Text can be set
 * from one tab-separated string or cell by cell, and read back joined with any separator. drawRow
 * paints the row cell by cell, asking the list view for row height, column widths, alignment,
 * fonts, grid and selection colours. The selected flag switches cells to the view's selection
 * colours, and the label flag draws cells raised.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A class to present a list row in a listView object
 */
public class ListRow 
{

/**
 * Bit in a cell's font value; the low two bits (font & 3) pick the font and metrics from the list
 * view.
 */
public final static int UNDERLINE = 4; 

private int       nColumnCount;
private String[]  sText;
/**
 * Each per-column array has nColumnCount entries; a column index outside that range throws.
 */
private int[]     nFont;
private Color[]   cBackground;
private Color[]   cForeground;
private boolean[] bIsEditable;
private boolean   bIsSelected   = false;
private boolean   bIsLabel      = false;
private Object    objUserData;

//-----------------------------------------------------------------------------
// Constructors, initializations
//-----------------------------------------------------------------------------
public ListRow( ListView lv, int _columnCount)
  {
  // Every cell starts empty with the view's column font, colours and editable flag, so the view
  // must answer for at least _columnCount columns.
  nColumnCount  = _columnCount;
  sText         = new String[_columnCount];
  nFont         = new int[_columnCount];
  cBackground   = new Color[_columnCount];
  cForeground   = new Color[_columnCount];
  bIsEditable   = new boolean[_columnCount];
  for (int i = 0; i < _columnCount; i++)
    {
    sText[i]         = "";
    nFont[i]         = lv.getColumnFont(i);
    cBackground[i]   = lv.getColumnBackground(i);
    cForeground[i]   = lv.getColumnForeground(i);
    bIsEditable[i]   = lv.isColumnEditable(i);
    }
  }

public ListRow( ListView lv, int columnCount, String rowStr)
  { this( lv, columnCount); setText( rowStr); }
 
/**
 * The row's column count is the array length, whatever the view's column count is.
 */
public ListRow( ListView lv, String[] row)
  { this( lv, row.length); setText( 0, row); }

//-----------------------------------------------------------------------------
// Row manipulations
//-----------------------------------------------------------------------------
public void setFont( int _font)
  {
  for (int i = 0; i < nColumnCount; i++)
    nFont[i] = _font;
  }

public void   setFont( int i, int x) { nFont[i] = x; }  

public int    getFont( int x)        { return( nFont[x]); }  

public void setBackground( Color color)
  {
  for (int i = 0; i < nColumnCount; i++)
    cBackground[i] = color;
  }

public void     setBackground( int i, Color c) { cBackground[i] = c; }

public Color  getBackground( int i)          { return( cBackground[i]); }
  

public void setForeground( Color color)
  {
  for (int i = 0; i < nColumnCount; i++)
    cForeground[i] = color;
  }

public void   setForeground( int i, Color color) { cForeground[i] = color; }

public Color  getForeground( int i  )            { return( cForeground[i]); }

public void setEditable( boolean b)
  {
  for (int i = 0; i < nColumnCount; i++)
    bIsEditable[i] = b;
  }

public void    setEditable( int i, boolean b) { bIsEditable[i] = b; }

public boolean isEditable( int i)             { return( bIsEditable[i]); }  

/**
 * Splits on tabs: "a\t\tc" with three columns gives "a", "" and "c". Fields beyond the column
 * count are ignored, cells past the last field keep their old text, and an empty string changes
 * nothing.
 */
public void setText( String rowText)
  {
  int x = 0;
  int y = 0;
  for (int i = 0; (y < rowText.length()) && (i < nColumnCount); i++)
     {
     y = rowText.indexOf( '\t', x);  
     if (y < 0)
       y = rowText.length();
       if (x == y)
         sText[i] = "";
         else
         sText[i] = rowText.substring(x, y);
       x = y + 1;
       }
     }

public void setText( int i, String text) { sText[i] = text; }  
  
public void setText( int i, String[] text)
  {
  // Copies into cells starting at i, dropping entries that would land past the last column.
  for (int j = 0; (j < text.length) && (j+i < nColumnCount); j++)
    sText[i+j] = text[j];
  }

public String getText( int i)            { return( sText[i]); }
  
/**
 * The separator goes only between cells, so three cells with "," give "a,b,c".
 */
public String getTexts( String separator)
  {
  StringBuffer rowText = new StringBuffer( 128);
  for (int i = 0; i < nColumnCount; i++)
    {
    rowText.append(sText[i]);
    if (i < nColumnCount-1)
      rowText.append( separator);
    }
  return( rowText.toString());
  }

/**
 * Returns the row's own array, so writing into it changes the row.
 */
public String[] getTexts()                  { return( sText); }

public void setSelected( boolean x){ bIsSelected = x;   }

public boolean  isSelected()      { return( bIsSelected); }

public void setAsLabel( boolean f) { bIsLabel = f; }

public boolean isLabel()          { return( bIsLabel); } 

public void setUserData( Object data) { objUserData = data; }

public Object getUserData()           { return( objUserData); }

//-----------------------------------------------------------------------------
// Graphics manipulations
//-----------------------------------------------------------------------------

public void drawRow( ListView lv, Graphics g, int xi, int yi, boolean bFocused)
  {

  int rowHeight = lv.getRowHeight();

  // These selection colours are kept for a selected row; an unselected row replaces them per cell.
  Color cSel = lv.getSelectedForeground();  // default select colors
  Color cBack = lv.getSelectedBackground();
  
  int x = xi;                        // display start
  int y = yi;
  int xw = xi;                       // last x-coordinate for writing
  int yw = yi + rowHeight - 1;       // last y
  int xd = 0;
  
  int i = 0;
  int colCount = lv.getColumnCount();

  // Stops at the view's right edge or its last column, whichever comes first.
  while (x < lv.getBounds().width && i < colCount)
    {
    // Selected rows use the view's selection colours for every cell; others use the cell's own
    // colours. Columns past the row's own cells take the column defaults of the list view.
    boolean bCell = i < nColumnCount;
    int nCellFont = bCell ? nFont[i] : lv.getColumnFont( i);
    if (!bIsSelected)
      {
      cSel = bCell ? cForeground[i] : lv.getColumnForeground( i);
      cBack = bCell ? cBackground[i] : lv.getColumnBackground( i);
      }

    // Only the last column gets xd = 1, which narrows the label fill and focus box by a pixel and
    // draws its right grid line.
    if (i+1 == colCount)
      xd = 1;


    int w = lv.getColumnWidth( i);
    xw = x+w-1;
    // Cells lying wholly left of zero are not drawn, but x still advances past them.
    if (x+w > 0)
      {
      // With rowHeight 18 the text sits 3 pixels lower.
      int delta = rowHeight/6;    		// vertical offset of the text
      FontMetrics fm = lv.getFontMetrics( nCellFont & 3);
      g.setColor(cBack);
      if (bIsLabel)
        g.fill3DRect( x+1, y, w-xd, rowHeight, true);
      else
        g.fillRect( x+1, y, w, rowHeight);

      if (bFocused)
        {
        g.setColor( lv.getInFocusColor());
        g.drawRect( x+1, y, w-2-xd, rowHeight-2);
        }
      g.setColor(cSel);
      g.setFont( lv.getFont( nCellFont & 3));
      String precText = "";
      if (bCell)
         precText = sText[i];
      int tw = fm.stringWidth( precText);      // width of text

      int xt = x;                              // present coordinates
      int yt = y + fm.getAscent() + delta;     //  for alignment
      if (lv.getColumnAligment(i) == ListView.RIGHT)
          {
          // Right-aligned text ends 3 pixels before the cell edge: w 60, tw 40 gives xt = x + 17.
          // Text too wide for that is shown as "######".
          if (tw+3 <= w)
            xt += w-tw-3;
          else
            {
            precText = "######";
            tw = fm.stringWidth( precText);    // the underline follows the text shown
            }
          }
        else if (lv.getColumnAligment(i) == ListView.CENTER)
          xt += (w-tw)/2;
        else
          {
          // Left-aligned text is indented 5 pixels.
          xt += 5;
          }
      g.drawString( precText, xt, yt-1);
      // The underline is drawn only when the UNDERLINE bit is set and the shown text has width.
      if ((nCellFont & UNDERLINE) == UNDERLINE && tw > 0)
        g.drawLine( xt, yt, xt+tw, yt);
      
      g.setColor( lv.getGridColor());
      if (lv.isVisibleGridY())
        g.drawLine( x, yw, xw, yw);
      if (lv.isVisibleGridX())
        {
        g.drawLine( x, y , x, yw);
        if (xd == 1)
          g.drawLine( xw, y, xw, yw);
        }
      }
    x += w;
    i++;
    }
  // Reached only when every column fitted; the closing right edge is drawn in the grid colour even
  // when vertical grid lines are hidden.
  if (i == colCount)
    {
    g.drawLine( xw, y, xw, yw);
    }
  }

} // End class ListRow

//=============================================================================
