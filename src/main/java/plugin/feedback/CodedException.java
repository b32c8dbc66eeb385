/*
 * Checked exception that carries an optional string code beside its message. setCode returns the
 * exception itself, and getCode returns null until setCode is called.
 */
package plugin.feedback;

public class CodedException extends Exception
{
    private String code;
    
    
    public CodedException( )
    {
        super( "" );
    }

    public CodedException( String msg )
    {
        super( msg );
    }

    public String getCode()
    {
        return this.code;
    }
    
    public CodedException setCode(String code)
    {
        this.code = code;
        return this;
    }
}
