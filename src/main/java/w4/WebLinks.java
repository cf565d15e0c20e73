package w4;

/**
 * The app's web pages, opened in the browser from the consent and settings screens.
 */
public class WebLinks {
    public static final String PRIVACY_POLICY_URL = "https://docs.example/privacy-policy";
    public static final String TERMS_URL = "https://docs.example/terms-of-service";
}
