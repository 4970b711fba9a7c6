/*
 * Shows a node's modification time as relative text by passing it to a relative date-time
 * formatter. The inner formatter is an anonymous subclass whose getNow calls this class's getNow
 * at format time, so overriding getNow here also moves the reference time the buckets are measured
 * against.
 */
package nl.cyrolia.stack.android.util.formatters;

import android.content.Context;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import nl.cyrolia.stack.android.backend.nodes.Node;

public class LastModifiedRelativeNodeFormatter implements Formatter<Node>{
	
	private final LastModifiedRelativeDateTimeFormatter dateTimeFormatter;

	public LastModifiedRelativeNodeFormatter(Context context) {
		dateTimeFormatter = new LastModifiedRelativeDateTimeFormatter(context) {
			@Override
			protected DateTime getNow() {
				return LastModifiedRelativeNodeFormatter.this.getNow();
			}
		};
	}
	
	@Override
	public String format(Node source) {
		return dateTimeFormatter.format(source.getModifiedAsDateTime());
	}

	protected DateTime getNow() {
		return DateTime.now(TimeZone.getDefault());
	}

}
