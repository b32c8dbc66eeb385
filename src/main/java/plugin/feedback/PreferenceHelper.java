/*
 * Reads and writes the app's default SharedPreferences. The preferences handle is static, so every
 * instance and subclass shares it once init or ensurePreferences has created it. Each accessor
 * calls ensurePreferences first. If neither a handle nor a context is available, putInt does
 * nothing and getString returns an empty string.
 */
package plugin.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

@SuppressLint("NewApi")
public class PreferenceHelper
{
    protected static SharedPreferences preferences;
    protected static PreferenceHelper instance = new PreferenceHelper();
    protected  Context context = null;
    /**
     * apply writes asynchronously and exists only from Gingerbread on, so older systems use the
     * blocking commit.
     */
    protected boolean useApply = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    public void init( Context context )
    {
        // Stores the context on the static instance, not on the object init is called on. The
        // preferences handle created below is still shared by every instance.
        PreferenceHelper.instance.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences( context );
    }

    protected void ensurePreferences()
    {
        if ( preferences == null && context != null )
        {
            preferences = PreferenceManager.getDefaultSharedPreferences( context );
        }
    }

    public void putInt( String key, int value )
    {
        ensurePreferences();
        if ( preferences != null )
        {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putInt( key, value );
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

    public  String getString( String key)
    {
        ensurePreferences();
        // A missing key and an unavailable store both give "", never null.
        return preferences != null ? preferences.getString( key,  "" ) :  "";
    }

}
