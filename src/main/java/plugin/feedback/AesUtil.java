/*
 * Encrypts and decrypts byte arrays with AES, using the caller's bytes directly as the key with no
 * derivation step. encrypt and decrypt each build a new Cipher per call, so calls share no state.
 * decryptString decrypts and then builds a String from the plaintext in the platform default
 * charset.
 */
package plugin.feedback;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil
{
    public static String decryptString( String seed, byte[] content ) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // The key bytes come from the platform default charset, so the same seed string can give
        // different key bytes on differently configured systems.
        return new String( decrypt( seed.getBytes(), content ) );
    }

    public static byte[] encrypt( byte[] seed, byte[] content ) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // SecretKeySpec takes any length, but cipher.init throws InvalidKeyException unless the
        // seed is 16, 24 or 32 bytes long.
        SecretKeySpec secretKey = new SecretKeySpec( seed, "AES" );
        Cipher cipher = Cipher.getInstance( "AES" );
        cipher.init( Cipher.ENCRYPT_MODE, secretKey );
        return cipher.doFinal( content );
    }

    public static byte[] decrypt( byte[] seed, byte[] content ) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        SecretKeySpec secretKey = new SecretKeySpec( seed, "AES" );
        Cipher cipher = Cipher.getInstance( "AES" );
        cipher.init( Cipher.DECRYPT_MODE, secretKey );
        return cipher.doFinal( content );
    }
}
