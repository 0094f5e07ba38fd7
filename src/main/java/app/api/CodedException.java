/*
 * Checked exception holding an error code and message, which getMessage joins into one string.
 */
package app.api;

public final class CodedException extends Exception 
{
	public final String code;
	public final String message;
	
	/**
	 * Neither value is passed to super, so only the getMessage override produces the text.
	 */
	public CodedException( String code, String message )
	{
		this.code = code;
		this.message = message;
	}
	
	@Override
	public final String getMessage()
	{
		return "[error] code : " + this.code + ", msg : " + this.message;
	}
}
