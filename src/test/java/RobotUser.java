/*
 * Acts as a user through java.awt.Robot. click moves to a point relative to a component's screen
 * position and presses and releases the left button; type presses and releases keys one at a time;
 * shiftTab holds Shift around a Tab. Each step waits until the event queue is idle, which Robot
 * does not allow on the event thread itself.
 */
import java.awt.AWTException;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/** Test helper: a user's mouse and keyboard through java.awt.Robot, so events take the JDK's own focus path. */
public class RobotUser {

	private final Robot robot;

	public RobotUser() throws AWTException {
		robot = new Robot();
		// Robot sleeps 20 ms after each event it generates, on top of the idle waits below.
		robot.setAutoDelay(20);
	}

	public void click(Component component, int x, int y) {
		Point p = component.getLocationOnScreen();
		robot.mouseMove(p.x + x, p.y + y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}

	public void type(int... keys) throws InterruptedException {
		for (int nKey : keys) {
			robot.keyPress(nKey);
			robot.keyRelease(nKey);
			robot.waitForIdle();
			Thread.sleep(50);
		}
	}

	public void shiftTab() throws InterruptedException {
		robot.keyPress(KeyEvent.VK_SHIFT);
		type(KeyEvent.VK_TAB);
		robot.keyRelease(KeyEvent.VK_SHIFT);
		robot.waitForIdle();
	}
}
