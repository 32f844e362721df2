/*
 * Drives a calculator panel without real input. The tests find the fields and label by child
 * order, buttons by action command and mode checkboxes by name, then call their first listeners
 * directly and read the fields back. Calc keeps the language in static state, so it is reset to 1
 * after every test.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

public class CalcPanelTest {

	@Rule
	public OnEventThread onEventThread = new OnEventThread();

	private CalcPanel panel;
	private TextField txtInput, txtResult;
	private Label lblErrMsg;

	/**
	 * Children 0, 1 and 2 must be the input field, the result field and the message label, in that
	 * order.
	 */
	private void open(String sLang) {
		panel = new CalcPanel(0, 0, sLang);
		txtInput = (TextField) panel.getComponent(0);
		txtResult = (TextField) panel.getComponent(1);
		lblErrMsg = (Label) panel.getComponent(2);
	}

	@After
	public void resetLanguage() {
		Calc.setLanguage(1);
	}

	private void press(String sCommand) {
		for (Component c : panel.getComponents())
			if (c instanceof Button && ((Button) c).getActionCommand().equals(sCommand)) {
				Button btn = (Button) c;
				// The first action listener is called directly instead of through the event queue.
				btn.getActionListeners()[0].actionPerformed(new ActionEvent(btn, ActionEvent.ACTION_PERFORMED, sCommand));
				return;
			}
		fail("no button " + sCommand);
	}

	private void type(char c, int nModifiers) {
		// Sends a KEY_TYPED event with the given modifier mask. The Alt shortcut test passes
		// ALT_DOWN_MASK here.
		txtInput.getKeyListeners()[0].keyTyped(new KeyEvent(txtInput, KeyEvent.KEY_TYPED, 0, nModifiers, KeyEvent.VK_UNDEFINED, c));
	}

	private void choose(String sName) {
		for (Component c : panel.getComponents())
			if (c instanceof Checkbox && c.getName().equals(sName)) {
				// A mode is chosen through the checkbox's focus-gained listener, not through an
				// item event.
				c.getFocusListeners()[0].focusGained(new FocusEvent(c, FocusEvent.FOCUS_GAINED));
				return;
			}
		fail("no checkbox " + sName);
	}

	@Test
	public void enterAndEqualsShowTheResultRightAligned() {
		open("UK");
		txtInput.setText("2+3*4");
		type('\n', 0);
		assertEquals("14", txtResult.getText().trim());
		// The result is right-aligned by leading spaces, so values are compared after trimming.
		assertTrue(txtResult.getText().startsWith("     "));
		assertEquals("", lblErrMsg.getText());

		txtInput.setText("1/4");
		press("=");
		assertEquals("0.25", txtResult.getText().trim());
	}

	@Test
	public void keypadInsertsAtTheCursorAndDeletes() {
		open("UK");
		press("7");
		press("+");
		press("sin");
		assertEquals("7+sin", txtInput.getText());
		// With the caret after the 7, '*' goes in there. '<' then removes the character before the
		// caret, and 'd' removes the one after it or the selection.
		txtInput.select(1, 1);
		press("*");
		assertEquals("7*+sin", txtInput.getText());
		press("<");
		assertEquals("7+sin", txtInput.getText());
		press("d");
		assertEquals("7sin", txtInput.getText());
		txtInput.select(1, 4);
		press("d");
		assertEquals("7", txtInput.getText());
		press("c");
		assertEquals("", txtInput.getText());
	}

	@Test
	public void modesRecalculate() {
		open("UK");
		txtInput.setText("255+1");
		type('\n', 0);
		choose("H");
		// Choosing a base recalculates: 256 is 100 in base 16 and, grouped by four digits, 1 0000
		// 0000 in base 2. Choosing R re-reads the changed input.
		assertEquals("100", txtResult.getText().trim());
		choose("B");
		assertEquals("1 0000 0000", txtResult.getText().trim());
		txtInput.setText("sin(pi/2)");
		choose("R");
		assertEquals("1", txtResult.getText().trim());
	}

	@Test
	public void altShortcutsKeepTheInput() {
		open("UK");
		txtInput.setText("255+1");
		type('h', KeyEvent.ALT_DOWN_MASK);
		assertEquals("255+1", txtInput.getText());
		assertEquals("100", txtResult.getText().trim());
		type('o', KeyEvent.ALT_DOWN_MASK);
		// 256 in base 8 is 400. Alt+c clears the input and the message.
		assertEquals("400", txtResult.getText().trim());
		type('c', KeyEvent.ALT_DOWN_MASK);
		assertEquals("", txtInput.getText());
		assertEquals("", lblErrMsg.getText());
	}

	@Test
	public void badInputShowsMessageAndSelection() {
		open("UK");
		txtInput.setText("1 + x");
		press("=");
		assertEquals("Undefined constant", lblErrMsg.getText());
		assertEquals("Error", txtResult.getText());
		// The undefined name is selected in the input, and an empty input gives no message.
		assertEquals("x", txtInput.getSelectedText());

		txtInput.setText("");
		press("=");
		assertEquals("", lblErrMsg.getText());
	}

	@Test
	public void danishPanel() {
		open("DK");
		Checkbox chkDegrees = null;
		for (Component c : panel.getComponents())
			if ("G".equals(c.getName())) chkDegrees = (Checkbox) c;
		assertEquals("Grader", chkDegrees.getLabel());
		txtInput.setText("1/4");
		press("=");
		// DK gives a decimal comma and Danish messages.
		assertEquals("0,25", txtResult.getText().trim());
		txtInput.setText("1/0");
		press("=");
		assertEquals("Division med nul", lblErrMsg.getText());
	}

	@Test
	public void calculatorOpensItsWindow() {
		Frame frame = new Calculator(0, 0);
		try {
			assertTrue(frame.isVisible());
			assertEquals("Kalkylator", frame.getTitle());
			assertTrue(frame.getComponent(0) instanceof CalcPanel);
		} finally {
			// Disposed in finally, so a failed assertion does not leave the window open.
			frame.dispose();
		}
	}
}
