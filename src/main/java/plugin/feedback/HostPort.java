/*
 * Pairs a host with an optional port parsed from a string. An empty or non-numeric port leaves the
 * field null, and getPort then reports 80. For example, the port "8x" fails to parse and getPort
 * returns 80.
 */
package plugin.feedback;

public class HostPort
{
    private Integer port = null;
    private String host;
    
    public HostPort()
    {
        
    }
    public HostPort( String host, String port )
    {
        this.host = host;
        if(!FeedbackUtil.isEmpty( port ))
        {
            try
            {
                this.port = Integer.parseInt( port );
            }
            catch(Exception e)
            {
                // 端口格式不对时使用默认端口
            }
        }
    }

    public String getHost()
    {
        return host;
    }

    public Integer getPort()
    {
        return port != null ? port : 80;
    }
}
