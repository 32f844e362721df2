/*
 * Hosts a WebCalc applet in two setups: with the directory holding calclogga.gif as code base and
 * Language=SE, and with the class-path root as code base and no language parameter. It checks
 * where the panel sits, what calculate returns and that paint runs. tearDown sets the language
 * back to 1 through the static Calc.setLanguage, so the setting does not carry into the next test.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Component;

import org.junit.After;
import org.junit.Test;

public class WebCalcTest {

	private WebCalc webCalc;

	@After
	public void tearDown() {
		AppletHost.close(webCalc);
		Calc.setLanguage(1);
	}

	@Test
	public void calculateForThePage() throws Exception {
		webCalc = AppletHost.start(new WebCalc(), 600, 270,
			getClass().getResource("/calclogga.gif").toString().replace("calclogga.gif", ""), "Language=SE");
		Component panel = webCalc.getComponent(0);
		assertTrue(panel instanceof CalcPanel);
		assertEquals(30, panel.getY());
		assertEquals("14", webCalc.calculate("2+3*4"));
		// Language=SE shows a decimal comma. An incomplete expression gives the text "Error"
		// rather than an exception.
		assertEquals("0,5", webCalc.calculate("1/2"));
		assertEquals("Error", webCalc.calculate("2+"));
		webCalc.paint(webCalc.getGraphics());
	}

	@Test(timeout = 10000)
	public void missingLanguageAndLogo() throws Exception {
		webCalc = AppletHost.start(new WebCalc(), 600, 270, getClass().getResource("/").toString());
		for (Component c : ((CalcPanel) webCalc.getComponent(0)).getComponents())
			if ("G".equals(c.getName())) assertEquals("Degrees", ((Checkbox) c).getLabel());
		webCalc.paint(webCalc.getGraphics());
	}
}
