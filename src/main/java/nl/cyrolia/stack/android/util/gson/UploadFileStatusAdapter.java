/*
 * A Gson adapter pair. serialize writes a status's code as a JSON string, and deserialize maps a
 * string back through UploadFileStatus.fromCode. It takes effect only where it is registered with
 * a GsonBuilder for UploadFileStatus.
 */
package nl.cyrolia.stack.android.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import nl.cyrolia.stack.android.backup.common.domain.UploadFileStatus;

/**
 * Stores an UploadFileStatus as its code string, e.g. "FINISHED"; an unknown code reads back as
 * UNKNOWN.
 */
public class UploadFileStatusAdapter implements JsonSerializer<UploadFileStatus>, JsonDeserializer<UploadFileStatus> {

	@Override
	public UploadFileStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// A missing element or JSON null gives a null field, not UNKNOWN.
		if (json == null || json.isJsonNull()) {
			return null;
		}
		// A number primitive is read as its text before the lookup; a JSON object makes
		// getAsString throw.
		return UploadFileStatus.Companion.fromCode(json.getAsString());
	}

	@Override
	public JsonElement serialize(UploadFileStatus src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.getCode());
	}

}
