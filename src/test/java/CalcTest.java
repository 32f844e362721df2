/*
 * Checks Calc.value on expressions, the character range a CalcException carries, dbl2str
 * formatting and the language of messages. The helpers turn an unexpected exception, or a missing
 * one, into a failure that names the expression. Language is static state, so it is reset to 1
 * after each test.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class CalcTest {

	@After
	public void resetLanguage() {
		Calc.setLanguage(1);
	}

	private static double value(String s, boolean bDegrees) {
		try {
			return Calc.value(s, bDegrees);
		} catch (CalcException e) {
			throw new AssertionError(s + ": " + e.getMessage());
		}
	}

	private static CalcException error(String s) {
		try {
			Calc.value(s, true);
		} catch (CalcException e) {
			return e;
		}
		throw new AssertionError(s + " gave no error");
	}

	private static void assertError(String s, String sMsg, int nStart, int nEnd) {
		CalcException e = error(s);
		assertEquals(s, sMsg, e.getMessage());
		assertEquals(s + " start", nStart, e.getSelStart());
		assertEquals(s + " end", nEnd, e.getSelEnd());
	}

	@Test
	public void precedenceAndBrackets() {
		Calc.setLanguage(1);
		assertEquals(14, value("2+3*4", true), 0);
		// Operators of equal rank work left to right: 8/2*2 is 8 and 8-4-3 is 1. Spaces inside a
		// number are dropped, so '1 2' is 12.
		assertEquals(8, value("8/2*2", true), 0);
		assertEquals(9, value("6/2*3", true), 0);
		assertEquals(1, value("8-4-3", true), 0);
		assertEquals(20, value("(2+3)*4", true), 0);
		assertEquals(-6, value("2*-3", true), 0);
		assertEquals(19, value("3+2^4", true), 0);
		assertEquals(12, value("1 2", true), 0);
		assertEquals(4, value("1.5--2.5", true), 0);
	}

	@Test
	public void functionsConstantsAndAngles() {
		// With degrees set, angles go in and come out in degrees. A function takes the next
		// operand without brackets.
		assertEquals(0.5, value("sin 30", true), 1e-12);
		assertEquals(0.5, value("cos(60)", true), 1e-12);
		assertEquals(1, value("sin(pi/2)", false), 1e-12);
		assertEquals(45, value("atn 1", true), 1e-12);
		assertEquals(Math.PI / 4, value("atn 1", false), 1e-12);
		assertEquals(4, value("sqr 16", true), 0);
		assertEquals(3, value("abs -3", true), 0);
		assertEquals(3, value("fix 2.5", true), 0);
		assertEquals(2, value("log(exp 2)", true), 1e-12);
	}

	@Test
	public void percentAndNumberPrefixes() {
		// After * a percent is a hundredth, but after + or - it is a share of the left operand:
		// 100+10% is 110 and 50-10% is 45.
		assertEquals(10, value("200*5%", true), 0);
		assertEquals(110, value("100+10%", true), 0);
		assertEquals(45, value("50-10%", true), 0);
		assertEquals(255, value("hff", true), 0);
		// The prefixes h, o and b choose base 16, 8 and 2, fractions included: h1A.8 is 26 plus
		// 8/16.
		assertEquals(26.5, value("h1A.8", true), 0);
		assertEquals(15, value("o17", true), 0);
		assertEquals(5, value("b101", true), 0);
		assertEquals(1.5, value("1,5", true), 0);
	}

	@Test
	public void errorsSelectTheFaultyPart() {
		Calc.setLanguage(1);
		// Start and end give the range to select, which may end past the text: '1+' selects from 2
		// to 3.
		assertError("1+", "Syntax-error", 2, 3);
		assertError("2..3", "Syntax-error", 2, 3);
		assertError("1+2)", "Parenthesis-error", 3, 4);
		assertError("(1 + 2", "Parenthesis-error", 5, 6);
		assertError("1 + 2 )", "Parenthesis-error", 6, 7);
		assertError("1+$", "Invalid character", 2, 3);
		assertError("o8", "Invalid character in number", 1, 2);
		assertError("b102", "Invalid character in number", 3, 4);
		assertError("1/0", "Division by zero", 0, 1);
		assertError("1 + x", "Undefined constant", 4, 6);
		assertError("1 + 2 + zz", "Undefined constant", 8, 10);
		assertError("2 * foo(1)", "Undefined function", 4, 7);
	}

	@Test
	public void nestingLimitHasItsOwnMessage() {
		// 62 nested brackets are accepted, while 63 are refused with a message of their own.
		assertEquals(1, value("(".repeat(62) + "1" + ")".repeat(62), true), 0);
		assertEquals("Too many parentheses", error("(".repeat(63) + "1" + ")".repeat(63)).getMessage());
	}

	/**
	 * The timeout makes the test fail instead of hanging if formatting does not finish.
	 */
	@Test(timeout = 10000)
	public void dbl2strBasesGroupingCarryAndRounding() {
		// The arguments are value, base, digits after the point and decimal separator. Bases 2 and
		// 16 group by four digits, base 10 by three.
		assertEquals("FF", Calc.dbl2str(255, 16, 6, "."));
		assertEquals("1 0000", Calc.dbl2str(65536, 16, 6, "."));
		assertEquals("1 234 567", Calc.dbl2str(1234567, 10, 6, ","));
		assertEquals("1 0000 0000", Calc.dbl2str(256, 2, 6, "."));
		assertEquals("-10.4", Calc.dbl2str(-8.5, 8, 6, "."));
		assertEquals("0.8", Calc.dbl2str(0.5, 16, 6, "."));
		// The sixth digit is rounded: 1.1 in base 16 is 1.19999..., and the 9 that follows rounds
		// the last digit up to A. Rounding can carry into the integer part, so 0.9999999 gives 1.
		assertEquals("1.19999A", Calc.dbl2str(1.1, 16, 6, "."));
		assertEquals("0,666667", Calc.dbl2str(2.0 / 3, 10, 6, ","));
		assertEquals("1", Calc.dbl2str(0.9999999, 10, 6, "."));
		assertEquals("-10", Calc.dbl2str(-9.9999999, 10, 6, ","));
		assertEquals("NaN", Calc.dbl2str(value("sqr(0-1)", true), 10, 6, "."));
		assertEquals("Infinity", Calc.dbl2str(value("10^400", true), 16, 6, "."));
	}

	@Test
	public void messagesFollowTheLanguage() {
		Calc.setLanguage(4);
		assertEquals("Division durch Null", error("1/0").getMessage());
		Calc.setLanguage(6);
		assertEquals("Udefinered konstant", error("zz").getMessage());
	}
}
