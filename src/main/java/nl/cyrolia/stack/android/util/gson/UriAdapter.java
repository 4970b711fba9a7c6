/*
 * Gson adapter that writes a Uri as a plain JSON string of its text form and reads it back with
 * Uri.parse, so a content Uri round-trips as exactly its string.
 */
package nl.cyrolia.stack.android.util.gson;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UriAdapter implements JsonSerializer<Uri>, JsonDeserializer<Uri> {

	@Override
	public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// The element must hold a single string value; the Uri is built from that text with no
		// further conversion.
		final String stringUri = json.getAsString();
		return Uri.parse(stringUri);
	}

	@Override
	public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.toString());
	}
}
