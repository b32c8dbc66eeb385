/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back, working
 * directly with bit shifts. encode packs every three input bytes into a 24-bit int and emits four
 * 6-bit alphabet indices, then handles a one- or two-byte tail. decode runs decodeInto, which maps
 * characters through decodeChar into an in-memory stream, and turns any IOException into an
 * unchecked RuntimeException.
 */
package plugin.feedback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec
{

    private static final char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode( byte[] data )
    {
        int start = 0;
        int len = data.length;
        // The initial capacity is only a size hint; the buffer grows as needed.
        StringBuffer buf = new StringBuffer( data.length * 3 / 2 );

        int end = len - 3;
        int i = start;

        // Runs while at least three bytes remain. For example, len 5 gives end 2, so one group
        // covers bytes 0 to 2 and i stops at 3.
        while ( i <= end )
        {
            int d = ( ( data[ i ] & 0x0ff ) << 16 ) | ( ( data[ i + 1 ] & 0x0ff ) << 8 )
                    | ( data[ i + 2 ] & 0x0ff );

            buf.append( alphabet[ ( d >> 18 ) & 0x3f ] );
            buf.append( alphabet[ ( d >> 12 ) & 0x3f ] );
            buf.append( alphabet[ ( d >> 6 ) & 0x3f ] );
            buf.append( alphabet[ d & 0x3f ] );

            i += 3;
        }

        // With len 5, i is 3, which equals len - 2, so the two tail bytes give three characters
        // and one '='. A single leftover byte takes the next branch instead and gives two
        // characters plus "==". When len is a multiple of three, including an empty array, neither
        // branch runs and no padding is added.
        if ( i == start + len - 2 )
        {
            int d = ( ( data[ i ] & 0x0ff ) << 16 ) | ( ( data[ i + 1 ] & 255 ) << 8 );

            buf.append( alphabet[ ( d >> 18 ) & 0x3f ] );
            buf.append( alphabet[ ( d >> 12 ) & 0x3f ] );
            buf.append( alphabet[ ( d >> 6 ) & 0x3f ] );
            buf.append( "=" );
        }
        else if ( i == start + len - 1 )
        {
            int d = ( data[ i ] & 0x0ff ) << 16;

            buf.append( alphabet[ ( d >> 18 ) & 0x3f ] );
            buf.append( alphabet[ ( d >> 12 ) & 0x3f ] );
            buf.append( "==" );
        }

        return buf.toString();
    }

    public static byte[] decode( String s )
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            decodeInto( s, bos );
        }
        catch ( IOException e )
        {
            // The cause and message are dropped, so callers see only a bare RuntimeException.
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try
        {
            bos.close();
        }
        catch ( IOException ex )
        {
            System.err.println( "Error while decoding BASE64: " + ex.toString() );
        }
        return decodedBytes;
    }

    /**
     * Maps a Base64 character back to its 6-bit value. '=' counts as 0 so a padded group can still
     * be shifted into d; any other character outside the alphabet throws RuntimeException.
     */
    private static int decodeChar( char ch )
    {
        int code = 0;
        if ( ch >= 'A' && ch <= 'Z' )
        {
            code = ch - 'A';
        }
        else if ( ch >= 'a' && ch <= 'z' )
        {
            code = ch - 'a' + 26;
        }
        else if ( ch >= '0' && ch <= '9' )
        {
            code = ch - '0' + 26 + 26;
        }
        else
        {
            switch ( ch )
            {
                case '+':
                    code = 62;
                    break;
                case '/':
                    code = 63;
                    break;
                case '=':
                    code = 0;
                    break;
                default:
                    throw new RuntimeException( "unexpected code: " + ch );
            }
        }

        return code;
    }

    private static void decodeInto( String base64, OutputStream os ) throws IOException
    {
        int len = base64.length();

        int i = 0;

        int d;
        while ( true )
        {
            // Skips whitespace and control characters (anything at or below a space) between
            // groups, so line-wrapped input decodes. Whitespace inside a four-character group is
            // not skipped and reaches decodeChar, which throws.
            while ( i < len && base64.charAt( i ) <= ' ' )
                ++i;

            if ( i == len )
                break;

            // Always reads four characters, so the input must end on a complete four-character
            // group; charAt throws StringIndexOutOfBoundsException on a shorter trailing group.
            d = ( decodeChar( base64.charAt( i ) ) << 18 ) + ( decodeChar( base64.charAt( i + 1 ) ) << 12 )
                    + ( decodeChar( base64.charAt( i + 2 ) ) << 6 ) + ( decodeChar( base64.charAt( i + 3 ) ) );

            os.write( ( d >> 16 ) & 0x0ff );

            // For "QQ==", d is 16<<18 plus 16<<12, which is 0x410000. Only the byte 0x41 is
            // written before this break. "QUI=" writes two bytes and stops at the check on the
            // fourth character.
            if ( base64.charAt( i + 2 ) == '=' )
                break;
            else
            {
                os.write( ( d >> 8 ) & 0x0ff );
            }

            if ( base64.charAt( i + 3 ) == '=' )
                break;
            else
            {
                os.write( ( d ) & 0x0ff );
            }

            // A padded group ends the loop, so any text after it is ignored.
            i += 4;
        }

    }

}
