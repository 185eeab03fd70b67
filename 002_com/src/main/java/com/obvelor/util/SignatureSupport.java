/*
 * Loads a key store from a file, then signs or verifies UTF-8 text with MD5withRSA, carrying
 * signatures as Base64 strings. The overloads taking a file name and password load the store
 * through loadKeyStore and hand it to the overloads taking a KeyStore. Signing turns every failure
 * into an IllegalStateException, while verifying turns every failure into false.
 */
package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;

import org.apache.log4j.Category;

/**
 * <p>
 *
 * Utility for loading key stores, signing data and verifying signed digests.  This uses
 * the MD5withRSA algorithm where you provide a keystore file in the default keystore format.
 */

public class SignatureSupport
{

  private static Category cat = Category.getInstance("com.obvelor.util.SignatureSupport");
  @NonNls
  public static final String ALGOR = "MD5withRSA";

  public static KeyStore loadKeyStore(String ksFileName, String kspasswd)
  {
    // If the file cannot be opened, null is returned; if loading fails after getInstance, the
    // created but unloaded store is returned, and both cases are only logged.
    KeyStore ks = null;
    try {
      try (InputStream is = StreamHelp.fileOpener(ksFileName)) {
        // The type comes from the JVM's keystore.type security property, so the file must be in
        // that format.
        ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // get user password
        char[] pwd = makePassword(kspasswd);
        ks.load(is, pwd);
        if (cat.isDebugEnabled()) cat.debug("KeyStore loaded and has " + ks.size() + " keys");
      }
    } catch (Exception ex) {
      cat.error("Couldn't read key store", ex);
    }
    return ks;
  }

  public static String generateSignature(String keyStoreFName, String keyStorePassword, String keyName, String privateKeyPass, String ofData)
  {
    // A null store makes the KeyStore overload throw inside its try, which ends as an
    // IllegalStateException.
    KeyStore ks = loadKeyStore(keyStoreFName, keyStorePassword);
    String s = generateSignature(ks, keyName, privateKeyPass, ofData);
    ks = null;
    return s;
  }

  public static String generateSignature(KeyStore ks, String keyName, String privateKeyPass, String ofData)
  {
    try {
      char[] pwd = makePassword(privateKeyPass);
      PrivateKey pk = (PrivateKey) ks.getKey(keyName, pwd);
      Signature s = Signature.getInstance(ALGOR);
      s.initSign(pk);
      // Both signing and verifying hash the UTF-8 bytes, so a signature made on one platform
      // checks on another.
      s.update(ofData.getBytes("UTF-8"));
      byte[] sig = s.sign();
      // Base64 output is ASCII, so building the String with the default charset keeps it intact.
      return new String(org.apache.commons.codec.binary.Base64.encodeBase64(sig));

    } catch (Exception ex) {
      cat.error("Generating signature", ex);
      throw new IllegalStateException("Generating signature failed", ex);
    }
  }

  public static boolean verifyDataSigned(String keyStoreFName, String keyStorePassword, String pubKeyAlias, String sig, String ofData)
  {
    KeyStore ks = loadKeyStore(keyStoreFName, keyStorePassword);
    boolean v = verifyDataSigned(ks, pubKeyAlias, sig, ofData);
    ks = null;
    return v;

  }

  public static boolean verifyDataSigned(KeyStore ks, String pubKeyAlias, String sig, String ofData)
  {
    try {
      byte[] signature = org.apache.commons.codec.binary.Base64.decodeBase64(sig.getBytes());
      // An unknown alias gives a null certificate; the next line then throws, and the catch
      // returns false.
      Certificate c = ks.getCertificate(pubKeyAlias);
      PublicKey pk = c.getPublicKey();

      Signature s = Signature.getInstance(ALGOR);
      s.initVerify(pk);
      s.update(ofData.getBytes("UTF-8"));
      boolean r = s.verify(signature);
      if (cat.isDebugEnabled()) {
        if (r) cat.debug("verify says sig is valid");
        else
          cat.debug("verify says data INVALID");
      }
      return r;
    } catch (Exception ex) {
      cat.error("Error verifying signature", ex);
      return false;
    }

  }

  /**
   * Turn a string into a char[] of the same length.
   */

  static char[] makePassword(String pass)
  {
    // Copies the characters one to one, so "abc" becomes {'a','b','c'} and a null string stays
    // null.
    char[] pwd = null;
    if (pass == null) {
      pwd = null;
    } else {
      pwd = new char[pass.length()];
      pass.getChars(0, pass.length(), pwd, 0);
    }
    return pwd;
  }

}
