/*
 * Traces the route to a host by running the system ping with rising TTL values, then adds device
 * and account details to form a report. doInBackground calls buildReport, which starts
 * runTraceroute at TTL 1. Each hop's updated table goes through publishProgress to
 * onProgressUpdate and on to the listener, and onPostExecute passes the final text to it. Tasks
 * run on one static pool shared by every instance.
 */
package plugin.feedback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.common.ntesfeedback.activities.FeedbackManager;

public class TracerouteTask extends BaseTask<String, String, String>
{
    /**
     * The queue holds at most two waiting tasks. The first 4 tasks get core threads, the next 2
     * wait in the queue, and after that threads are added up to 10. Once 10 are running and 2 are
     * queued, a further task is rejected with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>( 2 );
    private static final ThreadFactory threadFactory = new TraceThreadFactory();
    /**
     * Threads above the 4 core threads end after 10 idle seconds.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor( 4, 10, 10, TimeUnit.SECONDS, workQueue,
            threadFactory );

    @Override
    protected ThreadPoolExecutor getExecutor()
    {
        return executor;
    }

    /**
     * May be null; both callbacks check for it before use.
     */
    TraceListener listener;

    public TracerouteTask( TraceListener listener )
    {
        this.listener = listener;
    }

    @Override
    protected String doInBackground( String... params )
    {
        // Only the first parameter is used, and it is the destination host.
        return buildReport( params[ 0 ] );
    }

    @Override
    protected void onPostExecute( String result )
    {
        super.onPostExecute( result );
        if ( listener != null )
        {
            listener.onResult( result );
        }
    }

    @Override
    protected void onProgressUpdate( String... values )
    {
        super.onProgressUpdate( values );
        if ( listener != null )
        {
            // Only the first value is forwarded; every publishProgress call here passes one
            // string, the full table so far.
            listener.onProgress( values[ 0 ] );
        }
    }

    /**
     * Sends one echo request and returns all output lines joined without separators. An empty
     * string means ping printed nothing or could not be started. The output is read fully before
     * waitFor so the process cannot stall on a full pipe.
     */
    private String runPing( PingTarget target )
    {
        String result = "";
        Process p = null;
        BufferedReader reader = null;
        try
        {
            String ping = "ping -c 1 " + target.getHost();
            p = Runtime.getRuntime().exec( ping );
            reader = new BufferedReader( new InputStreamReader( p.getInputStream() ) );

            String content = "";
            while ( ( content = reader.readLine() ) != null )
            {
                result += content;
            }
            reader.close();
            p.waitFor();

        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
        catch ( InterruptedException e )
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if ( reader != null )
                    reader.close();
                // Errors during cleanup are swallowed so they never replace the result.
                p.destroy();
            }
            catch ( Exception e2 )
            {
            }
        }

        return result;
    }

    /**
     * Probes one hop per pass. A ping with TTL n either returns a "From <ip>" line from a router
     * on the way or a reply from the destination. A router address is pinged again directly for
     * its round-trip time and the TTL rises. A destination reply ends the trace. Output with
     * neither is logged as a timeout at that hop and the TTL rises. Empty output, an exception or
     * reaching TTL 30 also ends the trace.
     */
    private String runTraceroute( TraceTarget target )
    {
        String result = "";
        StringBuilder sb = new StringBuilder( 256 );
        Process p = null;
        boolean isFinished = false;
        // ipPattern takes the dotted IPv4 address after "From ". namePattern takes the text
        // between "from " and ": icmp_seq=1 ttl=". timePattern takes the shortest text from
        // "time=" up to "ms", so "time=12.3 ms" gives "12.3 ms".
        final Pattern ipPattern = Pattern.compile( "(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}" );
        final Pattern namePattern = Pattern.compile( "(?<=from ).*(?=: icmp_seq=1 ttl=)" );
        final Pattern timePattern = Pattern.compile( "(?<=time=).*?ms" );
        BufferedReader reader = null;
        while ( !isFinished )
        {
            try
            {
                // Checked at the start of each pass, so starting from 1 only hops 1 to 29 are
                // probed.
                if ( target.getTtl() >= 30 )
                    break;
                String ping = "ping -c 1 -t " + target.getTtl() + " " + target.getHost();
                p = Runtime.getRuntime().exec( ping );
                reader = new BufferedReader( new InputStreamReader( p.getInputStream() ) );

                // 每一跳只解析本次ping的输出
                result = "";
                // result is reset on each pass, so the patterns only see this hop's output.
                String content = "";
                while ( ( content = reader.readLine() ) != null )
                {
                    result += content;
                }
                reader.close();
                p.waitFor();

                Matcher ipMatcher = ipPattern.matcher( result );
                if ( ipMatcher.find() )
                {
                    String ip = ipMatcher.group();
                    PingTarget ptarget = new PingTarget( ip );
                    // Pings the router address directly to get a round-trip time for this hop.
                    String pingRes = runPing( ptarget );
                    // This branch ends the trace without calling publishProgress, so the listener
                    // sees the error line only in onResult.
                    if ( pingRes.length() == 0 )
                    {
                        sb.append( "unknown host or network error" ).append( "\n" );
                        isFinished = true;
                    }
                    else
                    {
                        Matcher timeMatcher = timePattern.matcher( pingRes );
                        String time;
                        if ( timeMatcher.find() )
                        {
                            time = timeMatcher.group();
                            sb.append( target.getTtl() ).append( "\t\t" ).append( ip ).append( "\t\t" ).append( time )
                                    .append( "\n" );
                        }
                        else
                        {
                            sb.append( target.getTtl() ).append( "\t\t" ).append( ip ).append( "\t\t" )
                                    .append( " timeout " ).append( "\n" );
                        }
                        publishProgress( sb.toString() );
                        // The TTL rises only after a row is written, so the next pass probes the
                        // following hop.
                        target.setTtl( target.getTtl() + 1 );
                    }
                }
                else
                {
                    // No router address was found, so this checks whether the destination itself
                    // answered. A match ends the trace, but no row is added if no time is found.
                    Matcher nameMatcher = namePattern.matcher( result );
                    if ( nameMatcher.find() )
                    {
                        String name = nameMatcher.group();
                        Matcher timeMatcher = timePattern.matcher( result );
                        String time;
                        if ( timeMatcher.find() )
                        {
                            time = timeMatcher.group();
                            sb.append( target.getTtl() ).append( "\t\t" ).append( name ).append( "\t\t" )
                                    .append( time ).append( "\n" );
                            publishProgress( sb.toString() );
                        }
                        isFinished = true;
                    }
                    else
                    {
                        // Empty output is reported as an unknown host or network error and ends
                        // the trace. Non-empty output without a match records a timeout row and
                        // moves to the next TTL.
                        if ( result.length() == 0 )
                        {
                            sb.append( "unknown host or network error" ).append( "\n" );
                            isFinished = true;
                        }
                        else
                        {
                            sb.append( target.getTtl() ).append( "\t\t" ).append( " timeout " ).append( "\n" );
                            target.setTtl( target.getTtl() + 1 );
                        }
                        publishProgress( sb.toString() );
                    }
                }
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                // An I/O error or interruption ends the trace, keeping the rows already in sb.
                isFinished = true;
            }
            catch ( InterruptedException e )
            {
                e.printStackTrace();
                isFinished = true;
            }
            finally
            {
                try
                {
                    if ( reader != null )
                        reader.close();
                    p.destroy();
                }
                catch ( Exception e2 )
                {
                }
            }
        }
        // Returns the accumulated table, not the last ping's raw output, which was only working
        // data.
        result = sb.toString();
        return result;
    }

    /**
     * Runs the whole trace first and only then builds the header. The header has the target,
     * device id, an account id only when it is not empty, and a CityId line taken from
     * FeedbackManager's user key, followed by the hop table.
     */
    private String buildReport( String url )
    {
        // Runs synchronously on the background thread; each router hop costs two ping runs.
        String result = runTraceroute( new TraceTarget( url, 1 ) );
        StringBuilder sb = new StringBuilder( 256 );
        sb.append( "tracert: " ).append( url ).append( "\n" );
        sb.append( "DeviceId: " ).append( FeedbackCache.getInstance().getDeviceId( FeedbackCore.getInstance().getContext() ) ).append( "\n" );
        if ( FeedbackUtil.isNotEmpty( FeedbackCore.getInstance().getUserInfo().getAcountId() ) )
        {
            sb.append( "AccountId: " ).append( FeedbackCore.getInstance().getUserInfo().getAcountId() ).append( "\n" );
        }
        sb.append( "CityId: " ).append( FeedbackManager.getInstance().getUserKey() ).append( "\n" );
        sb.append( result );
        return sb.toString();
    }
}
