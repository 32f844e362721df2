/**
 * Carries a calculator error message with the start and end offsets of the input to highlight.
 */
public class CalcException extends Throwable
{
	private int m_nSelStart;
	private int m_nSelEnd;
	
	public CalcException(String sErr, int nSelStart, int nSelEnd)
	{
		super(sErr);
		m_nSelStart = nSelStart;
		m_nSelEnd = nSelEnd;
	}
	
	public int getSelStart()
	{
		return m_nSelStart;
	}
	
	public int getSelEnd()
	{
		return m_nSelEnd;
	}
}
