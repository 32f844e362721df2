import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Klass för kalkylator-applet. 
 */

public class WebCalc extends Applet
  {
  private Image imgLogo;
  
  private String sLanguage = "SE";
  
  
//-----------------------------------------------------------------------------------------
// public void init()
//-----------------------------------------------------------------------------------------
  public void init()
    {
    setLayout( null);
    setBackground( Color.white);
    // Missing the Language parameter gives null here, which the panel takes as UK.
    sLanguage = getParameter( "Language");
    imgLogo     = getImage( getCodeBase(), "calclogga.gif");

    // The panel is placed 30 pixels down, below the logo.
    CalcPanel cPanel = new CalcPanel( 0, 30, sLanguage);
    add( cPanel);
    }
  
//-----------------------------------------------------------------------------------------
// public void start()
//-----------------------------------------------------------------------------------------
  public void start()
    {
    repaint();
    }
  
//-----------------------------------------------------------------------------------------
// public void stop()
//-----------------------------------------------------------------------------------------
  public void stop()
    {
    }

//-----------------------------------------------------------------------------------------
// public String calculate( String str)
//-----------------------------------------------------------------------------------------
  public String calculate( String str)
    {
    // Results are formatted with 10 digits and a comma as decimal separator; any CalcException
    // becomes the text "Error".
    try
      { return( Calc.dbl2str( Calc.value( str, true), 10, 10, ",")); }
    catch( CalcException e)
      { return( "Error"); }
    }

//-----------------------------------------------------------------------------------------
// public void paint( Graphics g)
//-----------------------------------------------------------------------------------------
  public void paint( Graphics g)
    {
    g.drawImage( imgLogo, 472, 0, this);    // the applet repaints as the image arrives
    }
  
  } // end class WebCalc

//=========================================================================================
