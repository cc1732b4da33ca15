/*
 * Builds a mailto intent to the support address with a subject and shows it in a chooser.
 */
package app.mail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.obd.StringIds;

/** Opens a mail to support in the user's mail app. */
public abstract class MailHelper {

	public static void sendMail(Context context, String subject) {
		// ACTION_SENDTO with a mailto Uri limits the choice to mail apps, and the address comes
		// from the supportEmail string resource.
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(StringIds.supportEmail)));
		mail.putExtra(Intent.EXTRA_SUBJECT, subject);
		context.startActivity(Intent.createChooser(mail, context.getString(StringIds.sendChooserTitle)));
	}
}
