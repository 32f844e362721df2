/**
 * Evaluates arithmetic expressions written as text, and converts numbers between strings and
 * doubles in bases 2, 8, 10 and 16. value drives the work: it records each non-space input
 * character's original index in m_sPosIndex and checks the brackets. It then lets
 * insertPriorityBrackets add brackets so that unary minus and higher-priority operators are
 * grouped first. Finally it reads the result left to right with a token-state machine and a
 * bracket stack, folding each operand in through calcSum. Errors go through throwCalcException,
 * which turns the static positions m_nCharPos, m_nWordPos and m_sPosIndex into a span of the
 * original text and a message in the language chosen by setLanguage.
 */
public class Calc
{
	/**
	 * Parser states for value, kept in nState; each says what the previous token was and decides
	 * which next characters count as a syntax error.
	 */
	static final byte SPACE =        0;
	static final byte NUMBER =       1;
	static final byte PERCENT =      2;
	static final byte OPERATOR =     3;
	static final byte CONSTANT =     4;
	static final byte FUNCTION =     5;
	static final byte LEFT_BRACKET =  6;
	static final byte RIGHT_BRACKET = 7;

	/**
	 * Number bases; value switches to BINARY, HEXA or OCTAL after a leading B, H or O prefix and
	 * returns to DECIMAL after each number.
	 */
	static final byte DECIMAL = 10;
	static final byte HEXA =    16;
	static final byte OCTAL =   8;
	static final byte BINARY =  2;

	/**
	 * Operators in rising priority: priorityCode returns the index, so '-' is 0 and '^' is 4, and
	 * codes above 1 (*, / and ^) get their own brackets from insertPriorityBrackets.
	 */
	static final char[] PRIORITY =
			{ '-', '+', '*', '/', '^' };
	/**
	 * A name's position here is its case number in calcSum; the trailing empty string stops the
	 * lookup at index 10 when a word is unknown.
	 */
	static final String[] WORDS =
			{ "PI", "SIN", "COS", "TAN", "ATN",
		    "LOG", "EXP", "SQR", "FIX", "ABS", "" };
	
	/**
	 * One row per language chosen by setLanguage; within a row the index is the error code passed
	 * to throwCalcException, e.g. 6 is division by zero.
	 */
	static final String[][] ERROR_MSG = {
		{ "Fel",                    // Svenska
		  "Syntax-fel",
		  "För många parenteser",
		  "Parentes-fel",
		  "Ogiltigt tecken",
		  "Ogiltigt tecken i tal",
		  "Division med null",
		  "Odefinerad konstant",
		  "Odefinerad funktion" },

		{ "Error",                  // English
		  "Syntax-error",
		  "Too many parentheses",
		  "Parenthesis-error",
		  "Invalid character",
		  "Invalid character in number",
		  "Division by zero",
		  "Undefined constant",
		  "Undefined function" },

		{ "Error",
		  "Syntax-error",
		  "Too many parentheses",
		  "Parenthesis-error",
		  "Invalid character",
		  "Invalid character in number",
		  "Division by zero",
		  "Undefined constant",
		  "Undefined function" },

		{ "Erreur",                 // Francais
		  "Erreur de syntaxe",
		  "Trop de parenthèses",
		  "Erreur de Parenthèse",
		  "Caractère invalide",
		  "Caractère invalide dans ce nombre",
		  "Division par zéro",
		  "Constante non-définie",
		  "Fonction non-définie" },

		{ "Fehler",                 // Deutsch
		  "Syntaxfehler",
		  "Zu viele Parenthesen",
		  "Parenthesefehler",
		  "Ungültiges Zeichen",
		  "Ungültiges Zeichen in der Zahl",
		  "Division durch Null",
		  "Unbestimmte Konstante",
		  "Unbestimmte Funktion" },

		{ "Error",
		  "Syntax-error",
		  "Too many parentheses",
		  "Parenthesis-error",
		  "Invalid character",
		  "Invalid character in number",
		  "Division by zero",
		  "Undefined constant",
		  "Undefined function" },

		{ "Fejl",                   // Dansk
		  "Syntax-fejl",
		  "For manga parenteser",
		  "Parentes-fejl",
		  "Ugyldigt tegn",
		  "Ugyldigt tegn i tal",
		  "Division med nul",
		  "Udefinered konstant",
		  "Udefinered funktion" } 
	};
	

	private static int m_nLanguage = 0;
	/**
	 * Index in the rewritten expression where the current word started; errors 7 and 8 highlight
	 * from here.
	 */
	private static int m_nWordPos;
	/**
	 * Index of the character value is reading, or of the bracket fault found by bracketError.
	 */
	private static int m_nCharPos;
	/**
	 * One char per character of the expression being evaluated, holding its index in the original
	 * input; brackets inserted by insertPriorityBrackets hold 0, so this stays aligned with the
	 * rewritten string.
	 */
	private static String m_sPosIndex;

	
	private Calc() { }
	
	
	/**
	 * Must be 0 to 6 to match a row of ERROR_MSG; an out-of-range value surfaces as an
	 * ArrayIndexOutOfBoundsException only when an error message is looked up.
	 */
	public static void setLanguage(int nLanguage)
	{
		m_nLanguage = nLanguage;
	}


	private static void throwCalcException(int nError)  throws CalcException
	{
		int nSelStart = m_nCharPos;
		int nSelEnd   = 1;
		// Codes 7 and 8 mark the whole word from m_nWordPos, 2 characters for a constant and 3 for
		// a function; other codes mark one character at m_nCharPos.
		if (nError > 6)
		{
			nSelStart = m_nWordPos;
			nSelEnd = (nError - 5);
		}
		// Maps the position in the rewritten string back to an index in the original input.
		char cSelStart = m_sPosIndex.charAt(nSelStart);
		String sErr = ERROR_MSG[m_nLanguage][nError];
		throw new CalcException(sErr, cSelStart, cSelStart + nSelEnd);
	}
	
	
	private static double calcSum
			( double dSum, String sWord, char cSign, double dNum, boolean bDegrees )
			throws CalcException
	{
		// An empty word means a plain operand; otherwise the word is applied to dNum first, e.g.
		// SIN with bDegrees and dNum 30 gives 30/180*PI, then 0.5.
		if (sWord.length() > 0)
		{
			int i = 0;
			while (WORDS[i].compareTo(sWord) != 0 && WORDS[i].length() > 0)
				i++;
			switch (i)
			{
			// PI replaces dNum rather than using it, so the constant takes the operand's place.
			case 0:  dNum = Math.PI;                               break;
			case 1:  if (bDegrees) dNum = dNum / 180 * Math.PI;
			         dNum = Math.sin(dNum);                        break;
			case 2:  if (bDegrees) dNum = dNum / 180 * Math.PI;
			         dNum = Math.cos(dNum);                        break;
			case 3:  if (bDegrees) dNum = dNum / 180 * Math.PI;
			         dNum = Math.tan(dNum);                        break;
			case 4:  dNum = Math.atan(dNum);
			         if (bDegrees) dNum = dNum / Math.PI * 180;    break;
			case 5:  dNum = Math.log(dNum);                        break;
			case 6:  dNum = Math.exp(dNum);                        break;
			case 7:  dNum = Math.sqrt(dNum);                       break;
			// Math.round gives the nearest whole number.
			case 8:  dNum = Math.round(dNum);                      break;
			case 9:  dNum = Math.abs(dNum);                        break;
			// Unknown words of three or more letters are reported as undefined functions, shorter
			// ones as undefined constants.
			default: throwCalcException(sWord.length() > 2? 8 : 7);
			}
		}

		// A sign of ' ', set after ')' or '%', matches no case, so dSum comes back unchanged.
		switch (cSign)
		{
		case '+':  dSum += dNum;
		           break;
		case '-':  dSum -= dNum;
		           break;
		case '/':  if (dNum == 0)
		           	throwCalcException(6);
		           else dSum /= dNum;
		           break;
		case '*':  dSum *= dNum;
		           break;
		case '^':  dSum = Math.pow(dSum, dNum);
		           break;
		}
		return dSum;
	}
	

	/**
	 * Returns the index of the first ')' without a matching '(', the last index if some '(' stays
	 * open (e.g. "(1" gives 1), or -1 when brackets balance or s is empty.
	 */
	public static int bracketError(String s)
	{
		int i, nLevel = 0;
		char symbol;
		for (i = 0; i < s.length(); i++)
		{
			symbol = s.charAt(i);
			if (symbol == '(')
				nLevel++;
			if (symbol == ')')
				nLevel--;
			if (nLevel < 0)
				return i;
		}
		if (nLevel == 0)  i = 0;
		return --i;
	}


	/**
	 * Index of the first ',' or '.', or the string length when there is none, so callers treat the
	 * whole string as integer digits.
	 */
	public static int commaPos(String s)
	{
		int i = 0;
		boolean bPeriodFound = false;

		while (i < s.length() && !bPeriodFound)
		{
			char c = s.charAt(i);
			if (c==',' || c=='.')
				bPeriodFound = true;
			else
				i++;
		}
		return i;
	}
	

	/**
	 * Gives 0 to 15 for a digit or letter A to F in either case, and -1 for any other character;
	 * dbl2str relies on the -1 to step over spaces and '-'.
	 */
	public static int char2int(char c)
	{
		return Character.digit(c, 16);
	}


	/**
	 * '7' plus 10 is 'A', so 10 to 15 come out as A to F.
	 */
	public static char int2char(int nInt)
	{
		if (nInt < 10) return (char)('0'+ nInt);
		else           return (char)('7'+ nInt);
	}


	public static String removeSpaces(String s)
	{
		String result = "";
		for (int i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);
			if (c != ' ')
				result = result + c;
		}
		return result;
	}


	/**
	 * Index in PRIORITY, or -1 for anything that is not an operator.
	 */
	private static int priorityCode(char sign)
	{
		int p = 4;
		while (p>=0 && sign!=PRIORITY[p]) p--;
		return p;
	}


	/**
	 * Inserts a 0 entry at the same place in m_sPosIndex, so both strings keep equal length and
	 * matching positions.
	 */
	private static String insertCharAt(String s, char c, int n)
	{
		m_sPosIndex = m_sPosIndex.substring(0,n) + (char)0 + m_sPosIndex.substring(n);
		return s.substring(0,n) + c + s.substring(n);
	}
	
	
	/**
	 * Rewrites the expression so that value's left-to-right evaluation honours priority: spaces
	 * go, the whole is wrapped in brackets, then two passes add brackets, growing m_sPosIndex in
	 * step.
	 */
	public static String insertPriorityBrackets(String s)
	{
		s = removeSpaces(s);
		s = "(" + s + ")";
		// Position entries for the two wrapper brackets.
		m_sPosIndex = (char)0 + m_sPosIndex + (char)(s.length()-2);
		int i, j;
		boolean b2;
		char c0 = 0, c;
		int c1;
		int nLevel;

		// Enclose a unary minus and its operand in brackets
		for (i=1; i<s.length(); i++)
		{
			// A '-' is unary when it follows '(' or an operator other than '-'.
			if (s.charAt(i) == '-')
			{	c = s.charAt(i-1);
				if ( priorityCode(c) > 0 || c == '(' )
				{	s = insertCharAt(s, '(', i++);
					nLevel = 0;  j = i;
					b2 = true;
					// Scans right to where the operand ends: an operator above code 0 at depth 0,
					// a '-' after a non-minus character, or the ')' closing the enclosing group;
					// b2 stays true only across a run of minuses, e.g. "(2*-3+1)" becomes
					// "(2*(-3)+1)".
					do
					{	j++;
						c = s.charAt(j);
						b2 = b2 && (c == '-');
						if (c == '(') nLevel++;
						if (c == ')') nLevel--;
					} while ( (nLevel != 0 || priorityCode(c) <= 0
							&& (c != '-' || b2)) && nLevel >= 0 );
					s = insertCharAt(s, ')', j);
				}
			}
		}
		
		// Insert brackets before and after operators with higher priority
		for (i=1; i<s.length(); i++)
		{
			// For *, / and ^, the operand chain on each side is bracketed; operators of equal or
			// higher code and whole bracketed groups stay inside.
			j = priorityCode( s.charAt(i) );
			if (j > 1)
			{
				int n0 = -1,   // direction: --- to the left
					n1 = i,    // start position
					n2 = '(',  // bracket: ( or ) 
					direction = n0;
				// n = -1 is the left scan and n = 0 the right scan; the offset makes the left scan
				// read the character before n1 and the right scan the one at n1.
				for (int n=-1; n<1; n++)
				{
					nLevel = 0;
					// Stops at a lower-code operator at depth 0, or at the bracket of kind n2 that
					// closes the current group; nLevel lets nested groups be passed over whole.
					do
					{
						c0 = s.charAt(n1 + n );
						c1 = priorityCode(c0);
						if (c0 == '(') nLevel -= direction;
						if (c0 == ')') nLevel += direction;
						n1 += direction;
					} while ( ((c1 >= j  ||  c1 < 0)  ||  nLevel != 0)
							  &&  (c0 != n2 || nLevel <= 0)  );
					// n1 - direction is just after the stopping character on the left and just
					// before it on the right, e.g. "(1+2*3)" becomes "(1+(2*3))".
					s = insertCharAt(s, (char)n2, n1-direction);
					direction = 1;
					// The inserted '(' moved the operator one place right.
					i++; n1 = i + direction;  n2 = ')';
				}
			}
		}
		return s;
	}


	/**
	 * Leading minuses toggle the sign and ',' or '.' marks the point, e.g. "1A.8" in base 16 is 16
	 * + 10 + 8/16 = 26.5; empty input gives 0.
	 */
	public static synchronized double str2dbl(String str, int nBasis)
	{
		int comma, i;
		double d2;
		boolean bSwitchSign = false;
		double result = 0;

		str = removeSpaces(str);
		if (str.length() > 0)
		{
			while (str.charAt(0) == '-')
			{
				bSwitchSign = !bSwitchSign;
				str = str.substring(1);
				if (str.length() == 0) break;
			}
			comma = 0;
			comma = commaPos(str);
			d2 = 1;  
			// Integer digits right to left with weights 1, nBasis, nBasis squared and so on.
			for (i=comma-1; i>=0; i--)
			{
				result += char2int(str.charAt(i)) * d2;
				d2 *= nBasis;
			}
			d2 = nBasis;
			// With no point, comma equals the length and this loop does nothing.
			for (i=comma+1; i<str.length(); i++)
			{
				result += char2int(str.charAt(i)) / d2;
				d2 *= nBasis;
			}
		}
		if (bSwitchSign == true) result *= -1;
		return result;
	}


	/**
	 * Formats d in base nBasis with at most nSig fraction digits, rounding the last and dropping
	 * trailing zeros, with sDeciSign as the point and spaces grouping integer digits.
	 */
	public static synchronized String dbl2str(double d, int nBasis, int nSig, String sDeciSign)
	{
		int i, k, n0, c;
		double d1, d2, d3, d4;
		double[] number = new double[nSig+4];
		String s1 = "", s2 = "";
  
		// NaN and infinity have no digits to convert: they are shown by name.
		if (Double.isNaN(d) || Double.isInfinite(d)) return String.valueOf(d);
		boolean bNeg = d < 0;
		if (bNeg) d = Math.abs(d);

		d1 = Math.floor(d);
		d2 = d - d1;

		// Integer part
		n0 = -1;
		// Group size is 3 digits in decimal and 4 in other bases, e.g. 1234567 gives "1 234 567".
		i = 3;  if (nBasis != DECIMAL) i++;
		while (d1 != 0)
		{
			n0++;
			if (n0 == i)
			{	s1 = " " + s1;
				n0 = 0;
			}
			d3 = Math.floor(d1 / nBasis);
			s1 = int2char ( (int)(d1 - d3 * nBasis) ) + s1;
			d1 = d3;
		}
		if (s1.length() == 0) s1 = "0";
		s2 = (bNeg ? "-" : "") + s1;

		// Fraction part
		if (d2 != 0)
		{
			s1 = "";
			// d holds the carry from one digit to the next
			d1 = nBasis;  d3 = 10;  d = 0;
			boolean bEnd = false;
			// Reads the fraction one decimal digit at a time into base-nBasis digits in
			// number[1..], carrying the remainder in d; e.g. 0.25 in base 2 gives number[1] 0 with
			// carry 80, then number[2] (4*5+80)/100 = 1, so "0.01".
			for (i=1; i<nSig+3  &&  (d2 != 0 || d != 0); i++)
			{
				d2 = d2 * 10;
				d4 = Math.floor(d2);
				d2 -= d4;
				d4 = (d1 * d4 + d) / d3;
				number[i] = Math.floor(d4);
				d3 *= 10;
				d = (d4 - number[i]) * nBasis * d3;
				d1 *= nBasis;
			}
			// Walks back from the last digit, carrying overflow into the previous one; digits past
			// nSig are dropped, digit nSig+1 rounds up when at least half the base, and zeros are
			// skipped until the first nonzero digit from the right.
			while (i>1)
			{
				i--;
				d2 = number[i] % nBasis;
				number[i-1] += Math.floor(number[i] / nBasis);
				if (i > nSig)
				{
					if (i == nSig+1  &&  d2 >= nBasis/2)
						number[i-1]++;
				}
				else
				{
					if (d2 != 0) bEnd = true;
					if (bEnd == true)
						s1 = int2char( (int)Math.floor(d2) ) + s1;
				}
			}
			// A carry reached number[0], so 1 is added to the integer string from its right end,
			// stepping over spaces and '-'; a carry past every digit prepends 1 after any minus,
			// e.g. "9" becomes "10".
			if (number[0] != 0)
			{
				c = 1;  k = s2.length();
				while (k>0  &&  c==1)
				{
					k--;
					i = char2int(s2.charAt(k));
					if (i < 0)
						c = 1;
					else
					{
						i++;  c = 0; 
						if (i >= nBasis) { c = 1;  i -= nBasis; }
						s2 = s2.substring(0,k) + int2char(i) + s2.substring(k+1);
					}
				}
				if (c == 1)  s2 = bNeg ? "-1" + s2.substring(1) : "1" + s2;
			}
			if ( s1.length() > 0 )
				s2 = s2 + sDeciSign + s1;
		}
		return s2;
	}


	/**
	 * Takes trigonometric arguments and ATN results in degrees when bDegrees is set.
	 */
	public static synchronized double value
	                (String s, boolean bDegrees)   throws CalcException
	{
		char cSign = '+';
		char cChar;
		double number = 0, dSum = 0;
		int nLevel = 0,  nState = OPERATOR;  // Status: 0=Space, 1=Number, 2=%-Sign, 3=Operator,
		                     //         4=Constant, 5=Function, 6=(, 7=)
		boolean bPeriodFound = false;
		int nBasis = DECIMAL;
		// Saved sum, sign and pending word for each open bracket, indexed by nLevel.
		char[] cSignStack   = new char[64];
		double[] dSumStack = new double[64];
		String[] sWordStack = new String[64];
		String sWord = "", sNr = "";

		m_sPosIndex = "";
		// Each non-space character of the input gets its own index so error positions survive
		// later rewriting.
		for (int i=0; i<s.length(); i++)
			if (s.charAt(i) != ' ') m_sPosIndex = m_sPosIndex + (char)i;

		// ++++ Check brackets ++++
		m_nCharPos = bracketError(removeSpaces(s));
		// The check ran on the space-free text, whose indices m_sPosIndex maps straight back to
		// the original.
		if (m_nCharPos >= 0)
			throwCalcException(3);

		// ++++ Add brackets for calculations with priority before finishing ++++
		s = insertPriorityBrackets(s.toUpperCase());
		m_nWordPos = 0;

		// ++++ Analize each char ++++
		m_nCharPos = 0;
		while (m_nCharPos < s.length())
		{
			cChar = s.charAt(m_nCharPos);
			switch (cChar)
			{
			case ' ':
				break;
			case '(':
				// Keeps nLevel within the 64-entry stacks.
				if (nLevel > 62) throwCalcException(2);
				// A '(' right after a number, %, constant or ')' is a syntax error, as nothing
				// implies multiplication.
				if (!(nState==NUMBER || nState==PERCENT || nState==CONSTANT || nState==RIGHT_BRACKET))
				{
					dSumStack[nLevel] = dSum;
					cSignStack[nLevel] = cSign;
					// A function word read just before '(' is saved and applied to the group's
					// value after it closes.
					sWordStack[nLevel] = sWord;
					dSum = 0;  cSign = '+';  sWord = "";  nLevel++;
					nState = LEFT_BRACKET;
				}
				else throwCalcException(1);
				break;
			case ')':
				if (nState==OPERATOR || nState==FUNCTION || nState==LEFT_BRACKET) throwCalcException(1);
				if (sNr.length() > 0) number = str2dbl(sNr, nBasis);
				sNr = "";  nBasis = DECIMAL;
				dSum = calcSum(dSum, sWord, cSign, number, bDegrees);
				sWord = "";
				cSign = ' ';  number = 0;
				nLevel--;
				// Level 0 means the wrapper bracket closed and dSum is the result; otherwise the
				// group's value becomes the outer level's operand, with the outer word still
				// pending.
				if (nLevel != 0)
				{
					number = dSum;
					dSum = dSumStack[nLevel];
					cSign = cSignStack[nLevel];
					sWord = sWordStack[nLevel];
					nState = RIGHT_BRACKET;
				}
				break;
			case '%':
				if (nState==FUNCTION || nState==OPERATOR || nState==PERCENT || nState==LEFT_BRACKET) throwCalcException(1);
				if (sNr.length() > 0) number = str2dbl(sNr, nBasis);
				sNr = "";  nBasis = DECIMAL;
				// Percent of the running sum: "200+10%" adds 20, giving 220; after '*' dSum is set
				// to 1, so "50*10%" gives 50*10/100 = 5.
				number = dSum * number / 100;
				if (cSign == '*') dSum = 1;
				dSum = calcSum(dSum, sWord, cSign, number, bDegrees);
				sWord = "";
				cSign = ' ';  number = 0;
				nState = PERCENT;
				break;
			case '*':
			case '+':
			case '-':
			case '/':
			case '^':
				if (nState==OPERATOR || nState==FUNCTION)
				{
					// A '-' directly after an operator or function name becomes the sign of the
					// next number, which starts without a decimal point.
					if (cChar == '-') { sNr = sNr + cChar;  bPeriodFound = false; }
					else              throwCalcException(1);
				}
				else
				{
					// A binary operator finishes the pending operand with its word and the
					// previous sign, then becomes the next sign.
					if (sNr.length() > 0) number = str2dbl(sNr, nBasis);
					sNr = "";  nBasis = DECIMAL;
					dSum = calcSum(dSum, sWord, cSign, number, bDegrees);
					sWord = "";
					cSign = cChar;  number = 0;
				}
				nState = OPERATOR;
				break;
			case '0': case '1': case '2': case '3': case '4':
			case '5': case '6': case '7': case '8': case '9':
			case ',':
			case '.':
			    // First character of a number: the point flag resets, and a number right after %,
			    // a constant or ')' is refused.
			    if (sNr.length() == 0)
				{
			    	bPeriodFound = false;
			    	if (nState==PERCENT || nState==CONSTANT || nState==RIGHT_BRACKET) throwCalcException(1);
				}
			    // Only binary and octal restrict digits here; hex letters are handled under
			    // default.
			    if ((nBasis == OCTAL  && cChar > '7') || 
			        (nBasis == BINARY && cChar > '1')) throwCalcException(5);
			    if (cChar == ',' || cChar == '.')
			    {
				   if (bPeriodFound) throwCalcException(1);
				    // ',' is stored as '.' so commaPos and str2dbl see one kind of point.
				    bPeriodFound = true;  cChar = '.';
			    }
			    sNr = sNr + cChar;
			    nState = NUMBER;
			    break;
			default:
			    // The input was uppercased, so only letters pass beyond this line.
			    if (cChar < 'A' || cChar > 'Z') throwCalcException(4);
			    if (nState==NUMBER && nBasis != DECIMAL)
			    {
			    	// After an H prefix, A to F are digits; any other letter inside a number is
			    	// error 5.
			    	if (nBasis == HEXA && cChar <= 'F')
			    	{
			    		sNr = sNr + cChar;
			    		nState = NUMBER;
				    }
			    	else throwCalcException(5);
			    }
			    else
			    {
			    	if (nState==NUMBER) throwCalcException(5);
				    if (nState==PERCENT || nState==RIGHT_BRACKET) throwCalcException(1);
				    if (sWord.length()==0)
				    {
				    	switch(cChar)
				    	{
				    	// At the start of a word B, H and O are base prefixes, e.g. H1F reads as
				    	// 31; other letters start a name whose position is kept for error
				    	// messages.
				    	case 'B':
				    		nBasis = BINARY; nState = NUMBER; break;  // Binary
				    	case 'H':
				    		nBasis = HEXA; nState = NUMBER; break;  // Hexadec.
				    	case 'O':
				    		nBasis = OCTAL;  nState = NUMBER; break;  // Octal
				    	default:
				    		m_nWordPos = m_nCharPos;
				    		sWord = sWord + cChar;
				    		nState = CONSTANT;
				    	}
				    }
				    else
				    {
				    	sWord = sWord + cChar;
				    	// One or two letters stay a constant; the third makes it a function, which
				    	// then needs an operand.
				    	if (sWord.length() > 2) nState = FUNCTION;
				    }
			    }
			}
			m_nCharPos++;
		}
		
		return dSum;
	}
}
