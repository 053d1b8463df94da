package com.jf.shapingdiet.free.model;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import com.jf.shapingdiet.free.backup.Cancellable;

public final class DesCipher {

    private Cipher encryptCipher, decryptCipher;
    private byte[] buffer = new byte[1024];
    
    public DesCipher(SecretKey key)  {
        try {
            // Create an 8-byte initialization vector
        	AlgorithmParameterSpec alg = new IvParameterSpec(new byte[]{(byte)0x8E, 0x12, 0x39, (byte)0x9C, 0x07, 0x72, 0x6F, 0x5A});

            encryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, alg);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, alg);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public void encrypt(InputStream in, OutputStream out, Cancellable cancellable) {
        try {
            // Bytes written to out will be encrypted
            out = new CipherOutputStream(out, encryptCipher);

            // Read in the cleartext bytes and write to out to encrypt
            int numRead = 0;
            while ((numRead = in.read(buffer)) >= 0 && (cancellable == null || !cancellable.isCancelled())) {
                out.write(buffer, 0, numRead);
            }
            
            out.close();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        } 
    }

    public void decrypt(InputStream in, OutputStream out, Cancellable cancellable) {
        try {
            // Bytes read from in will be decrypted
            in = new CipherInputStream(in, decryptCipher);

            // Read in the decrypted bytes and write the cleartext to out
            int numRead = 0;
            while ((numRead = in.read(buffer)) >= 0 && (cancellable == null || !cancellable.isCancelled())) {
                out.write(buffer, 0, numRead);
            }
            
            out.close();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
