/*
 * Builds JSON text in memory: each fluent method forwards one call to a JsonWriter that writes
 * into a StringWriter and returns this for chaining. An IOException is rethrown through
 * ExceptionUtil.propagate, which must be unchecked because no method declares it. The accumulated
 * text is read back with toString or copied out with writeTo, and both flush the writer first.
 * Calls must follow JsonWriter's own nesting order, for example beginObject, name, value,
 * endObject.
 */
package com.tapjoy.internal;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 * Wrapper of {@link JsonWriter} that uses a {@link StringWriter}.
 */
public final class JsonStringWriter implements JsonWritable {
    /**
     * Holds all text written so far, and nothing ever clears it, so each toString returns the
     * whole document.
     */
    public final StringWriter buffer;
    /**
     * Writes into buffer. Its out stream is flushed before buffer is read.
     */
    public final JsonWriter jsonWriter;

    /**
     * Writes one value into a fresh instance and returns it, so toJson(someMap) gives that map's
     * JSON without a manual flush.
     */
    public static String toJson(Object value) {
        return new JsonStringWriter().value(value).toString();
    }

    public JsonStringWriter() {
        this.buffer = new StringWriter();
        this.jsonWriter = new JsonWriter(buffer);
    }

    public JsonStringWriter beginArray() {
        try {
            jsonWriter.beginArray();
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
        return this;
    }

    public JsonStringWriter endObject() {
        try {
            jsonWriter.endObject();
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
        return this;
    }

    public JsonStringWriter name(String name) {
        try {
            jsonWriter.name(name);
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
        return this;
    }

    public JsonStringWriter value(Object value) {
        try {
            jsonWriter.value(value);
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
        return this;
    }

    public JsonStringWriter beginObject() {
        try {
            jsonWriter.beginObject();
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
        return this;
    }

    public JsonStringWriter valueMap(Map value) {
        try {
            jsonWriter.valueMap(value);
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
        return this;
    }

    public JsonStringWriter valueCollection(Collection value) {
        try {
            jsonWriter.valueCollection(value);
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
        return this;
    }

    public JsonStringWriter valueString(String value) {
        try {
            jsonWriter.valueString(value);
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
        return this;
    }

    public JsonStringWriter valueNumber(Number value) {
        try {
            jsonWriter.valueNumber(value);
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
        return this;
    }

    public JsonStringWriter valueWritable(JsonWritable value) {
        try {
            jsonWriter.valueWritable(value);
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
        return this;
    }

    public JsonStringWriter valueLong(long value) {
        try {
            jsonWriter.valueLong(value);
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
        return this;
    }

    public JsonStringWriter nullValue() {
        try {
            jsonWriter.nullValue();
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
        return this;
    }

    @Override
    public void writeTo(Writer writer) {
        try {
            // Flushing pushes any text JsonWriter has not yet passed on into buffer, so the copy
            // is complete.
            jsonWriter.out.flush();
            writer.write(buffer.toString());
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
    }

    @Override
    public String toString() {
        try {
            // Without this flush, characters still held by out could be missing from the returned
            // string.
            jsonWriter.out.flush();
            return buffer.toString();
        } catch (IOException e) {
            throw ExceptionUtil.propagate(e);
        }
    }

}
