/*
 * Builds a fixed-position AWT calculator panel whose buttons edit an input field and whose Enter
 * key, Alt shortcuts and mode checkboxes trigger a calculation. Button clicks insert their action
 * command at the cursor or over the selection, and a few commands delete or clear instead.
 * calculate reads the angle and radix checkboxes by the first letter of their names and hands the
 * input text to Calc.value and Calc.dbl2str. It then shows the result right-aligned, or an error
 * in the label above. The language code given to the constructor picks one row of sMultiLingua for
 * the visible words and is also passed to Calc.setLanguage.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class CalcPanel extends Panel {

   
    /**
     * Also the background of the error label, so the label does not stand out from the panel.
     */
    private final Color
	cBackground = new Color(0Xe0, 0Xe0, 0Xe0);	

    /**
     * COL_WIDTH and SPACES feed calcX, ROW_HEIGHT gives each row's y as row times 30, and
     * LANGUAGE_COUNT must equal the number of codes in sLanguages and of rows in sMultiLingua.
     */
    private final int
	COL_WIDTH = 40,
	ROW_HEIGHT = 30,
	SPACES = 5,
	LANGUAGE_COUNT = 7;

    
    /**
     * Codes are matched with case-sensitive equals, and a code's index is the row it selects in
     * sMultiLingua.
     */
    private final String[]
	sLanguages = {"SE", "UK", "NL", "FR", "DE", "ES", "DK"};
   
    /**
     * Columns are read by index through getWord: 0 and 1 label the angle checkboxes, 2 to 5 the
     * radix checkboxes, 6 is the too-great message, 7 the error text for the result field, and 8
     * the decimal separator passed to Calc.dbl2str.
     */
    private final String[][]
	sMultiLingua = {
	    {"Grader", "Radianer", "Dec", "Hex", "Oct", "Bin", "För stort tal", "Fel", ","},    // SE
	    {"Degrees", "Radians", "Dec", "Hex", "Oct", "Bin", "Number too great", "Error", "."},  // UK
	    {"Degrees", "Radians", "Dec", "Hex", "Oct", "Bin", "Number too great", "Error", "."},  // NL
	    {"Degrés", "Radians", "Déc", "Hex", "Oct", "Bin", "Numéro trop élevé", "Erreur", "."}, // FR
	    {"Grade", "Radiant", "Dec", "Hex", "Oct", "Bin", "Zahl ist zu groß", "Fehler", ","},  // DE
	    {"Degrees", "Radians", "Dec", "Hex", "Oct", "Bin", "Number too great", "Error", ","},  // ES
	    {"Grader", "Radianer", "Dec", "Hex", "Oct", "Bin", "For stort tal", "Fejl", ","}       // DK
	    };
	

	private int			// language specific
	nLanguage;          // pointer to the current language

	/**
	 * One handler serves the buttons, the key events of the input field and the panel, and the
	 * focus events of the checkboxes.
	 */
	private EventHandler 	
	eventHandler = new EventHandler();  // handles actions from AWT ojects

	private Label
	    lblTitle = new Label("Artologik Webcalc"),
	    lblErrMsg = new Label();

	private TextField
	    txtInput = new TextField(),
	    txtResult = new TextField();

	/**
	 * The selected member's name, G or R, decides the angle mode in calculate.
	 */
	private CheckboxGroup
	    chkAngelBox = new CheckboxGroup();
	private Checkbox
	    chkDegrees,
	    chkRadians;

	/**
	 * The selected member's name, D, H, O or B, picks the radix in calculate.
	 */
	private CheckboxGroup
	    chkScaleBox = new CheckboxGroup();
	private Checkbox
	    chkDecimal,
	    chkHexa,
	    chkOctal,
	    chkBinary;

	private String
	sFontName = "SansSerif";

	private Font
	fontText = new Font("SansSerif", Font.BOLD, 16);

	/**
	 * Assigned in the constructor before any event can reach calculate, which uses it to pad the
	 * result.
	 */
	private FontMetrics
	fmText;

	// --------------------------------------------------------------------------

	private int calcX(int n) {
	    // The left edge is 20 pixels plus 40 per column, with 5 more after each column group, so
	    // the groups 0–1, 2–3, 4–6, 7–8 and 9 on stand apart; column 2 gives 20+80+5 = 105, column
	    // 7 gives 20+280+15 = 315 and column 11 gives 20+440+20 = 480.
	    int x;
	    x = 4* SPACES + n * COL_WIDTH;
	    if (n > 1) 	{
		x += SPACES;
	    }
	    if (n > 3) 	{
		x += SPACES;
	    }
	    if (n > 6) 	{
		x += SPACES;
	    }
	    if (n > 8)  {
		x += SPACES;
	    }
	    return x;
	}

	// --------------------------------------------------------------------------

	private String getWord(int nWordNo) {
	    return sMultiLingua[nLanguage][nWordNo];
	}

	// --------------------------------------------------------------------------

	private void addButton(String sText, String sActionCmd, int nCol, int nRow, int nWidth, int nHeight, int nFont) {
	    // The action command may differ from the label, for example "x" sends "*" and "<-" sends
	    // "<", and actionPerformed inserts the command, not the label.
	    Button cmd;
	    cmd = new Button(sText);
	    cmd.setBounds(calcX(nCol), nRow* ROW_HEIGHT, nWidth, nHeight);
	    cmd.setFont(new Font(sFontName, Font.BOLD, nFont));
	    cmd.setActionCommand(sActionCmd);
	    cmd.addActionListener(eventHandler);
	    add(cmd);
	}

	// --------------------------------------------------------------------------

	private void addLabel(Label lbl, int nCol, int nRow, int nWidth, int nHeight, Color cBack, Color cFore) {
	    // Labels sit 4 pixels lower than buttons and text fields in the same row.
	    lbl.setBounds(calcX(nCol), nRow* ROW_HEIGHT +4, nWidth, nHeight);
	    lbl.setFont(fontText); 
	    lbl.setBackground(cBack);
	    lbl.setForeground(cFore);
	    add(lbl);
	}

    // --------------------------------------------------------------------------

    private void addTextField(TextField txt, int nCol, int nRow, int nWidth, int nHeight, Color cBack, Color cFore, boolean bEdit) {
	    txt.setBounds(calcX(nCol), nRow* ROW_HEIGHT, nWidth, nHeight);
	    txt.setFont(fontText); 
	    txt.setBackground(cBack);
	    txt.setForeground(cFore);
	    // Only the editable field listens for keys, so Enter and the Alt shortcuts work there
	    // while the result field stays read-only.
	    if (bEdit) {
		txt.addKeyListener(eventHandler);
	    } else {
		txt.setEditable(false);
	    }
	    add(txt);
	}

	// --------------------------------------------------------------------------

	private void addCheckbox(Checkbox chk, String sName, int nCol, int nRow, int nWidth, int nHeight, int nFont) {
	    // The name's first letter is what calculate and focusGained test, and the focus listener
	    // lets clicking or tabbing onto a checkbox select it and recalculate.
	    chk.setName(sName);
	    chk.setBounds(calcX(nCol), nRow * ROW_HEIGHT, nWidth, nHeight); 
	    chk.setFont(new Font(sFontName, Font.BOLD, nFont)); 
	    chk.addFocusListener(eventHandler); 
	    add(chk);
	}

	// --------------------------------------------------------------------------

	// --------------------------------------------------------------------------
	// 
	// CalcPanel -- constructor
	//
	// --------------------------------------------------------------------------

	public CalcPanel(int nX, int nY, String sLang) {
	    // Null layout in both calls, so every child is placed by its own setBounds; the 600 by 240
	    // size matches the border drawn in paint.
	    super(null);

	    setLayout(null);
	    setBounds(nX, nY, 600, 240);
	    setBackground(cBackground);
	    addKeyListener(eventHandler);

	    nLanguage = 0;
	    while (nLanguage < LANGUAGE_COUNT  &&  !sLanguages[nLanguage].equals(sLang)) {
		++nLanguage;
	    }
	    // An unknown or missing code leaves nLanguage equal to LANGUAGE_COUNT, which is out of
	    // range for getWord, so it is reset here before any word is read.
	    if (nLanguage == LANGUAGE_COUNT) {
		nLanguage = 1;  // UK
	    }
	    Calc.setLanguage(nLanguage);

	    setFont(new Font(sFontName, Font.BOLD, 14));

	    final int
	    BTN_WIDTH = 40,
	    BTN_HEIGHT = 30,
	    TEXT_SMALL = 12,
	    TEXT_LARGE = 16;

	    fmText = getFontMetrics(fontText); // Avaliable in runtime only

	    // The captions need nLanguage, so the checkboxes are built only after the language is
	    // fixed; Degrees and Decimal start selected, so each group has a selected member from the
	    // start.
	    chkDegrees = new Checkbox(getWord(0), chkAngelBox, true); 
	    chkRadians = new Checkbox(getWord(1), chkAngelBox, false); 
	    chkDecimal = new Checkbox(getWord(2), chkScaleBox, true); 
	    chkHexa = new Checkbox   (getWord(3), chkScaleBox, false); 
	    chkOctal = new Checkbox  (getWord(4), chkScaleBox, false); 
	    chkBinary = new Checkbox (getWord(5), chkScaleBox, false);

	    addTextField(txtInput,     0,  1, 560, 25, Color.white, Color.black, true);  
	    addTextField(txtResult,    9,  2, 180, 25, Color.white, Color.black, false);  
	    addLabel(lblErrMsg,        0,  0, 460, 25,          cBackground, Color.black);

	    addButton("log", "log",    0,  2, BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);
	    addButton("sqr", "sqr",    0,  3, BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);
	    addButton("abs", "abs",    0,  4, BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);
	    addButton("sin", "sin",    0,  5, BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);
	    addButton("tan", "tan",    0,  6, BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);

	    addButton("exp", "exp",    1,  2, BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);
	    addButton("pi", "pi",      1,  3, BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);
	    addButton("fix", "fix",    1,  4, BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);
	    addButton("cos", "cos",    1,  5, BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);
	    addButton("atn", "atn",    1,  6, BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);

	    addButton("A", "A",        2,  2, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("B", "B",        3,  2, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("C", "C",        2,  3, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("D", "D",        3,  3, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("E", "E",        2,  4, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("F", "F",        3,  4, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);

	    addButton("7", "7",        4,  2, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("8", "8",        5,  2, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("9", "9",        6,  2, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("4", "4",        4,  3, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("5", "5",        5,  3, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("6", "6",        6,  3, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("1", "1",        4,  4, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("2", "2",        5,  4, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("3", "3",        6,  4, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("0", "0",        4,  5, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton(",", ",",        5,  5, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("<-", "<",       6,  5, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("h", "h",        4,  6, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("o", "o",        5,  6, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("b", "b",        6,  6, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);

	    addButton("+", "+",        7,  2, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("-", "-",        8,  2, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("x", "*",        7,  3, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("/", "/",        8,  3, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("%", "%",        7,  4, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("^", "^",        8,  4, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("(", "(",        7,  5, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton(")", ")",        8,  5, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("=", "=",        9,  3, BTN_WIDTH, BTN_HEIGHT*4, TEXT_LARGE);
	    // This "C" sends lower-case "c", which clears the input, while the hex digit "C" sends
	    // upper-case "C" and is inserted.
	    addButton("C", "c",        8,  6, BTN_WIDTH, BTN_HEIGHT, TEXT_LARGE);
	    addButton("Del", "d",      7,  6, BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);

	    // Checkbox names are separate from button commands, so "D" and "B" here do not clash with
	    // the hex digit buttons.
	    addCheckbox(chkDegrees, "G", 2,  5, 2*BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);
	    addCheckbox(chkRadians, "R", 2,  6, 2*BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);  
	    addCheckbox(chkDecimal, "D", 11, 3, 2*BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);    
	    addCheckbox(chkHexa, "H",    11, 4, 2*BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL); 
	    addCheckbox(chkOctal, "O",   11, 5, 2*BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL); 
	    addCheckbox(chkBinary, "B",  11, 6, 2*BTN_WIDTH, BTN_HEIGHT, TEXT_SMALL);
    }

    // --------------------------------------------------------------------

    private void calculate() {
	String sResult;

	lblErrMsg.setText("");
	// getSelectedCheckbox is non-null here since each group starts with a selected member and is
	// only ever set to one of its own boxes.
	boolean bDegrees = chkAngelBox.getSelectedCheckbox().getName().charAt(0) == 'G'; 
	int nRadix;

	switch (chkScaleBox.getSelectedCheckbox().getName().charAt(0)) {
	case 'B' : nRadix = Calc.BINARY; break;
	case 'D' : nRadix = Calc.DECIMAL; break;
	case 'H' : nRadix = Calc.HEXA; break;
	case 'O' : nRadix = Calc.OCTAL; break;
	default :  nRadix = 0;
	}

	try {
	    // A CalcException from either call skips all result handling and goes to the catch below.
	    sResult = Calc.dbl2str(Calc.value(txtInput.getText(), bDegrees), nRadix, 6, getWord(8));
	    // Check result size
	    if (Calc.commaPos(sResult) > 20) {
	    	// Too great number.
		sResult = getWord(7);
		// When commaPos reports more than 20, the result field shows the error word and the label
		// the too-great message.
		lblErrMsg.setText(getWord(6));
	    } else {
	    	if (sResult.length() > 20) {
		    	sResult = sResult.substring(0, 20);
		}
	    }

	    // Right-align the result by padding with spaces
		int charwidth = fmText.charWidth(' ');
    	// Spaces are added until the text reaches the field width less 10 pixels; with the
    	// 180-pixel field, a 100-pixel result and 4-pixel spaces, 18 spaces give 172, which is not
    	// below 170. Text already that wide gets no spaces.
    	int nResultWidth = fmText.stringWidth(sResult);
		int nFieldWidth = txtResult.getSize().width -10;
		String sSpaces = "";
		while (nResultWidth < nFieldWidth) {
		    sSpaces += " ";
		    nResultWidth += charwidth;
		}
		txtResult.setText(sSpaces +sResult);
		
	} catch (CalcException e) {
	    // Errors on an empty input are not shown; otherwise the part of the input the exception
	    // reports is selected.
	    if (txtInput.getText().length() > 0) {
		lblErrMsg.setText(e.getMessage());
		txtResult.setText(getWord(7));
		txtInput.select(e.getSelStart(), e.getSelEnd());
	    }
	}
	txtInput.requestFocus();
    }

    // --------------------------------------------------------------------

    class EventHandler implements ActionListener, FocusListener, KeyListener {

    	/**
    	 * Every typed key clears the result, so a shown result matches the input at the last
    	 * calculation; only Enter or an Alt shortcut calculates.
    	 */
    	public void keyTyped(KeyEvent e) {
	    txtResult.setText("");

	    char cKeyCode;
	    cKeyCode = e.getKeyChar();

	    // Alt shortcuts switch mode, and always recalculate afterwards.
	    if (e.isAltDown()) {
		// Alt+C clears the input and the other letters select a mode checkbox; any other Alt key
		// only recalculates.
		switch (cKeyCode) {
		case 'c':
		case 'C': txtInput.setText(""); break;
		case 'g':
		case 'G': chkAngelBox.setSelectedCheckbox(chkDegrees); break;
		case 'r':
		case 'R': chkAngelBox.setSelectedCheckbox(chkRadians); break;
		case 'd':
		case 'D': chkScaleBox.setSelectedCheckbox(chkDecimal); break;
		case 'h':
		case 'H': chkScaleBox.setSelectedCheckbox(chkHexa); break;
		case 'o':
		case 'O': chkScaleBox.setSelectedCheckbox(chkOctal); break;
		case 'b':
		case 'B': chkScaleBox.setSelectedCheckbox(chkBinary); break;
		}
		// Turning every Alt key into Enter sends it through the calculate call below.
		cKeyCode = '\n'; // Detta lätta hack gör situationen hanterbar
	    }

	    if (cKeyCode == '\n') {
		calculate();
	    }
	}

	// --------------------------------------------------------------------

	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}

	// --------------------------------------------------------------------

	public void focusGained(FocusEvent e)
	{
	    // Only checkboxes register this listener in addCheckbox, so the component is always a
	    // Checkbox; G and R belong to the angle group and every other name to the scale group.
	    Checkbox chk = (Checkbox)(e.getComponent());
	    switch (chk.getName().charAt(0)) {
	    case 'G' :
	    case 'R' : chkAngelBox.setSelectedCheckbox(chk); break;
	    default :  chkScaleBox.setSelectedCheckbox(chk);
	    }
	    calculate();
	}

	// --------------------------------------------------------------------

	public void focusLost(FocusEvent e) {}

	// --------------------------------------------------------------------

	public void actionPerformed(ActionEvent e)
	{
	    txtResult.setText("");
	    String sAction = e.getActionCommand();
	    int nSelStart = txtInput.getSelectionStart();
	    int nSelEnd = txtInput.getSelectionEnd();
	    String sFieldText = txtInput.getText();

	    switch (sAction.charAt(0)) {
	    case '=' :       calculate(); break;
	    // Empty text makes the replacement below a pure delete; with no selection the end moves
	    // one right, so "123" with the cursor at 1 becomes "13", and with a selection the
	    // selection is removed.
	    case 'd':        sAction ="";
	    			if (nSelStart == nSelEnd) {
				    if (nSelEnd < sFieldText.length())
				    {
					++nSelEnd;
				    }
	    			}
	      				break;
	    // With no selection the start moves one left, so "123" with the cursor at 2 becomes "13"
	    // with the cursor at 1.
	    case '<':       sAction =""; 
			    if (nSelStart == nSelEnd) {
				if (nSelStart > 0) {
	    			    --nSelStart;
				}
			    }
	      		break;
	    // Commands longer than one letter that start with c, such as "cos", fall through and are
	    // inserted as text.
	    case 'c':       if (sAction.length() > 1) {
			        break;
			    }
			    nSelStart = nSelEnd = 0;
			    sAction = sFieldText = "";
			    break;
	    }
	    // Only "=" leaves the input alone; for the rest the cursor lands after the inserted text,
	    // so "sin" pressed in "12" with the cursor at 2 gives "12sin" with the cursor at 5.
	    if (sAction.compareTo("=") != 0) 
	    {                                                // add text
		txtInput.setText(sFieldText.substring(0, nSelStart) + sAction + sFieldText.substring(nSelEnd));
		int nCursor = nSelStart + sAction.length();
		txtInput.select(nCursor, nCursor);
	    }
	    txtInput.requestFocus();
	}
    };

    //------------------------------------------------------------------------------- 

    public void paint(Graphics g) {
    	g.draw3DRect(0, 0, 599, 239, true);      
    }

    }
