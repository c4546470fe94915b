// Stand-in for the Facebook, Google and Twitter sign-in SDKs (they need the providers' apps and servers): a sign-in reports no account unless a test's own call has supplied an identity for that provider.
package social;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * One sign-in per {@link #signIn} call, answered on the main thread like the SDKs' callbacks: the
 * identity supplied for the provider (used up by that sign-in), or a cancelled sign-in.
 */
public final class SocialSignIn {

    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String TWITTER = "twitter";

    /** Identities waiting for the next sign-in, by provider. */
    private static final Map<String, Identity> supplied = new HashMap<>();

    private SocialSignIn() {
    }

    /** Test hook: the next sign-in with this provider answers with this account. */
    public static synchronized void supplyIdentity(String provider, Identity identity) {
        supplied.put(provider, identity);
    }

    public static void signIn(String provider, final Callback callback) {
        final Identity identity;
        synchronized (SocialSignIn.class) {
            identity = supplied.remove(provider);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (identity == null) {
                    callback.onCancelled();
                } else {
                    callback.onSignedIn(identity);
                }
            }
        });
    }

    /** The account a provider reports: its user id there, e-mail, names and picture. */
    public static final class Identity {
        private final String id;
        private final String email;
        private final String firstName;
        private final String lastName;
        private final Uri photoUri;

        public Identity(String id, String email, String firstName, String lastName, Uri photoUri) {
            this.id = id;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.photoUri = photoUri;
        }

        public String getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public Uri getPhotoUri() {
            return photoUri;
        }
    }

    public interface Callback {
        void onSignedIn(Identity identity);

        void onCancelled();
    }
}
