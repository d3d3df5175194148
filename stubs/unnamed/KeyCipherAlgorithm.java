// Stand-in for flutter_secure_storage's KeyCipherAlgorithm (compile shell; issue 9 fills it).
package unnamed;

public enum KeyCipherAlgorithm {
    RSA_ECB_OAEPwithSHA_256andMGF1Padding;

    public final KeyCipherFactory factory = new KeyCipherFactory();
}
