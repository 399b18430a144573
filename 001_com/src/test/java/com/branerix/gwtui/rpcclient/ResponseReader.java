package com.branerix.gwtui.rpcclient;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.server.Base64Utils;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;
import com.google.gwt.user.server.rpc.impl.SerializedInstanceReference;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the payload of a GWT RPC response ("//OK" or "//EX" cut off): a JavaScript array literal
 * {@code [tokens in reverse order..., [string table], flags, version]}, possibly in parts joined by
 * {@code .concat(}. Objects are rebuilt as the server's writer wrote them.
 */
class ResponseReader implements SerializationStreamReader
{
    private final SerializationPolicy m_policy;
    private final List<Object> m_tokens;
    private final List<Object> m_strings;
    private final List<Object> m_seen = new ArrayList<>();
    private int m_next;

    @SuppressWarnings("unchecked")
    ResponseReader(SerializationPolicy a_policy, String a_payload) throws SerializationException
    {
        m_policy = a_policy;
        m_tokens = new Parser(a_payload).array();
        if (m_tokens.size() < 3 || !(m_tokens.get(m_tokens.size() - 3) instanceof List))
        {
            throw new SerializationException("Not a GWT RPC response: " + a_payload);
        }
        m_strings = (List<Object>) m_tokens.get(m_tokens.size() - 3);
        m_next = m_tokens.size() - 4;
    }

    private String next() throws SerializationException
    {
        if (m_next < 0)
        {
            throw new SerializationException("Response ends too early");
        }
        return (String) m_tokens.get(m_next--);
    }

    @Override
    public boolean readBoolean() throws SerializationException
    {
        return !"0".equals(next());
    }

    @Override
    public byte readByte() throws SerializationException
    {
        return (byte) readInt();
    }

    @Override
    public char readChar() throws SerializationException
    {
        return (char) readInt();
    }

    @Override
    public double readDouble() throws SerializationException
    {
        return Double.parseDouble(next());
    }

    @Override
    public float readFloat() throws SerializationException
    {
        return (float) readDouble();
    }

    @Override
    public int readInt() throws SerializationException
    {
        return (int) Double.parseDouble(next());
    }

    @Override
    public long readLong() throws SerializationException
    {
        return Base64Utils.longFromBase64(next());
    }

    @Override
    public short readShort() throws SerializationException
    {
        return (short) readInt();
    }

    @Override
    public String readString() throws SerializationException
    {
        int index = readInt();
        return index == 0 ? null : (String) m_strings.get(index - 1);
    }

    @Override
    public Object readObject() throws SerializationException
    {
        int token = readInt();
        if (token < 0)
        {
            return m_seen.get(-(token + 1));
        }
        if (token == 0)
        {
            return null;
        }
        SerializedInstanceReference reference =
            SerializabilityUtil.decodeSerializedInstanceReference((String) m_strings.get(token - 1));
        try
        {
            Class<?> type = Class.forName(reference.getName(), false, getClass().getClassLoader());
            int index = m_seen.size();
            m_seen.add(null);
            Object instance = instantiate(type);
            m_seen.set(index, instance);
            deserialize(instance, type);
            return instance;
        }
        catch (ReflectiveOperationException e)
        {
            throw new SerializationException("Cannot read " + reference.getName() + ": " + e, e);
        }
    }

    /** Reads a value of the declared type. */
    Object readValue(Class<?> a_type) throws SerializationException
    {
        if (a_type == boolean.class)
            return readBoolean();
        if (a_type == byte.class)
            return readByte();
        if (a_type == char.class)
            return readChar();
        if (a_type == double.class)
            return readDouble();
        if (a_type == float.class)
            return readFloat();
        if (a_type == int.class)
            return readInt();
        if (a_type == long.class)
            return readLong();
        if (a_type == short.class)
            return readShort();
        if (a_type == String.class)
            return readString();
        return readObject();
    }

    private Object instantiate(Class<?> a_type) throws ReflectiveOperationException, SerializationException
    {
        Class<?> custom = SerializabilityUtil.hasCustomFieldSerializer(a_type);
        if (custom != null)
        {
            try
            {
                return RequestWriter.staticMethod(custom, "instantiate", SerializationStreamReader.class).invoke(null, this);
            }
            catch (NoSuchMethodException e)
            {
                // the default constructor then
            }
        }
        if (a_type.isArray())
        {
            return Array.newInstance(a_type.getComponentType(), readInt());
        }
        if (a_type.isEnum())
        {
            return a_type.getEnumConstants()[readInt()];
        }
        Constructor<?> constructor = a_type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private void deserialize(Object a_instance, Class<?> a_type) throws ReflectiveOperationException, SerializationException
    {
        Class<?> custom = SerializabilityUtil.hasCustomFieldSerializer(a_type);
        if (custom != null)
        {
            RequestWriter.staticMethod(custom, "deserialize", SerializationStreamReader.class).invoke(null, this, a_instance);
        }
        else if (a_type.isArray())
        {
            for (int i = 0; i < Array.getLength(a_instance); i++)
            {
                Array.set(a_instance, i, readValue(a_type.getComponentType()));
            }
        }
        else if (!a_type.isEnum())
        {
            for (Field field : SerializabilityUtil.applyFieldSerializationPolicy(a_type, m_policy))
            {
                Object value = readValue(field.getType());
                if (field.trySetAccessible())
                {
                    field.set(a_instance, value);
                }
                // else a field of java.base the JVM keeps closed (Throwable's message): read, not kept
            }
            Class<?> superclass = a_type.getSuperclass();
            if (superclass != null && m_policy.shouldDeserializeFields(superclass))
            {
                deserialize(a_instance, superclass);
            }
        }
    }

    /** Parses the JavaScript array literal: numbers and quoted strings become Strings, arrays Lists. */
    private static final class Parser
    {
        private final String m_text;
        private int m_pos;

        Parser(String a_text)
        {
            m_text = a_text.trim();
        }

        List<Object> array() throws SerializationException
        {
            expect('[');
            List<Object> values = new ArrayList<>();
            while (true)
            {
                skipSpace();
                char c = m_text.charAt(m_pos);
                if (c == ']')
                {
                    m_pos++;
                    if (m_text.startsWith(".concat([", m_pos))
                    {
                        m_pos += ".concat(".length() + 1;
                        continue;
                    }
                    if (m_text.startsWith(")", m_pos))
                    {
                        m_pos++;
                    }
                    return values;
                }
                if (c == ',')
                {
                    m_pos++;
                    continue;
                }
                if (c == '[')
                {
                    values.add(array());
                }
                else if (c == '"' || c == '\'')
                {
                    values.add(string(c));
                }
                else
                {
                    int start = m_pos;
                    while (",])".indexOf(m_text.charAt(m_pos)) < 0)
                    {
                        m_pos++;
                    }
                    values.add(m_text.substring(start, m_pos).trim());
                }
            }
        }

        private String string(char a_quote)
        {
            StringBuilder value = new StringBuilder();
            m_pos++;
            while (m_text.charAt(m_pos) != a_quote)
            {
                char c = m_text.charAt(m_pos++);
                if (c != '\\')
                {
                    value.append(c);
                    continue;
                }
                char escaped = m_text.charAt(m_pos++);
                switch (escaped)
                {
                    case 'u':
                        value.append((char) Integer.parseInt(m_text.substring(m_pos, m_pos + 4), 16));
                        m_pos += 4;
                        break;
                    case 'x':
                        value.append((char) Integer.parseInt(m_text.substring(m_pos, m_pos + 2), 16));
                        m_pos += 2;
                        break;
                    case 'n':
                        value.append('\n');
                        break;
                    case 'r':
                        value.append('\r');
                        break;
                    case 't':
                        value.append('\t');
                        break;
                    case 'b':
                        value.append('\b');
                        break;
                    case 'f':
                        value.append('\f');
                        break;
                    case 'v':
                        value.append('\u000b');
                        break;
                    case '0':
                        value.append('\0');
                        break;
                    default:
                        value.append(escaped);
                }
            }
            m_pos++;
            return value.toString();
        }

        private void skipSpace()
        {
            while (Character.isWhitespace(m_text.charAt(m_pos)))
            {
                m_pos++;
            }
        }

        private void expect(char a_char) throws SerializationException
        {
            skipSpace();
            if (m_text.charAt(m_pos) != a_char)
            {
                throw new SerializationException("Expected '" + a_char + "' at " + m_pos + ": " + m_text);
            }
            m_pos++;
        }
    }
}
