import java.awt.EventQueue;
import java.util.Arrays;
import java.util.List;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Test helper: runs each test, its @Before and @After included, on the event thread, so that the
 * text fields' peers are not changed from two threads at once (which can deadlock them). The tests
 * named here drive java.awt.Robot, which waits for the event thread, and stay on their own thread.
 */
public class OnEventThread implements TestRule {

	private final List<String> robotTests;

	public OnEventThread(String... robotTests) {
		this.robotTests = Arrays.asList(robotTests);
	}

	public Statement apply(Statement base, Description description) {
		// Robot tests run as given, because Robot.waitForIdle throws when called on the event
		// thread.
		if (robotTests.contains(description.getMethodName())) return base;
		return new Statement() {
			public void evaluate() throws Throwable {
				// The throwable is kept and rethrown here so that JUnit sees failures raised on
				// the event thread.
				Throwable[] thrown = new Throwable[1];
				EventQueue.invokeAndWait(() -> {
					try {
						base.evaluate();
					} catch (Throwable t) {
						thrown[0] = t;
					}
				});
				if (thrown[0] != null) throw thrown[0];
			}
		};
	}
}
