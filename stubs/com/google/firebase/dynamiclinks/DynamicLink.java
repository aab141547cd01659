// Stand-in for Firebase Dynamic Links' com.google.firebase.dynamiclinks.DynamicLink with its Builder and parameter classes (outside library; formerly a7.c_2 for DynamicLink.Builder, and a7.b_2, a7.e_2, a7.d_2 and a7.f_2 with their a_2 builders for AndroidParameters, IosParameters, GoogleAnalyticsParameters and SocialMetaTagParameters).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class DynamicLink {

    // The short-link service is not reachable, so the build fails.
    public static class Builder {
        /**
         * Each setter here ignores its argument and returns the same builder, unlike the Firebase
         * builder, which keeps the value for the link it builds.
         */
        public Builder setLink(Uri link) {
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters parameters) {
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            return this;
        }

        /**
         * The suffix option is ignored and no request is made; the task fails on the main looper
         * every time.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            return Task.failed("Dynamic link service not reachable");
        }
    }

    public static class AndroidParameters {

        public static class Builder {
            public Builder(String packageName) {
            }

            public Builder setFallbackUrl(Uri fallback) {
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static class IosParameters {

        public static class Builder {
            public Builder(String bundleId) {
            }

            public Builder setAppStoreId(String id) {
                return this;
            }

            public IosParameters build() {
                return new IosParameters();
            }
        }
    }

    public static class GoogleAnalyticsParameters {

        public static class Builder {
            public Builder setSource(String source) {
                return this;
            }

            public Builder setCampaign(String campaign) {
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters();
            }
        }
    }

    public static class SocialMetaTagParameters {

        public static class Builder {
            public Builder setTitle(String title) {
                return this;
            }

            public Builder setImageUrl(Uri image) {
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters();
            }
        }
    }
}
