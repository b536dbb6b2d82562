package app.IxmeLia;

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

}
