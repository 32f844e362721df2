/*
 * Keeps invoice rows in listBase as tab-separated texts, each tagged with a type code in
 * COL_LINE_TYPE, and shows a filtered subset of them in listView. insertSumRows adds header copies
 * and sum rows for parts, phases, projects, time types and extra lines, and removeSumRows strips
 * them again. setListFormat picks the rows to show from the listFormat bits and then calls
 * calculateAll, which walks listBase once, top to bottom, filling the sum rows. Cell edits come
 * back through itemStateChanged and trigger a recalculation. listview2table and updateBase turn
 * the rows into URL-encoded post bodies and send them through cgiReader.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * init registers this applet on listView, so cell edits reach itemStateChanged.
 */
public class InvoiceApplet extends Applet implements ItemListener {
	/**
	 * insertSumRows writes this into COL_LINE_ID of the HDR_USER row it appends.
	 */
	public static final int NOT_USED = -1;   // value of unused id columns in a row text
	// the order and index values of column's in listBase
	public final int COL_LINE_ID=0;
	public final int COL_LINE_POS=1;
	public final int COL_LINE_TYPE=2;
	public final int COL_PROJECT_ID=3;
	public final int COL_PHASE_ID=4;
	public final int COL_PART_ID=5;
	public final int COL_USER_ID=6;
	public final int COL_VATCODE=7;
	public final int COL_RESULTUNIT=8;
	public final int COL_ARTNUMBER=9;
	public final int COL_ACCOUNT=10;
	public final int COL_TEXT=11;
	public final int COL_COMMENT=12;
	public final int COL_AMOUNT=13;
	public final int COL_PRICE=14;
	public final int COL_SUMMA=15;

	// content of COL_LINE_TYPE identifying the current line
	public final int LINE_DELETED =0;   //deleted row
	public final int HDR_PROJECT  =1;
	public final int HDR_PHASE    =2;
	public final int HDR_PART     =3;
	public final int LINE_TIME    =4;
	public final int LINE_EXTRA   =5;
	public final int LINE_USER    =6;
	public final int SUM_PART     =7;
	public final int SUM_PHASE    =8;
	public final int SUM_PROJECT  =9;
	public final int SUM_INVOICE  =10;
	public final int SUM_VAT      =11;
	public final int SUM_ROUNDOF  =12;
	public final int SUM_TO_PAY   =13;
	public final int SUM_VAT_IN   =14;  //VAT included in prices above
	public final int HDR_EXTRA    =15;
	public final int SUM_EXTRA    =16;
	public final int TOTAL_EXTRA  =17;
	public final int HDR_USER     =18;
	public final int SUM_EXPENSE  =19;
	// time type header and sum rows, inserted by insertSumRows
	public final int HDR_TIME_PROJECT=33;
	public final int HDR_TIME_PHASE=34;
	public final int HDR_TIME_PART=35;
	public final int SUM_TIME_PART=39;
	public final int SUM_TIME_PHASE=40;
	public final int SUM_TIME_PROJECT=41;

	// bits of listFormat
	public final int FORMAT_DETAILED    =1;
	public final int FORMAT_SUM_PROJECT =2;
	public final int FORMAT_SUM_PHASE   =4;
	public final int FORMAT_SUM_PART    =8;
	public final int FORMAT_SHOW_USER   =16;
	public final int FORMAT_SHOW_CONTO  =32;
	public final int FORMAT_SUM_TIMETYPE=64;
	public final int FORMAT_SUM_ARTICLE=128;

	// bits of invoiceSettings
	public final int SETTING_ADD_MATERIAL_TIME=1;
	public final int SETTING_IF_SUM_SHOW_PRICE=2; // for sum lines, show price per unit also and not only time

	private int listFormat=0;   // selects which rows of listBase are listed in listView
	private int invoiceStatus=0;
	private int invoiceSettings=0;
	/**
	 * Set by edits and row removals and read through getItemChanged; nothing in this class sets it
	 * back to false.
	 */
	private boolean itemChanged=false;
	/**
	 * Set only at the end of init; isReady needs it together with both lists being ready.
	 */
	private boolean initEnded=false;
	/**
	 * Overwritten by each call to calculateAll.
	 */
	private double vatPercent=25.0;
	/**
	 * Holds the percent from the previous calculateAll, so the SUM_EXPENSE case can tell a switch
	 * from a percent to a fixed amount.
	 */
	private double expensePercent=0.0;
	/**
	 * Index 0 gives a blank alignment name.
	 */
	private static final String alignments[] = {" ", "left", "center","right"}; //indexed by the column alignment of listView

	/**
	 * Together with invoiceStatus it decides in setListFormat whether VAT rows are listed.
	 */
	private int countryGroup=0;
	private String sumText = "Summa";
	/**
	 * Initial capacity 8, grows by 8.
	 */
	private Vector<TimeType> timeTypes=new Vector<TimeType>(8,8);

	/**
	 * listBase holds every row, hidden ones included. setListFormat fills listView with rows taken
	 * from it, and getBaseIndex and itemStateChanged map a view row back with listBase.findRow.
	 */
	public ListView listBase=new ListView(16);
	public ListView listView=new ListView(16);

	public CgiReader  cgiReader=new CgiReader();
	public String errorMsg="";

	/**
	 * Running hours and price of one time type at three levels: index 0 project, 1 phase, 2 part.
	 * addValues adds to all three, and a header resets its own level and the ones below it, so
	 * each slot holds the total since the last header of that level.
	 */
	class TimeType {
		TimeType(String newName,int newId) {
			id=newId;
			name=newName;
			resetValues(0);
		}
		int id;
		String name;
		double time[]=new double[3];
		double price[]=new double[3];
		/**
		 * For example startLevelIndex 1, used for a phase header, clears the phase and part slots
		 * but keeps the project slot.
		 */
		void resetValues(int startLevelIndex) {
			for (int i=startLevelIndex;i<3;i++) {
				time[i]=0;
				price[i]=0;
			}
		}
		void addValues(double time0,double price0) {
			for (int i=0;i<3;i++) {
				time[i]+=time0;

				price[i]+=price0;
			}
		}
	}

	/**
	 * With a null layout the applet places no components itself.
	 */
	public void init() {
		setLayout(null);
		// The CGI directory is the code base with its last eight characters replaced by cgi-bin/;
		// a code base shorter than eight characters makes substring throw.
		String codeBase=getCodeBase().toString();
		String baseName=codeBase.substring(0,codeBase.length()-8);
		String cgiPath=baseName+"cgi-bin/";
		cgiReader.setCodebase(cgiPath);

		add(listBase);
		add(listView);
		listView.addItemListener(this);

		initEnded=true;
	}

	public void start() {
	}

	/**
	 * Stays false until init has finished and both lists report ready.
	 */
	public boolean isReady() {
		return listBase.isReady() && listView.isReady() && initEnded;
	}

	public void setBgColor(int rgb) {
		setBackground(new Color(rgb));
	}
	/**
	 * Expects listBase to be filled through addBaseRow and the time types through addTimeType
	 * before it is called.
	 */
	public void initListView(int listFormat0,int countryGroup0,int invoiceStatus0,double vatPercent0,double expensePercent0,int invoiceSettings0,String sumText0) {
		listFormat=listFormat0;
		countryGroup=countryGroup0;
		invoiceStatus=invoiceStatus0;
		invoiceSettings=invoiceSettings0;
		vatPercent=vatPercent0;
		sumText=sumText0;

		// insertSumRows adds its rows without checking for existing ones, so the old sum rows are
		// stripped first; this lets initListView be called again without duplicating them.
		removeSumRows();

		// These columns are made editable for the whole grid; setDefault decides per row which
		// other cells can be edited.
		listBase.setColumnEditable(COL_RESULTUNIT,true);
		listBase.setColumnEditable(COL_ARTNUMBER, true);
		listBase.setColumnEditable(COL_ACCOUNT,true);
		listBase.setColumnEditable(COL_TEXT,true);

		insertSumRows();
		formatNumbers();  //format potential numbers
		// the time type sum rows are listed by their amount; calculateAll takes the new expense
		// percent, so a percent turned off clears the old percent expense
		calculateAll(vatPercent,expensePercent0);
		setListFormat(listFormat);
	}

	// ************************        parameter setter functions       ****************************
	public void addBaseRow(String text) {
		// The new row's index is its position before the add, so setDefault styles the row just
		// appended.
		int rowNo=listBase.getRowCount();
		listBase.addRow(text);
		setDefault(rowNo);
	}
	public void insertBaseRow(int i, String text) {
		// Rows from i onward move down by one, which callers that keep row indexes must allow for.
		listBase.insertRow(i, text);
		setDefault(i);
	}
	public void removeBaseRow(int i) {
		// Unlike deleteBaseRow this drops the row entirely, so updateBase no longer sends it.
		listBase.removeRow(i);
		setListFormat(listFormat);           //calls also setSumRowTexts
		setItemChanged(true);
	}
	public void deleteBaseRow(int i) {
		// The row is kept but typed LINE_DELETED and its numbers are blanked: setListFormat has no
		// case for that type and hides it, calculateAll adds nothing for it, and updateBase still
		// sends it.
		listBase.setText(COL_LINE_TYPE,i,Integer.toString(LINE_DELETED));
		listBase.setText(COL_AMOUNT,i, "");
		listBase.setText(COL_PRICE,i, "");
		listBase.setText(COL_SUMMA,i, "");

		setListFormat(listFormat);           //calls also setSumRowTexts
		setItemChanged(true);

	}

	public void resetListBase() {
		// Time types must be added again before insertSumRows, which writes one time sum row per
		// registered time type.
		listBase.removeAllRows();
		timeTypes.removeAllElements();
	}
	public void addTimeType(String name, int id) {
		TimeType newTimeType=new TimeType(name,id);
		timeTypes.addElement(newTimeType);
	}

	// ************************      read from listBase functions       ****************************

	public int getType(int row) {

		return listBase.getTextAsInteger(COL_LINE_TYPE, row);
	}
	public int getVatCode(int row) {
		return listBase.getTextAsInteger(COL_VATCODE, row);
	}
	public int getProjectID(int row) {
		return listBase.getTextAsInteger(COL_PROJECT_ID, row);
	}
	public int getPhaseID(int row) {
		return listBase.getTextAsInteger(COL_PHASE_ID, row);
	}
	public int getPartID(int row) {
		return listBase.getTextAsInteger(COL_PART_ID,row);
	}
	public int getPosition(int row) {
		return listBase.getTextAsInteger(COL_LINE_POS,row);
	}
	public String getAccount(int row) {
		return listBase.getText(COL_ACCOUNT,row);
	}

	// **********************   modify listBase contents depending on optionbuttons/menuitems  ****************************

	private void setDefault(int rowNo) {
		// Picks the editable cells and a font index by row type. Line rows get editable text,
		// comment, amount and price, with font 0 for time and extra lines and 1 for user lines.
		// Part, phase, project, extra and time sum rows get locked text and comment with font 1.
		// SUM_INVOICE and SUM_TO_PAY get 4 and then 1 more, so font 5. Every other type gets
		// editable text and comment with font 1.
		int type=getType(rowNo);
		int defaultFont=0;
		switch (type) {
			case LINE_USER:
				defaultFont++;
				// no break statement. fall through
			case LINE_TIME:
			case LINE_EXTRA: listBase.setRowEditable(COL_TEXT, rowNo, true);listBase.setRowEditable(COL_COMMENT, rowNo, true);
				listBase.setRowEditable(COL_AMOUNT, rowNo, true);listBase.setRowEditable(COL_PRICE, rowNo, true);
				break;
			case SUM_PART:
			case SUM_PHASE:
			case SUM_PROJECT:
			case SUM_EXTRA:
			case SUM_TIME_PART:
			case SUM_TIME_PHASE:
			case SUM_TIME_PROJECT: defaultFont++;
				listBase.setRowEditable(COL_TEXT,rowNo,false);
				listBase.setRowEditable(COL_COMMENT,rowNo,false);
				break;
			case SUM_INVOICE:
			case SUM_TO_PAY:
				defaultFont+=4;
				// no break statement. fall through
			default: listBase.setRowEditable(COL_TEXT, rowNo, true);listBase.setRowEditable(COL_COMMENT, rowNo, true);
				defaultFont++;
				break;
		}
		listBase.setRowFont(rowNo, defaultFont);
	}
	//****************************  insert empty sumrows   ***************************

	public void insertSumRows() {
		// Walks listBase and, once a line row has been seen, closes groups when a new header
		// appears. A project header closes the part, phase and project; a phase header closes the
		// part and phase; a part header closes the part unless it directly follows a phase header,
		// which has already closed it. Each close inserts, before row i, a copy of the group's
		// header retyped as HDR_TIME_*, one SUM_TIME_* row per time type and one SUM_* row.
		int projectID=0, phaseID=0,partID=0;        // ids of the group closed by the next sum rows
		int projectHdrRow=0, phaseHdrRow=0, partHdrRow=0;      //row numbers for current hdr_ 
		boolean insertMaterialRows=false, isNewMaterial=true;

		int i=0;
		// The first material row, such as an extra line, a user line or a row of types 10 to 17,
		// closes all three levels, and the loop then stops with i left on that row for the extra
		// sums below.
		while (!insertMaterialRows && i<listBase.getRowCount() ) {
			int type=getType(i);
			if (type==HDR_USER) {
				int row=i;
				// HDR_USER rows are looked past, so the material test uses the type of the first
				// following row of another type.
				while (type==HDR_USER) {
					row++;
					type=getType(row);
				}
			}
			if ((invoiceSettings & SETTING_ADD_MATERIAL_TIME)==0 && type==LINE_EXTRA || type>SUM_PROJECT && type<HDR_USER || type==LINE_USER) {
				insertMaterialRows=true ;
			}
			int type2=getType(i);
			// isNewMaterial turns false at the first line row and back to true after each project
			// header, so headers before any line of a project close nothing.
			if (type2>HDR_PART && type2!=HDR_USER)
				isNewMaterial=false;

			if (!isNewMaterial) {
				// a new header or the material part closes the current part
				if (insertMaterialRows || type2==HDR_PROJECT || type2==HDR_PHASE || type2==HDR_PART && getType(i-1)!=HDR_PHASE) {
					insertBaseRow(i,listBase.getRow(partHdrRow).getTexts("\t"));
					listBase.getRow(i).setText(COL_LINE_TYPE,Integer.toString(HDR_TIME_PART));
					i++;

					for (int timeTypeIndex=0;timeTypeIndex<timeTypes.size();timeTypeIndex++) {
						TimeType timeType=getTimeType(timeTypeIndex);
						// The time type id goes into COL_VATCODE and its name into COL_COMMENT;
						// calculateAll later finds the type again through
						// findTimeType(getVatCode(row)).
						String rowText0="0\t0\t"+SUM_TIME_PART+"\t"+projectID+"\t"+phaseID+"\t"+partID+"\t"+"\t"+
						timeType.id+"\t\t\t\t\t"+timeType.name+"\t\t\t\t";
						insertBaseRow(i,rowText0);
						i++;
					}
					String rowText0="0\t0\t"+SUM_PART+"\t"+projectID+"\t"+phaseID+"\t"+partID+"\t"+"\t0\t\t\t\t\t\t\t\t\t";
					insertBaseRow(i,rowText0);
					i++;
				}

				if (insertMaterialRows || type2==HDR_PROJECT || type2==HDR_PHASE) {
					insertBaseRow(i,listBase.getRow(phaseHdrRow).getTexts("\t"));
					listBase.getRow(i).setText(COL_LINE_TYPE,Integer.toString(HDR_TIME_PHASE));
					i++;
					for (int timeTypeIndex=0;timeTypeIndex<timeTypes.size();timeTypeIndex++) {
						TimeType timeType=getTimeType(timeTypeIndex);
						// Phase level rows write -1 as the part id; project level rows below also
						// write -1 as the phase id.
						String rowText0="0\t0\t"+SUM_TIME_PHASE+"\t"+projectID+"\t"+phaseID+"\t-1\t"+"\t"+
						timeType.id+"\t\t\t\t\t"+timeType.name+"\t\t\t\t";
						insertBaseRow(i,rowText0);
						i++;
					}
					String rowText0="0\t0\t"+SUM_PHASE+"\t"+projectID+"\t"+phaseID+"\t-1\t"+"\t0\t\t\t\t\t\t\t\t\t";
					insertBaseRow(i,rowText0);
					i++;
				}

				if (insertMaterialRows || type2==HDR_PROJECT) {
					insertBaseRow(i,listBase.getRow(projectHdrRow).getTexts("\t"));
					listBase.getRow(i).setText(COL_LINE_TYPE,Integer.toString(HDR_TIME_PROJECT));
					i++;
					for (int timeTypeIndex=0;timeTypeIndex<timeTypes.size();timeTypeIndex++) {
						TimeType timeType=getTimeType(timeTypeIndex);
						String rowText0="0\t0\t"+SUM_TIME_PROJECT+"\t"+projectID+"\t-1\t-1\t"+"\t"+
						timeType.id+"\t\t\t\t\t"+timeType.name+"\t\t\t\t";
						insertBaseRow(i,rowText0);
						i++;
					}
					String rowText0="0\t0\t"+SUM_PROJECT+"\t"+projectID+"\t-1\t-1\t"+"\t0\t\t\t\t\t\t\t\t\t";
					insertBaseRow(i,rowText0);
					i++;
				}
				// The ids are read from row i after any insertions, so when a group is later
				// closed they hold the ids of the last row before the closing header.
				projectID=getProjectID(i);
				phaseID=getPhaseID(i);
				partID=getPartID(i);
			}
			if (type2==HDR_PROJECT) {
				// The header row indexes stay valid because later insertions always happen after
				// them.
				projectHdrRow=i;
				isNewMaterial=true;
			} else if (type2==HDR_PHASE) {
				phaseHdrRow=i;
			} else if (type2==HDR_PART) {
				partHdrRow=i;
			}

			if (!insertMaterialRows) {
				i++;
			}
		}
		if ((invoiceSettings & SETTING_ADD_MATERIAL_TIME)==0) {
			// sum rows for the extra lines, one per VAT code and one in total
			int lastVatCode=-1;              //not real code
			String extraHeader="";
			boolean isExtraRow=false;
			// Goes on from where the first loop stopped until a row of types 6 to 14 ends the
			// extra lines. A SUM_EXTRA row goes before each extra line whose VAT code differs from
			// the previous one, and before that ending row. For example, VAT codes 1, 1, 2
			// followed by SUM_INVOICE become 1, 1, SUM_EXTRA, 2, SUM_EXTRA, TOTAL_EXTRA,
			// SUM_INVOICE.
			while (!isExtraRow  && i<listBase.getRowCount()) {
				int type2=getType(i);
				if (type2==HDR_EXTRA) {
					// The TOTAL_EXTRA comment uses the comment of the last HDR_EXTRA row passed.
					extraHeader=listBase.getRow(i).getText(COL_COMMENT);
				}
				isExtraRow=type2>LINE_EXTRA && type2<HDR_EXTRA;
				if (isExtraRow  || type2==LINE_EXTRA) {
					int currVatCode=getVatCode(i);
					if (lastVatCode>-1 && (isExtraRow  || currVatCode!=lastVatCode)) {
						insertBaseRow(i, "0\t0\t"+SUM_EXTRA+"\t-1\t-1\t-1\t\t0\t\t\t\t\t"+sumText+"\t\t\t\t");
						i++;
					} 
					lastVatCode=currVatCode;
				}
				if (!isExtraRow) {
					i++;
				}
			}
			// lastVatCode stays -1 when no extra line was met, so then no total is added.
			if (lastVatCode>-1) {
				insertBaseRow(i, "0\t0\t"+TOTAL_EXTRA+"\t-1\t-1\t-1\t\t0\t\t\t\t\t"+sumText+" "+extraHeader+"\t\t\t\t");
			}
		}
		int last=listBase.getRowCount()-1;
		// Appends an HDR_USER row unless the last row already is one. With at most one row it is
		// added in any case and gets position 1; otherwise it gets the last row's position plus
		// one.
		if (last<=0 || getType(last)!=HDR_USER) {
			int position=1;
			if (last>0) {
				position=getPosition(last)+1;
			}
					
			addBaseRow(""+NOT_USED+"\t"+position+"\t"+
					HDR_USER+"\t-1\t-1\t-1\t0\t0\t\t\t\t\t\t\t\t\t\t");

		}
	}

	/**
	 * Strips part, phase, project and extra sums, TOTAL_EXTRA and all time rows, but keeps
	 * invoice, VAT, rounding, to-pay and expense rows. After a removal the index is not advanced,
	 * because the next row has moved into it.
	 */
	public void removeSumRows() {
		int row=0;
		while (row<listBase.getRowCount()) {
			int type=getType(row);
			if (type== SUM_PROJECT || type== SUM_PHASE || type== SUM_PART || type== SUM_EXTRA ||
					type== TOTAL_EXTRA || type>=HDR_TIME_PROJECT ) {
				listBase.removeRow(row);
			} else {
				row++;
			}
		}
	}
	//****************************  set comment of SUM_ rows  ***************************

	private void setSumRowTexts() {
		// When neither detailed nor time type listing is on, each part, phase and project sum
		// takes the comment of the nearest header of its level above it; a sum with no such header
		// keeps its own comment. Otherwise the sums get sumText as comment and an empty text.
		int projectRow=-1,phaseRow=-1,partRow=-1;
		int rowWithText;
		if ((listFormat & FORMAT_DETAILED)<=0 && (listFormat & FORMAT_SUM_TIMETYPE)<=0) {
			// headers are not listed, sums take the comment of their header
			for (int row=0 ;row<listBase.getRowCount();row++) {
				rowWithText=-1;
				switch (getType(row)) {
					case HDR_PROJECT  : projectRow=row;break;
					case HDR_PHASE    : phaseRow=row;break;
					case HDR_PART     : partRow=row;break;
					case SUM_PART     : rowWithText=partRow;break;
					case SUM_PHASE    : rowWithText=phaseRow;break;
					case SUM_PROJECT  : rowWithText=projectRow;break;
					default:
				}
				if (rowWithText>-1) {
					listBase.getRow(row).setText(COL_COMMENT,listBase.getRow(rowWithText).getText(COL_COMMENT));
				}
			}
		} else {
			for (int row=0 ;row<listBase.getRowCount();row++) {
				int type=getType(row);
				if (type==SUM_PROJECT || type==SUM_PHASE || type==SUM_PART) {
					listBase.getRow(row).setText(COL_COMMENT,sumText);
					listBase.getRow(row).setText(COL_TEXT,"");
				}
			}
		}
	}


	private void removeList(ListView listOld) {
		// Takes the list off this applet's components when it is not null.
		if (listOld !=null) {
			this.remove(listOld);
			listOld =null;
		}
	}


	public String encode(String input) {
		String encoded="";
		try {
			// An unsupported encoding leaves the message in errorMsg and returns an empty string.
			encoded=URLEncoder.encode(input,"ISO-8859-1");
		} catch (IOException e) {
			errorMsg=e.getMessage();
		}
		return encoded;
	}


	// returns "" for zero, otherwise the value with fractionalDigits decimals and space as thousands separator
	public String double2string(double value0,int fractionalDigits) {
		// For example 1234.567 with 2 digits gives value2 1234.572 and the integer part "1234".
		// fraction1 is floor(100*1.572)=157, which becomes "57", and grouping then gives "1
		// 234.57". A value that rounds to zero, such as 0.001, still gives "0.00"; only an exact
		// zero gives "".
		String sign="";

		if (value0==0) {
			return sign;
		}

		if (value0<0) {
			sign="-";
			value0=-value0;
		}

		// add half of smallest fractional digit for rounding up
		double value2;
		if (fractionalDigits==0) {
			// With no decimals Math.round rounds halves up, so 2.5 gives "3".
			value2=Math.round(value0);
		} else {
			value2=value0+0.5*Math.pow(10,-fractionalDigits);
		}

		String roundedString=sign+Integer.toString((int)Math.floor(value2));
		int decimalPos=roundedString.length();
		if (fractionalDigits>0) {
			// leading 1 keeps the leading zeros of the fraction, removed by substring(1)
			int fraction1=(int)Math.floor(Math.pow(10,fractionalDigits)*(1+value2-Math.floor(value2)));
			roundedString=roundedString+"."+String.valueOf(fraction1).substring(1);
		}

		// Inserts a space every three digits, counting left from the decimal point and stopping
		// before the sign; for example -1234.57 becomes "-1 234.57".
		for (int i=decimalPos-3;i>sign.length();i-=3) {
			roundedString=roundedString.substring(0,i)+" "+roundedString.substring(i);
		}

		return roundedString;                       

	}


	// **********************   search or set properties in listView  ****************************


	public int getBaseIndex(int viewIndex) {
		// Returns what listBase.findRow returns for the row shown at viewIndex.
		ListRow row=listView.getRow(viewIndex);
		int baseIndex=listBase.findRow(row);
		return baseIndex;
	}

	public void setListFormat(int listFormat0) {
		// Rebuilds listView from scratch in listBase order and only then recalculates. The
		// SUM_TIME_* tests therefore read amounts from the previous calculateAll, which is why
		// initListView calculates before calling this.
		listFormat=listFormat0;
		listView.removeAllRows();

		setSumRowTexts();

		boolean showRow;
		int row;
		int rowCount=listBase.getRowCount();
		int countExtra=0;
		for (row=0; row<rowCount; row++) {
			showRow=false;
			switch (getType(row)) {
				case HDR_PROJECT:
					// For example listFormat 2 (project sums only) hides project headers, and
					// setSumRowTexts gives the project sums the header comments instead.
					showRow=(listFormat & FORMAT_DETAILED)>0 ||
						(listFormat & FORMAT_SUM_TIMETYPE)>0 || (listFormat & FORMAT_SUM_PROJECT)==0;
					break;
				case HDR_PHASE  :
					showRow= ((listFormat & FORMAT_DETAILED)>0 || (listFormat & FORMAT_SUM_TIMETYPE)>0) && (listFormat & FORMAT_SUM_PHASE)>0 ||
						(listFormat & FORMAT_DETAILED)>0 || (listFormat & FORMAT_SUM_PART)>0;
					break;
				case HDR_PART   :
					showRow= ((listFormat & FORMAT_DETAILED)>0 || (listFormat & FORMAT_SUM_TIMETYPE)>0) &&  (listFormat & FORMAT_SUM_PART)>0  ||
						(listFormat & FORMAT_DETAILED)!=0 ;
					break;
				case LINE_TIME:
					if ((listFormat & FORMAT_DETAILED)>0) {
						// In detailed time type listing the line summa is blanked, since the sums
						// appear on the time type rows.
						if ((listFormat & FORMAT_SUM_TIMETYPE)>0) {
							listBase.setText(COL_SUMMA, row, "");
						} else {
							setSummaColumn(row);
						}
						showRow=true;
					}
					break;
				case LINE_EXTRA:
					// Counts extra lines met so far, so a TOTAL_EXTRA row is listed only if some
					// extra line comes before it.
					countExtra++;
					if ((listFormat & FORMAT_SUM_ARTICLE) >0) {
						listBase.setText(COL_SUMMA, row, "");
					} else {
						setSummaColumn(row);
					}

					// Extra lines are hidden only when material time is added and the list is not
					// detailed.
					showRow=(invoiceSettings & SETTING_ADD_MATERIAL_TIME)==0 || (listFormat & FORMAT_DETAILED)>0 ;
					break;
				case LINE_USER:
					setSummaColumn(row);
					showRow=true;
					break;
				case SUM_TIME_PART          :
					showRow=( (listFormat & FORMAT_SUM_TIMETYPE)!=0) && (listBase.getTextAsDouble(COL_AMOUNT,row)!=0) && (listFormat & FORMAT_SUM_PART)>0;
					break;
				case SUM_TIME_PHASE         :
					showRow=( (listFormat & FORMAT_SUM_TIMETYPE)!=0) && (listBase.getTextAsDouble(COL_AMOUNT,row)!=0) && (listFormat & FORMAT_SUM_PHASE)>0;
					break;
				case SUM_TIME_PROJECT       :
					showRow=( (listFormat & FORMAT_SUM_TIMETYPE)!=0) && (listBase.getTextAsDouble(COL_AMOUNT,row)!=0) && (listFormat & FORMAT_SUM_PROJECT)>0;
					break;
				case SUM_PART     :
					showRow=(listFormat & FORMAT_SUM_PART)>0;
					break;
				case SUM_PHASE    :
					showRow=(listFormat & FORMAT_SUM_PHASE)>0;
					break;
				case SUM_PROJECT  :
					showRow=(listFormat & FORMAT_SUM_PROJECT)>0;
					break;
				case SUM_INVOICE:
				case SUM_ROUNDOF:
				case SUM_TO_PAY:
				case HDR_EXTRA:
				case HDR_USER:
				case SUM_EXPENSE:
					showRow=true;
					break;
				case HDR_TIME_PROJECT       :
					showRow=(listFormat & FORMAT_DETAILED)>0 && (listFormat & FORMAT_SUM_TIMETYPE)>0 &&
						(listFormat & FORMAT_SUM_PROJECT)>0;
					break;
				case HDR_TIME_PHASE         :
					showRow=(listFormat & FORMAT_DETAILED)>0 && (listFormat & FORMAT_SUM_TIMETYPE)>0
						&& (listFormat & FORMAT_SUM_PHASE)>0;
					break;
				case HDR_TIME_PART          :
					showRow=(listFormat & FORMAT_DETAILED)>0 && (listFormat & FORMAT_SUM_TIMETYPE)>0
						&& (listFormat & FORMAT_SUM_PART)>0;
					break;
				case SUM_VAT        :
				case SUM_VAT_IN     :
					// Hidden only when countryGroup is 1 and invoiceStatus is not 5.
					showRow=!(invoiceStatus!=5 && countryGroup==1);
					break;
				case SUM_EXTRA      :
					showRow=(listFormat & FORMAT_SUM_ARTICLE) >0;
					break;
				case TOTAL_EXTRA    :
					if (countExtra>0) {
						showRow=true;
					}
					break;
				default:
			}
			if (showRow) {
				listView.addRow(listBase.getRow(row));
			}
		}

		calculateAll(vatPercent,expensePercent);
		listView.setColumnWidth(COL_COMMENT,100);
		listView.adjustColumnWidth(COL_COMMENT);
		listView.repaint();

	}
	private void setSummaColumn(int row) {
		// For example amount 2.5 and price 80 give "200.00".
		double summa= listBase.getTextAsDouble(COL_AMOUNT, row)*listBase.getTextAsDouble(COL_PRICE, row);
		listBase.setText(COL_SUMMA, row, double2string(summa,2));           //set in grid with correct format
	}
	public void formatNumbers() {
		// Rewrites amount and price of every row in display form.
		for (int row=0 ;row<listBase.getRowCount();row++) {
			formatAmountAndPrice(row);
		}
	}

	private void formatAmountAndPrice(int row) {
		// Covers COL_AMOUNT and COL_PRICE only; a zero value becomes an empty cell, since
		// double2string returns "" for zero.
		for (int col=COL_AMOUNT; col<=COL_PRICE;col++) {
			listBase.setText(col,row,double2string(listBase.getTextAsDouble(col,row),2));
		}
	}

	public void listview2table(String requestParams,int maxRows) {        //page rows
		// The body carries per-column widths and alignments, then a header Row of label fonts and
		// labels, then paging values, then one encoded Row per listed row. RowCount counts only
		// the listed rows, not the header.
		StringBuffer url=new StringBuffer(16000);
		StringBuffer rowBuffer=new StringBuffer(256);

		url.append("IsInvoice=1");
		url.append("&"+"FillPage=1");
		url.append(requestParams);

		for (int col=0;col<listView.getColumnCount();col++)    {
			url.append("&"+"Width="+listView.getColumnWidth(col));
			url.append("&"+"Align="+alignments[listView.getColumnAligment(col)]);
		}
		url.append("&"+"Row=");
		for (int col=0;col<listView.getColumnCount();col++)    {
			url.append(listView.getLabelFont(col));
			url.append(listView.getLabel(col));
			if (col+1<listView.getColumnCount()) {
				url.append("\t");
			}
		}
		int pageRowIndex=0;

		int pageCount=1;

		int currentHeight=0;                  //extra rows of wrapped comments on the current page

		int additionalRows=0;
		int colWidth=listView.getColumnWidth(COL_COMMENT);

		for (int row=0;row<listView.getRowCount();row++) {
			String origText=listView.getText(COL_COMMENT,row);

			// Paging counts each row as one line and each wrapped comment line as 66/100 of a
			// line. With maxRows 40, 30 rows and 15 wrap lines, a row with no wrap gives
			// 30+15*66/100=39, which still fits. The next gives 31+9=40, so PageRows=31 is sent
			// and that row starts the next page.
			additionalRows=calcExtraRows(origText,colWidth,listView.getFontMetrics(listView.getRow(row).getFont(COL_COMMENT)));
			// an extra row counts as 66/100 of a row
			int height0=pageRowIndex+(currentHeight+additionalRows)*66/100;
			if (height0>=maxRows) {
				url.append("&"+"PageRows="+pageRowIndex);
				currentHeight=additionalRows;
				pageRowIndex=1;
				pageCount++;
			}
			else {
				pageRowIndex++;
				currentHeight+=additionalRows;
			}
		}
		// The last page is reported as maxRows less the space taken by its wrapped lines, not as
		// its row count.
		url.append("&"+"PageRows="+(maxRows-currentHeight*66/100));
		url.append("&"+"PageCount="+pageCount);
		url.append("&"+"IsApplet=1");
		url.append("&"+"ColumnCount="+listView.getColumnCount());
		url.append("&"+"RowCount="+listView.getRowCount());

		for (int row=0;row<listView.getRowCount();row++) {
			rowBuffer.setLength(0);
			for (int col=0;col<listView.getColumnCount();col++) {
				rowBuffer.append(listView.getRowFont(col, row));
				rowBuffer.append(listView.getText(col, row));
				if (col+1<listView.getColumnCount()) {
					rowBuffer.append("\t");
				}
			}
			url.append("&"+"Row="+encode(rowBuffer.toString()));
		}
		cgiReader.openURLPostConnection("PM_Listview2table.cgi",url.toString());
	}

	// number of extra lines needed when the text is wrapped at spaces and dashes to the given width
	private int calcExtraRows(String processText,int width,FontMetrics fm) {
		int extraRows=0;
		int rowStart=0;
		int textPos=0,spacePos=0,dashPos=0;

		// Text that fits in width needs no extra lines. Otherwise a word ends just after the next
		// space or dash, and a new line starts at a word when the text from the line start through
		// that word is wider than width. A single word wider than width on its own line adds
		// nothing.
		if (fm.stringWidth(processText)>width) {
			while (textPos<processText.length()) {
				int wordStart=textPos;
				spacePos=processText.indexOf(' ',wordStart)+1;
				dashPos=processText.indexOf('-',wordStart)+1;
				if (spacePos==0) {
					spacePos=processText.length();
				}
				if (dashPos==0) {
					dashPos=processText.length();
				}
				textPos=Math.min(spacePos,dashPos);

				if (fm.stringWidth(processText.substring(rowStart,textPos))>width && rowStart<wordStart) {
					extraRows++;
					rowStart=wordStart;
				}
			}
		}
		return extraRows;
	}


	public void stop() {
		// Hides the edit field of listView and closes the CGI connection.
		listView.hideTextField();
		cgiReader.close();
	}


	// **********************   services  ****************************

	private TimeType getTimeType(int timeTypeIndex) {
		return timeTypes.elementAt(timeTypeIndex);
	}
	/**
	 * Linear search returning the first time type whose id equals the row's VAT code column; it
	 * returns null if none matches.
	 */
	private TimeType findTimeType(int vatcode) {
		TimeType timeType=null;
		for (int timeTypeIndex=0;timeTypeIndex<timeTypes.size();timeTypeIndex++) {
			timeType=getTimeType(timeTypeIndex);
			if (timeType.id==vatcode) {
				return timeType;
			}
		}
		return null;
	}
	private void resetTimeTypes(int startLevel) {
		for (int i=0;i<timeTypes.size();i++) {
			getTimeType(i).resetValues(startLevel);
		}
	}

	// **********************   calc and set sums in listBase depending on format   ****************************

	public void calculateAll(double vatPercent0,double expensePercent0) {
		// One pass in row order: running sums are correct only if each sum row follows the lines
		// it covers, as insertSumRows arranges. Amounts on all non-line rows are blanked first,
		// and the sum cases write them again.
		vatPercent=vatPercent0;
		double invoiceSum=0.0;      // sum excluding VAT
		double toPaySum=0.0;        // sum including VAT and rounding
		double [] priceSums=new double [3];   //per part, phase and project
		double [] timeSums=new double [3];
		double [] extraSums=new double [2];   //0 total, 1 since last SUM_EXTRA

		for (int i=0; i<3; i++) {
			timeSums[i]=0;
			priceSums[i]=0;
			if (i<2) {
				extraSums[i]=0;
			}
		}
		resetTimeTypes(0);
		for (int row=0 ;row<listBase.getRowCount();row++) {
			int extraIndex=0;
			int type=getType(row) ;
			if (type<LINE_TIME || type>LINE_USER)  {
				listBase.setText(COL_AMOUNT,row, "");
			}

			switch (type) {
				case HDR_PROJECT:
				case HDR_PHASE:
				case HDR_PART:
					// A project header resets levels 0 to 2, a phase header 1 to 2 and a part
					// header only 2.
					resetTimeTypes(type-HDR_PROJECT);
					break;
				case LINE_TIME:
				case LINE_EXTRA:
				case LINE_USER:
					{
					double amount=listBase.getTextAsDouble(COL_AMOUNT, row);
					double value0=amount*listBase.getTextAsDouble(COL_PRICE,row);

					boolean showSumma=true;
					// Time lines, and all line rows when material time is added, feed the time
					// types and all three level sums. Extra lines otherwise feed both extra sums.
					// Each line value adds to the invoice and to-pay totals.
					if (type==LINE_TIME || (invoiceSettings & SETTING_ADD_MATERIAL_TIME)>0) {
						if ((listFormat & FORMAT_SUM_TIMETYPE)>0) {
							showSumma=false;
						}
						TimeType timeType=findTimeType(getVatCode(row));
						if (timeType !=null) {
							timeType.addValues(amount,value0);
						}
						for (int i=0;i<3;i++) {
							priceSums[i]+=value0;
							timeSums[i]+=amount;
						}
					} else if (type==LINE_EXTRA) {
						if ((listFormat & FORMAT_SUM_ARTICLE)>0) {
							showSumma=false;
						}
						for (int i=0;i<2;i++) {
							extraSums[i]+=value0;
						}
					}
					invoiceSum+=value0;
					toPaySum+=value0;
					if (showSumma) {
						listBase.setText(COL_SUMMA,row,double2string(value0,2));
					}
					break;
				}
				case SUM_PART:
				case SUM_PHASE:
				case SUM_PROJECT:
					{
					// outIndex is 0 for part, 1 for phase and 2 for project. Only that slot is
					// cleared, because the higher levels keep summing until their own sum row.
					int outIndex=type-SUM_PART;
					if ((invoiceSettings & SETTING_ADD_MATERIAL_TIME)==0) {
						listBase.setText(COL_AMOUNT, row, double2string(timeSums[outIndex],2));
						if ((invoiceSettings & SETTING_IF_SUM_SHOW_PRICE)>0) {
							// Without time there is no price per hour to show.
							listBase.setText(COL_PRICE, row, timeSums[outIndex]==0 ? "" : double2string(priceSums[outIndex]/timeSums[outIndex],2));
						}
					}
					listBase.setText(COL_SUMMA, row, double2string(priceSums[outIndex],2));
					timeSums[outIndex]=0.0;
					priceSums[outIndex]=0.0;
					break;
				}
				case SUM_INVOICE:
					listBase.setText(COL_SUMMA,row, double2string(invoiceSum, 2));
					break;
				case SUM_EXPENSE:
					{
					// A new percent of 0 after an old percent of 0 means a fixed amount: a value
					// typed into price moves to summa. After a nonzero old percent, summa and the
					// percent suffix of the comment are cleared. In both cases summa stays
					// editable and is added to both totals.
					if (expensePercent0==0) {
						if (expensePercent==0) {
							// fixed expense amount entered as price
							double price=listBase.getTextAsDouble(COL_PRICE,row);
							if (price!=0) {
								listBase.setText(COL_SUMMA,row,double2string(price,2));
								listBase.setText(COL_PRICE,row,"");
							}
						}
						else {
							listBase.setText(COL_SUMMA,row,"");
							String textName=listBase.getText(COL_COMMENT,row);
							int textNamePos=textName.indexOf(" ");
							if (textNamePos>0) {
								listBase.setText(COL_COMMENT,row,textName.substring(0, textNamePos));
							}
						}
						expensePercent=expensePercent0;
						listBase.setRowEditable(COL_SUMMA,row,true);
						double expense=listBase.getTextAsDouble(COL_SUMMA,row);
						invoiceSum+=expense;
						toPaySum+=expense;
						break;
					}
					// A nonzero percent locks summa and falls through into the percent
					// calculation.
					expensePercent=expensePercent0;
					listBase.setRowEditable(COL_SUMMA,row,false);
				}
					// no break statement. fall through: expense as percent of the invoice sum
				case SUM_VAT:
				case SUM_VAT_IN:
					{
					double percent;
					if (type== SUM_EXPENSE)     {
						percent=expensePercent;
					}
					else {
						percent=vatPercent;
					}
					// The comment keeps its first word and gets the percent appended without a
					// trailing ".0"; for example "VAT 20 %" with 25.0 becomes "VAT 25 %".
					String commentText=listBase.getText(COL_COMMENT,row);
					int commentTextIndex=commentText.indexOf(' ');
					if (commentTextIndex>0)  {
						commentText=commentText.substring(0,commentTextIndex);
					}
					commentText=commentText+" "+percent;
					if (commentText.substring(commentText.length()-2).compareTo(".0")==0)  {
						commentText=commentText.substring(0,commentText.length()-2);
					}
					commentText=commentText+" %";
					listBase.setText(COL_COMMENT,row, commentText);

					// Rounds to cents: 1234.56 at 25 percent gives round(30864)/100 = 308.64. VAT
					// uses invoiceSum, so an expense row above it is included.
					double percentSum=Math.round(invoiceSum*percent)/100.0;

					if (type== SUM_VAT_IN)
						percentSum= -percentSum;
					listBase.setText(COL_SUMMA,row,double2string(percentSum,2));
					// Only the expense is added to invoiceSum; VAT goes only into the to-pay
					// total.
					if (type== SUM_EXPENSE) invoiceSum+=percentSum;
					toPaySum +=percentSum;
					resetPrice(row);
					break;
				}
				case SUM_ROUNDOF  :
					{
					double currentSum=toPaySum;
					// Rounds the amount to pay to whole units; 1543.20 gives 1543, and this row
					// shows "-0.20".
					toPaySum=Math.round(toPaySum);
					double roundOff=toPaySum-currentSum;
					listBase.setText(COL_SUMMA,row,double2string(roundOff,2));
					resetPrice(row);
					break;
				}
				case SUM_TO_PAY   :
					listBase.setText(COL_SUMMA,row,double2string(toPaySum,2));
					resetPrice(row);
					break;
				case SUM_EXTRA:
					// SUM_EXTRA uses the sum since the last SUM_EXTRA and TOTAL_EXTRA the total;
					// each clears only its own slot.
					extraIndex=1;
					// no break statement. fall through
				case TOTAL_EXTRA:
					listBase.setText(COL_SUMMA,row,double2string(extraSums[extraIndex],2));
					extraSums[extraIndex]=0.0;
					break;
				case SUM_TIME_PART:
				case SUM_TIME_PHASE:
				case SUM_TIME_PROJECT:
					{
					TimeType timeType=findTimeType(getVatCode(row));
					if (timeType !=null) {
						listBase.setText(COL_AMOUNT,row,double2string(timeType.time[SUM_TIME_PROJECT-type], 2));
						listBase.setText(COL_SUMMA,row,double2string(timeType.price[SUM_TIME_PROJECT-type], 2));
					}
					break;
				}
				default:
					break;
			}
		}
		listView.repaint();
	}
	private void resetPrice(int row) {
		listBase.setText(COL_AMOUNT,row, "");
		listBase.setText(COL_PRICE,row, "");
	}
	public boolean getItemChanged() {
		return itemChanged;
	}
	public void setItemChanged(boolean status) {
		itemChanged=status;
	}
	public void itemStateChanged(ItemEvent e) {
		// Any other state change is ignored.
		int state = e.getStateChange();
		// ListView reports an edited cell with TEXT_CHANGED.
		if (state == ListView.TEXT_CHANGED){
			ListRow item = (ListRow)e.getItem();
			// Amount and price are rewritten in display form before recalculating; listView is not
			// rebuilt, so the set of listed rows stays the same.
			int index = listBase.findRow(item);
			formatAmountAndPrice(index);
			calculateAll(vatPercent, expensePercent);
			itemChanged=true;
		}
	}

	//*************** send named parameters, one &Row per listBase row

	public void updateBase(String existingParams) {
		StringBuffer url=new StringBuffer(16000);
		// The body starts with Code=5, followed by the caller's parameters.
		url.append("Code="+5);
		url.append(existingParams);

		StringBuffer rowBuffer=new StringBuffer(256);

		url.append("&"+"IsApplet=1");
		url.append("&"+"ColumnCount="+listBase.getColumnCount());
		url.append("&"+"RowCount="+listBase.getRowCount());
		for (int row=0 ;row<listBase.getRowCount();row++){
			rowBuffer.setLength(0);
			boolean isSumRow = false; 
			// Part, phase, project, extra and time sum rows are not sent, so RowCount can be
			// larger than the number of Row parameters.
			switch (listBase.getTextAsInteger(COL_LINE_TYPE, row)) {
				case SUM_VAT: case SUM_ROUNDOF: case SUM_TO_PAY: case SUM_VAT_IN: case SUM_EXPENSE:
					// sent as amount 1 with the summa as price
					listBase.setText(COL_AMOUNT, row,"1");
					listBase.setText(COL_PRICE, row,listBase.getText(COL_SUMMA,row));
					isSumRow=true;
					// no break statement. fall through
				case LINE_DELETED: case HDR_PROJECT: case HDR_PHASE: case HDR_PART:
				case LINE_TIME: case LINE_EXTRA: case LINE_USER:
				case SUM_INVOICE: case HDR_EXTRA: case HDR_USER:
					for (int col=0;col<listBase.getColumnCount();col++) {
						rowBuffer.append(listBase.getRowFont(col, row));
						String rowText;
						if (col==COL_AMOUNT || col==COL_PRICE) {
							// Amount and price are sent as Double.toString of the parsed cell, for
							// example "80.0"; other cells are sent as they are shown, each
							// preceded by its font.
							rowText=Double.toString(listBase.getTextAsDouble(col,row));
						}
						else {
							rowText=listBase.getText(col, row);
						}
						rowBuffer.append(rowText);

						if (col+1<listBase.getColumnCount()){
							rowBuffer.append("\t");
						}
					}
					url.append("&"+"Row="+encode(rowBuffer.toString()));
					if (isSumRow) {
						listBase.setText(COL_AMOUNT, row,"");
						listBase.setText(COL_PRICE, row,"");
					}
					break;
				default:
					break;
			}
		}
		cgiReader.openURLPostConnection("PM_Invoice.cgi",url.toString());
	}
}
