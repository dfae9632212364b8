/*
 * Opens an Android share chooser for plain text and a mailto composer. show saves its arguments in
 * static fields and then posts a runnable to the UI thread that reads those fields. A second call
 * made before the runnable runs therefore replaces the text the first one shares. When apps match,
 * show builds one explicit LabeledIntent per matching activity, sorted by display name, and
 * adjusts the text for particular packages. openMail starts its intent on the calling thread.
 */
package jp.co.albetro.USEPlusLib.naitive;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.albetro.USEPlusLib.utility.CocosHelper;

public class NaitiveShareDialog {

    private static String mSubject;
    private static String mText;
    private static String mHashtag;



    public static void show(final String subject, final String text, final String hashtag) {
        // These fields are read later by the UI-thread runnable, not right away.
        mSubject = subject;
        mText = text;
        mHashtag = hashtag;

        CocosHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Context context = CocosHelper.getContext();
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
                intent.putExtra(Intent.EXTRA_TEXT, mText);

                PackageManager pm = context.getPackageManager();
                // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the
                // ones startActivity can launch.
                final List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                if (activityList.isEmpty()) {
                    // With no matching app, a plain chooser over the base intent is shown.
                    context.startActivity(Intent.createChooser(intent, "共有"));
                }
                else {
                    final List<Intent> targetIntents = new ArrayList<Intent>();
                    String packageName;
                    // Sorting by display label fixes the order of the entries in the chooser.
                    Collections.sort(activityList, new ResolveInfo.DisplayNameComparator(context.getPackageManager()));
                    for (final ResolveInfo app : activityList) {
                        // Each target gets a copy, so extras set for one package do not carry over
                        // to the others.
                        final Intent targetIntent = new Intent(intent);
                        packageName = app.activityInfo.packageName;

                        // This is the Facebook package name
                        if (packageName.equals("com.facebook.katana")) {
                            targetIntent.putExtra(Intent.EXTRA_TEXT, mText);
                        }
                        else if (packageName.equals("com.twitter.android")) {
                            // Only this package gets the hashtag, e.g. text "Hi" and hashtag "tag"
                            // give "Hi #tag".
                            targetIntent.putExtra(Intent.EXTRA_TEXT, mText + " #" + mHashtag);
                        }

                        // An explicit component makes each entry open exactly that activity.
                        targetIntent.setClassName(packageName, app.activityInfo.name);
                        // LabeledIntent carries the app's own label and icon into the chooser.
                        targetIntents.add(new LabeledIntent(targetIntent, packageName, app.loadLabel(pm), app.icon));
                    }

                    // The last target becomes the chooser's base intent; the rest are added as initial intents.
                    final Intent chooserIntent = Intent.createChooser(targetIntents.remove(targetIntents.size() - 1), "共有");
                    // toArray runs after the removal, so the base intent is not listed twice. For
                    // example, apps A, B and C make C the base and A and B the initial intents.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targetIntents.toArray(new LabeledIntent[targetIntents.size()]));
                    context.startActivity(chooserIntent);
                }
            }
        });

    }

    public static void openMail(String address, String subject, String body) {
        // The address is added to the mailto scheme as given; ACTION_SENDTO with mailto narrows
        // the handlers to mail apps.
        Uri uri = Uri.parse("mailto:"+address);

        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        mailIntent.putExtra(Intent.EXTRA_TEXT, body);

        Context context = CocosHelper.getContext();
        try {
            context.startActivity(mailIntent);
        } catch (ActivityNotFoundException e) {
            // No app handles mailto:, so no mail opens.
        }
    }

}
