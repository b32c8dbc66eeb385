/*
 * Stores a host string, cut in the constructor to the text inside its first parenthesised pair if
 * one exists.
 */
package plugin.feedback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PingTarget
{
    private String host;

    public String getHost()
    {
        return host;
    }

    public PingTarget( String host )
    {
        this.host = host;
        // 取括号中的地址
        Pattern pattern = Pattern.compile( "(?<=\\().*?(?=\\))" );
        Matcher matcher = pattern.matcher( host );
        // The lazy match yields "b" for "a (b) (c)". Without parentheses, the whole input stays as
        // the host.
        if ( matcher.find() )
        {
            this.host = matcher.group();
        }
    }
}
