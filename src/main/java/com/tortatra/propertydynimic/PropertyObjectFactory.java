package com.tortatra.propertydynimic;

import com.tortatra.propertydynimic.data.PropertyObject;
import com.tortatra.propertydynimic.data.PropertyObjectList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.AbstractList;

/**
 * Makes PropertyObject views over JSON objects and lists of them over JSON arrays.
 */
public class PropertyObjectFactory {

    static final String ACCESS_PREFIX = "access_";
    static final int MODE_READ = 1;
    static final int MODE_WRITE = 2;

    public static <T extends PropertyObject> T create(JSONObject json, Class<T> clazz) {
        return clazz.cast(Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz},
                new PropertyHandler(json == null ? new JSONObject() : json)));
    }

    public static <T extends PropertyObject> PropertyObjectListImpl<T> createList(JSONArray array, Class<T> clazz) {
        return new PropertyObjectListImpl<T>(array == null ? new JSONArray() : array, clazz);
    }

    public static <T extends PropertyObject> PropertyObjectListImpl<T> parseList(JSONArray array, Class<T> clazz) {
        return createList(array, clazz);
    }

    public static <T extends PropertyObject> PropertyObjectListImpl<T> a(JSONArray array, Class<T> clazz) {
        return createList(array, clazz);
    }

    /**
     * A list of PropertyObject views over the objects of a JSON array; adding and setting write
     * through to the array.
     */
    public static final class PropertyObjectListImpl<T extends PropertyObject> extends AbstractList<T>
            implements PropertyObjectList<T> {

        private final JSONArray array;
        private final Class<T> clazz;

        PropertyObjectListImpl(JSONArray array, Class<T> clazz) {
            this.array = array;
            this.clazz = clazz;
        }

        @Override
        public T get(int index) {
            if (index < 0 || index >= array.length()) {
                throw new IndexOutOfBoundsException("index " + index + ", size " + array.length());
            }
            JSONObject json = array.optJSONObject(index);
            return json == null ? null : create(json, clazz);
        }

        @Override
        public T set(int index, T element) {
            T old = get(index);
            try {
                array.put(index, element == null ? JSONObject.NULL : element.getInnerJSONObject());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return old;
        }

        @Override
        public void add(int index, T element) {
            if (index != array.length()) {
                throw new UnsupportedOperationException("only adding at the end is supported");
            }
            array.put(element == null ? JSONObject.NULL : element.getInnerJSONObject());
        }

        @Override
        public int size() {
            return array.length();
        }

        @Override
        public <U extends PropertyObject> PropertyObjectList<U> castToListOf(Class<U> target) {
            return new PropertyObjectListImpl<U>(array, target);
        }

        @Override
        public JSONArray getInnerJSONArray() {
            return array;
        }
    }

    static final class PropertyHandler implements InvocationHandler {
        private final JSONObject json;

        PropertyHandler(JSONObject json) {
            this.json = json;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(name)) {
                    return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                            && Proxy.getInvocationHandler(args[0]) instanceof PropertyHandler
                            && ((PropertyHandler) Proxy.getInvocationHandler(args[0])).json == json;
                }
                if ("hashCode".equals(name)) {
                    return System.identityHashCode(json);
                }
                return json.toString();
            }
            if ("getInnerJSONObject".equals(name)) {
                return json;
            }
            if ("cast".equals(name)) {
                @SuppressWarnings("unchecked")
                Class<PropertyObject> target = (Class<PropertyObject>) args[0];
                return create(json, target);
            }
            if (name.startsWith(ACCESS_PREFIX) && args != null && args.length == 2) {
                String key = name.substring(ACCESS_PREFIX.length());
                int mode = ((Number) args[1]).intValue();
                if (mode == MODE_WRITE) {
                    Object value = args[0];
                    if (value instanceof PropertyObject) {
                        value = ((PropertyObject) value).getInnerJSONObject();
                    } else if (value instanceof PropertyObjectList) {
                        value = ((PropertyObjectList<?>) value).getInnerJSONArray();
                    }
                    json.put(key, value == null ? JSONObject.NULL : value);
                    return args[0];
                }
                return read(key, method.getReturnType(), args[0]);
            }
            if (name.startsWith("get") && name.length() > 3 && (args == null || args.length == 0)) {
                // getFooBar() reads "fooBar", or "foo_bar" when the object has no camel-case key.
                String camel = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                String key = json.has(camel) ? camel : camel.replaceAll("([A-Z])", "_$1").toLowerCase();
                return read(key, method.getReturnType(), defaultOf(method.getReturnType()));
            }
            throw new UnsupportedOperationException(method.toString());
        }

        private static Object defaultOf(Class<?> type) {
            if (type == int.class) {
                return 0;
            }
            if (type == long.class) {
                return 0L;
            }
            if (type == boolean.class) {
                return false;
            }
            if (type == double.class) {
                return 0d;
            }
            if (type == float.class) {
                return 0f;
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        private Object read(String key, Class<?> type, Object defaultValue) {
            if (!json.has(key) || json.isNull(key)) {
                return defaultValue;
            }
            if (type == String.class) {
                return json.optString(key, (String) defaultValue);
            }
            if (type == int.class || type == Integer.class) {
                return json.optInt(key, defaultValue == null ? 0 : (Integer) defaultValue);
            }
            if (type == long.class || type == Long.class) {
                return json.optLong(key, defaultValue == null ? 0L : (Long) defaultValue);
            }
            if (type == boolean.class || type == Boolean.class) {
                return json.optBoolean(key, defaultValue != null && (Boolean) defaultValue);
            }
            if (type == double.class || type == Double.class) {
                return json.optDouble(key, defaultValue == null ? 0d : (Double) defaultValue);
            }
            if (type == float.class || type == Float.class) {
                return (float) json.optDouble(key, defaultValue == null ? 0d : (Float) defaultValue);
            }
            if (PropertyObject.class.isAssignableFrom(type)) {
                JSONObject inner = json.optJSONObject(key);
                return inner == null ? defaultValue : create(inner, (Class<PropertyObject>) type);
            }
            if (type == JSONObject.class) {
                return json.optJSONObject(key);
            }
            if (type == JSONArray.class) {
                return json.optJSONArray(key);
            }
            return json.opt(key);
        }
    }
}
