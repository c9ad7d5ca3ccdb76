package app.coroutine;

import static org.junit.Assert.*;

import coroutines.ElementContext;

import kotlin.jvm.functions.Function1;

import org.junit.Test;

public class ContinuationImplTest {

    static final class Lambda extends SuspendLambda implements Function1<t4.c_2, Object> {
        Lambda(t4.c_2 completion) {
            super(1, completion);
        }

        @Override
        public Object invoke(t4.c_2 completion) {
            return null;
        }
    }

    @Test
    public void contextFromCompletion() {
        ElementContext context = new ElementContext();
        assertSame(context, new ContinuationImpl(new ContinuationImpl(null, context) {}) {}.getContext());
    }

    @Test(expected = NullPointerException.class)
    public void missingContextThrows() {
        new ContinuationImpl(null) {}.getContext();
    }

    @Test
    public void releaseCancelsReusableContinuation() {
        ContinuationImpl c = new ContinuationImpl(null, new ElementContext().put(t4.d_2.h, new t4.d_2() {})) {};
        p5.f_2 d = new p5.f_2(c);
        k5.m_2 m = new k5.m_2();
        p5.f_2.o.set(d, m);
        c.j = d;
        c.l();
        assertTrue(m.cancelled);
        assertSame(b_2.h, c.j);
    }

    @Test
    public void suspendLambdaArityAndName() {
        assertEquals(1, new Lambda(null).a());
        assertEquals("Function1<t4.c_2, java.lang.Object>", new Lambda(null).toString());
        assertTrue(new Lambda(new ContinuationImpl(null, new ElementContext()) {}).toString().contains("$Lambda@"));
    }
}
