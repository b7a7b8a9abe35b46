// Stand-in for the LINE SDK (com.linecorp.linesdk): the proxy of the API client.
package com.linecorp.linesdk.api.a;

import com.linecorp.linesdk.api.LineApiClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class a {

    private a() {
    }

    /** Passes each call on to the client, unwrapping what the client throws. */
    public static final class a_2 implements InvocationHandler {

        private final LineApiClient client;

        public a_2(LineApiClient client, byte unused) {
            this.client = client;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                return method.invoke(client, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
