/*
 * Base for suspend lambdas that keeps the lambda's parameter count and renders a readable function
 * type when no completion is attached.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;

public abstract class SuspendLambda extends ContinuationImpl implements FunctionBase<Object> {
    public final int arity;

    public SuspendLambda(int arity, Continuation completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return arity;
    }

    @Override
    public final String toString() {
        // Without a completion, the text is the first generic interface with the 21-character
        // "kotlin.jvm.functions." prefix removed, e.g. Function2<…> instead of the fully qualified
        // name.
        if (completion == null) {
            // nazwa interfejsu funkcyjnego bez pakietu kotlin.jvm.functions
            String rendered = getClass().getGenericInterfaces()[0].toString();
            if (rendered.startsWith("kotlin.jvm.functions.")) {
                rendered = rendered.substring(21);
            }
            return rendered;
        } else {
            return super.toString();
        }
    }


}
