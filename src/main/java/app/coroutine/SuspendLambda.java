package app.coroutine;

public abstract class SuspendLambda extends ContinuationImpl implements d5.g_2 {
    public final int arity;

    public SuspendLambda(int arity, t4.c_2 completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public final int a() {
        return arity;
    }

    @Override
    public final String toString() {
        if (h == null) {
            // nazwa interfejsu funkcyjnego bez pakietu kotlin.jvm.functions
            String rendered = getClass().getGenericInterfaces()[0].toString();
            if (rendered.startsWith("kotlin.jvm.functions.")) {
                // 21 is the length of "kotlin.jvm.functions.", so only the type name and its type
                // arguments remain.
                rendered = rendered.substring(21);
            }
            return rendered;
        } else {
            return super.toString();
        }
    }


}
