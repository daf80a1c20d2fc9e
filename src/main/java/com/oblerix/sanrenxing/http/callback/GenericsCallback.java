/*
 * Parses a response body into the concrete type argument of the callback's subclass. The body is
 * read as text on the network thread and the target class is found by reflection. A String target
 * gets the text back unchanged, and any other class goes through the serializator given to the
 * constructor.
 */
package com.oblerix.sanrenxing.http.callback;

import java.lang.reflect.ParameterizedType;

import okhttp3.Response;

/**
 * 泛型回调: the body is turned into T, the type argument of the subclass, by the serializator.
 */
public abstract class GenericsCallback<T> extends Callback<T> {
    private IGenericsSerializator mGenericsSerializator;

    public GenericsCallback(IGenericsSerializator serializator) {
        mGenericsSerializator = serializator;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String string = response.body().string();
        // This reads the type argument of the direct superclass, so the instance must come from a
        // subclass that names T, such as an anonymous `new GenericsCallback<User>(s) {}`. If the
        // superclass is not parameterized, the cast throws, and RequestCall turns that into
        // onError.
        Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        if (entityClass == String.class) {
            return (T) string;
        }
        return mGenericsSerializator.transform(string, entityClass);
    }
}
