/*
 * Callbacks for a route trace: onProgress receives the hop table so far after each hop, and
 * onResult receives the finished report.
 */
package plugin.feedback;

public interface TraceListener
{
    public void onProgress( String progress );

    public void onResult( String result );
}
