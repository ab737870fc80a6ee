// Stand-in for the Tencent COS SDK (not served): the settings of a COS service.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    final String region;
    final boolean https;
    final boolean accelerate;
    final String hostFormat;

    private CosXmlServiceConfig(Builder builder) {
        region = builder.region;
        https = builder.https;
        accelerate = builder.accelerate;
        hostFormat = builder.hostFormat;
    }

    /** the host that objects of the bucket live on */
    public String getHost(String bucket) {
        String host = hostFormat != null ? hostFormat
                : "${bucket}.cos" + (accelerate ? ".accelerate" : ".${region}") + ".myqcloud.com";
        return host.replace("${bucket}", bucket).replace("${region}", region == null ? "" : region);
    }

    public boolean isHttps() {
        return https;
    }

    public static class Builder {
        private String region;
        private boolean https = true;
        private boolean accelerate;
        private String hostFormat;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public Builder setAccelerate(boolean accelerate) {
            this.accelerate = accelerate;
            return this;
        }

        public Builder setHostFormat(String hostFormat) {
            this.hostFormat = hostFormat;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
