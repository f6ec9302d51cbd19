// Stand-in for Google Play services' SignInOptions (not on the build): the default options that
// ServiceHost's mode 0 (client settings) keeps.
package options;

public final class ClientOptions {
    public static final ClientOptions DEFAULT = new ClientOptions();
}
