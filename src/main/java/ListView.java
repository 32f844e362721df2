import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class ListView extends Panel
  implements KeyListener, MouseListener, MouseMotionListener, ItemSelectable, AdjustmentListener, ActionListener
{
  /** Integer, passed to ItemListeners determining if item was selected. */
  public static final int SELECTED = 1;
  /** Integer, passed to ItemListeners determining if item was deselected. */
  public static final int DESELECTED = 2; 
  /** Integer, passed to ItemListeners determining if the text of an item was changed. */
  public static final int TEXT_CHANGED = 3; 

  /** Integer, determining columns to left-justify */
  public static final int LEFT = 1;         
  /** Integer, determining columns to center */
  public static final int CENTER = 2;       
  /** Integer, determining columns to right-justify. */
  public static final int RIGHT = 3;        
  
  
  /** Integer, determining column to have text-datatype. */
  public static final int TEXT = 0;                  
  /** Integer, determining column to have integer datatype. */
  public static final int INTEGER = 1;               
  /** Integer, determining column to have double datatype. */
  public static final int DOUBLE = 2;                

  /** Each item in the list, and each column in the item shall have the same font. */
  public static final int PLAIN = 0;
  /** Each item in the list, and each column in the item shall have the same font. */
  public static final int BOLD = 1;
  /** Each item in the list, and each column in the item shall have the same font. */
  public static final int ITALIC = 2;
  /** Each item in the list, and each column in the item shall have the same font. */
  public static final int UNDERLINE = 4;
 
  private String sFontName = "Ariel";

  /** Used to store 4 fontes. one for PLAIN, BOLD, ITALIC and UNDERLINE, to be used row by row and column by column. */
  private Font[] fonts = new Font[4];
  /** Used to store 4 fontmetrics for the fontes, PLAIN, BOLD, ITALIC and UNDERLINE */
  private FontMetrics[] metrics = new FontMetrics[4];

  /** Stores all rows. */
  private Vector<ListRow> listRows = new Vector<ListRow>(32, 32);
  /** Represends the labels that is shown at the top of the list.<br>
   * Using setLabels to set all labels, each item is seperated by a comma.<br>
   * Using setLabel to set 1 column/label at at time.  */
  private ListRow listLabel = null; 
  /** Represents an empty row, used to fill blank parts of table. */
  private ListRow listEmpty = null;
  /** Represends the TextField, that is activated when you start editing a column/cell in the table. */
  private TextField txtInFocus = new java.awt.TextField();
  private String sText = "";

  /** Default settings for each column. */
  private int[] nColumnFont;
  private int[] nColumnWidth;
  private int[] nColumnDatatype;
  private int[] nColumnAlignment;
  private boolean[] bColumnEditable;
  private boolean[] bColumnResizable;
  private Color[] cColumnForeground;
  private Color[] cColumnBackground;

  /** Vector for all ItemListeners attached to the ListRow.*/
  private Vector<ItemListener> itemListeners = new Vector<ItemListener>(4, 4);
  /** Represends what item, rows in the list that currentley are selected. */
  private Vector<Integer> selectedRows = new Vector<Integer>(8, 8);

  private int[] nGridX;
  private Image imgView = null, imgLeft = null;
  /** Used to paint on all rows, to be put as an image when method "paint" is called. */
  private Graphics gView = null, gLeft = null;
  private Scrollbar scrollVertical = new Scrollbar(Scrollbar.VERTICAL);
  private Scrollbar scrollHorisontal = new Scrollbar(Scrollbar.HORIZONTAL);

  private Point pInFocus = new Point();
  private boolean bIsReady = false;

  /** Represends a boolean controling if the ListView shall react on item selection.<br>
   * If user shall be able to select rows, bSelectable shall be set to true. */
  private boolean bSelectable = true;
  /** Represends a boolean controling if selecting multible rows is allowed. */
  private boolean bMultiSelect = true;
  /** If bRowResisable is set to true, the user can change the hight of the rows, by draging at the small bound between the label and the rows. */
  private boolean bRowResizable = true; 

  private boolean bNetscape3 = false; 
  /** The amout of pixels the scrollbars shall move. */
  private int nScrollUnit = 0;
  /** Represends the width of vertical scrollbar. */
  private int nBarWidth = 16;
  private int nColumnCount = 0;
  private int nRowHeight = 20;
  private int nFontSize = 12;
  private int nCursorType = Cursor.DEFAULT_CURSOR;
  private int nResizeColumn = -1;
  private boolean bResizing = false;
  /** Keeps track of what is the top-visible row. */
  private int nTopRow = 0;
  /** Stores the amout of visible rows. */
  private int nRowCount = 0;
  /** Stores the width in pixels that is not covered by a scrollbar or border. */
  private int nVisibleWidth = 0;
  /** Stores the hight in pixels of the visible rows.  */
  private int nVisibleHeight = 0;
  /** Is increased, when user scroles the x axel. */
  private int nLeftOffset = 0; 
  /** Is increased one pixel at the time when user scroles the y axel. */  
  private int nTopOffset = 0;
  private boolean bGridX = true;
  private boolean bGridY = true;

  private Color cGridColor = java.awt.Color.lightGray;
  private Color cBorderColor = java.awt.Color.lightGray;
  private Color cFocus = java.awt.Color.red;

  private java.awt.Color cSelectBackground = java.awt.Color.black;
  private java.awt.Color cSelectForeground = Color.white;
  private java.awt.Color cScrollBackground = Color.lightGray;
  private java.awt.Color cScrollForeground = Color.gray;
  private java.awt.Color cLeftButtonColor = Color.gray;

  /** Creates an view (ListView) with any number of columns and rows.<br>
   * Colors, fonts, etc is set to default.<br>
   * Default row-hight is set to 20 pixels.
   * @param nColumnCount Defines how many columns/how much data there shall be put in each row */
  public ListView(int nColumnCount)
  {
    // A null layout means the text field and both scrollbars are placed only by the explicit
    // setBounds calls in this class.
    super(null);
    this.setBackground(Color.white);
    this.setForeground(Color.black);

    this.nColumnCount = nColumnCount;
    this.nColumnFont = new int[nColumnCount];
    this.nColumnWidth = new int[nColumnCount];
    this.nColumnDatatype = new int[nColumnCount];
    this.nColumnAlignment = new int[nColumnCount];
    this.bColumnEditable = new boolean[nColumnCount];
    this.bColumnResizable = new boolean[nColumnCount];
    this.cColumnBackground = new Color[nColumnCount];
    this.cColumnForeground = new Color[nColumnCount];

    for (int nColumn=0; nColumn < nColumnCount; nColumn++)
    {
      this.nColumnAlignment[nColumn] = ListView.LEFT;
      this.nColumnDatatype[nColumn] = ListView.TEXT;
      this.nColumnFont[nColumn] = ListView.PLAIN;
      this.nColumnWidth[nColumn] = 80;
      this.bColumnEditable[nColumn] = false;
      this.bColumnResizable[nColumn] = true;
      this.cColumnBackground[nColumn] = this.getBackground();
      this.cColumnForeground[nColumn] = this.getForeground();
    }

    this.createFonts();

    // The label row is a ListRow like the data rows and is drawn at the top of the view, outside
    // the scrolled row area.
    this.listLabel = new ListRow(this, nColumnCount);
    this.listLabel.setAsLabel(true);
    this.listLabel.setForeground(this.getForeground());
    this.listLabel.setBackground(Color.lightGray);

    // Rows below the last data row are painted with this blank row, so the grid fills the whole
    // height.
    this.listEmpty = new ListRow(this, nColumnCount);
    for (int nColumn=0; nColumn < nColumnCount; nColumn++) 
    { this.listEmpty.setText(nColumn, ""); }
    
    this.txtInFocus.setVisible(false);
    this.txtInFocus.addActionListener(this);
    this.txtInFocus.addKeyListener(this);
    // Tab is handed to keyPressed instead of moving the focus to the next component.
    this.txtInFocus.setFocusTraversalKeysEnabled(false);
    this.add(this.txtInFocus);

    // nGridX holds one more entry than there are columns, so the right edge of the last column is
    // nGridX[nColumnCount].
    this.nGridX = new int[nColumnCount+1];
    this.calculateGridX();

    this.addKeyListener(this);
    this.addMouseListener(this);
    this.addMouseMotionListener(this);

    this.scrollHorisontal.setBackground(this.cScrollBackground);
    this.scrollHorisontal.setForeground(this.cScrollForeground);
    this.scrollHorisontal.addAdjustmentListener(this);
    this.scrollHorisontal.setUnitIncrement(25);
    this.add(scrollHorisontal);
    
    this.scrollVertical.setBackground(this.cScrollBackground);
    this.scrollVertical.setForeground(this.cScrollForeground);
    this.scrollVertical.addAdjustmentListener(this);
    this.scrollVertical.setUnitIncrement(25);
    this.add(scrollVertical);

    this.bIsReady = true;
  }

  public boolean isReady()
  { return this.bIsReady; }
  
  /* Used when this.setBounds is called. */
  public void setBounds(Rectangle bounds)
  {
    super.setBounds(bounds);
    this.createView(bounds.width, bounds.height);
  }

  public void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);
    this.createView(width, height);
  }

  /**
   * Rebuilds the off-screen buffers at the new size. The row buttons in imgLeft are only redrawn
   * here and when their size or colour changes.
   */
  private void createView(int width, int height)
  {
    this.imgView = this.createImage(width, height);
    // A view that is not displayable yet gets no image; addNotify builds the buffers later.
    if (this.imgView == null)
    { return; }
    this.gView = this.imgView.getGraphics();
    this.imgLeft = this.createImage(nBarWidth, height);
    this.gLeft = this.imgLeft.getGraphics();
    this.calculateView();
    this.paintLeft();
    this.repaint();
  }

  /** Builds the off-screen buffers that setBounds could not build before the view was shown. */
  public void addNotify()
  {
    super.addNotify();
    if (this.imgView == null && this.getBounds().width > 0 && this.getBounds().height > 0)
    { this.createView(this.getBounds().width, this.getBounds().height); }
  }

  private void paintLeft()
  {
    int nRowPaint = this.nRowHeight-1;
    // Fills the whole component height in row-height steps, so the strip can be shifted by
    // nTopOffset while painting without a gap showing.
    for (int nY=0; nY < this.getBounds().height; nY += this.nRowHeight)
    {
      this.gLeft.setColor(this.cLeftButtonColor);
      this.gLeft.fill3DRect(0, nY, this.nBarWidth, nRowPaint, true);
      this.gLeft.setColor(this.cGridColor);
      this.gLeft.drawLine(0, nY+nRowPaint, this.nBarWidth, nY+nRowPaint);
    }
  }

  /** Defines if the user shall be able to select rows. */
  public boolean isSelectable()  { return this.bSelectable; }

  /** Defines if the user shall be able to select rows. */
  public void setSelectable(boolean bSelect)
  { this.bSelectable = bSelect; }

  /** Defines if the user shall be able to select multible rows. */
  public boolean getMultiSelect()
  { return this.bMultiSelect; }

  /** Defines if the user shall be able to select multible rows. */
  public void setMultiSelect(boolean bMultiSelect)
  { this.bMultiSelect = bMultiSelect; }

  /** Returns how many columns that are set in the list */
  public int getColumnCount() 
  { return this.nColumnCount; }

  /** Returns the hight in pixels for all rows except mark-row. */
  public int getRowHeight()
  { return this.nRowHeight; }

  public void setRowHeight(int nHeight)
  {
    // Only heights from 8 to 48 pixels are accepted. Any other value is ignored without notice.
    if (nHeight > 7 && nHeight < 49)
    {
      // bResizing stops mouseDragged from starting another resize while the layout is being
      // recalculated.
      this.bResizing = true;
      this.nRowHeight = nHeight;

      // A scroll unit of 0 means "one row". Calling setScrollbarUnit again makes the scrollbars
      // follow the new row height.
      if (this.nScrollUnit ==0) 
      { this.setScrollbarUnit(0); }

      this.calculateView();
      this.paintLeft();
      this.repaint();
      this.bResizing = false;
    }
  }

  /** Returns the size of the font all columns and rows in the list */
  public int getFontSize() 
  { return this.nFontSize; }

  /** Sets the size of the font all columns and rows in the list */
  public void setFontSize(int FontSize)
  {
    // Only sizes from 8 to 29 are accepted. Fonts are rebuilt only when the size really changes.
    if (FontSize > 7 && FontSize < 30)
    {
      this.bResizing = true;
      this.nFontSize = FontSize;
      if (FontSize != this.fonts[0].getSize()) { createFonts(); }
      if (this.nScrollUnit ==0) { this.setScrollbarUnit(0); }
      this.calculateView();
      this.paintLeft();
      this.repaint();
      this.bResizing = false;
    }
  }

  /** Sets the font all columns and rows fonts. */
  public void setFontName(String sFontName)
  {
    this.sFontName = sFontName;
    createFonts();
  }

  /** Returns the font name all columns and rows fonts use. */
  public String getFontName()
  { return this.sFontName; }

  /** Creates and prepares the fonts that the table shall use. */
  private void createFonts()
  {
    for ( int nFont=0; nFont < 4; nFont++ )
    {
      // The loop index is used as the AWT style: 0 plain, 1 bold, 2 italic, 3 bold and italic. The
      // UNDERLINE flag (4) masked with & 3 falls back to index 0.
      this.fonts[nFont] = new Font(this.sFontName, nFont, this.nFontSize);
      this.metrics[nFont] = this.getFontMetrics(this.fonts[nFont]);
    }
  }

  /** Returns the font instance of the font number specified. */
  public Font getFont(int nFont)
  { return this.fonts[nFont & 3]; }

  /** Returns the font metrics instance of the font number specified. */
  public FontMetrics getFontMetrics(int nFont)
  { return this.metrics[nFont & 3]; }

  /** Returnes a boolean. If true, the use can resize (the hight) of the rows. */
  public boolean isRowResizable()
  { return bRowResizable; }

  /** Set this to true, enebles the user to be able to resize the hight of the rows. */
  public void setRowResizable(boolean bResize)
  { bRowResizable = bResize; }

  /** Determins the amout of pixels the scrollbars shall move. */
  public void setScrollbarUnit(int pixels)
  {
    // Values below 1 or not smaller than the row height are stored as 0. In that case the
    // scrollbars step one full row, e.g. 20 pixels with the default height.
    if (pixels < 1 || pixels >= this.nRowHeight) { pixels = 0; }
    this.nScrollUnit = pixels;
    if (pixels == 0) { pixels = this.nRowHeight; }
    this.scrollHorisontal.setUnitIncrement(pixels);
    this.scrollVertical.setUnitIncrement(pixels);
  }

  /** Returns the text of all labels/a concatinated labels, sepatrated by separator paramenter. */
  public String getLabels(String sSep)
  { 
    return this.listLabel.getTexts(sSep); 
  }

  /** Returns the text of all labels/columns in the list. */
  public String[] getLabels()
  { 
    return this.listLabel.getTexts(); 
  }

  /** Returns a string with an label for the column specified. */
  public String getLabel(int nColumn)
  { return this.listLabel.getText(nColumn); }

  /** Sets the labels for the list. Seperate the labels with a comma.<br>
   * If list has any labels previually setted, all labels will be overritten. */
  public void setLabels(String sLabels)
  { this.listLabel.setText(sLabels); }

  /** Sets the label for the column specified. */
  public void setLabel(int nColumn, String sValue)
  { this.listLabel.setText(nColumn, sValue); }

  /** Gets the width in integer pixels for the column specified. */
  public int getColumnWidth(int nColumn)
  { return this.nColumnWidth[nColumn]; }

  /** Sets the width in integer pixels for the column specified. */
  public void setColumnWidth(int nColumn, int nColumnWidth)
  { 
    this.nColumnWidth[nColumn] = nColumnWidth;
    this.calculateGridX();
    this.calculateView();
    this.repaint();
  }

  /** Returns the font of the entire column. */
  public int getColumnFont(int nColumn)
  { return this.nColumnFont[nColumn]; }

  /** Sets the font of the entire column. */
  public void setColumnFont(int nColumn, int nFont)
  { 
    // The new default is also pushed to every existing row, overwriting any per-cell font set
    // earlier.
    this.nColumnFont[nColumn] = nFont;

    for (int nRow=0; nRow < this.listRows.size(); nRow++)
    { this.listRows.elementAt(nRow).setFont(nColumn, nFont); }
  }

  /** Returns the font of the specified table/cell. */
  public int getRowFont(int nColumn, int nRow)
  {
    return this.getRow(nRow).getFont(nColumn);
  }

  /** Sets the font of the entire row. */
  public void setRowFont(int nRow, int nFont)
  {
    this.getRow(nRow).setFont(nFont);
  }

  /** Sets the font of the specified table/cell. */
  public void setRowFont(int nColumn, int nRow, int nFont)
  {
    // Only this overload masks the font number to 0..3. setRowFont(nRow, nFont) passes it through
    // unchanged.
    this.getRow(nRow).setFont(nColumn, nFont & 3);
  }

  /** Returns the font type the current column has for columns in the labels-row. */
  public int getLabelFont(int nColumn)
  { return this.listLabel.getFont(nColumn); }

  /** Sets the font type all labels in the list shall have. */
  public void setLabelFont(int nFont)
  { this.listLabel.setFont(nFont); }

  /** Sets the font type of the label in the column specified. */
  public void setLabelFont(int nColumn, int nFont)
  { this.listLabel.setFont(nColumn, nFont); }

  public int getColumnDatatype(int nColumn)
  { return this.nColumnDatatype[nColumn]; }

  public void setColumnDatatype(int nColumn, int nType)
  { nColumnDatatype[nColumn] = nType; }

  /** Returns how text in this column shall be aligned. */
  public int getColumnAligment(int nColumn)
  { return this.nColumnAlignment[nColumn]; }

  /** Sets how text in this column shall be aligned. */
  public void setColumnAlignment(int nColumn, int nAlignment)
  { this.nColumnAlignment[nColumn] = nAlignment; }

  /** Returnes true, if the entire column are editable/changeable. */
  public boolean isColumnEditable(int nColumn)
  {
    return this.bColumnEditable[nColumn];
  }

  /** Determins if the entire column shall be editable. */
  public void setColumnEditable(int nColumn, boolean bEditable)
  { 
    this.bColumnEditable[nColumn] = bEditable;

    for (int nRow = 0; nRow < this.listRows.size(); nRow++)
    { this.listRows.elementAt(nRow).setEditable(nColumn, bEditable); }
  }

  /** Returns true if the table/cell described by the parameters is editable, else returns false. */
  public boolean isRowEditable(int nColumn, int nRow)
  { return this.getRow(nRow).isEditable(nColumn); }

  /** Determins if the entire row shall be editable. */
  public void setRowEditable(int nRow, boolean bEditable)
  { this.getRow(nRow).setEditable(bEditable); }

  /** Determins if the table/cell described by the parameters is editable. */
  public void setRowEditable(int nColumn, int nRow, boolean bEditable)
  { this.getRow(nRow).setEditable(nColumn, bEditable); }

  /** Determins if user shall be able to resize i.e. width of column specified. */
  public boolean isColumnResizable(int nColumn) { return this.bColumnResizable[nColumn]; }

  /** Set this to true if user shall be able to resize a column. */
  public void setColumnResizable(int nColumn, boolean bResizable)
  {
    this.bColumnResizable[nColumn] = bResizable;
  }

  /**
   * The view is always recalculated, but a repaint only happens when the changed row lies within
   * the visible rows. An open edit field is committed by insertRow and removeRow before the rows
   * change, because row indexes may move.
   */
  private void calc_paint(int nRow)
  {
    this.calculateView();
    if (nRow >= this.nTopRow && nRow <= this.nTopRow + this.nRowCount) 
    {
      this.repaint(); 
    }
  }

  /**
   * Each column's left edge is the running sum of the widths before it. Example: widths 80, 80,
   * 120 give 0, 80, 160, 280.
   */
  private void calculateGridX()
  {
    int nX=0;
    for (int nCol=0; nCol <= this.nColumnCount; nCol++)
    {
      this.nGridX[nCol] = nX;
      if (nCol < this.nColumnCount)
      { nX += this.nColumnWidth[nCol]; }
    }
  }

  /** Adds a new row to the end of the table */
  public void addRow(String sTypes) 
  {
    this.listRows.addElement( new ListRow(this, this.nColumnCount, sTypes) ); 
    // The index passed is one past the new row. It is only used to decide whether the change is
    // visible.
    this.calc_paint(this.listRows.size());
  }

  /** Adds a new row to the end of the table */
  public void addRow(ListRow newRow) 
  {
    this.listRows.addElement( newRow );
    this.calc_paint(this.listRows.size());
  }

  /** Inserting a new row at "position". */
  public void insertRow(int nRow, String sTypes)
  {
    this.hideTextField();
    this.listRows.insertElementAt( new ListRow(this, this.nColumnCount, sTypes), nRow );
    // Passing nRow - 1 shifts every selected index at or above nRow up by one, including the row
    // that was at nRow before the insert.
    this.adjustSelectedIndexes(nRow - 1, 1);
    this.calc_paint(nRow);
  }

  /** Inserting a new row at "position". */
  public void insertRow(int nRow, ListRow newRow)
  {
    this.hideTextField();
    this.listRows.insertElementAt( newRow, nRow );
    this.adjustSelectedIndexes(nRow - 1, 1);
    this.calc_paint(nRow);
  }

  /** Returns a reference to the Row specified. */
  public ListRow getRow(int nRow)
  {
    return this.listRows.elementAt(nRow);
  }

  /** Removes the row specified and all columns it contains. */
  public void removeRow(int nRow) 
  { 
    this.hideTextField();
    // The shift runs before the removal. Indexes above nRow move down by one, and the entry for
    // nRow itself is kept so that setSelected can find and drop it and fire DESELECTED.
    this.adjustSelectedIndexes(nRow, -1);
    if (this.getRow(nRow).isSelected())
    { this.setSelected(false, nRow); }

    this.listRows.removeElementAt( nRow );
    this.calc_paint(nRow);
  }

  public void removeAllRows() 
  {
    // Removing from the end keeps the remaining lower indexes valid during the loop.
    for (int nIndex = this.listRows.size()-1; nIndex >= 0; nIndex--)
    { this.removeRow(nIndex); }
  }

  /** Returns the indexnumber of ListRow specified. */
  public int findRow(ListRow row)
  {
    for (int nIndex=0; nIndex < this.listRows.size(); nIndex++)
    { 
      if ( this.getRow(nIndex) == row )
      { return nIndex; }
    }
    return -1;
  }

  /** Returns how many rows that are in the table/list. */
  public int getRowCount()
  {
    // Returns 0 rather than failing when there is no row vector.
    return (this.listRows == null) ? 0 : this.listRows.size();
  }

  /** Sets the entire row. */
  public void setText(int nRow, String sText) 
  { this.getRow(nRow).setText(sText); }

  /** Sets the data in the table/cell. */
  public void setText(int nColumn, int nRow, String sText)
  {
    this.getRow(nRow).setText(nColumn, sText);
  }

  /** Sets the data in the table, using an array of strings. */
  public void setText(int nColumn, int nRow, String[] sText)
  { 
    this.getRow(nRow).setText(nColumn, sText); 
  }

  /** Returns the "text" in table/cell spesified. */
  public String getText(int nColumn, int nRow)
  {
    return this.getRow(nRow).getText(nColumn);
  }

  /** Returns the group of texts in the row speficied, sepratad by the separator parameter. */
  public String getTexts(int nRow, String sSeperator)
  { return this.getRow(nRow).getTexts(sSeperator); }

  /** Returns all the data/texts in the table/row speficied. */
  public String[] getTexts(int nRow)
  {
    return this.getRow(nRow).getTexts();
  }

  /**
   * Returns 0 for empty or non-integer text, with no way to tell that apart from a real 0.
   */
  public int getTextAsInteger(int nColumn, int nRow)
  {
    int nValue = 0;
    try
    { nValue = Integer.parseInt( this.getText(nColumn, nRow) ); }
    catch (NumberFormatException err) { }
    return nValue;
  }

  /** Parses the cell as a double, ignoring spaces and accepting a comma as decimal separator. */
  public double getTextAsDouble(int nColumn, int nRow)
  {
    double dblValue = 0;

    String sValue = this.getText(nColumn, nRow);
    String sNumber = "";
    char cChar;
    // Spaces are dropped and commas become dots, e.g. "1 234,5" parses as 1234.5. Text that still
    // cannot be parsed gives 0.
    for (int nIndex=0; nIndex < sValue.length(); nIndex++)
    {
      cChar = sValue.charAt(nIndex);
      if (cChar != ' ')
      { 
        if (cChar == ',') { sNumber += '.'; }
        else { sNumber += cChar; }
      }
    }

    try
    { dblValue = Double.valueOf(sNumber).doubleValue(); }
    catch (NumberFormatException err) { }

    return dblValue;
  }

  /** Sets the default background color for the column specified. */
  public void setColumnBackground(int nColumn, int nRGB)
  {
    java.awt.Color color = new java.awt.Color(nRGB);
    this.cColumnBackground[nColumn] = color;
    for (int nRow=0; nRow < this.listRows.size(); nRow++)
    { this.listRows.elementAt(nRow).setBackground(nColumn, color); }
  }

  public java.awt.Color getColumnBackground(int nColumn)
  { return this.cColumnBackground[nColumn]; }

  /** Sets the default foreground color for the column specified. */
  public void setColumnForeground(int nColumn, int nRGB)
  {
    java.awt.Color color = new java.awt.Color(nRGB);
    this.cColumnForeground[nColumn] = color;
    for (int nRow=0; nRow < this.listRows.size(); nRow++)
    { this.listRows.elementAt(nRow).setForeground(nColumn, color); }
  }

  public java.awt.Color getColumnForeground(int nColumn)
  { return this.cColumnForeground[nColumn]; }

  /** Sets the default background color for the entire row. */
  public void setRowBackground(int nRow, int nRGB)
  {
    for (int nColumn=0; nColumn < this.nColumnCount; nColumn++)
    { this.setRowBackground(nColumn, nRow, nRGB); }
  }

  /** Sets the default background color for the column/cell specified. */
  public void setRowBackground(int nColumn, int nRow, int nRGB)
  {
    this.getRow(nRow).setBackground(nColumn, new java.awt.Color(nRGB));
  }

  public java.awt.Color getRowBackground(int nColumn, int nRow)
  {
    return this.getRow(nRow).getBackground(nColumn);
  }

  /** Sets the default foreground color for the entire row. */
  public void setRowForeground(int nRow, int nRGB)
  {
    for (int nColumn=0; nColumn < this.nColumnCount; nColumn++)
    { this.setRowForeground(nColumn, nRow, nRGB); }
  }

  /** Sets the default foreground color for the table/cell speficied. */
  public void setRowForeground(int nColumn, int nRow, int nRGB)
  {
    this.getRow(nRow).setForeground(nColumn, new java.awt.Color(nRGB));
  }

  public java.awt.Color getRowForeground(int nColumn, int nRow)
  {
    return this.getRow(nRow).getForeground(nColumn);
  }

  public void setLabelForeground(int nRGB)
  {
    for (int nColumn=0; nColumn < this.nColumnCount; nColumn++)
    { this.setLabelForeground(nColumn, nRGB); }
  }

  public void setLabelForeground(int nColumn, int nRGB)
  {
    this.listLabel.setForeground(nColumn, new java.awt.Color(nRGB));
  }

  public java.awt.Color getLabelForeground(int nColumn)
  {
    return this.listLabel.getForeground(nColumn);
  }

  /** Sets the color of boundries in current column and row */
  public void setInFocusColor(int nRGB)
  {
    this.cFocus = new java.awt.Color(nRGB);
  }

  public java.awt.Color getInFocusColor()
  { return this.cFocus; }

  public void setScrollbarBackground(int nRGB)
  {
    this.cScrollBackground = new java.awt.Color(nRGB);
    this.scrollHorisontal.setBackground(this.cScrollBackground);
    this.scrollHorisontal.repaint();
    this.scrollVertical.setBackground(this.cScrollBackground);
    this.scrollVertical.repaint();
  }

  public java.awt.Color getScrollbarBackground()
  { return this.cScrollBackground; }

  public void setScrollbarForeground(int nRGB)
  {
    this.cScrollForeground = new java.awt.Color(nRGB);
    this.scrollHorisontal.setForeground(this.cScrollForeground);
    this.scrollHorisontal.repaint();
    this.scrollVertical.setForeground(this.cScrollForeground);
    this.scrollVertical.repaint();
  }

  public java.awt.Color getScrollbarForeground()
  { return this.cScrollForeground; }

  public void setLeftButtonColor(int nRGB)
  {
    this.cLeftButtonColor = new java.awt.Color(nRGB);
    paintLeft();
  }

  public java.awt.Color getLeftButtonColor()
  { return this.cLeftButtonColor; }

  public void setSelectedBackground(int nRGB)
  { this.cSelectBackground = new java.awt.Color(nRGB); }

  public java.awt.Color getSelectedBackground()
  { return this.cSelectBackground; }

  public void setSelectedForeground(int nRGB)
  { this.cSelectForeground = new java.awt.Color(nRGB); }

  public java.awt.Color getSelectedForeground()
  { return this.cSelectForeground; }

  public void setLabelBackground(int nRGB)
  {
    this.listLabel.setBackground(new java.awt.Color(nRGB));
  }

  /** Sets the default background color for the labels-row. */
  public void setLabelBackground(int nColumn, int nRGB)
  {
    this.listLabel.setBackground(nColumn, new java.awt.Color(nRGB));
  }

  public java.awt.Color getLabelBackground(int nColumn)
  {
    return this.listLabel.getBackground(nColumn);
  }

  /** Defines if the boundries of the columns shall be visible */
  public void setVisibleGridX(boolean bVisible)
  { this.bGridX = bVisible; }

  /** Defines if the boundries of the rows shall be visible */
  public void setVisibleGridY(boolean bVisible)
  { this.bGridY = bVisible; }

  public boolean isVisibleGridX()
  { return this.bGridX; }

  public boolean isVisibleGridY()
  { return this.bGridY; }

  public void setGridColor(int nRGB)
  {
    this.cGridColor = new java.awt.Color(nRGB);
    this.repaint();
  }

  public java.awt.Color getGridColor()
  { return this.cGridColor; }

  public void setBorderColor(int nRGB)
  {
    this.cBorderColor = new java.awt.Color(nRGB);
    this.repaint();
  }

  public java.awt.Color getBorderColor()
  { return this.cBorderColor; }

  /** Returns the index of current row, if any is in focus.<br> 
   * If none row is in focus, it returns the last index of in focus object before last inFocus caller.<br> 
   * <b>Note:</b> This method should be used with care, since it does not garantee that the row in focus is still 'there' */
  public int getRowInFocus() { return this.pInFocus.y; }

  public void setRowInFocus(int nRow)
  {
    this.hideTextField();
    this.pInFocus.y = nRow;
  }

  /** Calculates the top/botton side of the bars when user add/edit/remove any rows from the list */
  private void calculateView()
  {
    // The old visibility is remembered so the last column can be widened when the vertical
    // scrollbar goes away.
    boolean bVertical = this.scrollVertical.isVisible();

    int nWidth  = this.getBounds().width - this.nBarWidth;
    int nHeight = this.getBounds().height;

    int nGridWidth = this.nGridX[this.nColumnCount]; // the right side of last colum
    // Example: 10 rows of 20 pixels give a grid height of 220, since the label row counts as one
    // more row.
    int nGridHeight = this.nRowHeight * (this.listRows.size() + 1);  // +1 for the label-row

    // nRowCount includes the label row. nVisibleHeight excludes it.
    this.nRowCount = nHeight / this.nRowHeight;
    this.nVisibleHeight = nHeight - this.nRowHeight;
    this.nVisibleWidth = nWidth;

    // to garenti, that the visible scrollbars is calculated right.
    boolean bVisibleVertical = false;
    boolean bVisibleHorisontal = false;

    // check if we need to have a verical scrollbar
    if (nGridHeight > this.nVisibleHeight)
    {
      // The vertical bar is decided first. The horizontal bar takes away height, so the vertical
      // check must be repeated afterwards.
      this.nVisibleWidth -= this.nBarWidth;
      bVisibleVertical = true;
    }
    
    if (nGridWidth > this.nVisibleWidth)
    {
      this.nVisibleHeight -= this.nBarWidth;
      bVisibleHorisontal = true;

      // Only after the horizontal bar has reduced the height can the rows overflow; this adds the
      // vertical bar in that case.
      if (nGridHeight > this.nVisibleHeight && bVisibleVertical == false) 
      { 
        this.nVisibleWidth -= this.nBarWidth; 
        bVisibleVertical = true;
      }
    }

    // Ajust the offsets of scrollbars - for presentation
    int nMax = 0;
    
    nMax = nGridWidth - this.nVisibleWidth;
    if (nMax < 0) { nMax =0 ; }
    // The offsets are clamped so that shrinking the grid or growing the component never leaves
    // empty space scrolled into view.
    if (this.nLeftOffset > nMax) { this.nLeftOffset = nMax; } 

    nMax = nGridHeight - this.nVisibleHeight;
    if (nMax <= 0) { nMax = 0; }
    // nTopRow is brought back so that the last page is filled. Example: max 130, height 20 gives
    // top row 6.
    if (this.nTopRow * this.nRowHeight > nMax) { this.nTopRow = nMax / this.nRowHeight; }

    this.scrollVertical.setVisible(bVisibleVertical);
    if (bVisibleVertical == true)
    { 
      this.scrollVertical.setBounds(nWidth, this.nRowHeight, this.nBarWidth, this.nVisibleHeight);
      // A page step is one row less than the visible height, so one row stays in view after
      // paging.
      this.scrollVertical.setBlockIncrement(this.nVisibleHeight - this.nRowHeight);
      this.scrollVertical.setValues(this.nTopRow*this.nRowHeight, this.nVisibleHeight, 0, nGridHeight); 
    }
    else
    { 
      // Without a vertical bar the list always starts at the first row.
      this.nTopRow = 0; 
      this.nTopOffset = 0;
    }

    this.scrollHorisontal.setVisible(bVisibleHorisontal);
    if (bVisibleHorisontal == true)
    { 
      this.scrollHorisontal.setBounds(0, nHeight - this.nBarWidth, this.nVisibleWidth + this.nBarWidth, this.nBarWidth); 
      this.scrollHorisontal.setBlockIncrement( this.nVisibleWidth - this.nRowHeight);
      this.scrollHorisontal.setValues(this.nLeftOffset, this.nVisibleWidth, 0, nGridWidth);
    }
    else
    { this.nLeftOffset = 0; }

    if (bVertical == true && bVisibleVertical == false)
    {
      // since it no longer have a vertical scrollbar, we will have to increase the width for the last column.
      this.adjustLastColumn();
    }

  }

  /** Paints without clearing the background first. */
  public void update(Graphics g) { this.paint(g); }

  /** Paints the table and scrollbars on to the entire visible component. */
  public void paint(Graphics g) 
  {
    // Nothing is drawn until setBounds has created the off-screen buffers.
    if (this.imgLeft == null || this.imgView== null || this.gView == null || this.gLeft == null)
    { return; }

    final int nWidth = this.getBounds().width;
    final int nHeight = this.getBounds().height;

    if (this.scrollHorisontal.isVisible() && this.scrollVertical.isVisible())
    {
      // the square between the x and y scrollers.
      g.setColor(this.cScrollBackground);
      // Fills the corner square left where both scrollbars meet.
      g.fill3DRect(nWidth-nBarWidth, nHeight-nBarWidth, nBarWidth, nBarWidth, true);
    }

    // paint the border around the component
    g.setColor(this.cBorderColor);
    g.drawRect(0,0,nWidth,nHeight);

    // variables used for painting columns and rows, shifted by the scroll offsets
    int nX = 0 - this.nLeftOffset;
    int nY = 0 - this.nTopOffset;
    int nRow = this.nTopRow;

    // PAINT ALL THE ROWS
    while ( nY < nHeight)
    {
      if (nRow < this.listRows.size())
      { this.getRow(nRow).drawRow(this, this.gView, nX, nY, nRow == this.pInFocus.y); }
      else
      { this.listEmpty.drawRow(this, this.gView, nX, nY, false);  }

      nY += this.nRowHeight;
      nRow++;
    }

    // the rows, in other words, shift from the grid image used for drawing and "print" it
    g.setClip(0, this.nRowHeight, this.nVisibleWidth + this.nBarWidth, this.nVisibleHeight);
    g.drawImage(this.imgLeft, 0, this.nRowHeight - this.nTopOffset, this);
    g.drawImage(this.imgView, this.nBarWidth, nRowHeight, this);

    // the label-row
    g.setClip(0, 0, this.nVisibleWidth + this.nBarWidth, this.nRowHeight);
    g.drawImage(this.imgLeft, 0, 0, this);
    g.setClip(this.nBarWidth, 0, this.nVisibleWidth + this.nBarWidth, this.nRowHeight);
    this.listLabel.drawRow(this, g, this.nBarWidth+nX, 0, false);  

    if (this.scrollVertical.isVisible())
    {
      // Covers the area above the vertical scrollbar, beside the label row, with a row-button
      // tile.
      g.setClip(this.nBarWidth+this.nVisibleWidth, 0, this.nBarWidth, this.nRowHeight);
      g.drawImage(this.imgLeft, this.nVisibleWidth+this.nBarWidth, 0, this);
    }
  }

  /** Adds a ItemListener for this List.*/
  public void addItemListener(ItemListener itemListener)
  {
    itemListeners.addElement(itemListener);
  }

  /** Removes the ItemListener from this List. */
  public void removeItemListener(ItemListener itemListener)
  {
    // Only the first listener that is the same object is removed.
    for (int nItem=0; nItem < itemListeners.size(); nItem++)
    { 
      if ( itemListeners.elementAt(nItem) == itemListener ) 
      { 
        itemListeners.removeElementAt(nItem);    
        break; 
      }
    }
  }

  /** Calls every ItemListener in this List. */
  private void notifyItemListeners(ListRow row, int nStatus)
  {
    // The affected ListRow is passed as the item, and the status is one of SELECTED, DESELECTED or
    // TEXT_CHANGED.
    ItemEvent itemEvent = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, row, nStatus);
    for (int nItem=0; nItem < itemListeners.size(); nItem++)
    { itemListeners.elementAt(nItem).itemStateChanged(itemEvent); }
  }

  /** Returns the row-index of the selected item at the given position among the selected items.<br>
   * The selected items are kept in ascending row order; the index must be less than the number of selected items. */
  public int getRowIndex(int index)
  { return this.selectedRows.elementAt(index).intValue(); }

  /** Returns the FIRST selected item, if any is selected; or -1 if no selections are made.*/
  public int getSelectedIndex()
  {
    // The list is kept in ascending order, so this is the lowest selected row.
    return (this.selectedRows.size()==0) ? -1 : getRowIndex(0);
  }

  /** getSelectedIndexes() finds the indexes of all the selected items in a list. 
   * null is returned if the list has no selected items. */
  public int[] getSelectedIndexes()
  {
    int nCount = this.selectedRows.size();
    // Returns null, not an empty array, when nothing is selected.
    if (nCount == 0) { return null; }
    int[] nIndexes = new int[nCount];
    for (int nSelected=0; nSelected < nCount; nSelected++)
    { nIndexes[nSelected] = this.getRowIndex(nSelected); }

    return nIndexes;
  }

  /** returns a list of the selected items in a list. */
  public Object[] getSelectedObjects() 
  {
    int nCount = this.selectedRows.size();
    Object[] objects = new Object[nCount];
    for (int nSelected=0; nSelected < nCount; nSelected++)
    { objects[nSelected] = this.getRow( this.getRowIndex(nSelected) ); }
    return objects;
  }

  /** Selects or deselects the row specified, notifies the listeners and repaints. */
  public void setSelected(boolean bSelected, int nRow)
  {
    int nRowIndex = -1;
    int nIndex = 0;
    ListRow row = this.getRow(nRow);
    row.setSelected(bSelected);

    // Find out if we need to add or remove the row specified.
    for (nIndex=0; nIndex < this.selectedRows.size(); nIndex++)
    {
      nRowIndex = this.getRowIndex(nIndex);
      if ( nRowIndex >= nRow ) break;
    }

    // A row that is already listed is not inserted again and fires no event. The same applies to
    // deselecting a row that is not listed.
    if (bSelected == true && nRowIndex != nRow)
    { 
      this.selectedRows.insertElementAt(new Integer(nRow), nIndex);
      notifyItemListeners(row, ListView.SELECTED);
    }
    if (bSelected == false && nRowIndex == nRow)
    { 
      this.selectedRows.removeElementAt(nIndex); 
      notifyItemListeners(row, ListView.DESELECTED);
    }

    this.repaint();
  }

  public void setSelectedAll(boolean bSelected)
  {
    for (int nRow=0; nRow < this.listRows.size(); nRow++)
    { this.setSelected(bSelected, nRow); }
    this.repaint();
  }

  /**
   * Every selected index greater than nRow moves by nAdd, which is +1 after an insert or -1 after
   * a removal.
   */
  private void adjustSelectedIndexes(int nRow, int nAdd)
  {
    int nIndex;
    for(int nSelected=0; nSelected < this.selectedRows.size(); nSelected++)
    {
      nIndex = this.selectedRows.elementAt(nSelected).intValue();
      if ( nIndex > nRow ) { this.selectedRows.setElementAt(new Integer(nIndex+nAdd), nSelected); }
    }
  }

  /** Handles clicks on the label row, the row buttons and the cells. */
  public void mousePressed(MouseEvent event)
  { 
    if (event.getComponent() != this)
    { return; }
    // A click gives the list the keyboard focus; the cell editor takes it when a cell opens.
    this.requestFocus();

    // The label row hit area reaches one pixel below the label row itself.
    if (event.getY() <= this.nRowHeight + 1) 
    { 
      this.hideTextField(); 
      if (this.bSelectable == true && this.getMultiSelect() == true && event.getX() <= this.nBarWidth)
      { this.setSelectedAll( (this.getSelectedIndex()<0) );  }
    }
    else
    {
      // Converts the y position to a row index. Example: height 20, offset 0, y = 45 gives (45 -
      // 20 - 2) / 20 = 1, and nTopRow is then added to it.
      int nRow = (event.getY() + this.nTopOffset - this.nRowHeight - 2) / this.nRowHeight;
      nRow += this.nTopRow;

      // Clicks below the last data row are ignored.
      if (nRow >= this.listRows.size()) { return; }

      if (this.txtInFocus.isVisible() == true) 
      { this.hideTextField(); }

      int nColumn = 0;
      // Steps right until x is no longer past the next column's right edge. A click beyond the
      // last column is ignored.
      while ( nColumn < this.nColumnCount && (event.getX() - this.calcX(nColumn+1)) > 0) { nColumn++; }
      if (nColumn == this.nColumnCount) { return; }

      this.pInFocus.x = nColumn;
      this.pInFocus.y = nRow;

      // A click on the row button (x within nBarWidth) never opens the editor.
      if (event.getX() > this.nBarWidth && this.isRowEditable(nColumn, nRow))
      { this.setTextField(nColumn, nRow); }
      else { this.repaint(); }

      if (this.bSelectable == true && event.getX() < this.nBarWidth)
      {
        this.hideTextField();
        // A click on a row button toggles that row. The same state is applied to the whole range
        // when Shift is held.
        final boolean bSelect = !this.getRow(nRow).isSelected();

        if ((event.isControlDown() || event.isShiftDown()) && this.bMultiSelect)
        { 
          int nSelected = this.getSelectedIndex();

          // Shift extends the selection from the lowest selected row towards the clicked row. The
          // clicked row itself is set afterwards.
          if (this.bMultiSelect && event.isShiftDown() && nSelected >= 0 && nSelected != nRow)
          {
            int nStep = 1;
            if (nRow < nSelected) { nStep = -1; }

            while (nSelected != nRow)
            {
              this.setSelected(bSelect, nSelected);
              nSelected += nStep;
            }
          }          
        }
        else { this.setSelectedAll(false); }

        this.setSelected(bSelect, nRow);
      }
    }
  }

  /**
   * Gives the screen x of a column's left edge. Example: grid 80, bar 16, offset 10 gives 80 + 16
   * + 1 - 10 = 87.
   */
  private int calcX(int nCol)
  { return (this.nGridX[nCol] + this.nBarWidth + 1) - this.nLeftOffset; }

  public void setTextField(int nColumn, int nRow)
  {
    // Opening the editor always clears the row selection.
    setSelectedAll(false);

    this.pInFocus.x = nColumn;
    this.pInFocus.y = nRow;


    ListRow row = this.getRow(nRow);

    boolean bSet = false;
    int nLeft = 0;
    int nTop = 0;
    int nColX, nWidth;

    // horizontal scroll-offset & cell-width
    nLeft =  0;
    nWidth = this.getColumnWidth(nColumn);
    if (this.scrollHorisontal.isVisible())
    {
      nLeft = this.scrollHorisontal.getValue();
      // Scrolls right so the cell's right edge is visible. A cell wider than the view is clipped
      // to the view width and scrolled to 0.
      if ( nWidth > this.nVisibleWidth + this.nLeftOffset - this.nGridX[nColumn] )
      {
        bSet = true;
        nLeft = this.nGridX[nColumn + 1] - this.nVisibleWidth;
        if (nWidth > this.nVisibleWidth ) 
        { 
          nWidth = this.nVisibleWidth;
          nLeft = 0;
        }
      }

      // A cell partly hidden on the left is scrolled to its left edge; this check runs last and
      // wins.
      if ( this.nGridX[nColumn] < this.nLeftOffset )
      {
        bSet = true;
        nLeft = this.nGridX[nColumn];
      }
    }

    // vertical scroll-offset and cell-hight
    nTop = 0;
    if (this.scrollVertical.isVisible())
    {
      nTop = this.scrollVertical.getValue();
      // Scrolls up when the row starts above the view, or down so that its bottom edge is inside
      // the view.
      if ( (this.nTopRow * this.nRowHeight + this.nTopOffset) > (nRow * this.nRowHeight) )
      {
        bSet = true;
        nTop = nRow * this.nRowHeight;
      }

      final int nTmpTop = (nRow + 1) * this.nRowHeight;
      if ( nTmpTop - this.nVisibleHeight > nTop)
      {
        bSet = true;
        nTop = nTmpTop - this.nVisibleHeight;
      }
    }


    // The scrollbars and offsets are only changed when the cell was out of view. The position
    // below is then computed from the new offsets.
    if (bSet == true)
    {
      this.scrollHorisontal.setValue(nLeft);
      this.scrollVertical.setValue(nTop);
      this.scrollRepaint(nLeft, nTop);
    }

    nColX = this.calcX(nColumn);
    // The label row counts as screen row 0, hence 1 + nRow - nTopRow.
    nTop = this.nRowHeight * (1 + nRow - this.nTopRow) - this.nTopOffset;
    
    this.txtInFocus.setBounds(nColX, nTop + 2, nWidth, this.nRowHeight - 1);
    this.txtInFocus.setFont(this.fonts[row.getFont(nColumn) & 3]);

    // The starting text is kept so that hideTextField can tell whether it changed.
    this.sText = row.getText(nColumn);
    this.txtInFocus.setText(this.sText);
    this.txtInFocus.setVisible(true);
    this.txtInFocus.requestFocus();
    this.txtInFocus.selectAll();
    this.repaint();
  }

  /** Stores the data in the current row and hide the textfield.<br>
   *  this method doesnt garanti that there is a textfield that is visible.
   *  if no textfield are visible nothing happends. */
  public void hideTextField()
  {
    if (this.txtInFocus.isVisible())
    { 
      // The edited text is always written back. TEXT_CHANGED is only sent when it differs from the
      // text at the start of editing.
      ListRow row = this.getRow(this.pInFocus.y);
      row.setText(this.pInFocus.x, this.txtInFocus.getText());
      if (this.sText.compareTo(this.txtInFocus.getText()) != 0)
      {
        // the text-box have been modified, so lets notify the listeners.
        notifyItemListeners(row, ListView.TEXT_CHANGED);
      }
      this.txtInFocus.setVisible(false);
      this.repaint();
    }
  }

  /**
   * Finds the next editable cell, wrapping across rows. When the table's first or last cell is
   * passed, the editor reopens on the cell it started from, if that cell is editable.
   */
  private void moveTextField(boolean bGoLeft)
  {
    this.hideTextField();
    int nX = this.pInFocus.x;
    int nY = this.pInFocus.y;
    // Without the row it starts from there is no cell to move to.
    if (nY >= this.listRows.size())
    { return; }

    // the movement shall be only to an editable field. 
    do
    {
      if (bGoLeft == true) 
      { 
        if (nX > 0) { nX--; }
        else
        { 
          // Going left from column 0 moves to the last column of the previous row.
          nX = this.getColumnCount();
          nY--;
          if (nY >= 0) { nX--; }
          else
          {
            if (this.isRowEditable(this.pInFocus.x, this.pInFocus.y))
            { this.setTextField(this.pInFocus.x, this.pInFocus.y); }
            return;
          }
        }
      }
      else 
      {
        nX++;
        if ( nX >= nColumnCount)
        {
          nX = 0;
          nY++; 
          if (nY >= this.listRows.size())
          {
            if (this.isRowEditable(this.pInFocus.x, this.pInFocus.y))
            { this.setTextField(this.pInFocus.x, this.pInFocus.y); }
            return;
          }
        }
      }

    } while ( this.getRow(nY).isEditable(nX) == false );
    this.setTextField(nX, nY);
  }

  public void mouseReleased(MouseEvent event) { }

  public void mouseEntered(MouseEvent event) { }

  public void mouseExited(MouseEvent event)
  { }

  public void mouseClicked(MouseEvent event) { }

  public void mouseMoved(MouseEvent event)
  {
    int nY = event.getY();
    int nX = event.getX();

    // if user shall be able to change the width of columns.
    this.nResizeColumn = -1;
    int nType = Cursor.DEFAULT_CURSOR;
    if (nY < this.nRowHeight)
    {
      boolean bBreak = false;
      int nToX = 1;
      int nColumn = this.nColumnCount;
      // Scans column boundaries from right to left. It stops at the first resizable boundary
      // within 2 pixels of the mouse, or when a boundary is off the left edge.
      while ( !bBreak && nToX > 0 && nColumn > 0)
      {
        nToX = this.calcX(nColumn--);
        // The decrement has already happened, so nColumn is the column whose right edge is nToX.
        if ( nToX < this.getBounds().width && isColumnResizable(nColumn) )
        {
          if ( nX > (nToX-3) && nX < (nToX + 3) )
          { 
            nType = Cursor.W_RESIZE_CURSOR;
            this.nResizeColumn= nColumn;
            bBreak = true;
          }
        }
      }
    }

    // if user shall be able to change the hight of the rows in the table.
    if (this.bRowResizable == true)
    {
      // The row-resize zone around the bottom of the label row overrides the column cursor.
      if (nY > this.nRowHeight-3 && nY < this.nRowHeight+3)
      { nType = Cursor.N_RESIZE_CURSOR; }
    }

    if (nType != this.nCursorType)
    { 
      // The cursor is set on the parent container and only when its type changes.
      this.getParent().setCursor(new Cursor(nType)); 
      this.nCursorType = nType;
    }
  }

  public void mouseDragged(MouseEvent event)
  {
    // check if user have changed the hight of table's rows. 
    if ( this.nCursorType == Cursor.N_RESIZE_CURSOR && this.bResizing == false)
    { 
      this.hideTextField();
      // The new row height is the mouse y minus one, limited by setRowHeight to 8..48.
      final int nHeight = event.getY() - 1;
      if (nHeight != this.nRowHeight)  // jut to garenti that user actually have changed the hight.
      { this.setRowHeight(nHeight); }
    }

    // check if user have changed the width of a column.
    if (this.nResizeColumn >= 0)
    {
      this.hideTextField();
      // The new width is the distance from the column's left edge to the mouse. Negative widths
      // are ignored.
      final int nWidth = event.getX() - this.calcX(this.nResizeColumn) - 1;
      if (nWidth >= 0)
      {
        // check if user draging behind the viewable-area, if so, we will move the hole table.
        final int nTmpX = event.getX() - this.nVisibleWidth; 
        // Dragging past the visible width scrolls the table by the overshoot.
        if (nTmpX > 0)
        { this.nLeftOffset += nTmpX; }

        // the setColumnWidth method doesnt control the size of the column, it just sets it!
        setColumnWidth(this.nResizeColumn, nWidth);
        // the last column will always have right side at the right side of visible area
        this.adjustLastColumn();
      }
    }
  }

  public void adjustColumnWidth(int nColumn)
  {
    // Only grows the column, by the unused space. Example: visible 400, grid 320 gives +80. Offset
    // 0 is set because the table then fits.
    final int nDiff = this.nVisibleWidth - this.nGridX[this.nColumnCount];
    if (nDiff > 0)
    {
      this.nLeftOffset = 0; // in case there has been dragged side ways, we want to se the left part of table.
      this.setColumnWidth(nColumn, this.getColumnWidth(nColumn) + nDiff);
    }
  }

  // widens the last column so the table fills the visible width.
  public void adjustLastColumn()
  { this.adjustColumnWidth(this.nColumnCount - 1); }

  private void scrollRepaint(int nDx, int nDy)
  {
    if ( this.scrollHorisontal.isVisible() ) { this.nLeftOffset = nDx; }
    if ( this.scrollVertical.isVisible() ) 
    { 
      // Splits the pixel position into whole rows and the remainder. Example: 45 at height 20
      // gives row 2 and offset 5.
      this.nTopRow = nDy / this.nRowHeight;
      this.nTopOffset = nDy - (this.nTopRow * this.nRowHeight);
    }

    this.repaint();
  }

  public void keyPressed(KeyEvent event)
  {
    if (event.getComponent() == this.txtInFocus)
    {
      switch (event.getKeyCode())
      {
        // Tab with any modifier held moves backwards. Without a modifier it moves forwards.
        case KeyEvent.VK_TAB:   this.moveTextField(event.getModifiers() > 0); break;
      }
    }
    else
    {
      int nStart = 0;
      int nStop  = 0;
      boolean bHandled = true;
      if (this.scrollVertical.isVisible())
      {
        nStart = this.scrollVertical.getValue();
        // nStop is the largest scroll value, i.e. the maximum minus the visible amount.
        nStop  = this.scrollVertical.getMaximum() - this.scrollVertical.getVisibleAmount();
      }

      int nLeft = 0;
      int nRight = 0;
      if (this.scrollHorisontal.isVisible())
      {
        nLeft = this.scrollHorisontal.getValue();
        nRight  = this.scrollHorisontal.getMaximum() - this.scrollHorisontal.getVisibleAmount();
      }

      switch (event.getKeyCode())
      {
        case KeyEvent.VK_HOME: 
          nStart = 0;  // Move to the first row in the list.
          break;
        case KeyEvent.VK_END:
          nStart = nStop; // Move to the last row in the list.
          break;

        case KeyEvent.VK_PAGE_UP: 
        {
          nStart -= this.scrollVertical.getBlockIncrement();  // Move page up
          if (nStart < 0) { nStart = 0; }
          break;
        }
        case KeyEvent.VK_PAGE_DOWN: 
        {
          nStart += this.scrollVertical.getBlockIncrement();  // Move page down
          if (nStart > nStop) { nStart = nStop; }
          break;
        }

        case KeyEvent.VK_UP: 
        { 
          nStart -= this.scrollVertical.getUnitIncrement(); 
          if (nStart < 0) { nStart = 0; }
          break;
        }
        case KeyEvent.VK_DOWN:  
        { 
          nStart += this.scrollVertical.getUnitIncrement(); 
          if (nStart > nStop) { nStart = nStop; }
          break;
        }

        case KeyEvent.VK_LEFT: 
        {
          nLeft -= this.scrollHorisontal.getUnitIncrement(); 
          if (nLeft < 0) { nLeft = 0; }
          break;
        }
        case KeyEvent.VK_RIGHT: 
        {
          nLeft += this.scrollHorisontal.getUnitIncrement(); 
          if (nLeft > nRight) { nLeft = nRight; }
          break;
        }

        case KeyEvent.VK_ENTER: 
        { 
          // Stepping back and then forward commits the edit and reopens the editor on an editable
          // cell.
          this.moveTextField(true);
          this.moveTextField(false);
          break; 
        }
        default: { bHandled = false; }
      }

      if (bHandled == true)
      {
        // Both bars are updated even for keys that move only one of them. A hidden bar keeps its
        // offset at 0 through scrollRepaint.
        this.scrollHorisontal.setValue( nLeft );
        this.scrollVertical.setValue(nStart);
        this.scrollRepaint(nLeft, nStart);
      }
    }
  }

  public void keyReleased(KeyEvent event) { }
  public void keyTyped(KeyEvent event) { }
  public void adjustmentValueChanged(AdjustmentEvent event)
  {
    // Scrolling commits any open edit, because the text field would no longer line up with its
    // cell.
    this.hideTextField();
    this.scrollRepaint(this.scrollHorisontal.getValue(), this.scrollVertical.getValue());
  }
  
  /** Method used by "this.txtInFocus.addActionListener(this)" and ONLY "this.txtInFocus.addActionListener(this)" */
  public void actionPerformed(ActionEvent event)
  {
    this.moveTextField(false);
  }

  /** Sorts the rows by the column specified, using a shell sort. */
  public void sort(int nColumn, boolean bNumber, boolean bAscending)
  {
    // An open edit is committed to its row before the rows move, and the focus follows its row.
    this.hideTextField();
    int nSize = this.listRows.size();
    final ListRow rowInFocus = (this.pInFocus.y < nSize) ? this.getRow(this.pInFocus.y) : null;
    int nGap;
    boolean bChange;
    // Shell sort with halving gaps, e.g. 10 rows use gaps 5, 2, 1. Text compares ignore case.
    // Numeric sorting uses getTextAsInteger, so non-integer cells count as 0.
    for (nGap = nSize/2; nGap > 0; nGap /= 2)
    {
      for (int nIndex = 0; nIndex < nSize - nGap; nIndex++)
      {
        int nI = nIndex;
        while (nI >= 0)
        {
          if (bNumber == false)
          { 
            final String sValue = this.getText(nColumn, nI).toUpperCase();
            final String sCompare = this.getText(nColumn, nI+nGap).toUpperCase();

            if (bAscending == true) { bChange = (sValue.compareTo(sCompare)>0); }
            else { bChange = (sValue.compareTo(sCompare)<0); }
          }
          else
          { 
            final int nValue = this.getTextAsInteger(nColumn, nI);
            final int nCompare = this.getTextAsInteger(nColumn, nI+nGap);
            if (bAscending == true) { bChange = (nValue>nCompare); }
            else { bChange = (nValue<nCompare); }
          }

          if (bChange == true)
          {
            // Only row objects are swapped; selectedRows is rebuilt from the rows afterwards.
            ListRow row1 = this.listRows.elementAt(nI);
            this.listRows.setElementAt(this.listRows.elementAt(nI+nGap), nI);
            this.listRows.setElementAt(row1, nI+nGap);

            nI -= nGap;
          }
          else { nI = -1; }
        }
      }
    }
    if (rowInFocus != null) { this.pInFocus.y = this.findRow(rowInFocus); }
    // The selection follows its rows: each row keeps its own selected flag.
    this.selectedRows.removeAllElements();
    for (int nRow = 0; nRow < nSize; nRow++)
    { if (this.getRow(nRow).isSelected()) { this.selectedRows.addElement(new Integer(nRow)); } }
  }
}
