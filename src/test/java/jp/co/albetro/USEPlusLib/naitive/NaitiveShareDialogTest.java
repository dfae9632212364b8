/*
 * Checks NaitiveShareDialog against share targets installed on the Robolectric device. show gives
 * a chooser whose base and initial intents depend on which text/plain receivers exist, while
 * openMail starts a mailto intent directly. Each test starts AppActivity, and the asserts read the
 * intents it started.
 */
package jp.co.albetro.USEPlusLib.naitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;

import jp.co.albetro.UltrasoundBarrier.AppActivity;
import jp.co.albetro.UltrasoundBarrier.SharingApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NaitiveShareDialogTest {
    private AppActivity app;

    @Before
    public void startEngine() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Calls show with fixed strings, idles the main looper so anything it posted runs, and returns
     * the next started intent after checking that it is a chooser.
     */
    private Intent share() {
        NaitiveShareDialog.show("subject", "text", "tag");
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    @Test
    public void sharesThroughEachAppSortedByLabelWithTheHashtagForTwitterOnly() {
        SharingApps.install(app, "jp.naver.line.android", "LINE");
        SharingApps.install(app, "com.twitter.android", "Twitter");
        SharingApps.install(app, "com.facebook.katana", "Facebook");

        Intent chooser = share();

        // Installed as LINE, Twitter, Facebook, the targets come out as Twitter in the base
        // intent, with the hashtag appended after a space, then Facebook and LINE in label order
        // as initial intents, each with the plain text and the subject.
        Intent base = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", base.getComponent().getPackageName());
        assertEquals("com.twitter.android.ShareActivity", base.getComponent().getClassName());
        assertEquals("text #tag", base.getStringExtra(Intent.EXTRA_TEXT));
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(2, initial.length);
        assertEquals("com.facebook.katana", ((Intent) initial[0]).getComponent().getPackageName());
        assertEquals("text", ((Intent) initial[0]).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("jp.naver.line.android", ((Intent) initial[1]).getComponent().getPackageName());
        assertEquals("subject", ((Intent) initial[1]).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withNoSharingAppAPlainChooserWrapsTheGenericIntent() {
        Intent chooser = share();

        Intent base = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, base.getAction());
        // With no receiver installed, the generic ACTION_SEND is the only intent: it has no
        // component, and its text carries no hashtag.
        assertNull(base.getComponent());
        assertEquals("text", base.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
    }

    @Test
    public void mailGoesToTheAddressAsGiven() {
        NaitiveShareDialog.openMail("a@b.jp", "subject", "body");

        // No looper idle is needed here, because openMail has started the mail intent by the time
        // it returns, and it uses no chooser.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:a@b.jp"), mail.getData());
        assertEquals("subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
