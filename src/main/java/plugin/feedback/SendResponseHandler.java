/*
 * Parses the plain-text reply to a feedback send. A body such as "1|abc|1" marks success: code
 * "1", retcode 200, message id "abc", and a network-diagnosis request when the third field is "1".
 * Any other body, including a bare "1|", becomes retcode -3 with the whole body as the code.
 */
package plugin.feedback;

import com.common.ntesfeedback.requests.ResponseHandler;
import com.common.ntesfeedback.response.FeedbackSendResponse;

public class SendResponseHandler extends ResponseHandler
{

    @Override
    protected BaseResponse parseResponse( String responseBody )
    {
        FeedbackSendResponse rs = new FeedbackSendResponse();
        if ( responseBody.startsWith( "1|" ) && responseBody.length() > 2 )
        {
            String[] parts = responseBody.split( "\\|" );
            if ( parts.length >= 2 )
            {
                rs.setCode( "1" );
                rs.setRetcode( 200 );
                rs.setMsgId( parts[1] );
            }
            if ( parts.length >= 3 )
            {
                rs.setNeedNetDiagno( "1".equals( parts[2] ) );
            }
        }
        else
        {
            rs.setRetcode( -3 );
            rs.setCode( responseBody );
        }
        return rs;
    }

}
