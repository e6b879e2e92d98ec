/*
 * For each type Gson looks up, the factory either declines or wraps the adapter Gson would
 * otherwise have used, so only reading gains the hook while writing passes straight through.
 */
package com.ralvidor.darkmatter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson factory that calls postDeserialize() on every object implementing PostDeserialize right
 * after Gson has read it.
 */
public class PostDeserializeEnabler implements TypeAdapterFactory {

	public interface PostDeserialize {
		void postDeserialize();
	}

	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		if (!PostDeserialize.class.isAssignableFrom(type.getRawType())) {
			// Returning null lets Gson go on to its other factories for types without the hook.
			return null;
		}
		// getDelegateAdapter skips this factory, so the wrapper never finds itself again and
		// recurses.
		final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
		return new TypeAdapter<T>() {
			@Override
			public void write(JsonWriter out, T value) throws IOException {
				delegate.write(out, value);
			}

			@Override
			public T read(JsonReader in) throws IOException {
				T obj = delegate.read(in);
				// A JSON null reads as a null object, which has no hook to call.
				if (obj != null) {
					((PostDeserialize) obj).postDeserialize();
				}
				return obj;
			}
		};
	}
}
