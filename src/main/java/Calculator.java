/*
 * Opens a window holding one English calculator panel and ends the program when that window is
 * closed.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.WindowEvent;

public class Calculator extends Frame {

	public Calculator(int nX, int nY) {
		super("Kalkylator");
		setLayout(null);
		setBounds(nX, nY, 600, 270);
		setBackground(Color.lightGray);

		// Enabling window events lets processEvent see WINDOW_CLOSING without a listener; the exit
		// happens before the event is passed on.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		add(new CalcPanel(0, 0, "UK"));

		setVisible(true);
	}

    // -------------------------------------------------------------------------

	protected void processEvent(AWTEvent e) {

	    switch (e.getID()) {
		case WindowEvent.WINDOW_CLOSING :       System.exit(0);
	    }
	    super.processEvent(e);
	}

    // -------------------------------------------------------------------------

	public static void main(String[] args) {
	    new Calculator(0, 0);
	}

	// -------------------------------------------------------------------------

}
