/*
 * Shows when an upload was added, as relative text, by passing SingleUpload.getAdded to a relative
 * date-time formatter.
 */
package nl.cyrolia.stack.android.util.formatters;

import android.content.Context;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import nl.cyrolia.stack.android.uploads.status.SingleUpload;

public class LastModifiedRelativeUploadFormatter implements Formatter<SingleUpload>{
	
	private final LastModifiedRelativeDateTimeFormatter dateTimeFormatter;

	public LastModifiedRelativeUploadFormatter(Context context) {
		// getNow is forwarded to this object at format time, so a subclass override of getNow here
		// decides the current time the relative buckets use.
		dateTimeFormatter = new LastModifiedRelativeDateTimeFormatter(context) {
			@Override
			protected DateTime getNow() {
				return LastModifiedRelativeUploadFormatter.this.getNow();
			}
		};
	}
	
	@Override
	public String format(SingleUpload source) {
		return dateTimeFormatter.format(source.getAdded());
	}

	protected DateTime getNow() {
		return DateTime.now(TimeZone.getDefault());
	}

}
