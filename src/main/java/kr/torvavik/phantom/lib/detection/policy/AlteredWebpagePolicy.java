/*
 * Immutable settings for AlteredWebpage: a point weight plus a page URL, a public key, a signature
 * algorithm name and a signature. All four strings are stored and returned exactly as passed.
 * Nothing here parses or validates them, so a null or malformed value reaches the evaluator
 * unchanged.
 */
package kr.torvavik.phantom.lib.detection.policy;

import kr.torvavik.phantom.lib.detection.item.AlteredWebpage;

public class AlteredWebpagePolicy extends EvaluationPolicy implements AlteredWebpage.GetAlteredWebpagePolicy {
    private String pageUrl;
    private String publicKey;
    private String signatureAlgorithm;
    private String signature;

    public AlteredWebpagePolicy(int point, String pageUrl, String publicKey, String signatureAlgorithm, String signature) {
        super(point);
        this.pageUrl = pageUrl;
        this.publicKey = publicKey;
        this.signatureAlgorithm = signatureAlgorithm;
        this.signature = signature;
    }

    @Override
    public String getPageUrl() {
        return pageUrl;
    }

    @Override
    public String getPublicKey() {
        return publicKey;
    }

    @Override
    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    @Override
    public String getSignature() {
        return signature;
    }
}
