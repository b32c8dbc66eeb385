/*
 * Shows short or long toasts through one shared Toast that is created on first use and then
 * reused. A new message therefore replaces the text of the current toast instead of queuing
 * another one. Empty messages are skipped.
 */
package plugin.feedback;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil
{
    private static Toast toast;

    public static void show( Context context, String s, boolean isLong )
    {
        if ( !FeedbackUtil.isEmpty( s ) )
            showWithDuration( context, s, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT );
    }

    private static void showWithDuration( Context context, String s, int duration )
    {
        if ( toast == null )
        {
            // The toast is built with the application context because the cached Toast outlives
            // the caller's context.
            toast = Toast.makeText( context.getApplicationContext(), s, duration );
        }
        toast.setDuration( duration );
        toast.setText( s );
        toast.show();

    }

    public static void showMessage( Context context, String m )
    {
        show( context, m, false );
    }

}
