package app.IxmeLia;

import java.net.URI;

import org.apache.http.HttpHost;

public class Constants {


        /**
         * Box API key.
         */
        public static final String API_KEY = "YOUR_BOX_API_KEY";

        /**
         * Preferences key under which the Box authentication token is stored.
         */
        public static final String PREFS_KEY_AUTH_TOKEN = "AUTH_TOKEN";
        /**
         * Name of the private preferences file that holds the Box auth token.
         */
        public static final String PREFS_FILE_NAME = "prefs";

        /**
         * Address of the Box server: the system property box.server, https://www.box.net unless set.
         */
        public static String boxServer() {
                return System.getProperty("box.server", "https://www.box.net");
        }

        /**
         * The Box server as the target host of the HTTP client calls.
         */
        public static HttpHost boxHost() {
                URI server = URI.create(boxServer());
                return new HttpHost(server.getHost(), server.getPort(), server.getScheme());
        }

}
