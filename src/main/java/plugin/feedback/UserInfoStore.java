/*
 * Saves a UserInfo as JSON in preferences under "user_info" and reads it back, and reads a server
 * URL stored under "sever_url". It extends PreferenceHelper, so it uses the same static
 * preferences handle. getInstance creates one instance on first call and returns it afterwards.
 */
package plugin.feedback;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.common.ntesfeedback.document.UserInfo;
import com.common.ntesfeedback.json.JsonSerializer;

@SuppressLint("NewApi")
public class UserInfoStore extends PreferenceHelper
{
    private static UserInfoStore instance;

    /**
     * This instance is separate from PreferenceHelper.instance, which init writes to, so its own
     * context stays null. It can reach the store only once the static handle has been created.
     */
    public static UserInfoStore getInstance()
    {
        if ( instance == null )
        {
            instance = new UserInfoStore();
        }
        return instance;
    }

    public String getServerUrl()
    {
        ensurePreferences();
        // getString also calls ensurePreferences, and returns "" when the key is missing or the
        // store is unavailable.
        return getString( "sever_url" );
    }

    public void saveUserInfo( UserInfo userInfo )
    {
        ensurePreferences();
        if ( preferences != null )
        {
            final SharedPreferences.Editor editor = preferences.edit();
            if ( userInfo == null )
            {
                // A null value makes the editor remove the key, so loadUserInfo later returns
                // null.
                editor.putString( "user_info", null );
            }
            else
            {
                String phoneNum = userInfo.getPhoneNum();
                String session = userInfo.getSession();
                String cinemaIds = userInfo.getOffen_cinema_ids();
                String userName = userInfo.getUserName();
                String accountId = userInfo.getAcountId();
                String nickName = userInfo.getNickName();
                boolean login = userInfo.getLoginStatus();
                //这些信息不保存
                userInfo.setPhoneNum( "" );
                userInfo.setSession( "" );
                userInfo.setOffen_cinema_ids( "" );
                userInfo.setLoginStatus( false );
                userInfo.setNickName( "" );
                // Serialisation has to happen between blanking and restoring, because the object
                // is read while the sensitive fields are empty.
                String userInfoJson = JsonSerializer.getInstance().serialize( userInfo );
                editor.putString( "user_info", userInfoJson );
                //保存后恢复原值
                userInfo.setPhoneNum( phoneNum );
                userInfo.setLoginStatus( login );
                userInfo.setSession( session );
                userInfo.setOffen_cinema_ids( cinemaIds );
                userInfo.setUserName( userName );
                userInfo.setAcountId( accountId );
                userInfo.setNickName( nickName );
            }
            // The same asynchronous-or-blocking write choice as in PreferenceHelper.
            if ( useApply )
            {
                editor.apply();
            }
            else
            {
                editor.commit();
            }
        }
    }

    /**
     * Returns null when no store is available or nothing is saved. A loaded object has an empty
     * phone number, session, cinema ids and nickname and a false login status, because those were
     * blanked before saving.
     */
    public UserInfo loadUserInfo()
    {
        ensurePreferences();
        if ( preferences != null )
        {
            String userInfoJson = preferences.getString( "user_info", null );
            if ( userInfoJson != null )
            {
                return JsonSerializer.getInstance().deserialize( userInfoJson, UserInfo.class );
            }
        }
        return null;
    }
}
