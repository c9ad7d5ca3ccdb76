/*
 * Exercises ContinuationImpl and SuspendLambda through minimal subclasses whose resumeWith does
 * nothing, so only construction, context lookup, interceptor release and naming run. The tests
 * expect the context to come from the explicit argument, or else from the completion continuation.
 * The release test wires an intercepted DispatchedContinuation that holds a reusable
 * CancellableContinuation before calling releaseIntercepted.
 */
package app.coroutine;

import static org.junit.Assert.*;

import coroutines.CancellableContinuation;
import coroutines.DispatchedContinuation;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import org.junit.Test;

public class ContinuationImplTest {

    /**
     * A one-argument suspend lambda; the arity 1 passed to super is what getArity is expected to
     * report.
     */
    static final class Lambda extends SuspendLambda implements Function1<Continuation, Object> {
        Lambda(Continuation completion) {
            super(1, completion);
        }

        @Override
        public Object invoke(Continuation completion) {
            return null;
        }

        @Override
        public void resumeWith(Object result) {
        }
    }

    static class Plain extends ContinuationImpl {
        Plain(Continuation completion) {
            super(completion);
        }

        Plain(Continuation completion, CoroutineContext context) {
            super(completion, context);
        }

        @Override
        public void resumeWith(Object result) {
        }
    }

    /**
     * Keyed by ContinuationInterceptor.Key, so a context built from it holds an interceptor;
     * interception returns the continuation unchanged, and release does nothing.
     */
    static final class Interceptor extends AbstractCoroutineContextElement implements ContinuationInterceptor {
        Interceptor() {
            super(ContinuationInterceptor.Key);
        }

        @Override
        public <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation) {
            return (Continuation<T>) continuation;
        }

        @Override
        public void releaseInterceptedContinuation(Continuation<?> continuation) {
        }
    }

    @Test
    public void contextFromCompletion() {
        EmptyCoroutineContext context = EmptyCoroutineContext.INSTANCE;
        assertSame(context, new Plain(new Plain(null, context)).getContext());
    }

    /**
     * With neither a context nor a completion, getContext has nothing to return and throws.
     */
    @Test(expected = NullPointerException.class)
    public void missingContextThrows() {
        new Plain(null).getContext();
    }

    @Test
    public void releaseDetachesReusableContinuation() {
        ContinuationImpl c = new Plain(null, new Interceptor());
        DispatchedContinuation d = new DispatchedContinuation(c);
        CancellableContinuation m = new CancellableContinuation();
        // Seeding the reusable slot lets the test observe that release marks the held
        // CancellableContinuation as detached.
        DispatchedContinuation.REUSABLE_CONTINUATION.set(d, m);
        c.intercepted = d;
        c.releaseIntercepted();
        assertTrue(m.detached);
        // After release, the field holds the CompletedContinuation marker instead of the
        // dispatched wrapper.
        assertSame(CompletedContinuation.INSTANCE, c.intercepted);
    }

    @Test
    public void suspendLambdaArityAndName() {
        assertEquals(1, new Lambda(null).getArity());
        // A lambda without a completion prints its function type; one with a completion is
        // expected to print a form containing "$Lambda@".
        assertEquals("Function1<kotlin.coroutines.Continuation, java.lang.Object>", new Lambda(null).toString());
        assertTrue(new Lambda(new Plain(null, EmptyCoroutineContext.INSTANCE)).toString().contains("$Lambda@"));
    }
}
