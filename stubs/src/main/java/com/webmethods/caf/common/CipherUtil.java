// Stand-in for the CAF password cipher (com.webmethods.caf.common.CipherUtil): AES with a fixed stand-in key,
// cipher text as Base64.
package com.webmethods.caf.common;

import com.webmethods.portal.PortalException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil
{
    private static final SecretKeySpec KEY = makeKey("stand-in key of the MWS host");

    private CipherUtil()
    {
    }

    public static String encrypt(String text)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            throw new PortalException("Cannot encrypt", e);
        }
    }

    /** Reverses encrypt; PortalException for text that encrypt did not make. */
    public static String decrypt(String text)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            throw new PortalException("Cannot decrypt", e);
        }
    }

    private static SecretKeySpec makeKey(String secret)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
