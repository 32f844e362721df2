import java.awt.Graphics;

public class GantApplet extends java.applet.Applet {

    private boolean initEnded = false;

   public int projectID = -1;
   public int errorCode = 0;
   public String errorMsg = "";

   public String codeBas = "";

   public GantView gantView;
   public CgiReader cgiReader = new CgiReader();

   //--------------------------------------------------------------

   public void init() {
      setLayout(null);
      setBackground(java.awt.Color.white);

      gantView = new GantView(0, 0, getBounds().width, getBounds().height);
      add(gantView);

      // This line calculates the Codebase for current applet. And use it!
      codeBas = getCodeBase().toString();
      // Drops the last 8 characters of the codebase and replaces them with the cgi-bin directory,
      // so the applet must live in a directory whose name plus slash is 8 characters long.
      codeBas = codeBas.substring(0, codeBas.length() -8) +"cgi-bin/";
      cgiReader.setCodebase(codeBas);
      
      initEnded = true;
   }

   //--------------------------------------------------------------

   public void start() {}

   //--------------------------------------------------------------

   public boolean isReady() {
      // Reports ready only after init has finished and the view is ready.
      return (initEnded  &&  gantView.isReady());
   }

   //--------------------------------------------------------------

   public void setBgColor(int nBackgroundColor) {
      setBackground(new java.awt.Color(nBackgroundColor));
   }

   //--------------------------------------------------------------

   public void saveProject(String sCookie) {
      // The cookie is added as a form field in the posted body.
      cgiReader.openURLPostConnection("PM_GantView.cgi", gantView.getPostParameter() +"&Cookie=" +sCookie);
   }

   //--------------------------------------------------------------

   // The chart and the reader are released when the page is left for good, not at stop, since a
   // page that is shown again calls start without init.
   public void destroy() {
      gantView.flushAllImages();
      cgiReader.stopThread();
      gantView.removeAll(); 
      removeAll();
   }

   //------------------------------------------------------------------------------

   public void update(Graphics g) {
      // Painting without clearing first avoids the flicker the default update would cause.
      paint(g);
   }

   //--------------------------------------------------------------

}
