/*
 * Holds a URL and a followed flag together with the point weight. setHasRequested replaces the URL
 * with an empty string, so getUrl changes after that call while isFollowed keeps its constructed
 * value.
 */
package kr.torvavik.phantom.lib.detection.policy;

import kr.torvavik.phantom.lib.detection.item.URLFollowing;

public class URLFollowingPolicy extends EvaluationPolicy implements URLFollowing.GetURLFollowingPolicy {
    private String url;
    private boolean followed;

    public URLFollowingPolicy(int point, String url, boolean is_followed) {
        super(point);
        this.url = url;
        this.followed = is_followed;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean isFollowed() {
        return followed;
    }

    @Override
    public void setHasRequested() {

        // Only the URL is reset; followed is left as constructed.
        this.url = "";
    }
}
