package com.velnedor.iesClient.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 在比對 json 到 bean 的時候，將空字串比對成數字 0。
 * Covers int, long, float and double, primitive or boxed. An empty or blank string reads as 0, a
 * numeric string is parsed, and a JSON null stays null (Gson then keeps a primitive field's
 * default). Every other type is left to Gson. T only names the bean the factory is registered for.
 */
public class EmptyToNumberAdapterFactory<T> implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <E> TypeAdapter<E> create(Gson gson, TypeToken<E> type) {
        Class<? super E> rawType = type.getRawType();
        if (rawType == int.class || rawType == Integer.class) {
            return (TypeAdapter<E>) new NumberAdapter(Integer.class);
        }
        if (rawType == long.class || rawType == Long.class) {
            return (TypeAdapter<E>) new NumberAdapter(Long.class);
        }
        if (rawType == double.class || rawType == Double.class) {
            return (TypeAdapter<E>) new NumberAdapter(Double.class);
        }
        if (rawType == float.class || rawType == Float.class) {
            return (TypeAdapter<E>) new NumberAdapter(Float.class);
        }
        return null;
    }

    private static class NumberAdapter extends TypeAdapter<Number> {

        private final Class<? extends Number> numberType;

        NumberAdapter(Class<? extends Number> numberType) {
            this.numberType = numberType;
        }

        @Override
        public Number read(JsonReader reader) throws IOException {
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            // nextString also returns a JSON number as its text, so both forms go through the
            // same parse below.
            String text = reader.nextString().trim();
            if (text.length() == 0) {
                text = "0";
            }
            try {
                if (numberType == Float.class) {
                    return Float.valueOf(text);
                } else if (numberType == Double.class) {
                    return Double.valueOf(text);
                }
                try {
                    if (numberType == Integer.class) {
                        return Integer.valueOf(text);
                    }
                    return Long.valueOf(text);
                } catch (NumberFormatException e) {
                    // Like Gson's own int reading, a whole value written as "3.0" is accepted.
                    double value = Double.parseDouble(text);
                    if (numberType == Integer.class && value == (int) value) {
                        return (int) value;
                    }
                    if (numberType == Long.class && value == (long) value) {
                        return (long) value;
                    }
                    throw e;
                }
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException("cannot parse json number '" + text + "'", e);
            }
        }

        @Override
        public void write(JsonWriter writer, Number value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }
}
