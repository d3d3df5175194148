// Stand-in for flutter_secure_storage's KeyCipherAlgorithm: the RSA-OAEP key cipher, the only one the code names.
package unnamed;

public enum KeyCipherAlgorithm {
    RSA_ECB_OAEPwithSHA_256andMGF1Padding;

    public final KeyCipherFactory factory = new KeyCipherFactory(null);
}
