/*
 * Checked exception whose constructors are package-private, so only code in this package can
 * create it; the no-argument form uses an empty message.
 */
package plugin.feedback;

public class SendException extends Exception
{
    SendException(String msg)
    {
        super( msg );
    }
    
    SendException()
    {
        super( "" );
    }
}
