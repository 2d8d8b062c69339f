/*
 * An immutable pair of strings built through Builder, which may leave either one null. SyncTask,
 * in the same package, reads the package-private fields into its query string.
 */
package client;

/** Which dictionary to sync: the country and the language of its pair. */
public class SyncRequest {

    final String country;
    final String language;

    private SyncRequest(Builder builder) {
        country = builder.country;
        language = builder.language;
    }

    public static class Builder {
        private String country;
        private String language;

        public Builder withCountry(String country) { this.country = country; return this; }

        public Builder withLanguage(String language) { this.language = language; return this; }

        public SyncRequest build() { return new SyncRequest(this); }
    }
}
