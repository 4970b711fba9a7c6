/*
 * Gson adapter that stores a File as a JSON object with a single "path" property holding its
 * absolute path, and rebuilds the File from that property.
 */
package nl.cyrolia.stack.android.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.lang.reflect.Type;

public class FileAdapter implements JsonSerializer<File>, JsonDeserializer<File> {
	
	@Override
	public File deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Anything other than a JSON object, such as a JSON string or array, deserializes to null
		// instead of throwing.
		if(json instanceof JsonObject) {
			String path = ((JsonObject)json).get("path").getAsString();
			return new File(path);
		} else {
			return null;
		}
	}
	
	@Override
	public JsonElement serialize(File src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = new JsonObject();
		// The absolute path is stored, so a relative File comes back as an absolute one after a
		// round trip.
		object.addProperty("path", src.getAbsolutePath());
		return object;
	}

}
