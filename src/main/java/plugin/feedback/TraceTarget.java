/*
 * Mutable pair of destination host and current TTL; runTraceroute raises the TTL after each hop
 * that is answered or timed out.
 */
package plugin.feedback;

class TraceTarget
{
    private String host;

    public String getHost()
    {
        return host;
    }

    public int getTtl()
    {
        return ttl;
    }

    public void setTtl( int ttl )
    {
        this.ttl = ttl;
    }

    private int ttl;

    public TraceTarget( String host, int ttl )
    {
        this.host = host;
        this.ttl = ttl;
    }

}
