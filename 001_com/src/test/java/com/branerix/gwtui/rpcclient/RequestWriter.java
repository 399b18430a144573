/*
 * Builds the text of a GWT RPC request: each write call appends tokens, and toString assembles the
 * final payload from them. Strings go into a table and are referred to by a 1-based index, with 0
 * meaning null, while an object written a second time becomes a negative back-reference.
 * writeObject emits the type signature from the serialization policy, then serialize handles
 * custom serializers, arrays, enums or policy-ordered fields, recursing up the superclass chain.
 * The string table, tokens and seen objects only grow, so one instance should build one request,
 * with toString called after all writes.
 */
package com.branerix.gwtui.rpcclient;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;
import com.google.gwt.user.server.Base64Utils;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a GWT RPC request (stream version 7, no flags) as the browser's client does: the string table, then the
 * tokens, separated by '|'. Objects are written with their type signature (name/CRC of the serialization policy),
 * then their fields as the policy orders them (subclass first), or through GWT's custom field serializers.
 */
class RequestWriter implements SerializationStreamWriter
{
    /**
     * Supplies the type signatures and the field lists used for each class.
     */
    private final SerializationPolicy m_policy;
    /**
     * String table in order of first use; a string's wire index is its position plus one.
     */
    private final List<String> m_strings = new ArrayList<>();
    /**
     * Lets repeated equal strings share one table entry and one index.
     */
    private final Map<String, Integer> m_stringIndexes = new HashMap<>();
    /**
     * Body tokens in the order they were written.
     */
    private final List<String> m_tokens = new ArrayList<>();
    /**
     * Identity map, so equal but distinct objects are still written separately; the value is the
     * order in which each object was first written, counting from 0.
     */
    private final Map<Object, Integer> m_objects = new IdentityHashMap<>();

    RequestWriter(SerializationPolicy a_policy)
    {
        m_policy = a_policy;
    }

    @Override
    public String toString()
    {
        // Header is version 7, flags 0, then the string count; strings "a","b" with tokens "1","2"
        // give 7|0|2|a|b|1|2|.
        StringBuilder request = new StringBuilder("7|0|").append(m_strings.size()).append('|');
        for (String string : m_strings)
        {
            // Backslash is escaped first so that the backslashes added for '|' and NUL are not
            // doubled again; a '|' becomes \! so it cannot split the payload.
            request.append(string.replace("\\", "\\\\").replace("|", "\\!").replace("\0", "\\0")).append('|');
        }
        for (String token : m_tokens)
        {
            request.append(token).append('|');
        }
        return request.toString();
    }

    @Override
    public void writeBoolean(boolean a_value)
    {
        m_tokens.add(a_value ? "1" : "0");
    }

    @Override
    public void writeByte(byte a_value)
    {
        m_tokens.add(Byte.toString(a_value));
    }

    @Override
    public void writeChar(char a_value)
    {
        // Written as the numeric char code, so 'A' becomes 65.
        m_tokens.add(Integer.toString(a_value));
    }

    @Override
    public void writeDouble(double a_value)
    {
        m_tokens.add(Double.toString(a_value));
    }

    @Override
    public void writeFloat(float a_value)
    {
        // Widened to double, so 0.1f is written as 0.10000000149011612.
        writeDouble(a_value);
    }

    @Override
    public void writeInt(int a_value)
    {
        m_tokens.add(Integer.toString(a_value));
    }

    @Override
    public void writeLong(long a_value)
    {
        // Longs use GWT's base-64 text instead of decimal.
        m_tokens.add(Base64Utils.toBase64(a_value));
    }

    @Override
    public void writeShort(short a_value)
    {
        m_tokens.add(Short.toString(a_value));
    }

    @Override
    public void writeString(String a_value)
    {
        // Null never enters the table; it is the index token 0.
        if (a_value == null)
        {
            m_tokens.add("0");
            return;
        }
        Integer index = m_stringIndexes.get(a_value);
        if (index == null)
        {
            m_strings.add(a_value);
            // The size after adding is the 1-based index, so the first string gets 1.
            index = m_strings.size();
            m_stringIndexes.put(a_value, index);
        }
        m_tokens.add(index.toString());
    }

    @Override
    public void writeObject(Object a_object) throws SerializationException
    {
        if (a_object == null)
        {
            // A null object is the same token 0 as a null string.
            writeString(null);
            return;
        }
        Integer seen = m_objects.get(a_object);
        if (seen != null)
        {
            // The object first written as number n is referred to as -(n+1), so the first object
            // repeated is -1.
            writeInt(-(seen + 1));
            return;
        }
        // Registered before its fields are written, so a cycle back to this object becomes a
        // back-reference instead of endless recursion.
        m_objects.put(a_object, m_objects.size());
        // An enum constant with a body is an anonymous subclass; its declaring class gives the
        // enum's own type for the signature and the field walk.
        Class<?> type = a_object instanceof Enum ? ((Enum<?>) a_object).getDeclaringClass() : a_object.getClass();
        // The signature is a table string like any other, so the same type repeated costs only an
        // index.
        writeString(SerializabilityUtil.encodeSerializedInstanceReference(type, m_policy));
        serialize(a_object, type);
    }

    /** Writes a value of the declared type: primitives and strings directly, other values as objects. */
    void writeValue(Object a_value, Class<?> a_type) throws SerializationException
    {
        // The declared type, not the runtime one, picks the writer: an int field is a bare number,
        // while an Integer field goes through writeObject with its signature.
        if (a_type == boolean.class)
            writeBoolean((Boolean) a_value);
        else if (a_type == byte.class)
            writeByte((Byte) a_value);
        else if (a_type == char.class)
            writeChar((Character) a_value);
        else if (a_type == double.class)
            writeDouble((Double) a_value);
        else if (a_type == float.class)
            writeFloat((Float) a_value);
        else if (a_type == int.class)
            writeInt((Integer) a_value);
        else if (a_type == long.class)
            writeLong((Long) a_value);
        else if (a_type == short.class)
            writeShort((Short) a_value);
        else if (a_type == String.class)
            writeString((String) a_value);
        else
            writeObject(a_value);
    }

    private void serialize(Object a_object, Class<?> a_type) throws SerializationException
    {
        try
        {
            // A custom field serializer takes precedence over the array, enum and field handling
            // below.
            Class<?> custom = SerializabilityUtil.hasCustomFieldSerializer(a_type);
            if (custom != null)
            {
                staticMethod(custom, "serialize", SerializationStreamWriter.class).invoke(null, this, a_object);
            }
            else if (a_type.isArray())
            {
                int length = Array.getLength(a_object);
                // The length comes first, then each element by the component type, so int[]
                // elements are bare numbers and Object[] elements full objects.
                writeInt(length);
                for (int i = 0; i < length; i++)
                {
                    writeValue(Array.get(a_object, i), a_type.getComponentType());
                }
            }
            else if (a_type.isEnum())
            {
                // Only the ordinal is written, so reordering the constants changes the wire value.
                writeInt(((Enum<?>) a_object).ordinal());
            }
            else
            {
                // Only this class's own fields, in the policy's order; superclass fields follow
                // after.
                for (Field field : SerializabilityUtil.applyFieldSerializationPolicy(a_type, m_policy))
                {
                    // Needed to read private fields.
                    field.setAccessible(true);
                    writeValue(field.get(a_object), field.getType());
                }
                Class<?> superclass = a_type.getSuperclass();
                // Recursion stops at a superclass whose fields the policy excludes, or when there
                // is no superclass.
                if (superclass != null && m_policy.shouldSerializeFields(superclass))
                {
                    serialize(a_object, superclass);
                }
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new SerializationException("Cannot serialize " + a_type.getName() + ": " + e, e);
        }
    }

    /** @return the static method of a custom field serializer whose first parameter is of the given type */
    static Method staticMethod(Class<?> a_serializer, String a_name, Class<?> a_firstParameter) throws NoSuchMethodException
    {
        // getMethods returns public methods only, inherited ones included.
        for (Method method : a_serializer.getMethods())
        {
            if (method.getName().equals(a_name) && java.lang.reflect.Modifier.isStatic(method.getModifiers())
                && method.getParameterCount() >= 1 && method.getParameterTypes()[0] == a_firstParameter)
            {
                return method;
            }
        }
        // ResponseReader catches this when looking for instantiate and then falls back to its own
        // construction.
        throw new NoSuchMethodException(a_serializer.getName() + "." + a_name);
    }
}
