/*
 * Checks EncryptionUtils in three areas. Encrypt and decrypt must reverse each other, property
 * values wrapped as *{...} must be decrypted while plain ones pass through, and decrypt must
 * reject input whose header has been altered. The header test relies on the Base64-decoded
 * ciphertext starting with one cipher byte and four checksum bytes, and it rebuilds that layout by
 * hand. A signing helper makes a SHA256withRSA signature with a private key file, so
 * checkSignature can be tested against real output.
 */
package com.bradato.util;

import com.bradato.test.KernelTestUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class EncryptionUtilsTest {
  private static BradatoLogger log = BradatoLogger.getLogger(EncryptionUtilsTest.class);
  private final String originalPass = "MyPassword7 5.:sdalkjnfvo234utksjagdksdgfl;asjkdfl;kjdslf;kjalsdkfjl;askjdfp9023458hgiwernfvklsasakdjhf";

  /**
   * Tests encrypting a string, then decrypting to yield the same string.
   */
  @Test
  public void testRoundTrip() {
    String encrypted = EncryptionUtils.encrypt(originalPass);
    // The ciphertext must differ from the input. decryptPropertyValue must undo the *{...}
    // wrapper, return an unwrapped value unchanged and map null to null.
    Assert.assertFalse(originalPass.equals(encrypted));
    log.trace(encrypted);
    String decrypted = EncryptionUtils.decrypt(encrypted);
    Assert.assertTrue(originalPass.equals(decrypted));
    Assert.assertEquals(originalPass, EncryptionUtils.decryptPropertyValue("*{" + encrypted + "}"));
    Assert.assertEquals(originalPass, EncryptionUtils.decryptPropertyValue(originalPass));
    Assert.assertNull(EncryptionUtils.decryptPropertyValue(null));
  }

  /**
   * Tests null encrypt/decrypt.
   */
  @Test
  public void testNegRoundTrip1() {
    String nullString = null;
    try {
      EncryptionUtils.encrypt(nullString);
      // Any exception counts as a pass, not only the NullPointerException named in the message.
      Assert.fail("should throw NPE");
    }
    catch(Exception e) {
      // expected
    }
    try {
      EncryptionUtils.decrypt(nullString);
      Assert.fail("should throw NPE");
    }
    catch(Exception e) {
      // expected
    }
  }

  /**
   * tests empty string round trip.
   */
  @Test
  public void testNegRoundTrip2() {
    String emptyString = "";
    String emptyEncrypted = EncryptionUtils.encrypt(emptyString);
    // An empty string must survive encrypt and decrypt without an exception; the decrypted value
    // is not compared.
    EncryptionUtils.decrypt(emptyEncrypted);
  }

  /**
   * Tests decryption with a valid or tampered cipher byte, checksum and metadata.
   */
  @Test
  public void testChecksumAndCipher() {
    byte[] goodEncrypt = EncryptionUtils.base64decode(EncryptionUtils.encrypt("testString"));
    byte[] badEncrypt = {0x01, 0x01, 0x01, 0x01};

    // Decoded layout: index 0 is the cipher byte, 1 to 4 are the checksum, and 5 onward is the
    // content. For example, 37 decoded bytes give 32 content bytes, and each buffer below is sized
    // content plus 5 to hold exactly these parts.
    byte[] goodContent = Arrays.copyOfRange(goodEncrypt, 5, goodEncrypt.length);
    byte[] goodChecksum = Arrays.copyOfRange(goodEncrypt, 1, 5);
    // Inverting every bit of the first checksum byte guarantees this checksum differs from the
    // real one.
    byte[] badChecksum = {(byte)~goodChecksum[0], 0x01, 0x01, 0x01};
    byte goodCipher = goodEncrypt[0];
    byte badCipher = (byte)0x03;

    // This should work.
    try {
      ByteBuffer b = ByteBuffer.allocate(goodContent.length+5);
      b.put(goodCipher);
      b.put(goodChecksum);
      b.put(goodContent);
      // Reassembling the untouched parts must decrypt to the original text, which shows the split
      // matches the real layout.
      Assert.assertEquals("testString", EncryptionUtils.decrypt(EncryptionUtils.base64Encode(b.array())));
    }
    catch(Exception e) {
      Assert.fail("Decryption should have succeeded");
    }

    // Fake cipher.
    try {
      ByteBuffer b = ByteBuffer.allocate(goodContent.length+5);
      b.put(badCipher);
      b.put(goodChecksum);
      b.put(goodContent);
      EncryptionUtils.decrypt(EncryptionUtils.base64Encode(b.array()));
      Assert.fail("Decryption should have failed");
    }
    catch(Exception e) {
      // decrypt wraps the failure, so the reason is read from the cause's message.
      Assert.assertTrue(e.getCause().getMessage().contains("Can't determine cipher"));
    }

    // Fake checksum.
    try {
      ByteBuffer b = ByteBuffer.allocate(goodContent.length+5);
      b.put(goodCipher);
      b.put(badChecksum);
      b.put(goodContent);
      EncryptionUtils.decrypt(EncryptionUtils.base64Encode(b.array()));
      Assert.fail("Decryption should have failed");
    }
    catch(Exception e) {
      Assert.assertTrue(e.getCause().getMessage().contains("Checksum doesn't match"));
    }

    // No metadata.
    try {
      // Four bytes are fewer than the five-byte header, and decrypt must fail because the metadata
      // is missing.
      EncryptionUtils.decrypt(EncryptionUtils.base64Encode(badEncrypt));
      Assert.fail("Decryption should have failed");
    }
    catch(Exception e) {
      Assert.assertTrue(e.getCause().getMessage().contains("Encryption metadata not present"));
    }
  }

  /**
   * Tests signing a string and verifying the signature.
   *
   * @throws Exception if signing fails
   */
  @Test
  public void testSigning() throws Exception {
    EncryptionUtils utils = new EncryptionUtils();
    String input = "Example 123";
    String signed = sign(input);
    System.err.println(signed);
    // The test passes only if checkSignature accepts a signature made with this key file over the
    // same input.
    Assert.assertTrue(EncryptionUtils.checkSignature(signed, input));
  }

  /**
   * Placeholder keystore test.
   *
   * @throws Exception never
   */
  @Test
  public void testKeystore() throws Exception {}

  /**
   * Generates a new signature on a string.
   *
   * @param s The string to sign.
   * @return the Base64 encoded signature
   * @throws Exception if the key cannot be read or signing fails
   */
  public static String sign(String s) throws Exception {
    // The key is read from a file under the trunk directory as PKCS#8 bytes and turned into an RSA
    // private key.
    File f = new File(KernelTestUtils.getTrunkDirectory(), "/sdk/runtime/bradatoOnly/key.prv");
    byte[] b = FileUtils.readFileToByteArray(f);
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    KeySpec ks = new PKCS8EncodedKeySpec(b);
    RSAPrivateKey privKey = (RSAPrivateKey) keyFactory.generatePrivate(ks);
    // The provider is named explicitly, so getInstance throws if SunRsaSign is not installed.
    Signature sign = Signature.getInstance("SHA256withRSA", "SunRsaSign");
    log.trace("SIGN: " + sign.getProvider() + "  :  " + sign.toString() + "  :  " + sign.getAlgorithm());
    sign.initSign(privKey);
    // The input is signed as UTF-8 bytes, so verification must use the same encoding.
    sign.update(s.getBytes("UTF-8"));
    return EncryptionUtils.base64Encode(sign.sign());
  }

  /**
   * tests md5 string.
   */
  @Test
  public void testmd5() {
    String foo = "http://www.ffoo.com:asdlkfsadlkj4309kjsdv";
    // This only logs the digest, so the test fails only if md5 throws.
    log.trace(EncryptionUtils.md5(foo));
  }

  @Test
  public void testDecryptIfEncrypted() {
    String foo = "encrypt";
    String bar = "dontencrypt";

    foo = EncryptionUtils.encrypt(foo);

    // decryptIfEncrypted must decrypt a value produced by encrypt and return a plain string
    // unchanged.
    Assert.assertTrue("encrypt".equals(EncryptionUtils.decryptIfEncrypted(foo)));
    Assert.assertTrue("dontencrypt".equals(EncryptionUtils.decryptIfEncrypted(bar)));
  }

}
