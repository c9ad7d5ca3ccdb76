// Stands in for Kotlin's FunctionBase: a function object that knows its number of parameters.
package d5;

public interface g_2 {
    int a();
}
