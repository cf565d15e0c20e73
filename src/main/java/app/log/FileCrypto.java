package app.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps file encryption and decryption under a key tied to the app's signing certificate. The
 * Context must be non-null, because getSignatureHash reads package info through it.
 */
public class FileCrypto {
    public Context context;
    public FileCrypto(Context context){
        this.context=context;
    }
    /**
     * A failure in transform is passed on, so the message below is printed only on success.
     */
    public void decryptFile(File src, File dst) throws IOException {
        transform(Cipher.DECRYPT_MODE, src, dst);
        System.out.println("File decrypted successfully!");
    }

    /**
     * cipherMask is a Cipher mode such as DECRYPT_MODE. The whole file is held in memory, and the
     * int cast limits it to under 2 GiB. dst is overwritten. Any failure is logged and thrown as
     * an IOException.
     */
    public final void transform(int cipherMask, File src, File dst) throws IOException {
        try {
            // The key is derived from the app's signing certificate hash
            SecretKeySpec secretKey = new SecretKeySpec(getSignatureHash().getBytes(), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(cipherMask, secretKey);


            FileInputStream inputStream = new FileInputStream(src);
            byte[] inputBytes = new byte[(int) src.length()];
            inputStream.read(inputBytes);
            inputStream.close();

            byte[] outputBytes = cipher.doFinal(inputBytes);

            FileOutputStream outputStream = new FileOutputStream(dst);
            outputStream.write(outputBytes);

            outputStream.close();
            Log.d("DecryptFIleEx","File Decrypt Success");

        } catch (Exception ex) {
            Log.d("SongDiaplayName","Decrypt Ex -> "+ex.getMessage());
            ex.printStackTrace();
            throw new IOException(ex);
        }
    }


    /**
     * Returns "" if the package lookup or digest fails, so callers cannot assume a usable key.
     */
    public final String getSignatureHash() {
        try {

            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            String signature = "";
            // The hash of the last signature is used
            for (Signature signature1 : info.signatures) {

                MessageDigest sha = MessageDigest.getInstance("SHA");
                sha.update(signature1.toByteArray());
                // Flag 0 is Base64.DEFAULT, whose output ends with a newline. That newline becomes
                // part of the key bytes.
                signature = new String(Base64.encode(sha.digest(), 0));
                Log.i("UUU", "printHashKey() Hash Key computed");
            }
            return signature;

        } catch (NoSuchAlgorithmException e) {
            Log.e("UUU", "printHashKey()" + e);
        } catch (Exception e) {
            Log.e("UUU", "printHashKey()" + e);
        }
        return "";

    }
}
