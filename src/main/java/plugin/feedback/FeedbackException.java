/*
 * Checked exception with a message; the no-argument form uses an empty message rather than null.
 */
package plugin.feedback;

public class FeedbackException extends Exception
{
    public FeedbackException( String msg )
    {
        super( msg );
    }
    
    public FeedbackException(  )
    {
        super( "" );
    }
}
